/*
 * Wraps Spring Session's cookie strategy and changes only its cookie serializer; each method shown
 * passes straight to the delegate.
 */
package com.g1.dcg.server.security.web.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.session.Session;
import org.springframework.session.web.http.CookieHttpSessionStrategy;
import org.springframework.session.web.http.DefaultCookieSerializer;
import org.springframework.session.web.http.HttpSessionStrategy;

/**
 * Keeps the session id in a cookie on path "/", so one cookie serves every web context.
 */
public class GlobalCookieHttpSessionStrategy implements HttpSessionStrategy {
	/**
	 * Built once per instance and configured in the constructor before any request reaches it.
	 */
	private final CookieHttpSessionStrategy delegate = new CookieHttpSessionStrategy();

	public GlobalCookieHttpSessionStrategy() {
		DefaultCookieSerializer serializer = new DefaultCookieSerializer();
		// Without this, the serializer's path follows the context path, so each web context would
		// get its own cookie and the shared session would not be found across them.
		serializer.setCookiePath("/");
		this.delegate.setCookieSerializer(serializer);
	}

	@Override
	public String getRequestedSessionId(HttpServletRequest request) {
		return this.delegate.getRequestedSessionId(request);
	}

	@Override
	public void onNewSession(Session session, HttpServletRequest request, HttpServletResponse response) {
		this.delegate.onNewSession(session, request, response);
	}

	@Override
	public void onInvalidateSession(HttpServletRequest request, HttpServletResponse response) {
		this.delegate.onInvalidateSession(request, response);
	}
}
