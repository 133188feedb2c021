/*
 * Drives the /sso/union-entry controller through MockMvc inside the real spring-mvc.xml context. A
 * separate JVM, started once for the whole class, answers REST and token requests on port 18080
 * from a temp properties file. Each test first writes the replies it needs with stubData, because
 * that server rereads the file on every request. It then checks the redirect, the UserSessionBean
 * left in the session and the rows in the sso_* tables via JdbcTemplate. Each test uses its own
 * user ids (cas1 to cas4, t1, t2).
 */
package org.bi.sso.service.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.sql.DataSource;

import org.bi.sso.service.param.DynamicParam;
import org.bi.webbace.bean.UserSessionBean;
import org.bi.webbace.util.InitParamUtil;
import org.bi.webbace.util.SessionInfoUtil;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * 通过真实的 Spring 配置和 stubs/PlatformStub 测试统一登陆入口
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:spring-mvc.xml")
public class SsoControllerTest {
	/**
	 * The redirect expected after a successful login, built from web.path in sso.properties.
	 */
	private static final String LOGIN_URL = InitParamUtil.WEB_PATH + "/platform/frame/login";
	/**
	 * The forward value used by the token test; the expected redirect appends /data_manage and the
	 * query parameters to it.
	 */
	private static final String DACP = "/platform/resmanage/data/data-dacp";
	/**
	 * The file the server process reads on each request; stubData overwrites it.
	 */
	private static Path data;
	private static Process stub;

	@Autowired
	private WebApplicationContext context;
	@Autowired
	private DataSource dataSource;
	private MockMvc mvc;
	private JdbcTemplate jdbc;

