/*
 * Holds the stored data sources that a sync flags as invalid, sent to one mapper update.
 */
package org.bi.sso.service.bean;

import java.util.List;

import org.bi.bace.DBInfoBean;

public class DelDBBean {
	private List<DBInfoBean> delDBList;

	public List<DBInfoBean> getDelDBList() {
		return delDBList;
	}

	public void setDelDBList(List<DBInfoBean> delDBList) {
		this.delDBList = delDBList;
	}
}
