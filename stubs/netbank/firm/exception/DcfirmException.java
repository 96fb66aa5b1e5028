/* Stand-in for the bank's client library (netbank.firm): its exception. */
package netbank.firm.exception;

/**
 * 银行客户端异常
 */
public class DcfirmException extends Exception {
	/**
	 * @param code
	 *            错误码
	 * @param cause
	 *            原因
	 */
	public DcfirmException(ExceptionCode code, Throwable cause) {
		super(code.getCode(), cause);
	}

	/**
	 * @param code
	 *            错误码
	 * @param message
	 *            消息
	 */
	public DcfirmException(String code, String message) {
		super(code + " " + message);
	}
}
