/*
 * Handles the single sign-on entry point. Each request is logged in either from proxy-supplied CAS
 * headers or from a token verified against an external portal, and the browser is then redirected.
 * Both paths build a UserSessionBean through SsoModule and store it in the HTTP session with a
 * two-hour idle limit. Each path returns either a target URL or the marker "RELOGIN", which
 * unionEntry turns into DynamicParam.SSO_RELOGIN_URL. The target comes from request parameters: a
 * "forward" path goes through businessRedirect, a report id and key pair goes to the report view,
 * and anything else goes to the frame login page.
 */
package org.bi.sso.service.controller;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.bace.LabelBean;
import org.bi.sso.service.module.SsoModule;
import org.bi.sso.service.param.DynamicParam;
import org.bi.util.StringTools;
import org.bi.webbace.bean.RestTenantBean;
import org.bi.webbace.bean.UserSessionBean;
import org.bi.webbace.util.InitParamUtil;
import org.bi.webbace.util.SessionInfoUtil;
import org.bi.webbace.util.restful.RestfulUtil;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.client.RestTemplate;

@Controller
@RequestMapping("/sso")
public class SsoController {
	
	/**
	 * The logger is named by the runtime class of the instance.
	 */
	private Logger logger = LogManager.getLogger(this.getClass());
	
	/**
	 * All database work for users, sessions and data sources goes through this module.
	 */
	@Autowired
	private SsoModule ssoModule;
	/**
	 * This template is passed to RestfulUtil and SsoModule to fetch tenants and data sources over
	 * REST.
	 */
	@Autowired
	private RestTemplate template;
	
	/**
	 * businessRedirect compares forward values against these paths exactly; any other forward path
	 * is appended to WEB_PATH with no extra query parameters.
	 */
	private static final String SSO_OPENAPI_URL ="/platform/openapi/openapi-queryone"; 
	private static final String SSO_DACP_URL ="/platform/resmanage/data/data-dacp"; 
	
	/**
	 * 统一登陆门户单点登陆
	 * @param request
	 * @param response
	 */
	@RequestMapping("/union-entry")
	public void unionEntry(HttpServletRequest request,HttpServletResponse response){
		
		//解决跨域登录后session丢失
		response.addHeader("P3P", "CP=CAO PSA OUR");
		
		String forwardUrl = "";
		String forward = "";
		logger.info("unionEntry:"+request.getHeader("http_x_proxy_cas_loginname"));
		// The header only has to be present to pick the header path; an empty login name still
		// goes to loginByUserId.
		if (request.getHeader("http_x_proxy_cas_loginname") != null) {
			// 根据获取到的userId登陆到门户
			forward = loginByUserId(request);
		} else {
			// 集团token SSO登陆
			forward = ssoLogin(request);
		}
		try {
			// "RELOGIN" is the sentinel every helper returns on failure; any other value is used
			// verbatim as the redirect target.
			if("RELOGIN".equals(forward)){
				forwardUrl = DynamicParam.SSO_RELOGIN_URL;
			}else{
				forwardUrl = forward;
			}
			logger.info("unionEntry:"+forwardUrl);
			response.sendRedirect(forwardUrl);
		} catch (IOException e) {
			logger.error("登录异常", e);
		}		
	}

