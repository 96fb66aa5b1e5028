/* Stand-in for the bank's client library (netbank.firm): settings read from Java system properties. */
package netbank.firm.base;

/**
 * 系统配置
 */
public class SystemProperty {
	private static final SystemProperty INSTANCE = new SystemProperty();

	/**
	 * @return 唯一实例
	 */
	public static SystemProperty getInstance() {
		return INSTANCE;
	}

	/**
	 * @param key
	 *            配置项
	 * @param defaultValue
	 *            默认值
	 * @return 配置值，未配置时为默认值
	 */
	public String getProperty(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}
}
