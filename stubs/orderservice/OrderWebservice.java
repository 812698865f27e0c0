/*
 * Serves the app's order calls over HTTPS on a loopback port and keeps statuses in memory. start
 * loads a PKCS12 key store from the classpath and uses it both as the server key and as default
 * trust for HttpsURLConnection. It also points the JVM's HTTPS proxy properties at a local socket,
 * which answers each CONNECT and pipes bytes to the server. tag=send_order numbers complete orders
 * from 1 as PENDING. Any other tag lists the known statuses for the ids in set_of_id.
 */
package orderservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the order webservice (webservice/proses.php), which can't be had here: a small
 * HTTPS server on a loopback port that keeps orders in memory and answers the app's two calls,
 * tag=send_order and tag=fetch_current_status. The app reaches it through the JVM's proxy
 * settings https.proxyHost/https.proxyPort, which {@link #start()} points at a tunnel to it, and
 * trusts its certificate (orderservice.p12, made by the build's keytool for api.orderservice.example).
 */
public class OrderWebservice {

	private static final String[] MANDATORY = { "customer_name", "phone", "pickup_address", "pickup_datetime" };

	private final Map<String, String> statuses = new LinkedHashMap<String, String>();
	private int lastId = 0;
	private HttpsServer server;
	private ServerSocket tunnel;

	/** Starts the stand-in and points the JVM's HTTPS proxy settings and trust at it. */
	public static OrderWebservice start() throws IOException, GeneralSecurityException {
		char[] password = "orderservice".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(OrderWebservice.class.getResourceAsStream("/orderservice.p12"), password);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

		OrderWebservice service = new OrderWebservice();
		service.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		service.server.setHttpsConfigurator(new HttpsConfigurator(tls));
		service.server.createContext("/webservice/proses.php", service::handle);
		service.server.start();
		service.tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(service::acceptTunnels);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(service.tunnel.getLocalPort()));
		return service;
	}

	public void stop() throws IOException {
		tunnel.close();
		server.stop(0);
	}

	/** Sets an order's status, as the service's dispatcher does. */
	public synchronized void setStatus(String id, String status) {
		statuses.put(id, status);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = readForm(exchange.getRequestBody());
		String reply = "send_order".equals(form.get("tag")) ? sendOrder(form) : fetchCurrentStatus(form.get("set_of_id"));
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized String sendOrder(Map<String, String> form) {
		StringBuilder missing = new StringBuilder();
		for (String field : MANDATORY) {
			String value = form.get(field);
			if (value == null || value.isEmpty()) {
				missing.append(missing.length() == 0 ? "missing " : ", ").append(field);
			}
		}
		String valid = "false";
		String message = missing.toString();
		if (missing.length() == 0) {
			lastId++;
			message = String.valueOf(lastId);
			statuses.put(message, "PENDING");
			valid = "true";
		}
		return "{\"response\":[{\"valid\":\"" + valid + "\",\"message\":" + quote(message) + "}]}";
	}

	private synchronized String fetchCurrentStatus(String setOfId) {
		StringBuilder reply = new StringBuilder("{\"set_of_status\":[");
		String ids = setOfId.replace("(", "").replace(")", "");
		boolean first = true;
		for (String id : ids.split(",")) {
			String status = statuses.get(id.trim());
			if (status != null) {
				reply.append(first ? "" : ",").append("{\"id_order\":").append(quote(id.trim()))
						.append(",\"status\":").append(quote(status)).append('}');
				first = false;
			}
		}
		return reply.append("]}").toString();
	}

	/** Answers each CONNECT as a proxy does, then joins the connection to the HTTPS server. */
	private void acceptTunnels() {
		try {
			while (true) {
				Socket client = tunnel.accept();
				InputStream in = client.getInputStream();
				for (int tail = 0, c; tail != 0x0d0a0d0a && (c = in.read()) >= 0;) {
					tail = tail << 8 | c;
				}
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
				daemon(() -> pipe(client, target));
				daemon(() -> pipe(target, client));
			}
		} catch (IOException closed) {
			// stop() closed the tunnel
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// the other side is gone
		}
	}

	private static void daemon(Runnable job) {
		Thread thread = new Thread(job);
		thread.setDaemon(true);
		thread.start();
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