	/**
	 * SSO 窄版集团通用登录方法
	 * @param request
	 * @param userSessBean
	 * @return
	 */
	private String ssoLogin_common(HttpServletRequest request,UserSessionBean userSessBean,String url,String tokenId){
	     
        // The userId read here is replaced by the value the portal returns; the forward and report
        // parameters decide the final destination.
        String userId = request.getParameter("userId");
        String forwardUrl = request.getParameter("forward");
		String forwardReportId = request.getParameter("forwardReportId");
		String forwardReportKey = request.getParameter("forwardReportKey");
		
		// Each call creates a new HttpClient and posts the token as a single form field named
		// "token", with a UTF-8 content charset.
		HttpClient client = new HttpClient();
        PostMethod post = new PostMethod(url);
        client.getParams().setParameter("http.protocol.content-charset","utf-8");
        NameValuePair token = new NameValuePair("token",tokenId);
        NameValuePair params[] = {token};
        post.setRequestBody(params);
        
		try {
			// 发送验证请求
			client.executeMethod(post);
			
			String response = new String(post.getResponseBodyAsString().getBytes("GBK"),"GBK");
			logger.info("response:"+response);
	        // The body must be a JSON object; org.json getString throws when "result" or "userId"
	        // is missing, and the catch below turns that into RELOGIN.
	        JSONObject jsob = new JSONObject(response);
	        String result = jsob.getString("result");
	        // Only a result equal to "suc", ignoring case, counts as verified.
	        if(!"suc".equalsIgnoreCase(result)){
	        	return "RELOGIN";
	        }
			
	        // The portal's userId replaces the request parameter, so the session is built for the
	        // token's owner.
	        userId = jsob.getString("userId");
			if(!StringTools.isNotEmpty(userId)){
				return "RELOGIN";
			}
			
			// Passing null jobs makes createUserSession read the jobs from the database; a null
			// return means the user has no jobs.
			userSessBean = ssoModule.createUserSession(userId, null);	
			
			if(null == userSessBean){
				return "RELOGIN";
			}
			//获得用户皮肤
			String companyId = userSessBean.getCompanyId();
			String theme = ssoModule.getCompanyTheme(companyId);
			if(theme == null){
				theme = "blue";
			}
			userSessBean.setCompanyTheme(theme);
			// The x-forwarded-for value is stored as it arrives; the socket address is used only
			// when the header is absent.
			String ip = request.getHeader("x-forwarded-for");
			if(null == ip){
				ip = request.getRemoteAddr();
			}
			userSessBean.setIpAddress(ip);
			//设置用户使用浏览器名称，版本信息和操作系统
			userSessBean.setBrowserVersion(request.getHeader("User-agent"));
			
			SessionInfoUtil.setUserSessBean(request.getSession(), userSessBean);
			// The token is kept next to the user bean, and the idle timeout is 60*60*2 = 7200
			// seconds.
			request.getSession().setAttribute("tokenId", tokenId);
			request.getSession().setMaxInactiveInterval(60*60*2);
			
			if(StringTools.isNotEmpty(forwardUrl)){
				return businessRedirect(request,forwardUrl);				
			}else if(StringTools.isNotEmpty(forwardReportId) && 
					StringTools.isNotEmpty(forwardReportKey)){
		
				// Only forwardReportKey is URL-encoded, using the platform default charset;
				// forwardReportId is concatenated unchanged.
				return InitParamUtil.WEB_PATH+"/platform/dataview/view/manage_report?forwardReportId="+forwardReportId+"&forwardReportKey="+URLEncoder.encode(forwardReportKey);			
			}//重定向到主页
			else{			
				return InitParamUtil.WEB_PATH+"/platform/frame/login"; 
			}
				
			}catch (Exception e) {
				logger.error("error:",e);
				return "RELOGIN";
		}
	}
	
