/*
 * Logs the SQL that a mapped statement would build for a given parameter, with each run of
 * whitespace collapsed to one space. Parameter values are not substituted, so placeholders stay as
 * ?, and an unknown statement id makes MyBatis throw.
 */
package org.bi.webbace.util.mybatis.paginator.support;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class SQLHelp {
	private static Logger logger = LogManager.getLogger(SQLHelp.class);

	/**
	 * 打印语句以该参数执行的SQL
	 */
	public static void printSql(SqlSession dao, String statementId, Object parameter) {
		BoundSql boundSql = dao.getConfiguration().getMappedStatement(statementId).getBoundSql(parameter);
		logger.info(statementId + ": " + boundSql.getSql().replaceAll("\\s+", " "));
	}
}
