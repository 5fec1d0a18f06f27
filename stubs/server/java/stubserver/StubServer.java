/*
 * Stand-in for the company server, not the real one.
 * Starts the stand-in: loads seed.json (args[0], else stubs/server/seed.json), serves the HTTP
 * API on 127.0.0.1:8070 under /tdoa, stored files under /tdoaFile/ (and /files/), and the XMPP
 * side on 127.0.0.1:5222 (service xmpp.example). Prints "stub server ready" when both listen.
 */
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		Path seedPath = Paths.get(args.length > 0 ? args[0] : "stubs/server/seed.json");
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedPath), StandardCharsets.UTF_8));
		Path files = Files.createTempDirectory("tdoa-files").toRealPath();
		Store store = new Store(seed, files);

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8070), 64);
		http.createContext("/tdoa/", new HttpApi(store));
		FileHandler fileHandler = new FileHandler(store);
		http.createContext("/tdoaFile/", fileHandler);
		http.createContext("/files/", fileHandler);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		new XmppServer("127.0.0.1", 5222, "xmpp.example", store).start();
		System.out.println("files in " + files);
		System.out.println("stub server ready");
	}

	/** GET/HEAD /tdoaFile/<path>: the stored bytes with Content-Length, 404 when missing. */
	static class FileHandler implements HttpHandler {
		private final Store store;

		FileHandler(Store store) {
			this.store = store;
		}

		@Override
		public void handle(HttpExchange ex) throws IOException {
			String raw = ex.getRequestURI().getRawPath();
			String rel = URLDecoder.decode(raw.substring(raw.indexOf('/', 1) + 1).replace("+", "%2B"), "UTF-8");
			Path p = rel.isEmpty() ? null : store.resolveFile(rel);
			boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
			if (p == null || !Files.isRegularFile(p)) {
				byte[] msg = "not found".getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(404, head ? -1 : msg.length);
				if (!head) ex.getResponseBody().write(msg);
				ex.close();
				return;
			}
			String type = Files.probeContentType(p);
			ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
			long size = Files.size(p);
			if (head) {
				ex.getResponseHeaders().set("Content-Length", String.valueOf(size));
				ex.sendResponseHeaders(200, -1);
				ex.close();
				return;
			}
			ex.sendResponseHeaders(200, size);
			OutputStream out = ex.getResponseBody();
			Files.copy(p, out);
			out.close();
		}
	}
}
