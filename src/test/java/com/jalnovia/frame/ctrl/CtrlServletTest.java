/*
 * Runs CtrlServlet in an embedded Jetty bound to the loopback address and drives it over HTTP
 * through the Http helper. Setup registers a TestWebContext with WebConfig, then writes a temp web
 * root holding a properties file, a download folder and a file outside that folder. The root
 * context uses convention lookup under /conv. The /cf context reads confFile from the temp root,
 * falls back to a default form class and lower-cases web paths. Each test compares the page= and
 * value lines the tests expect for forwarded pages, or the XML and JSON answers.
 */
package com.jalnovia.frame.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnovia.frame.web.IWebContext;
import com.jalnovia.frame.web.WebConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CtrlServlet在Jetty中：上下文"/"从classpath的ctrl.properties加载配置，上下文"/cf"从confFile加载。
 */
public class CtrlServletTest {
	/**
	 * Shared by all tests; it is started once in start and stopped in stop.
	 */
	private static Server server;
	/**
	 * Temp web root for the /cf context. writeConf rewrites its properties file during
	 * ownPagesAndReload.
	 */
	private static File tmp;

	@BeforeClass
	public static void start() throws Exception {
		Map m = new HashMap();
		// The web context is registered before the server starts.
		// multiLangErrorIsResolvedThroughWebContext expects the messages it resolves.
		m.put(IWebContext.INIT_OBJ_NAME, new TestWebContext());
		WebConfig.doInit(m);

		tmp = Files.createTempDirectory("ctrl").toFile();
		new File(tmp, "WEB-INF").mkdirs();
		// The ok forward starts as conf1.jsp, and the reload test later switches it to conf2.jsp.
		writeConf("conf1.jsp");
		new File(tmp, "down").mkdirs();
		write(new File(tmp, "down/a b.txt"), "data");
		// secret.txt sits beside the download folder, so the download test can ask for it with ../
		// .
		write(new File(tmp, "secret.txt"), "secret");
		// Points TestCtrl at the folder that downloadStaysInsideFolder reads from.
		TestCtrl.downDir = new File(tmp, "down").getAbsolutePath();

		server = new Server();
		// X-Forwarded-For可让请求看似来自别处
		HttpConfiguration config = new HttpConfiguration();
		// The reload test uses this to make a request look as if it came from a non-local client.
		config.addCustomizer(new ForwardedRequestCustomizer());
		ServerConnector connector = new ServerConnector(server, new HttpConnectionFactory(config));
		// No port is set, so the actual port is read back after start and stored in Http.base.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);

		ServletContextHandler main = new ServletContextHandler(ServletContextHandler.SESSIONS);
		main.setContextPath("/");
		ServletHolder ctrl = main.addServlet(CtrlServlet.class, "*.do");
		// Paths under /conv map to classes in the conv package, as
		// conventionDispatchFindsCtrlAndForm shows.
		ctrl.setInitParameter("ctrlPathInfo", "/conv|com.jalnovia.frame.ctrl.conv");
		ctrl.setInitParameter("encodeType", "UTF-8");
		ctrl.setInitParameter("debug", "true");
		// Init order 1 loads the servlet at startup, so its configuration is read before the first
		// request arrives.
		ctrl.setInitOrder(1);
		main.addServlet(PageServlet.class, "*.jsp");

		ServletContextHandler cf = new ServletContextHandler(ServletContextHandler.SESSIONS);
		cf.setContextPath("/cf");
		cf.setResourceBase(tmp.getAbsolutePath());
		ServletHolder cfCtrl = cf.addServlet(CtrlServlet.class, "*.do");
		// The second listed file does not exist, yet /cf requests still work.
		cfCtrl.setInitParameter("confFile", "/WEB-INF/ctrl-cf.properties,/WEB-INF/none.properties");
		cfCtrl.setInitParameter("ctrlPathInfo", "/Low|com.jalnovia.frame.ctrl.conv");
		cfCtrl.setInitParameter("defaultFormClass", TestForm.class.getName());
		// Lower-cased web paths make /cf/Low/... forward to /low/... .
		cfCtrl.setInitParameter("lowerCaseWebPath", "true");
		cfCtrl.setInitOrder(1);
		cf.addServlet(PageServlet.class, "*.jsp");

		ContextHandlerCollection contexts = new ContextHandlerCollection();
		contexts.addHandler(cf);
		contexts.addHandler(main);
		server.setHandler(contexts);
		server.start();
		// Every request path below is relative to this base.
		Http.base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static void write(File file, String text) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(text.getBytes("UTF-8"));
		fos.close();
	}

