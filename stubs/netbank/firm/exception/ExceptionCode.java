/* Stand-in for the bank's client library (netbank.firm): its error codes. */
package netbank.firm.exception;

/**
 * 错误码
 */
public enum ExceptionCode {
	B001, B214, C004;

	/**
	 * @return 错误码
	 */
	public String getCode() {
		return name();
	}
}
