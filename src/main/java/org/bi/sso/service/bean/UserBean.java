/*
 * Carries one user's profile and login details as strings, with no logic or checks. The fields
 * cover identity and contact, company, and the current login (IP address, admin time, browser
 * version). Unlike UserSessionBean, job ids are kept in one string, not an array, and there are no
 * rights or project maps.
 */
package org.bi.sso.service.bean;

public class UserBean {
	private String userID;
	private String userName;
	private String mobileNum;
	private String email;
	/**
	 * A single string, unlike UserSessionBean.jobIdArray; this class neither splits nor joins it.
	 */
	private String jobIds;
	private String companyFlag;
	private String companyId;
	private String companyName;
	private String ipAddress;
	/**
	 * Stored as text, not as a date; this class neither parses nor checks its format.
	 */
	private String adminTime;
	private String browserVersion;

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

	public String getJobIds() {
		return jobIds;
	}

	public void setJobIds(String jobIds) {
		this.jobIds = jobIds;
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

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getAdminTime() {
		return adminTime;
	}

	public void setAdminTime(String adminTime) {
		this.adminTime = adminTime;
	}

	public String getBrowserVersion() {
		return browserVersion;
	}

	public void setBrowserVersion(String browserVersion) {
		this.browserVersion = browserVersion;
	}
}
