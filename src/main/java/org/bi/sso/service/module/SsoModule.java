/*
 * Reads and writes SSO user data through the mapper DAO inherited from BaseModule. checkUserInfo
 * inserts or updates the user row. createUserSession turns that row, its job codes and its
 * function rights into a UserSessionBean, and insertUserLoginInfo records each login. syncDBInfo
 * reconciles the data sources returned over REST for each managed project with the stored rows:
 * each fetched source is inserted or updated, and stored sources left unmatched are flagged
 * through DelDBBean.
 */
package org.bi.sso.service.module;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bi.bace.DBInfoBean;
import org.bi.bace.LabelBean;
import org.bi.sso.service.bean.DelDBBean;
import org.bi.sso.service.bean.FuncInfoBean;
import org.bi.sso.service.bean.UserBean;
import org.bi.util.DateUtil;
import org.bi.util.StringTools;
import org.bi.webbace.bean.UserSessionBean;
import org.bi.webbace.util.mybatis.BaseModule;
import org.bi.webbace.util.mybatis.paginator.support.SQLHelp;
import org.bi.webbace.util.restful.RestfulUtil;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class SsoModule extends BaseModule{
	
	/**
	 * 创建用户session信息bean
	 * @param userId
	 * @return
	 */
	public UserSessionBean createUserSession(String userId,List<LabelBean> jobList){
		//第一步：根据userId查询用户基本信息
		UserBean userInfo = super.getDAO().selectOne("SsoLoginMapper.queryUserById", userId);
		// Jobs supplied by the caller take precedence and only null triggers the lookup; an empty
		// list passed in is not replaced, so the method returns null.
		if(null == jobList){
			//第二步：根据userId查询用户岗位
			jobList = super.getDAO().selectList("SsoLoginMapper.queryUserJobs", userId);
		}
		if(jobList.size() < 1){
			logger.info("登陆的用户["+userId+"]没有角色信息！");
			return null;
		}else{			
			//第三步：获取用户岗位 
			String[] jobIdArray = new String[jobList.size()];
			for(int i = 0;i<jobList.size();i++){
				jobIdArray[i] = jobList.get(i).getLabelCode();
			}				
			//第四步：根据userId和岗位信息查询可访问菜单
			UserBean userParam = new UserBean();
			// The job codes are joined by StringTools.arryToStr and, with the company flag, filter
			// the rights query.
			userParam.setJobIds(StringTools.arryToStr(jobIdArray));
			userParam.setCompanyFlag(userInfo.getCompanyFlag());
			List<FuncInfoBean> funcList = super.getDAO().selectList("SsoLoginMapper.queryUserFuncRight", userParam);
			// funcId maps to (operId to operFlag). Example: rows (F1,view,1), (F1,edit,0),
			// (F2,view,1) give {F1:{view:1,edit:0}, F2:{view:1}}; for a repeated funcId and operId
			// pair the later row wins.
			Map<String,Map<String,String>> funcRightMap = new HashMap<String,Map<String,String>>();
			for(int i=0;i<funcList.size();i++){
				FuncInfoBean funcBean = funcList.get(i);
				String funcId = funcBean.getFuncId();
				Map<String,String> rightMap = funcRightMap.get(funcId);
				if(null == rightMap){
					rightMap = new HashMap<String,String>();
				}
				rightMap.put(funcBean.getOperId(), funcBean.getOperFlag());
				funcRightMap.put(funcId, rightMap);
			}
			//第五步：创建user session bean
			UserSessionBean userSessionBean = new UserSessionBean();
			userSessionBean.setUserID(userInfo.getUserID());
			userSessionBean.setUserName(userInfo.getUserName());
			userSessionBean.setMobileNum(userInfo.getMobileNum());
			userSessionBean.setEmail(userInfo.getEmail());
			userSessionBean.setCompanyFlag(userInfo.getCompanyFlag());
			userSessionBean.setCompanyId(userInfo.getCompanyId());
			userSessionBean.setCompanyName(userInfo.getCompanyName());
			userSessionBean.setJobIdArray(jobIdArray);
			userSessionBean.setFuncRightMap(funcRightMap);
			// The "1" flag marks the session as created through this SSO path.
			userSessionBean.setIsSso("1");

			return userSessionBean;
		}

	}
	
	public String getCompanyTheme(String companyId){
		// Callers substitute "blue" when this returns null.
		return super.getDAO().selectOne("SsoLoginMapper.getCompanyTheme", companyId);
	}
	
	public void insertUserLoginInfo(UserSessionBean userSessBean){
		UserBean userBean = new UserBean();
		userBean.setUserID(userSessBean.getUserID());
		userBean.setIpAddress(userSessBean.getIpAddress());
		// The login time is stored as a formatted string, not a date type.
		userBean.setAdminTime(DateUtil.getToday("yyyy-MM-dd HH:mm:ss"));
		userBean.setBrowserVersion(userSessBean.getBrowserVersion());
		super.getDAO().insert("SsoLoginMapper.insertUserLoginInfo", userBean);
	}
	
	/**
	 * SSO 用户登陆，用户信息插入或者更新
	 * 
	 * @param userId
	 * @param username	
	 * @param mobilePhone
	 * @param email
	 * @param jobId	 
	 * @return boolean 登陆更新，都是成功；
	 */
	public boolean checkUserInfo(String userId,String username, String mobilePhone,String email ,String jobId){
		// Only whether the result is empty matters; its rows are not read.
		List list=super.getDAO().selectList("SsoLoginMapper.checkUserInfo", userId);
		
		UserBean userBean=new UserBean();
		userBean.setUserID(userId);
		userBean.setUserName(username);
		userBean.setMobileNum(mobilePhone);
		userBean.setEmail(email);
		userBean.setJobIds(jobId);
		// 用户信息不存在，则需要插入用户信息
		if(list==null || list.size()==0){				
			// A new user gets both a user row and a job row; an existing user goes through
			// updateUserInfo only, and addUserJobInfo is not called again.
			super.getDAO().insert("SsoLoginMapper.addUserInfo", userBean);
			super.getDAO().insert("SsoLoginMapper.addUserJobInfo", userBean);
		}else{	
			//	用户信息已经存在，则需要更新用户信息
			super.getDAO().update("SsoLoginMapper.updateUserInfo", userBean);
		}
		
		// The method always returns true; failures surface only as exceptions.
		return true;
	}
	
	/**
	 * 同步数据源信息，更新和插入信息	
	 * @param pmProjectList 管理部门id
	 *        userId 用户id
	 *        template RestTemplate RESTful底层调用
	 */
	public void syncDBInfo(List<String> pmProjectList,String userId,RestTemplate template){
		// Each managed project is reconciled on its own; a project with no REST sources is
		// skipped, so none of its stored sources are flagged.
		for(int i=0;i<pmProjectList.size();i++){
			String id=pmProjectList.get(i);
			//取得该部门的所有数据源信息
			List<DBInfoBean> dbList=RestfulUtil.getDBSourceByProject(template, id);
			logger.info("dbList:"+(null==dbList?0:dbList.size()));
			if(null ==dbList||dbList.size()==0){
				continue;
			}
			System.out.println("id:"+id);
			//取得该部门的所有已有数据源信息
			List<DBInfoBean>dbIdList=super.getDAO().selectList("SsoLoginMapper.getDBByProject",id);
			logger.info("dbIdList:"+dbIdList);
			//delDBList为已有数据源的副本，已验证有效的数据源会从中移除
			List<DBInfoBean>delDBList=new ArrayList<DBInfoBean>();
			delDBList.addAll(dbIdList);
			System.out.println("delDBList:"+delDBList.size());
			
			for (int j = 0; j < dbList.size(); j++) {
				DBInfoBean dbInfoBean=dbList.get(j);
				// Every synced source records the logging-in user as its admin, for both insert
				// and update.
				dbInfoBean.setAdminId(userId);
				//在已有数据源信息里出现了同样的dbID，说明该数据源在restful接口、数据库里都是有效的。
				//将已经验证有效的数据源信息删除掉，就是remove掉，那么在delDBList里剩下的都是无效信息。
				if(null == dbIdList || !this.hasDB(dbIdList,dbInfoBean.getDbId(),delDBList)){
					logger.info("insert DB");
					SQLHelp.printSql(this.getDAO(), "SsoLoginMapper.addDB", dbInfoBean);
					super.getDAO().insert("SsoLoginMapper.addDB", dbInfoBean);
					
				}else{					
					logger.info("update DB");
					SQLHelp.printSql(this.getDAO(), "SsoLoginMapper.updateDB", dbInfoBean);
					super.getDAO().update("SsoLoginMapper.updateDB", dbInfoBean);
				}
				
			}
			
			System.out.println("delDBList2:"+delDBList.size());
			//对剩下的无效的数据源进行无效标志标定
			if(null != delDBList&&delDBList.size()>0){
				DelDBBean delDBBean=new DelDBBean();
				delDBBean.setDelDBList(delDBList);
				SQLHelp.printSql(this.getDAO(), "SsoLoginMapper.updateDelDB", delDBBean);
				super.getDAO().update("SsoLoginMapper.updateDelDB", delDBBean);
			}
		}
	}
	
	/**
	 * Scans the stored list for the first bean with an equal dbId and removes that same bean from
	 * delDBList. If two stored rows share an id, only the first is removed, so the second stays in
	 * delDBList and is flagged.
	 */
	private boolean hasDB(List<DBInfoBean>dbIdList ,String dbId,List<DBInfoBean>delDBList){
		//若为true，说明该数据源已有相同的数据源信息已经存在
		boolean isHas=false;
		if(null !=dbIdList){
			for (DBInfoBean dbInfoBean : dbIdList) {
				if(dbId.equals(dbInfoBean.getDbId())){
					isHas=true;
					//将已验证的数据源信息在delDBList里删除
					delDBList.remove(dbInfoBean);
					break;
				}
			}
		}
		return isHas;
	}
}