	/**
	 * 根据userid登录
	 * @param request
	 * @return
	 */
	private String loginByUserId(HttpServletRequest request){
		// Identity comes entirely from proxy headers; a missing or empty userid header ends in
		// RELOGIN.
		String userId = request.getHeader("http_x_proxy_cas_userid");
		String mobilePhone = request.getHeader("http_x_proxy_cas_mobile");
		String email = request.getHeader("http_x_proxy_cas_email");
		String username=request.getHeader("http_x_proxy_cas_loginname");
		UserSessionBean userSessBean = SessionInfoUtil.getUserSessBean(request.getSession());
		
		// session 存在，且不是同一个用户，需要重新初始化登录
		String retVal =  InitParamUtil.WEB_PATH+"/platform/frame/login";
		if (StringTools.isNotEmpty(userId) &&
				null != userSessBean && 
				!userId.equalsIgnoreCase(userSessBean.getUserID())
				) {
			userSessBean =null;
		}
		// 每次都重新初始化登录
		userSessBean =null;
		
		// Because the bean was just cleared, this branch runs on every call, and any earlier
		// session user is replaced.
		if (null == userSessBean) {		
			try {
				if(!StringTools.isNotEmpty(userId)){
					return "RELOGIN";
				}		
				
				//获取用户部门信息
				List<RestTenantBean>tenantList=RestfulUtil.getProjectByStaff(template,username);
			
				Map<String,String> pjMap=new HashMap<String,String>();
				List<String> pmProjectList=new ArrayList<String>();
				// The job id stays "A" only when the tenant list is null; otherwise getJob always
				// returns one label, so it becomes "B" or "C".
				String tJobId="A";
				List<LabelBean> jobList=null;
				if(null!=tenantList){
					jobList=getJob(tenantList,pjMap,pmProjectList);
					if(null!=jobList&&jobList.size()>0){
						tJobId=jobList.get(0).getLabelCode();
					}
				}
				//插入或更新用户信息
				ssoModule.checkUserInfo(userId, username, mobilePhone, email,tJobId);				
				
				// A non-null jobList from the tenants stops createUserSession from querying jobs;
				// a null list falls back to the stored jobs.
				userSessBean = ssoModule.createUserSession(userId,jobList);				
				
				if(null != userSessBean){
					// The project map and PM list were filled in place by getJob; they stay empty
					// when the tenant list was null.
					userSessBean.setProjectIdMap(pjMap);
					userSessBean.setPmProjectIdList(pmProjectList);
					
					// Data sources are synced only for projects where the user has the
					// project.admin role, so an empty PM list syncs nothing.
					ssoModule.syncDBInfo(pmProjectList,userId,template);
					//获得用户皮肤
					String companyId = userSessBean.getCompanyId();
					String theme = ssoModule.getCompanyTheme(companyId);
					if(theme == null){
						theme = "blue";
					}
					userSessBean.setCompanyTheme(theme);
					String ip = request.getHeader("x-forwarded-for");
					if(null == ip){
						ip = request.getRemoteAddr();
					}
					userSessBean.setIpAddress(ip);
					//设置用户使用浏览器名称，版本信息和操作系统
					userSessBean.setBrowserVersion(request.getHeader("User-agent"));					
					
					SessionInfoUtil.setUserSessBean(request.getSession(), userSessBean);
				
					request.getSession().setMaxInactiveInterval(60*60*2);
						
					//记录用户登录成功信息
					ssoModule.insertUserLoginInfo(userSessBean);
					retVal = InitParamUtil.WEB_PATH+"/platform/frame/login";
				}else{
					retVal = "RELOGIN";
				}	
			} catch (Exception e) {
				logger.error("error:",e);
				retVal = "RELOGIN";
			} 
		}
		
		return retVal;
	}
	
	/**
	 * Maps every tenant id to its name in pjMap and adds the ids with role project.admin to
	 * pmProjectList. Returns a one-element list: label "B" if any such tenant exists, else "C".
	 * Example: tenants (p1, member) and (p2, project.admin) give pjMap {p1, p2}, pmProjectList
	 * [p2] and label B. A duplicate id overwrites its name in the map but is added to the PM list
	 * again.
	 */
	private List<LabelBean> getJob(List<RestTenantBean>tenantList,Map<String,String> pjMap,List<String> pmProjectList){
		String roleId;
		LabelBean labelBean=new LabelBean();
		labelBean.setLabelCode("C");
		labelBean.setLabelName("普通成员");
		
		boolean isAdmin=false;
		//为用户匹配岗位
		for (int i = 0; i < tenantList.size(); i++) {
			RestTenantBean tenantBean=tenantList.get(i);
			//取得user与部门的映射关系，如果roleId为project.admin就记录为管理部门
			String id=tenantBean.getId();	
			pjMap.put(id, tenantBean.getName());
			
			roleId = tenantBean.getRoleId();
			if(isPMRole(roleId)){
				pmProjectList.add(id);
				// The flag only stops relabelling; the loop still collects every admin project id.
				if(!isAdmin){
					labelBean.setLabelCode("B");
					labelBean.setLabelName("管理员");
					isAdmin=true;
				}
			}		
		}
		
		List<LabelBean>jobList=new ArrayList<LabelBean>();
		jobList.add(labelBean);
		return jobList;
	}
	
