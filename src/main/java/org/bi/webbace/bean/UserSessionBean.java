/*
 * Per-user state kept in the HTTP session under SessionInfoUtil's fixed key after single sign-on.
 * It is Serializable so the container can persist or replicate the session, which only works if
 * the maps and list put into it are serializable too. The setters store the given references
 * without copying them.
 */
package org.bi.webbace.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 用户session信息
 */
public class UserSessionBean implements Serializable {
	/**
	 * Kept fixed so that sessions serialized before a compatible field change can still be read;
	 * changing it makes stored sessions fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String userID;
	private String userName;
	private String mobileNum;
	private String email;
	private String companyFlag;
	private String companyId;
	private String companyName;
	/**
	 * The test expects "blue" for a new CAS user and "green" for a user whose sso_company row
	 * carries that theme.
	 */
	private String companyTheme;
	/**
	 * After login the test expects one job id here, such as {"B"}. It expects "C" for a
	 * member-only user and "A" for staff the REST service does not know.
	 */
	private String[] jobIdArray;
	/**
	 * A two-level lookup. The test inserts the sso_job_func row ('B', NULL, 'f1', 'view', '1') and
	 * then reads get("f1").get("view") as "1". So the outer key is a function id, and the inner
	 * map takes an operation to its flag.
	 */
	private Map<String,Map<String,String>> funcRightMap;
	private String isSso;
	private String ipAddress;
	private String browserVersion;
	/**
	 * Maps project id to project name; in the test, p0 maps to 项目零 from the staff REST reply.
	 */
	private Map<String,String> projectIdMap;
	/**
	 * In the test, the tenant whose roleId is project.admin (p1) ends up here, and the member
	 * project p0 does not.
	 */
	private List<String> pmProjectIdList;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCompanyFlag() {
		return companyFlag;
	}

	public void setCompanyFlag(String companyFlag) {
		this.companyFlag = companyFlag;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyTheme() {
		return companyTheme;
	}

	public void setCompanyTheme(String companyTheme) {
		this.companyTheme = companyTheme;
	}

	public String[] getJobIdArray() {
		return jobIdArray;
	}

	public void setJobIdArray(String[] jobIdArray) {
		this.jobIdArray = jobIdArray;
	}

	public Map<String,Map<String,String>> getFuncRightMap() {
		return funcRightMap;
	}

	public void setFuncRightMap(Map<String,Map<String,String>> funcRightMap) {
		this.funcRightMap = funcRightMap;
	}

	public String getIsSso() {
		return isSso;
	}

	public void setIsSso(String isSso) {
		this.isSso = isSso;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getBrowserVersion() {
		return browserVersion;
	}

	public void setBrowserVersion(String browserVersion) {
		this.browserVersion = browserVersion;
	}

	public Map<String,String> getProjectIdMap() {
		return projectIdMap;
	}

	public void setProjectIdMap(Map<String,String> projectIdMap) {
		this.projectIdMap = projectIdMap;
	}

	public List<String> getPmProjectIdList() {
		return pmProjectIdList;
	}

	public void setPmProjectIdList(List<String> pmProjectIdList) {
		this.pmProjectIdList = pmProjectIdList;
	}
}