	@BeforeClass
	public static void startStub() throws Exception {
		data = Files.createTempFile("stub", ".properties");
		// Runs the single-file source program with the same JDK's java launcher and passes it the
		// data file path; inheritIO sends its output to the test console.
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PlatformStub.java", data.toString()).inheritIO().start();
		// Tries up to 300 times, 100 ms apart (about 30 seconds), until port 18080 accepts a
		// connection. If it never does, the method still returns normally, and the tests then fail
		// on their requests.
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("localhost", 18080)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopStub() {
		// Without this, the server JVM would outlive the test run and keep port 18080 bound.
		stub.destroy();
	}

	@Before
	public void setUp() {
		// Built for each test from the shared context; every perform gets a new session unless one
		// is passed in.
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
		jdbc = new JdbcTemplate(dataSource);
	}

	private void stubData(String... lines) throws Exception {
		// Replaces the whole file, so replies written earlier disappear. Each line is a key=value
		// pair in properties syntax, and Files.write uses UTF-8, which matches the reader, so the
		// Chinese names survive.
		Files.write(data, Arrays.asList(lines));
	}

	private MockHttpServletRequestBuilder cas(String userId, String loginName) {
		return get("/sso/union-entry").header("http_x_proxy_cas_loginname", loginName)
				.header("http_x_proxy_cas_userid", userId).header("http_x_proxy_cas_email", loginName + "@bi.org");
	}

	/**
	 * Performs the request, asserts the redirect, then returns the bean that the controller stored
	 * in that request's session, or null if it stored none.
	 */
	private UserSessionBean sessionBean(MockHttpServletRequestBuilder request, String url) throws Exception {
		return SessionInfoUtil.getUserSessBean(mvc.perform(request).andExpect(redirectedUrl(url)).andReturn().getRequest().getSession());
	}

	@Test
	public void noCasHeaderNorTokenGoesToRelogin() throws Exception {
		mvc.perform(get("/sso/union-entry")).andExpect(redirectedUrl(DynamicParam.SSO_RELOGIN_URL));
	}

	@Test
	public void casWithoutUserIdGoesToRelogin() throws Exception {
		// Only the login-name header is sent, without the user-id header.
		mvc.perform(get("/sso/union-entry").header("http_x_proxy_cas_loginname", "nobody")).andExpect(redirectedUrl(DynamicParam.SSO_RELOGIN_URL));
	}

	@Test
	public void casLoginInsertsUserAndBuildsSession() throws Exception {
		// p1 为管理部门，平台没有它的数据源
		stubData("/rest/staff/li=[{\"id\":\"p0\",\"name\":\"项目零\",\"roleId\":\"project.member\"},{\"id\":\"p1\",\"name\":\"项目一\",\"roleId\":\"project.admin\"}]");
		// Gives job B the operation view on function f1 with flag 1, which the rights-map
		// assertion below reads back.
		jdbc.update("INSERT INTO sso_job_func VALUES ('B', NULL, 'f1', 'view', '1')");
		// The User-agent header is expected to land in sso_login_log.browser_version.
		UserSessionBean bean = sessionBean(cas("cas1", "li").header("User-agent", "curl"), LOGIN_URL);
		// li holds an admin role on p1, and job B is expected for that.
		assertArrayEquals(new String[] {"B"}, bean.getJobIdArray());
		assertEquals("1", bean.getFuncRightMap().get("f1").get("view"));
		assertEquals("项目零", bean.getProjectIdMap().get("p0"));
		// Only p1, the admin project, is expected in the managed list.
		assertEquals(Arrays.asList("p1"), bean.getPmProjectIdList());
		assertEquals("blue", bean.getCompanyTheme());
		assertEquals("li@bi.org", jdbc.queryForObject("SELECT email FROM sso_user WHERE user_id = 'cas1'", String.class));
		assertEquals("B", jdbc.queryForObject("SELECT job_id FROM sso_user_job WHERE user_id = 'cas1'", String.class));
		assertEquals("curl", jdbc.queryForObject("SELECT browser_version FROM sso_login_log WHERE user_id = 'cas1'", String.class));
	}

	@Test
	public void casJobIsMemberOrUnknown() throws Exception {
		// wang holds only a member role and is expected to get C. zhao has no key, so the staff
		// call gets an empty body and a null tenant list, and A is expected.
		stubData("/rest/staff/wang=[{\"id\":\"p2\",\"name\":\"项目二\",\"roleId\":\"project.member\"}]");
		assertArrayEquals(new String[] {"C"}, sessionBean(cas("cas2", "wang"), LOGIN_URL).getJobIdArray());
		assertArrayEquals(new String[] {"A"}, sessionBean(cas("cas3", "zhao"), LOGIN_URL).getJobIdArray());
	}

	@Test
	public void casSyncsDataSourcesOfManagedProjects() throws Exception {
		// Repeated in every stubData call below, because each call replaces the whole file.
		String staff = "/rest/staff/sun=[{\"id\":\"p3\",\"name\":\"项目三\",\"roleId\":\"project.admin\"}]";
		// First sync: p3 has d1 and d2. dbUrl is absent, so optString gives "" for it.
		stubData(staff, "/rest/project/p3=[{\"dbId\":\"d1\",\"dbName\":\"一\"},{\"dbId\":\"d2\",\"dbName\":\"二\"}]");
		mvc.perform(cas("cas4", "sun")).andExpect(redirectedUrl(LOGIN_URL));
		// Second sync drops d1, renames d2 and adds d3.
		stubData(staff, "/rest/project/p3=[{\"dbId\":\"d2\",\"dbName\":\"新二\"},{\"dbId\":\"d3\",\"dbName\":\"三\"}]");
		// A mobile header on a repeat login is expected to update the existing sso_user row.
		mvc.perform(cas("cas4", "sun").header("http_x_proxy_cas_mobile", "139")).andExpect(redirectedUrl(LOGIN_URL));
		// Expected: d1 kept but with valid_flag 0, d2 renamed and still 1, d3 inserted with 1, all
		// with admin_id cas4. CONCAT_WS joins the columns with spaces so each row compares as one
		// string.
		assertEquals(Arrays.asList("d1 一 0 cas4", "d2 新二 1 cas4", "d3 三 1 cas4"), jdbc.queryForList(
				"SELECT CONCAT_WS(' ', db_id, db_name, valid_flag, admin_id) FROM sso_db WHERE project_id = 'p3' ORDER BY db_id", String.class));
		assertEquals("139", jdbc.queryForObject("SELECT mobile_num FROM sso_user WHERE user_id = 'cas4'", String.class));
		// 已标为无效的数据源再次出现时更新为有效，不重复插入
		stubData(staff, "/rest/project/p3=[{\"dbId\":\"d1\",\"dbName\":\"一\"}]");
		mvc.perform(cas("cas4", "sun")).andExpect(redirectedUrl(LOGIN_URL));
		// Expected: still exactly three rows, d1 back to 1, d2 and d3 now 0.
		assertEquals(Arrays.asList("d1 1", "d2 0", "d3 0"), jdbc.queryForList(
				"SELECT CONCAT_WS(' ', db_id, valid_flag) FROM sso_db WHERE project_id = 'p3' ORDER BY db_id", String.class));
	}

	@Test
	public void innerPortalTokenLogsInAndRedirectsToBusinessPages() throws Exception {
		// The inner-portal token check accepts tok-in as user t1.
		stubData("/inner/tok-in=t1");
		// t1 already exists with company c1 (theme green) and job B, so a token login alone is
		// expected to succeed.
		jdbc.update("INSERT INTO sso_company VALUES ('c1', '公司一', '1', 'green')");
		jdbc.update("INSERT INTO sso_user VALUES ('t1', '张三', '', '', 'c1')");
		jdbc.update("INSERT INTO sso_user_job VALUES ('t1', 'B')");
		// Passed to every request below so that they share the login made by the first one.
		MockHttpSession session = new MockHttpSession();
		String page = InitParamUtil.WEB_PATH + DACP + "/data_manage?userName=u&dbName=d&dataName=t";
		mvc.perform(get("/sso/union-entry").session(session).param("token", "tok-in").param("forward", DACP)
				.param("userName", "u").param("dbName", "d").param("dataName", "t")).andExpect(redirectedUrl(page));
		UserSessionBean bean = SessionInfoUtil.getUserSessBean(session);
		assertEquals("green", bean.getCompanyTheme());
		assertEquals("tok-in", session.getAttribute("tokenId"));
		// Expected idle timeout of 7200 seconds, that is two hours.
		assertEquals(7200, session.getMaxInactiveInterval());
		// Same session, but with no token and no dataName: a redirect to relogin is expected.
		mvc.perform(get("/sso/union-entry").session(session).param("forward", DACP).param("userName", "u").param("dbName", "d"))
				.andExpect(redirectedUrl(DynamicParam.SSO_RELOGIN_URL));
		// Same session, report forward: the key "a b&c" is form-encoded as a+b%26c, with the space
		// as + and & as %26.
		mvc.perform(get("/sso/union-entry").session(session).param("forwardReportId", "r1").param("forwardReportKey", "a b&c"))
				.andExpect(redirectedUrl(InitParamUtil.WEB_PATH + "/platform/dataview/view/manage_report?forwardReportId=r1&forwardReportKey=a+b%26c"));
	}

	@Test
	public void refusedTokenOrJoblessUserGoesToRelogin() throws Exception {
		// The token check accepts t2, but t2 has no sso_user_job row. tok-bad has no key, so the
		// check answers result fail.
		stubData("/inner/tok-nojob=t2");
		jdbc.update("INSERT INTO sso_user (user_id, user_name) VALUES ('t2', '李四')");
		for (String token : new String[] {"tok-bad", "tok-nojob"}) {
			mvc.perform(get("/sso/union-entry").param("token", token)).andExpect(redirectedUrl(DynamicParam.SSO_RELOGIN_URL));
		}
	}
}
