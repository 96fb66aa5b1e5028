package kd.sdk.ebg.trd.exception;

/**
 * SDK异常
 *
 */
public class SDKException extends Exception {
	Throwable underlying;

	/**
	 * 构造一条异常信息.
	 *
	 * @param errorMsg
	 *            异常消息
	 */
	public SDKException(String errorMsg) {
		super(errorMsg);
	}

	/**
	 * 构造一条异常信息.
	 *
	 * @param errorMsg
	 *            异常消息
	 * @param e
	 *            异常对象
	 */
	public SDKException(String errorMsg, Throwable e) {
		super(errorMsg);
		this.underlying = e;
	}

	/**
	 * 获取异常
	 *
	 * @return 获取异常
	 */
	public Throwable getUnderlyingException() {
		return this.underlying;
	}

	@Override
	public Throwable getCause() {
		return underlying;
	}

	/**
	 * An underlying exception's toString takes the place of the given text.
	 */
	@Override
	public String getMessage() {
		if (underlying != null) {
			return this.underlying.toString();
		}
		return super.getMessage();
	}
}
