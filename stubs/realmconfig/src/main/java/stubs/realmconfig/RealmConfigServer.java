/*
 * Stand-in for the realm-config server (outside server, not available) that 012_userservice's
 * SAConfigHttpLoader calls. It serves <dir>/<realm>.properties to a POST of realm=...&pwd=...,
 * where pwd must be MD5(MD5(password)) in hex of the password in <dir>/<realm>.pwd; the reply is
 * the properties text, AES/ECB/PKCS5Padding-encrypted with the 16 bytes of that hex, as upper-case hex.
 */
package stubs.realmconfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class RealmConfigServer {

	private final HttpServer server;

	/** Serves the realms in dir at http://127.0.0.1:port/saconfig (port 0 takes a free one). */
	public RealmConfigServer(int port, final File dir) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/saconfig", exchange -> {
			try {
				reply(exchange, dir);
			} catch (Exception e) {
				send(exchange, 500, String.valueOf(e));
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static void reply(HttpExchange exchange, File dir) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(readAll(exchange.getRequestBody()), "utf-8").split("&")) {
			int n = pair.indexOf('=');
			if (n > 0)
				form.put(pair.substring(0, n), URLDecoder.decode(pair.substring(n + 1), "utf-8"));
		}
		String realm = form.get("realm"), pwd = form.get("pwd");
		if (!"POST".equals(exchange.getRequestMethod()) || realm == null || pwd == null) {
			send(exchange, 400, "realm and pwd are required");
			return;
		}
		File props = new File(dir, realm + ".properties"), pwdFile = new File(dir, realm + ".pwd");
		if (!props.isFile() || !pwdFile.isFile()) {
			send(exchange, 404, "unknown realm " + realm);
			return;
		}
		String password = new String(Files.readAllBytes(pwdFile.toPath()), "utf-8").trim();
		if (!md5Hex(md5Hex(password)).equalsIgnoreCase(pwd)) {
			send(exchange, 403, "wrong password for realm " + realm);
			return;
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex2bytes(pwd), "AES"));
		send(exchange, 200, bytes2hex(cipher.doFinal(Files.readAllBytes(props.toPath()))));
	}

	private static String md5Hex(String s) throws Exception {
		return bytes2hex(MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8")));
	}

	private static String bytes2hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x & 0xff));
		return sb.toString();
	}

	private static byte[] hex2bytes(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String body) throws java.io.IOException {
		byte[] b = body.getBytes("utf-8");
		exchange.sendResponseHeaders(status, b.length);
		OutputStream out = exchange.getResponseBody();
		out.write(b);
		out.close();
	}

	/** Args: port and the folder of realm files. */
	public static void main(String[] args) throws Exception {
		RealmConfigServer s = new RealmConfigServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("realm-config stand-in on http://127.0.0.1:" + s.getPort() + "/saconfig");
	}
}
