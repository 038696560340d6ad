// Stand-in for the app's news server: one handler on ports 80, 443 (TLS), 18888 and 19491 that
// answers every URL the app calls from the data in stubs/server/data (see Routes).
// Paths are relative to the project root.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {
	static final String DATA = "stubs/server/data/";
	static final String KEYSTORE = "target/stub-server.jks";
	// System properties are shared by every class loader (Robolectric sandboxes load this class anew)
	private static final String STARTED = "stubserver.started";
	static final String CONFIG = "stubserver.config.";
	private static final String DOWN = "stubserver.down";

	/** Starts the listeners once per JVM; later calls do nothing. */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperty(STARTED) != null)
				return;
			final Exception[] failure = new Exception[1];
			// listeners started from a daemon thread have daemon dispatchers, so they never hold a JVM open
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						listen();
					} catch (Exception e) {
						failure[0] = e;
					}
				}
			});
			t.setDaemon(true);
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			if (failure[0] != null)
				throw new IllegalStateException("stand-in server did not start", failure[0]);
			System.setProperty(STARTED, "true");
		}
	}

	/** Changes a News_init.do config value (version, init_img, apkurl ...) for the rest of the run. */
	public static void setConfig(String key, String value) {
		System.setProperty(CONFIG + key, value);
	}

	/** Tests only: while down, every request is answered 503 with no body, as by a server out of service. */
	public static void setDown(boolean down) {
		if (down)
			System.setProperty(DOWN, "true");
		else
			System.clearProperty(DOWN);
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in server on ports 80, 443, 18888, 19491");
		while (true)
			Thread.sleep(Long.MAX_VALUE);
	}

	private final Routes routes;

	private StubServer(Routes routes) {
		this.routes = routes;
	}

	private static void listen() throws Exception {
		StubServer handler = new StubServer(new Routes());
		Executor pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
		for (int port : new int[] { 80, 18888, 19491 }) {
			HttpServer s = HttpServer.create(new InetSocketAddress(port), 50);
			s.createContext("/", handler);
			s.setExecutor(pool);
			s.start();
		}
		HttpsServer s = HttpsServer.create(new InetSocketAddress(443), 50);
		s.setHttpsConfigurator(new HttpsConfigurator(tls()));
		s.createContext("/", handler);
		s.setExecutor(pool);
		s.start();
	}

	/** Key and self-signed certificate for every name in stubs/hosts, made by keytool when missing. */
	private static SSLContext tls() throws Exception {
		File ks = new File(KEYSTORE);
		if (!ks.exists()) {
			ks.getAbsoluteFile().getParentFile().mkdirs();
			StringBuilder san = new StringBuilder("ip:127.0.0.1");
			for (String line : Files.readAllLines(new File("stubs/hosts").toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.trim().split("\\s+");
				for (int i = 1; i < f.length && !f[0].startsWith("#"); i++)
					san.append(",dns:").append(f[i]);
			}
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "stub-server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=stub-server", "-ext", "SAN=" + san, "-storetype", "JKS", "-keystore", KEYSTORE,
					"-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
			String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
			if (p.waitFor() != 0)
				throw new IOException("keytool failed: " + out);
		}
		KeyStore store = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(ks);
		try {
			store.load(in, "changeit".toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "changeit".toCharArray());
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(kmf.getKeyManagers(), null, null);
		return c;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** One request: its path, last path segment, query and form fields, and uploaded files. */
	static class Req {
		String path, name, body = "";
		Map<String, String> q = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();

		String get(String key) {
			String v = q.get(key);
			return v == null ? "" : v.trim();
		}

		int num(String key, int dflt) {
			try {
				return Integer.parseInt(get(key));
			} catch (NumberFormatException e) {
				return dflt;
			}
		}
	}

	/** A reply: status, content type and body. */
	static class Out {
		int code = 200;
		String type;
		byte[] body;

		Out(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}

		Out(String type, String body) {
			this(type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		if (System.getProperty(DOWN) != null) {
			ex.sendResponseHeaders(503, -1);
			ex.close();
			return;
		}
		Out out;
		try {
			Req r = new Req();
			// the raw target: java.net.URI would read "//static/x.png" as a host and a path
			String target = ex.getRequestURI().toString();
			int q = target.indexOf('?');
			r.path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
			r.name = r.path.substring(r.path.lastIndexOf('/') + 1);
			form(r, q < 0 ? null : target.substring(q + 1));
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			else if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				form(r, new String(body, StandardCharsets.UTF_8));
			else
				r.body = new String(body, StandardCharsets.UTF_8);
			synchronized (routes) {
				out = routes.route(r);
			}
			if (out == null) {
				out = new Out("text/html", Routes.page("404", "<p>" + Routes.esc(r.path) + "</p>"));
				out.code = 404;
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = new Out("text/plain", String.valueOf(e));
			out.code = 500;
		}
		ex.getResponseHeaders().set("Content-Type", out.type);
		ex.sendResponseHeaders(out.code, out.body.length == 0 ? -1 : out.body.length);
		OutputStream os = ex.getResponseBody();
		os.write(out.body);
		os.close();
	}

	private static void form(Req r, String query) throws IOException {
		if (query == null)
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() > 0)
				r.q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** multipart/form-data: text parts become fields, parts with a filename become files. */
	private static void multipart(Req r, byte[] body, String boundary) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length + 2;
			int next = indexOf(body, sep, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
				String name = attr(head, "name");
				if (name != null && attr(head, "filename") != null)
					r.files.put(name, data);
				else if (name != null)
					r.q.put(name, new String(data, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
