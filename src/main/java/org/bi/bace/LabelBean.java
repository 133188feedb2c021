/*
 * A mutable pair of a label code and its display name, with plain getters and setters and no
 * checks.
 */
package org.bi.bace;

public class LabelBean {
	private String labelCode;
	private String labelName;

	public String getLabelCode() {
		return labelCode;
	}

	public void setLabelCode(String labelCode) {
		this.labelCode = labelCode;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}
}
