/*
 * Stand-in for the app's outside servers, on 127.0.0.1:8090:
 * - the portal's package server (www.vendor-site.example, reached through the JVM's proxy settings):
 *   GET serves files from a folder, by the request path;
 * - the BOSS billing/licence server (GetService, SendBinding): always refuses, grants nothing;
 * - the login server (/index.php/api/login): checks user name and password against an accounts file
 *   ("name:password:uid" per line).
 * Run alone: java stubs/server/StubServer.java <folder> <accounts-file>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public class StubServer {

	public static final String HOST = "127.0.0.1";
	public static final int PORT = 8090;

	private static StubServer running;

	private final HttpServer server;
	private final File folder;
	private final File accounts;

	private StubServer(File folder, File accounts) throws IOException {
		this.folder = folder.getCanonicalFile();
		this.accounts = accounts;
		server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					dispatch(ex);
				} catch (Exception e) {
					log(ex, "500 " + e);
					ex.sendResponseHeaders(500, -1);
				} finally {
					ex.close();
				}
			}
		});
		server.start();
	}

	/** Starts the server on 127.0.0.1:8090, or returns the one already running in this JVM. */
	public static synchronized StubServer start(File folder, File accounts) throws IOException {
		if (running == null) {
			running = new StubServer(folder, accounts);
			System.out.println("[stub] listening on http://" + HOST + ":" + PORT + " folder=" + running.folder
					+ " accounts=" + accounts);
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java stubs/server/StubServer.java <folder> <accounts-file>");
			System.exit(2);
		}
		start(new File(args[0]), new File(args[1]));
	}

	private void dispatch(HttpExchange ex) throws Exception {
		String method = ex.getRequestMethod();
		// a proxied request carries an absolute URL: only its path counts
		String path = ex.getRequestURI().getPath();
		if (path == null) {
			path = "/";
		}
		String route = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
		if ("POST".equals(method)) {
			byte[] body = ex.getRequestBody().readAllBytes();
			if ("/index.php/api/getservice".equals(route)) {
				getService(ex, body);
				return;
			} else if ("/localboss.asmx".equals(route)) {
				sendBinding(ex, body);
				return;
			} else if ("/index.php/api/login".equals(route)) {
				login(ex, body);
				return;
			}
		} else if ("GET".equals(method)) {
			serveFile(ex, path);
			return;
		}
		log(ex, "404");
		ex.sendResponseHeaders(404, -1);
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		File file = new File(folder, path).getCanonicalFile();
		if (!file.getPath().startsWith(folder.getPath() + File.separator) || !file.isFile()) {
			log(ex, "404");
			ex.sendResponseHeaders(404, -1);
			return;
		}
		String type = URLConnection.guessContentTypeFromName(file.getName());
		ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		log(ex, "200 " + file.length() + " bytes");
		ex.sendResponseHeaders(200, file.length());
		OutputStream out = ex.getResponseBody();
		Files.copy(file.toPath(), out);
	}

	/** BOSS GetService: a well-formed result with no permission in it. */
	private void getService(HttpExchange ex, byte[] body) throws IOException {
		Document doc = parseXml(body);
		String answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
				+ "<soap:Body><GetServiceResponse xmlns=\"http://szthm.com/\"><GetServiceResult>"
				+ "<ListCount>0</ListCount><al></al>"
				+ "</GetServiceResult></GetServiceResponse></soap:Body></soap:Envelope>";
		log(ex, "DeviceID=" + text(doc, "DeviceID") + " Key=" + text(doc, "Key") + " -> no permission");
		reply(ex, "application/soap+xml; charset=utf-8", answer);
	}

	/** BOSS SendBinding: refused. */
	private void sendBinding(HttpExchange ex, byte[] body) throws IOException {
		Document doc = parseXml(body);
		String answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
				+ "<soap:Body><SendBindingResponse xmlns=\"http://szthm.com/\"><SendBindingResult>"
				+ "<State>0</State><Desc>refused</Desc>"
				+ "</SendBindingResult></SendBindingResponse></soap:Body></soap:Envelope>";
		log(ex, "DeviceID=" + text(doc, "DeviceID") + " MacID=" + text(doc, "MacID") + " -> refused");
		reply(ex, "application/soap+xml; charset=utf-8", answer);
	}

	/** Login: UserName and UserPwd from UserManager's SOAP body, checked against the accounts file. */
	private void login(HttpExchange ex, byte[] body) throws IOException {
		Document doc = parseXml(body);
		String name = text(doc, "UserName");
		String pwd = text(doc, "UserPwd");
		String uid = null;
		if (name != null && pwd != null) {
			List<String> lines = Files.readAllLines(accounts.toPath(), StandardCharsets.UTF_8);
			for (String line : lines) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split(":", 3);
				if (f.length >= 2 && f[0].equals(name) && f[1].equals(pwd)) {
					uid = f.length > 2 ? f[2] : f[0];
					break;
				}
			}
		}
		String answer = uid != null ? "{\"returncode\":\"1\",\"data\":{\"uid\":\"" + jsonEscape(uid) + "\"}}"
				: "{\"returncode\":\"0\"}";
		log(ex, "UserName=" + name + " -> " + answer);
		reply(ex, "application/json; charset=utf-8", answer);
	}

	private static Document parseXml(byte[] body) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			DocumentBuilder db = f.newDocumentBuilder();
			db.setErrorHandler(new DefaultHandler());
			return db.parse(new ByteArrayInputStream(body));
		} catch (Exception e) {
			return null;
		}
	}

	/** Text of the first element with this local name (any namespace), or null. */
	private static String text(Document doc, String localName) {
		if (doc == null) {
			return null;
		}
		NodeList nl = doc.getElementsByTagNameNS("*", localName);
		return nl.getLength() > 0 ? nl.item(0).getTextContent() : null;
	}

	private static String jsonEscape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static void reply(HttpExchange ex, String type, String answer) throws IOException {
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	private static void log(HttpExchange ex, String what) {
		System.out.println("[stub] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + what);
	}
}
