/*
 * A plain mutable holder for three strings, funcId, operId and operFlag, with no validation. Each
 * field stays null until its setter is called.
 */
package org.bi.sso.service.bean;

public class FuncInfoBean {
	private String funcId;
	private String operId;
	private String operFlag;

	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String funcId) {
		this.funcId = funcId;
	}

	public String getOperId() {
		return operId;
	}

	public void setOperId(String operId) {
		this.operId = operId;
	}

	public String getOperFlag() {
		return operFlag;
	}

	public void setOperFlag(String operFlag) {
		this.operFlag = operFlag;
	}
}
