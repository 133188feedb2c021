/*
 * Stores and fetches the UserSessionBean under one fixed session attribute. Reading gives null
 * when nothing was stored and throws ClassCastException if another type sits under that key.
 */
package org.bi.webbace.util;

import javax.servlet.http.HttpSession;

import org.bi.webbace.bean.UserSessionBean;

public class SessionInfoUtil {
	private static final String USER_SESSION_KEY = "userSessBean";

	public static UserSessionBean getUserSessBean(HttpSession session) {
		return (UserSessionBean) session.getAttribute(USER_SESSION_KEY);
	}

	public static void setUserSessBean(HttpSession session, UserSessionBean userSessBean) {
		session.setAttribute(USER_SESSION_KEY, userSessBean);
	}
}