	private static void writeConf(String page) throws IOException {
		// Defines module cf.conf with its ctrl class, form class and an ok forward to the given
		// page, reached through /cf/cf/conf.do.
		write(new File(tmp, "WEB-INF/ctrl-cf.properties"), "cf.conf[ctrl]=com.jalnovia.frame.ctrl.TestCtrl\n"
				+ "cf.conf[form]=com.jalnovia.frame.ctrl.TestForm\ncf.conf[fwd.ok]=" + page + "\n");
	}

	private static String get(String path) throws IOException {
		return new Http().get(path).body;
	}

	private static void assertHas(String body, String part) {
		assertTrue(body, body.indexOf(part) >= 0);
	}

	@Test
	public void configuredDispatchFollowsForwards() throws Exception {
		// Without a method parameter, doDefault runs.
		String body = get("/test/main.do");
		assertHas(body, "page=/test/page.jsp\n");
		assertHas(body, "ran=doDefault\n");

		// POSTed form data is bound to the form: the repeated tags become a,b and age comes back
		// as 12. The result parameter does not appear in the output.
		body = new Http().send("/test/main.do", "application/x-www-form-urlencoded",
				"method=save&name=Tom&age=12&tags=a&tags=b&result=x".getBytes("UTF-8"), null).body;
		assertEquals("page=/abs/page.jsp\nage=12\nname=Tom\nran=save\ntags=a,b\n", body);

		assertHas(get("/test/main.do?method=custom"), "page=/custom.jsp\n");
		assertHas(get("/test/main.do?method=global"), "page=/home.jsp\n");
		// method=none writes the response itself, so no page is rendered.
		assertEquals("written by ctrl", get("/test/main.do?method=none"));
		assertHas(get("/cf/cf/conf.do"), "page=/cf/conf1.jsp\n");
	}

	@Test
	public void conventionDispatchFindsCtrlAndForm() throws Exception {
		// /conv/hello.do and /conv/hello.ctrl.do both reach the same controller and forward to
		// /conv/hello.jsp.
		assertEquals("page=/conv/hello.jsp\nwho=Ann\n", get("/conv/hello.do?who=Ann"));
		assertEquals("page=/conv/hello.jsp\nwho=Bo\n", get("/conv/hello.ctrl.do?who=Bo"));
		// With no form of its own, the root context uses SessionForm, while /cf uses its
		// defaultFormClass, TestForm.
		assertEquals("page=/conv/sub/sub.jsp\nformClass=com.jalnovia.frame.ctrl.SessionForm\n", get("/conv/sub/noForm.do"));
		assertEquals("page=/low/sub/sub.jsp\nformClass=com.jalnovia.frame.ctrl.TestForm\n", get("/cf/Low/sub/noForm.do"));
	}

	@Test
	public void errorsGoToMessagePage() throws Exception {
		String result = "com.jalnovia.frame.bean.AiResult=";
		// Errors land on /common/message.jsp with the AiResult shown as message|detail. The detail
		// is null unless a stack trace is attached.
		String body = get("/test/main.do?method=bogus");
		assertHas(body, "page=/common/message.jsp\n");
		assertHas(body, result + "错误的Ctrl方法:bogus|null\n");
		assertHas(get("/test/main.do?method=fail"), result + "custom failure|null\n");
		assertHas(get("/test/main.do?method=boom"), result + "运行时错误:boom|null\n");
		assertHas(get("/test/main.do?method=nofwd"), result + "没有找到配置的forward页面(missing)|null\n");
		// A module whose ctrl class cannot be loaded reports a configuration error whose detail
		// holds the ClassNotFoundException trace.
		assertHas(get("/test/bad.do"), result + "模块(test.bad)配置不正确|java.lang.ClassNotFoundException");
	}

