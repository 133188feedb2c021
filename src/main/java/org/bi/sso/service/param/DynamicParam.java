/*
 * Holds sso.properties values that are read once, when the class loads. A missing key leaves its
 * constant null, and a changed file is not seen until restart.
 */
package org.bi.sso.service.param;

import org.bi.webbace.util.InitParamUtil;

public class DynamicParam {
	public static final String SSO_RELOGIN_URL = InitParamUtil.getParam("sso.relogin.url");
	//外门户token验证地址
	public static final String SSO_HTTP_URI = InitParamUtil.getParam("sso.http.uri");
	//内门户token验证地址
	public static final String SSO_HTTP_URI_INNER = InitParamUtil.getParam("sso.http.uri.inner");
}
