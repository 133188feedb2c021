CREATE TABLE IF NOT EXISTS sso_company (company_id VARCHAR(32) PRIMARY KEY, company_name VARCHAR(100), company_flag VARCHAR(10), theme VARCHAR(20));
CREATE TABLE IF NOT EXISTS sso_user (user_id VARCHAR(64) PRIMARY KEY, user_name VARCHAR(100), mobile_num VARCHAR(20), email VARCHAR(100), company_id VARCHAR(32));
CREATE TABLE IF NOT EXISTS sso_user_job (user_id VARCHAR(64), job_id VARCHAR(10));
CREATE TABLE IF NOT EXISTS sso_job_func (job_id VARCHAR(10), company_flag VARCHAR(10), func_id VARCHAR(32), oper_id VARCHAR(32), oper_flag VARCHAR(10));
CREATE TABLE IF NOT EXISTS sso_login_log (user_id VARCHAR(64), ip_address VARCHAR(64), admin_time TIMESTAMP, browser_version VARCHAR(500));
CREATE TABLE IF NOT EXISTS sso_db (db_id VARCHAR(64) PRIMARY KEY, db_name VARCHAR(100), db_url VARCHAR(500), project_id VARCHAR(64), admin_id VARCHAR(64), valid_flag CHAR(1));