	@Test
	public void ownPagesAndReload() throws Exception {
		// /ctrl.do is the servlet's own page and is answered in UTF-8.
		Http http = new Http().get("/ctrl.do");
		assertHas(http.body, "你好，这是CtrlServlet.");
		assertHas(http.header("Content-Type").toUpperCase(), "CHARSET=UTF-8");
		// The unrecognised method name is echoed back HTML-escaped.
		assertHas(get("/ctrl.do?method=%3Cb%3E"), "无法识别的method(&lt;b&gt;).");
		assertHas(get("/nope/x.do?method=m"), "没有配置ctrl(/nope/x.do),method为m.");
		assertHas(get("/nope/x.do"), "method为(空).");

		writeConf("conf2.jsp");
		// A reload that appears to come from a forwarded, non-local address is refused with 403,
		// and the old configuration stays in effect.
		http = new Http().send("/cf/ctrl.do?method=reload", null, null, new String[] { "X-Forwarded-For", "192.0.2.1" });
		assertEquals(403, http.status);
		assertHas(get("/cf/cf/conf.do"), "page=/cf/conf1.jsp\n");
		// A local reload rereads confFile, so the ok forward now points to conf2.jsp.
		assertHas(get("/cf/ctrl.do?method=reload"), "CtrlServlet: 重载ctrl配置成功！");
		assertHas(get("/cf/cf/conf.do"), "page=/cf/conf2.jsp\n");
		assertHas(get("/ctrl.do?method=reload"), "重载ctrl配置成功");
		// Reloading the root context keeps its classpath modules working.
		assertHas(get("/test/main.do"), "ran=doDefault\n");
	}

	@Test
	public void servletCtrlAnswersAjaxAndForwards() throws Exception {
		// ajax=true answers with XML and adding json=true answers with JSON. Keys come back
		// upper-cased, and RESULT is "true" on success.
		Http http = new Http().get("/test/ajax.do?method=echo&ajax=true&name=Tom");
		assertHas(http.header("Content-Type"), "text/xml");
		assertHas(http.body, "<p k=\"NAME\">Tom</p>");
		JSONObject json = new JSONObject(get("/test/ajax.do?method=echo&ajax=true&json=true&name=Tom"));
		assertEquals("Tom", json.getString("NAME"));
		assertEquals("true", json.getString("RESULT"));

		// A CtrlException becomes RESULT "false" together with its message and detail.
		json = new JSONObject(get("/test/ajax.do?method=fail&ajax=true&json=true"));
		assertEquals("false", json.getString("RESULT"));
		assertEquals("ajax failed", json.getString("MESSAGE"));
		assertEquals("the detail", json.getString("DETAIL"));
		assertHas(get("/test/ajax.do?method=fail&ajax=true"), "<p k=\"RESULT\">false</p>");

		// Without ajax, a returned String is used as the forward path.
		assertHas(get("/test/ajax.do?method=page"), "page=/ajax/page.jsp\n");
		http = new Http().get("/test/ajax.do?method=nothing");
		assertEquals(200, http.status);
		assertEquals("", http.body);
		// method=go forwards to the path given in the to parameter.
		assertHas(get("/test/ajax.do?method=go&to=/to.jsp"), "page=/to.jsp\n");
	}

	@Test
	public void sessionFormIsKeptPerSession() throws Exception {
		Http http = new Http();
		// The session form keeps memo across requests from the same client, while a fresh client
		// at the end sees null.
		assertEquals("memo=x", http.get("/test/sess.do?method=memo&memo=x").body);
		assertEquals("memo=x", http.get("/test/sess.do?method=memo").body);
		// In this session module, a request without a method reports a missing-method error
		// instead of running doDefault.
		assertHas(http.get("/test/sess.do").body, "AiResult=你调用Ctrl时没有指定method参数|null\n");
		assertEquals("memo=null", get("/test/sess.do?method=memo"));
	}

