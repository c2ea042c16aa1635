package net.jalsaza.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the crash-report server that CalcExceptionHandler posts to, which cannot be had
 * here. It takes the POSTed form at the report URL's path on this machine, prints it and keeps it.
 * stubs/hosts points the URL's host name at 127.0.0.1 (JVM option -Djdk.net.hosts.file).
 */
public class ReportReceiver {
	public static final String PATH = "/scripts/php/uploadStackTrace.php";

	private final HttpServer _server;
	private final List<Map<String, String>> _forms = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public ReportReceiver(int Port) throws IOException {
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", Port), 0);
		_server.createContext(PATH, this::handle);
		_server.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 405;
		if ("POST".equals(ex.getRequestMethod())) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> form = new LinkedHashMap<String, String>();
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq < 0) continue;
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			_forms.add(form);
			System.out.println("report received: " + form);
			status = 200;
		}
		byte[] reply = (status == 200 ? "OK" : "POST only").getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	public List<Map<String, String>> forms() {
		return _forms;
	}

	public void stop() {
		_server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		new ReportReceiver(port);
		System.out.println("ReportReceiver listening on 127.0.0.1:" + port + PATH);
	}
}
