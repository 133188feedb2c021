/*
 * A base for Spring-managed classes. Each subclass gets a logger named after its runtime class,
 * plus the SqlSessionTemplate that Spring injects into the field; getDAO returns null if Spring
 * did not create the instance.
 */
package org.bi.webbace.util.mybatis;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;

public class BaseModule {
	protected Logger logger = LogManager.getLogger(this.getClass());

	@Autowired
	private SqlSessionTemplate dao;

	public SqlSessionTemplate getDAO() {
		return dao;
	}
}
