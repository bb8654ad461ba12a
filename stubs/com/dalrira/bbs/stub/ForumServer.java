// Stands in for the forum server the app talks to (its apkapi/*.php calls and pages, the
// advert, app-centre, cloud-file and report hosts): a small HTTP server on port 80 and an
// HTTPS server on port 443, both on 127.0.0.1, answering from the data kept by Forum.
// Host names reach it through the JVM hosts file stubs/hosts (-Djdk.net.hosts.file).
package com.dalrira.bbs.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class ForumServer {

	private static final char[] STORE_PASS = "forumstub".toCharArray();
	/** Set while one of this JVM's class loaders (a Robolectric sandbox) serves the ports. */
	private static final String RUNNING = "forum.stub.running";
	private static boolean started;
	private static volatile Forum forum;
	private static HttpServer http;
	private static HttpsServer https;

	private ForumServer() {
	}

	/**
	 * Starts the server once per JVM: port 80 and 443 on 127.0.0.1. Later calls do nothing, also from
	 * another Robolectric sandbox of the same JVM while this one serves.
	 */
	public static synchronized void start() {
		if (started || Boolean.getBoolean(RUNNING)) {
			return;
		}
		try {
			forum = new Forum(findFile("forum.stub.seed", "forum-seed.json"));
			InetAddress lo = InetAddress.getByName("127.0.0.1");
			HttpHandler handler = new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					serve(ex);
				}
			};
			http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("forum.stub.http", 80)), 64);
			http.createContext("/", handler);
			http.setExecutor(Executors.newCachedThreadPool(daemon()));
			http.start();

			KeyStore ks = loadKeyStore();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, STORE_PASS);
			SSLContext serverCtx = SSLContext.getInstance("TLS");
			serverCtx.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("forum.stub.https", 443)), 64);
			https.setHttpsConfigurator(new HttpsConfigurator(serverCtx));
			https.createContext("/", handler);
			https.setExecutor(Executors.newCachedThreadPool(daemon()));
			https.start();
			trust(ks);
			started = true;
			System.setProperty(RUNNING, "true");
		} catch (Exception e) {
			throw new IllegalStateException("forum stand-in failed to start", e);
		}
	}

	/** Frees the ports if this class loader serves them, so that another sandbox can start its own. */
	public static synchronized void stop() {
		if (started) {
			http.stop(0);
			https.stop(0);
			started = false;
			System.clearProperty(RUNNING);
		}
	}

	/** Puts the forum's data back to the seed, so that each run of the app's tests starts alike. */
	public static synchronized void reset() {
		try {
			forum = new Forum(findFile("forum.stub.seed", "forum-seed.json"));
		} catch (Exception e) {
			throw new IllegalStateException("forum stand-in failed to reload its seed", e);
		}
	}

	private static java.util.concurrent.ThreadFactory daemon() {
		return new java.util.concurrent.ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "forum-stub");
				t.setDaemon(true);
				return t;
			}
		};
	}

	/** A file in stubs/: the system property, else stubs/<name> or <name> under the working directory. */
	static File findFile(String prop, String name) {
		String p = System.getProperty(prop);
		if (p != null) {
			return new File(p);
		}
		File f = new File("stubs", name);
		if (!f.exists()) {
			f = new File(name);
		}
		return f;
	}

	private static KeyStore loadKeyStore() throws Exception {
		File f = findFile("forum.stub.keystore", "forum.p12");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(f);
		try {
			ks.load(in, STORE_PASS);
		} finally {
			in.close();
		}
		return ks;
	}

	/** Makes this JVM's default TLS trust the stand-in's certificate besides the usual ones. */
	private static void trust(KeyStore ks) throws Exception {
		KeyStore own = KeyStore.getInstance(KeyStore.getDefaultType());
		own.load(null, null);
		Enumeration<String> aliases = ks.aliases();
		while (aliases.hasMoreElements()) {
			String a = aliases.nextElement();
			own.setCertificateEntry(a, ks.getCertificate(a));
		}
		TrustManagerFactory ownTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		ownTmf.init(own);
		TrustManagerFactory sysTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		sysTmf.init((KeyStore) null);
		final X509TrustManager mine = (X509TrustManager) ownTmf.getTrustManagers()[0];
		final X509TrustManager sys = (X509TrustManager) sysTmf.getTrustManagers()[0];
		X509TrustManager both = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				sys.checkClientTrusted(chain, authType);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				try {
					mine.checkServerTrusted(chain, authType);
				} catch (CertificateException e) {
					sys.checkServerTrusted(chain, authType);
				}
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				X509Certificate[] a = mine.getAcceptedIssuers();
				X509Certificate[] b = sys.getAcceptedIssuers();
				X509Certificate[] all = new X509Certificate[a.length + b.length];
				System.arraycopy(a, 0, all, 0, a.length);
				System.arraycopy(b, 0, all, a.length, b.length);
				return all;
			}
		};
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, new TrustManager[] { both }, null);
		SSLContext.setDefault(ctx);
		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
	}

	private static void serve(HttpExchange ex) throws IOException {
		Http.Res res;
		try {
			Http.Req req = Http.read(ex);
			res = forum.handle(req);
		} catch (Throwable t) {
			t.printStackTrace();
			res = Http.Res.text("server error: " + t, "text/plain; charset=utf-8");
			res.status = 500;
		}
		for (String c : res.setCookies) {
			ex.getResponseHeaders().add("Set-Cookie", c);
		}
		ex.getResponseHeaders().set("Content-Type", res.type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(res.status, head ? -1 : (res.body.length == 0 ? -1 : res.body.length));
		OutputStream out = ex.getResponseBody();
		if (!head) {
			out.write(res.body);
		}
		out.close();
	}

	/** A plain picture: the given size and colour, a lighter band and a darker frame. */
	static byte[] picture(int w, int h, int rgb, boolean jpeg) {
		w = Math.max(1, Math.min(w, 2000));
		h = Math.max(1, Math.min(h, 2000));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Color c = new Color(rgb);
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.setColor(c.brighter());
		g.fillRect(0, h / 3, w, Math.max(1, h / 3));
		g.setColor(c.darker());
		g.drawRect(0, 0, w - 1, h - 1);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, jpeg ? "jpg" : "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** The bytes of a small installable-package archive named after the package. */
	static byte[] packageFile(String pkg) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write(("Manifest-Version: 1.0\r\nPackage: " + pkg + "\r\n").getBytes("UTF-8"));
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry("res/drawable/icon.png"));
			zip.write(picture(48, 48, 0x3a7bd5, false));
			zip.closeEntry();
			zip.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