	private boolean isPMRole(String roleId){
		// Calling equalsIgnoreCase on the literal makes the comparison case-insensitive and
		// returns false for a null roleId.
		if ("project.admin".equalsIgnoreCase(roleId)){
			return true;
		}
		return false;
	}
	
	/**
	 * 窄版单点登陆
	 */
	private String ssoLogin(HttpServletRequest request){
				
		// An existing session bean is kept when there is no userId parameter, or when it matches
		// the session user ignoring case.
		UserSessionBean userSessBean = SessionInfoUtil.getUserSessBean(request.getSession());
        String userId = request.getParameter("userId");
        String forwardUrl = request.getParameter("forward");
		String forwardReportId = request.getParameter("forwardReportId");
		String forwardReportKey = request.getParameter("forwardReportKey");
        
		// session 存在，且不是同一个用户，需要重新初始化登录
		if (StringTools.isNotEmpty(userId) &&
				null != userSessBean && 
				!userId.equalsIgnoreCase(userSessBean.getUserID())
				) {
			userSessBean =null;
		}
		
		// A token is required only when no usable session exists.
		if(null == userSessBean){
			String tokenId = request.getParameter("token");
			// A present token is masked in the log; an absent one logs as null or empty.
			logger.info("tokenId="+(StringTools.isNotEmpty(tokenId) ? "******" : tokenId));
			if(StringTools.isNotEmpty(tokenId)){
				//先验证外门户
				String retVal = ssoLogin_common(request,userSessBean,DynamicParam.SSO_HTTP_URI,tokenId);
				if("RELOGIN".equals(retVal)){
					logger.info("验证外门户失败,开始验证内门户");
					//再验证内门户
					retVal = ssoLogin_common(request,userSessBean,DynamicParam.SSO_HTTP_URI_INNER,tokenId);
				}
				return retVal;
			}else{
				return "RELOGIN";
			}		
		}else{
			// An existing session skips token verification and only computes the destination.
			if(StringTools.isNotEmpty(forwardUrl)){
				//业务转向
				return businessRedirect(request,forwardUrl);
				
			}else if(StringTools.isNotEmpty(forwardReportId) && 
					StringTools.isNotEmpty(forwardReportKey)){
				
				return InitParamUtil.WEB_PATH+"/platform/dataview/view/manage_report?forwardReportId="+forwardReportId+"&forwardReportKey="+URLEncoder.encode(forwardReportKey);			
			}else{			
				return InitParamUtil.WEB_PATH+"/platform/frame/login";	
			}	
		}
		
	}

	/**
	 * 业务转向
	 * @param request
	 * @param forwardUrl
	 */
	private String businessRedirect(HttpServletRequest request,String forwardUrl){
		
		// The forward path is appended to WEB_PATH as given. Example: forward
		// "/platform/openapi/openapi-queryone" with ApiCode=X gives WEB_PATH +
		// "/platform/openapi/openapi-queryone/data_manage?ApiCode=X"; a missing ApiCode appends
		// the text "null".
		String ssoUrl = InitParamUtil.WEB_PATH+forwardUrl;
		
		if (SSO_OPENAPI_URL.equals(forwardUrl)) {
			ssoUrl += "/data_manage?ApiCode="+request.getParameter("ApiCode");
		} else if (SSO_DACP_URL.equals(forwardUrl)) {
			//此接口直接转向至数据详情页
			String userName = request.getParameter("userName");
			String dbName = request.getParameter("dbName");
			String dataName = request.getParameter("dataName");
			if(StringTools.isNotEmpty(userName) && StringTools.isNotEmpty(dbName) && StringTools.isNotEmpty(dataName)){
				ssoUrl += "/data_manage";
				// These values are appended without URL encoding.
				ssoUrl += "?userName=" + userName;
				ssoUrl += "&dbName=" + dbName;
				ssoUrl += "&dataName=" + dataName;
			} else {
				logger.error("DACP接口中userName或dbName或dataName为空");
				// A missing DACP parameter returns RELOGIN even when the session was already
				// stored by the caller.
				return "RELOGIN";
			}
		} 
		return ssoUrl;
	}
	
}
