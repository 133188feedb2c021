/*
 * Holds one data source of a project as plain properties. RestfulUtil.getDBSourceByProject fills
 * dbId, dbName and dbUrl from the platform's JSON and sets projectId to the project it queried. It
 * does not set adminId.
 */
package org.bi.bace;

/**
 * 项目的数据源信息
 */
public class DBInfoBean {
	private String dbId;
	private String dbName;
	private String dbUrl;
	private String projectId;
	private String adminId;

	public String getDbId() {
		return dbId;
	}

	public void setDbId(String dbId) {
		this.dbId = dbId;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getDbUrl() {
		return dbUrl;
	}

	public void setDbUrl(String dbUrl) {
		this.dbUrl = dbUrl;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getAdminId() {
		return adminId;
	}

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}
}
