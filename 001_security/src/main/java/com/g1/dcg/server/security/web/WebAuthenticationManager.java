/*
 * Each registered servlet context gets its own MapSessionRepository, but all of them wrap the one
 * sessions map, so a session saved through one context is found through any other.
 */
package com.g1.dcg.server.security.web;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.springframework.session.ExpiringSession;
import org.springframework.session.MapSessionRepository;
import org.springframework.session.SessionRepository;

/**
 * Shares one session store between the registered web contexts, and names the client for a
 * request by the scheme of its Authorization header.
 */
public class WebAuthenticationManager {
	private final Map<String, ExpiringSession> sessions = new ConcurrentHashMap<>();
	private final Map<ServletContext, SessionRepository<ExpiringSession>> repositories = new ConcurrentHashMap<>();
	private Map<String, String> clientNames = new HashMap<>();
	private String defaultClientName;

	public void setClientNames(Map<String, String> clientNames) {
		this.clientNames = clientNames;
	}

	public void setDefaultClientName(String name) {
		this.defaultClientName = name;
	}

	public void register(ServletContext servletContext) {
		// Registering a context again replaces its repository but keeps every session, since the
		// map is shared.
		this.repositories.put(servletContext, new MapSessionRepository(this.sessions));
	}

	public SessionRepository<ExpiringSession> getSessionRepository(ServletContext servletContext) {
		return this.repositories.get(servletContext);
	}

	public String getClientName(HttpServletRequest request) {
		String authorization = request.getHeader("Authorization");
		if (authorization != null) {
			// Example: "  Bearer abc " trims and splits to "Bearer", and that exact,
			// case-sensitive key is looked up.
			String clientName = this.clientNames.get(authorization.trim().split(" ")[0]);
			if (clientName != null) {
				return clientName;
			}
		}
		// Also reached when there is no header or the scheme is unknown; the result is null if no
		// default was set.
		return this.defaultClientName;
	}
}
