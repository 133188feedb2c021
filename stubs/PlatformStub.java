/*
 * 替身服务器(stand-in)：代替平台的 REST 服务和集团门户的 token 验证，只供本机运行和测试。
 * 启动：java stubs/PlatformStub.java <数据文件>，端口 18080 与 sso.properties 一致。
 * 每次请求都重新读取数据文件（properties 格式）：
 *   GET  路径（如 /rest/staff/张三、/rest/project/p1）应答该键的值，没有则应答空；
 *   POST /outer、/inner 带表单字段 token，键 "/outer/<token>" 的值为该门户认可的 userId。
 */
import com.sun.net.httpserver.HttpServer;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Properties;

public class PlatformStub {

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 18080), 0);
		server.createContext("/", exchange -> {
			Properties data = new Properties();
			try (InputStreamReader in = new InputStreamReader(new FileInputStream(args[0]), "UTF-8")) {
				data.load(in);
			}
			String key = exchange.getRequestURI().getPath();
			String body = data.getProperty(key, "");
			if ("POST".equals(exchange.getRequestMethod())) {
				String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
				String token = URLDecoder.decode(form.replaceFirst("^(.*&)?token=", "").replaceFirst("&.*", ""), "UTF-8");
				String userId = data.getProperty(key + "/" + token);
				body = userId == null ? "{\"result\":\"fail\"}" : "{\"result\":\"suc\",\"userId\":\"" + userId + "\"}";
			}
			byte[] bytes = body.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		System.out.println("PlatformStub listening on 18080");
	}
}
