/*
 * Calls the platform REST service at rest.url and turns its JSON arrays into beans. Each method
 * GETs a path with the id expanded as a URI template variable and returns null for an empty or
 * absent body. Otherwise it parses a JSON array into one bean per element. An element without the
 * id field throws JSONException; the other fields fall back to "" through optString.
 */
package org.bi.webbace.util.restful;

import java.util.ArrayList;
import java.util.List;

import org.bi.bace.DBInfoBean;
import org.bi.util.StringTools;
import org.bi.webbace.bean.RestTenantBean;
import org.bi.webbace.util.InitParamUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.web.client.RestTemplate;

/**
 * 平台RESTful服务调用
 */
public class RestfulUtil {
	private static final String REST_URL = InitParamUtil.getParam("rest.url");

	/**
	 * 取得用户所属部门及其角色，服务无应答时返回null
	 */
	public static List<RestTenantBean> getProjectByStaff(RestTemplate template, String staff) {
		// RestTemplate percent-encodes the {staff} value, so login names with spaces or non-ASCII
		// characters are not pasted into the path raw.
		String json = template.getForObject(REST_URL + "/staff/{staff}", String.class, staff);
		if (!StringTools.isNotEmpty(json)) {
			return null;
		}
		// A non-empty body that is not a JSON array, such as an object, throws JSONException here
		// instead of returning null.
		JSONArray array = new JSONArray(json);
		List<RestTenantBean> tenantList = new ArrayList<RestTenantBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			RestTenantBean tenantBean = new RestTenantBean();
			tenantBean.setId(obj.getString("id"));
			tenantBean.setName(obj.optString("name"));
			tenantBean.setRoleId(obj.optString("roleId"));
			tenantList.add(tenantBean);
		}
		return tenantList;
	}

	/**
	 * 取得部门的所有数据源信息，部门没有数据源时返回null
	 */
	public static List<DBInfoBean> getDBSourceByProject(RestTemplate template, String projectId) {
		String json = template.getForObject(REST_URL + "/project/{id}", String.class, projectId);
		if (!StringTools.isNotEmpty(json)) {
			return null;
		}
		List<DBInfoBean> dbList = new ArrayList<DBInfoBean>();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			DBInfoBean dbInfoBean = new DBInfoBean();
			dbInfoBean.setDbId(obj.getString("dbId"));
			dbInfoBean.setDbName(obj.optString("dbName"));
			dbInfoBean.setDbUrl(obj.optString("dbUrl"));
			// Taken from the argument, not from the JSON, so every bean carries the project id
			// that was queried.
			dbInfoBean.setProjectId(projectId);
			dbList.add(dbInfoBean);
		}
		return dbList;
	}
}
