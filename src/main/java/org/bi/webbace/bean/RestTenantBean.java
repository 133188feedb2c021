/*
 * One department (project) the user belongs to, with the user's role id there.
 * RestfulUtil.getProjectByStaff fills id from a required JSON field and name and roleId from
 * optional ones.
 */
package org.bi.webbace.bean;

/**
 * 用户所属部门(项目)及其角色
 */
public class RestTenantBean {
	private String id;
	private String name;
	private String roleId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
}
