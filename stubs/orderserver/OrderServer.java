// Order server replacement: stands in for the order server of http://pay.example/single_tencent/order on a
// loopback port, and points the JVM's http.proxyHost/http.proxyPort at itself until stop(). POST
// /single_tencent/order with a form-encoded off_id answers status 1 with a new orderId and a ysdkkey for
// that order; without off_id, status 0.
package orderserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OrderServer {
	private final HttpServer server;

	public OrderServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/single_tencent/order", this::order);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void order(HttpExchange exchange) throws IOException {
		String offId = "";
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : form.split("&")) {
			if (pair.startsWith("off_id=")) {
				offId = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
			}
		}
		String orderId = UUID.randomUUID().toString();
		String ysdkkey = UUID.nameUUIDFromBytes((offId + ":" + orderId).getBytes(StandardCharsets.UTF_8)).toString();
		String answer = offId.isEmpty() ? "{\"status\":0}"
				: "{\"status\":1,\"data\":{\"orderId\":\"" + orderId + "\",\"ysdkkey\":\"" + ysdkkey + "\"}}";
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
