/*
 * Reads /sso.properties from the classpath once, as UTF-8, when the class initializes. A missing
 * or unreadable file makes class loading fail with ExceptionInInitializerError.
 */
package org.bi.webbace.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取配置文件 sso.properties
 */
public class InitParamUtil {
	private static final Properties PARAMS = new Properties();

	static {
		try (InputStream in = InitParamUtil.class.getResourceAsStream("/sso.properties")) {
			PARAMS.load(new InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Must stay below the static block: static initializers run in textual order, so above it this
	 * would read the still empty PARAMS and be null.
	 */
	public static final String WEB_PATH = getParam("web.path");

	public static String getParam(String key) {
		return PARAMS.getProperty(key);
	}
}
