/*
 * Runs the example server on Jetty over a fresh Spring context and drives its /app web context
 * with plain HttpURLConnection requests, checking status codes, headers and bodies. It covers
 * direct Basic, Bearer and cookie logins, the redirect through the callback for a request without
 * credentials, cache headers, and an async servlet. Each test must call start() before any
 * request, because stop() uses the server field without a check.
 */
package com.g1.dcg.server.security.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.server.security.SecurityHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The web context /app of the example server, secured by the filters that
 * WebAuthenticationInitializerFactory registers.
 */
public class WebLoginTest {
	/**
	 * The HTTP Basic value for user admin and password secret, base64 of "user:password".
	 */
	private static final String BASIC = "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes());

	/**
	 * One context per test instance; it is handed to ExampleServer in start().
	 */
	private ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example-context.xml");
	private Server server;

	@After
	public void stop() throws Exception {
		server.stop();
		context.close();
		// Clears the property that iconsAreCachedWhenCacheControlIsTurnedOff sets, so it cannot
		// affect later tests in the same JVM.
		System.clearProperty("spectrum.cache.control.headers.enable");
	}

	@Test
	public void directLoginsAndIndirectLoginThroughTheCallback() throws Exception {
		start();
		HttpURLConnection basic = get("/page", "Authorization", BASIC);
		String page = body(basic);
		assertTrue(page, page.startsWith("user=admin roles=[admin] token="));
		// With cache control on by default, a secured page gets a no-cache Cache-Control value and
		// the frame and XSS protection headers.
		assertEquals("no-cache, no-store, max-age=0, must-revalidate", basic.getHeaderField("Cache-Control"));
		assertEquals("SAMEORIGIN", basic.getHeaderField("X-Frame-Options"));
		assertEquals("1; mode=block", basic.getHeaderField("X-XSS-Protection"));

		// The token is everything after "token=" (6 characters), trimmed of trailing whitespace
		// such as a line break.
		String token = page.substring(page.indexOf("token=") + 6).trim();
		assertTrue(body(get("/page", "Authorization", "Bearer " + token)).startsWith("user=admin"));
		// The same token works as a Bearer header or as the spectrum.authentication.token cookie.
		assertTrue(body(get("/page", "Cookie", "spectrum.authentication.token=" + token)).startsWith("user=admin"));
		// An unknown token or a wrong password gets 401, not a redirect, because credentials were
		// given directly.
		assertEquals(401, get("/page", "Authorization", "Bearer unknown").getResponseCode());
		assertEquals(401, get("/page", "Authorization", "Basic "
				+ Base64.getEncoder().encodeToString("admin:wrong".getBytes())).getResponseCode());

		HttpURLConnection none = get("/page");
		// A request with no credentials is redirected (302) to the callback of the indirect Basic
		// client instead.
		assertEquals(302, none.getResponseCode());
		String callback = none.getHeaderField("Location");
		assertEquals("/app/callback?client_name=IndirectBasicAuthClient", callback);
		// Keeps only "NAME=value" from Set-Cookie, the part before the first ';', to send back as
		// the session cookie.
		String session = none.getHeaderField("Set-Cookie").split(";")[0];
		assertTrue(none.getHeaderField("Set-Cookie").contains("Path=/;"));

		// substring(4) drops the leading "/app", because url() adds it again. The callback without
		// credentials gets 401.
		assertEquals(401, get(callback.substring(4), "Cookie", session).getResponseCode());
		HttpURLConnection back = get(callback.substring(4), "Cookie", session, "Authorization", BASIC);
		assertEquals(302, back.getResponseCode());
		// With Basic credentials and the session, the callback redirects to the full URL of the
		// page first asked for.
		assertEquals(url("/page"), back.getHeaderField("Location"));
		// The session alone now carries the admin login, with no Authorization header.
		assertTrue(body(get("/page", "Cookie", session)).startsWith("user=admin roles=[admin]"));
	}

	@Test
	public void iconsAreCachedWhenCacheControlIsTurnedOff() throws Exception {
		// Set before start(), so it is already in place when the server and its filters are built.
		System.setProperty("spectrum.cache.control.headers.enable", "false");
		start();
		HttpURLConnection icon = get("/font.woff", "Authorization", BASIC);
		assertEquals(200, icon.getResponseCode());
		assertEquals("public", icon.getHeaderField("Cache-Control"));
		// With the property set to false, the font file gets "public" and the page gets no
		// Cache-Control header at all.
		assertNull(get("/page", "Authorization", BASIC).getHeaderField("Cache-Control"));
	}

	@Test
	public void asyncRequestsPassTheFilters() throws Exception {
		start();
		// A servlet added after start that answers asynchronously. The expected "async admin"
		// shows that the filters ran for this request and that the login is visible while the
		// servlet writes.
		ServletHolder async = new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
				AsyncContext context = request.startAsync();
				response.getWriter().print("async " + SecurityHelper.getLoggedInUsername());
				context.complete();
			}
		});
		async.setAsyncSupported(true);
		((ServletContextHandler) server.getHandler()).getServletHandler().addServletWithMapping(async, "/async");
		assertEquals("async admin", body(get("/async", "Authorization", BASIC)));
	}

	private void start() throws Exception {
		// The last argument is 0; url() then reads the actual port from the first connector.
		server = ExampleServer.start(context, "secret", 0);
	}

	private String url(String path) {
		// Every path is under /app on the loopback address and the port the first connector
		// actually bound.
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app" + path;
	}

	private HttpURLConnection get(String path, String... headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url(path)).openConnection();
		// Redirects are not followed, so the tests can see the 302 and its Location header.
		connection.setInstanceFollowRedirects(false);
		// Headers come as name, value pairs; an odd count would throw at headers[i + 1].
		for (int i = 0; i < headers.length; i += 2) {
			connection.setRequestProperty(headers[i], headers[i + 1]);
		}
		return connection;
	}

	private static String body(HttpURLConnection connection) throws IOException {
		// Asserts 200 first, so calling body on a refused request fails the test with the status
		// code shown.
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// read blocks until at least one byte or end of stream (-1), so stopping at n <= 0
			// ends only at the end of the body.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
