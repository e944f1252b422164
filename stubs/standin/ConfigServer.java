// Stand-in for the config host config.example: an HTTP server on 127.0.0.1 that serves the files below
// this folder by request path (404 for others). It takes proxied requests too, so the JVM's
// http.proxyHost=127.0.0.1 and http.proxyPort send config.example requests to it.
// Start by hand: java stubs/standin/ConfigServer.java [PORT] (8080 when none is given)
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConfigServer {
	public static HttpServer start(final String root, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Path file = Paths.get(root, exchange.getRequestURI().getPath());
				byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
				exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
				if (body != null) {
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start("stubs/standin", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}
}
