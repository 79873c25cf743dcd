/*
 * Stand-in for the app's catalogue, sticker and magazine server (not available): a small local
 * HTTP server for runs and tests. It serves the files of one folder: GET /<name> answers
 * <folder>/<name>.json when that exists (the catalogue lists: flag, megazin, sticker, service),
 * else <folder>/<name> (pictures, masks, sticker zips). In JSON files the text {{base}} becomes
 * this server's address, so lists can name files that the same server serves.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class CatalogueServer implements HttpHandler {
	private final File folder;
	private final HttpServer server;

	private CatalogueServer(File folder, int port) throws IOException {
		this.folder = folder.getCanonicalFile();
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts serving folder on a free loopback port (port 0) or on the given one. */
	public static CatalogueServer start(File folder, int port) throws IOException {
		return new CatalogueServer(folder, port);
	}

	public String baseUrl() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
		File json = new File(folder, name + ".json");
		File file = json.isFile() ? json : new File(folder, name);
		byte[] body;
		int status = 200;
		if (!file.getCanonicalPath().startsWith(folder.getPath()) || !file.isFile()) {
			status = 404;
			body = "not found".getBytes(StandardCharsets.UTF_8);
		} else if (file.getName().endsWith(".json")) {
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			body = text.replace("{{base}}", baseUrl()).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		} else {
			body = Files.readAllBytes(file.toPath());
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Serves a folder from the command line: CatalogueServer <folder> [port]. */
	public static void main(String[] args) throws IOException {
		CatalogueServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
		System.out.println("catalogue at " + s.baseUrl());
	}
}