	@Test
	public void multipartFieldsAndFileReachCtrl() throws Exception {
		String boundary = "----frameBoundary";
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		String[][] fields = { { "name", "Tom" }, { "tags", "a" }, { "tags", "b" } };
		for (int i = 0; i < fields.length; i++) {
			bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i][0] + "\"\r\n\r\n"
					+ fields[i][1] + "\r\n").getBytes("UTF-8"));
		}
		// The file part's content is 12 UTF-8 bytes: 6 for "hello " and 3 for each of the two
		// Chinese characters.
		bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nhello 世界\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		String body = new Http().send("/test/main.do?method=upload", "multipart/form-data; boundary=" + boundary,
				bos.toByteArray(), null).body;
		assertEquals("name=Tom;tags=a,b\nfile=f.txt;size=12;bytes=hello 世界\nformFile=true;handler=[file]", body);
		// 超过1024K的请求被拒绝
		Http http = new Http().send("/test/main.do?method=upload", "multipart/form-data; boundary=" + boundary,
				new byte[1024 * 1024 + 1], null);
		// The body is one byte over 1024*1024, and the refusal shows up as status 500.
		assertEquals(500, http.status);
	}

	@Test
	public void downloadStaysInsideFolder() throws Exception {
		Http http = new Http().get("/test/main.do?method=down&name=a%20b.txt");
		assertEquals("data", http.body);
		// The name arrives decoded as "a b.txt", and the header encodes it again with the space
		// turned into +.
		assertEquals("[attachment;filename=\"a+b.txt\"]", http.header("Content-Disposition"));
		http = new Http().get("/test/main.do?method=down&name=../secret.txt");
		// A name that leads out of the download folder gets an empty body and no
		// Content-Disposition.
		assertEquals("", http.body);
		assertNull(http.header("Content-Disposition"));
		// A missing file likewise gets no Content-Disposition.
		assertNull(new Http().get("/test/main.do?method=down&name=none.txt").header("Content-Disposition"));
	}

	@Test
	public void requestHelpersReadParametersAttributesSessionAndCookies() throws Exception {
		Http http = new Http();
		http.cookie = "ck=v";
		// The util method shows the typed parameter readers with their defaults, request
		// attributes, session values, q_ parameters collected as a map, the ck cookie and the web
		// path. b=ON reads as true.
		assertEquals("int=5,-1;long=5;short=5;double=1.5;bool=true,true;str=dft\n"
				+ "attr=7,3,none;session=2.5,4;getString=7\n"
				+ "map=[a]=A;cookie=v;webPath=/test\n",
				http.get("/test/main.do?method=util&i=5&d=1.5&b=ON&q_a_v=A&q_b=B").body);

		// The double-encoded name is decoded one more time only when extjs is set, whether as a
		// header or as a parameter. Otherwise the once-decoded text comes back.
		assertEquals("name=中", new Http().send("/test/main.do?method=extjs&name=%25E4%25B8%25AD", null, null,
				new String[] { "extjs", "true" }).body);
		assertEquals("name=中", get("/test/main.do?method=extjs&extjs=true&name=%25E4%25B8%25AD"));
		assertEquals("name=%E4%B8%AD", get("/test/main.do?method=extjs&name=%25E4%25B8%25AD"));

		// The error method sends a message, detail, page URL and GUI type to the message page.
		assertEquals("page=/common/message.jsp\ndetail=field name\nguiType=error\nmessage=bad input\npageUrl=/back.do\n",
				get("/test/main.do?method=error"));
	}

	@Test
	public void navigateTakesPageSizeFromParameterOrCookie() throws Exception {
		// Paging values bind to the navigate.* properties, and an explicit pageSize is saved in a
		// cookie named after Navigate's class.
		Http http = new Http().get("/test/main.do?method=page&navigate.pageId=3&navigate.rowCount=61&navigate.pageSize=30");
		assertEquals("size=30;count=3;offset=60;tail=61", http.body);
		assertHas(http.header("Set-Cookie"), "com.jalnovia.frame.bean.Navigate.pageSize=30;");

		http = new Http();
		// With no pageSize parameter, the cookie supplies 20. Page 2 then gives offset 20 and tail
		// 40, 60 rows make 3 pages, and no new Navigate cookie is set.
		http.cookie = "com.jalnovia.frame.bean.Navigate.pageSize=20";
		http.get("/test/main.do?method=page&navigate.pageId=2&navigate.rowCount=60");
		assertEquals("size=20;count=3;offset=20;tail=40", http.body);
		assertTrue(http.header("Set-Cookie") == null || http.header("Set-Cookie").indexOf("Navigate") < 0);
	}

	@Test
	public void multiLangErrorIsResolvedThroughWebContext() throws Exception {
		// The lang parameter picks the language the web context resolves. This gives "zh:err.code"
		// in the JSON answer and a MultiLangResult with "en:err.code" on the message page.
		JSONObject json = new JSONObject(get("/test/ajax.do?method=lang&ajax=true&json=true&lang=zh"));
		assertEquals("false", json.getString("RESULT"));
		assertEquals("zh:err.code", json.getString("MESSAGE"));
		assertHas(get("/test/main.do?method=lang&lang=en"), "com.jalnovia.frame.bean.MultiLangResult=en:err.code|null\n");
	}
}
