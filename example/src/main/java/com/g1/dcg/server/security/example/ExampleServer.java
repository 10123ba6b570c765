/*
 * Stores an admin account in the context's account cache, then builds a Jetty handler whose
 * start-up listener lets the context's WebApplicationInitializerFactory set up the servlet
 * context. One servlet answers every path with what SecurityHelper reports about the current
 * login. start returns the running server to its caller, and main waits on it until it stops.
 */
package com.g1.dcg.server.security.example;

import com.g1.dcg.server.security.AccountEntityCache;
import com.g1.dcg.server.security.ColumnEncryptorPasswordEncoder;
import com.g1.dcg.server.security.SecurityHelper;
import com.g1.dcg.server.security.UserAccount;
import com.g1.dcg.server.security.web.WebApplicationInitializerFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the example server: the Spring context of example-context.xml, account admin with the
 * password given as first argument, and Jetty on 127.0.0.1 (port: system property example.port,
 * default 8080) with the web context /app.
 */
public class ExampleServer {

	public static void main(String[] args) throws Exception {
		// args[0] is required: with no argument main fails before anything starts.
		// Integer.getInteger falls back to 8080 when the property is missing or not a number.
		start(new ClassPathXmlApplicationContext("example-context.xml"), args[0],
				Integer.getInteger("example.port", 8080)).join();
	}

	public static Server start(ClassPathXmlApplicationContext context, String adminPassword, int port) throws Exception {
		UserAccount admin = new UserAccount();
		admin.setName("admin");
		// The password is encrypted with a null salt before it is stored.
		admin.setPassword(new ColumnEncryptorPasswordEncoder().encodePassword(adminPassword, null));
		admin.setRoles(Collections.singleton("admin"));
		// The context must define a bean named "accountCache" of this type.
		context.getBean("accountCache", AccountEntityCache.class).put(admin);

		WebApplicationInitializerFactory initializerFactory = context.getBean(WebApplicationInitializerFactory.class);
		// NO_SESSIONS builds the handler without HTTP session support.
		ServletContextHandler app = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
		app.setContextPath("/app");
		// onStartup needs the ServletContext, which exists only once Jetty initializes it, so the
		// call is deferred to this listener.
		app.addEventListener(new ServletContextListener() {
			@Override
			public void contextInitialized(ServletContextEvent event) {
				try {
					initializerFactory.create(event.getServletContext()).onStartup(event.getServletContext());
				} catch (ServletException e) {
					// contextInitialized cannot throw checked exceptions, so a ServletException is
					// rethrown unchecked and aborts start-up.
					throw new IllegalStateException(e);
				}
			}

			@Override
			public void contextDestroyed(ServletContextEvent event) {
			}
		});
		app.addServlet(new ServletHolder(new UserServlet()), "/*");

		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		server.setHandler(app);
		server.start();
		return server;
	}

	/**
	 * Answers with the logged-in user, roles and token.
	 */
	static class UserServlet extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			response.setContentType("text/plain");
			// All three values come from static SecurityHelper reads on the request's thread, so
			// they show the login of the current request.
			response.getWriter().println("user=" + SecurityHelper.getLoggedInUsername() + " roles="
					+ SecurityHelper.getLoggedInRoles() + " token=" + SecurityHelper.getLoggedInToken());
		}
	}
}
