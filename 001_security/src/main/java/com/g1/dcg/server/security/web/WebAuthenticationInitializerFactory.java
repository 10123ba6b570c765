/*
 * Builds, for each servlet context, an initializer that registers the session, singleton-header,
 * cookie, client-name, security-chain and icon-cache filters. onStartup first registers the
 * context with the web authentication manager and takes its session repository, then adds the
 * filters through the servlet API. The security chain is a FilterChainProxy holding a default
 * chain for every path. For contexts listed in callbackContexts it also holds a callback chain
 * placed ahead of the default one. The injected filters and sets are shared by every context the
 * factory sets up.
 */
package com.g1.dcg.server.security.web;

import com.g1.dcg.server.security.web.filters.AuthenticationCookieFilter;
import com.g1.dcg.server.security.web.filters.ClientNameFilter;
import com.g1.dcg.server.security.web.filters.IconCacheFilter;
import com.g1.dcg.server.security.web.filters.LoggingFilter;
import com.g1.dcg.server.security.web.filters.OverwritingCacheControlHeadersWriter;
import com.g1.dcg.server.security.web.filters.SecurityContextFilter;
import com.g1.dcg.server.security.web.filters.SecurityContextPersistenceFilter;
import com.g1.dcg.server.security.web.filters.SingletonHeaderFilter;
import com.g1.dcg.server.security.web.session.GlobalCookieHttpSessionStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.header.HeaderWriter;
import org.springframework.security.web.header.HeaderWriterFilter;
import org.springframework.security.web.header.writers.HstsHeaderWriter;
import org.springframework.security.web.header.writers.XXssProtectionHeaderWriter;
import org.springframework.security.web.header.writers.frameoptions.XFrameOptionsHeaderWriter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.session.ExpiringSession;
import org.springframework.session.SessionRepository;
import org.springframework.session.web.http.SessionRepositoryFilter;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.WebApplicationInitializer;

/**
 * Programmatically registers the session, header and authentication filters
 * on a web context.
 *
 */
public class WebAuthenticationInitializerFactory implements WebApplicationInitializerFactory {
	/**
	 * Looked up first as a context init parameter, then as a system property, to switch
	 * cache-control headers on or off.
	 */
	private static final String CACHE_CONTROL_HEADERS_PROPERTY = "spectrum.cache.control.headers.enable";
	private final static Logger logger = LoggerFactory.getLogger(WebAuthenticationInitializer.class);

	private Filter authenticationFilter;
	private Filter callbackFilter;
	/**
	 * Handed to the security context persistence filter, which both chains share.
	 */
	private ClientProvider clientProvider;
	private ClientNameFilter clientNameFilter;
	/**
	 * Registers each context and supplies the session repository used by its session filter.
	 */
	private WebAuthenticationManager webserviceAuthenticationManager;
	/**
	 * Context paths that get the extra callback chain, compared exactly with getContextPath.
	 */
	private Set<String> callbackContexts;
	/**
	 * Header names handed to the singleton header filter.
	 */
	private Set<String> singletonHeaders;

	public void setAuthenticationFilter(Filter filter) {
		this.authenticationFilter = filter;
	}

	public void setCallbackFilter(Filter filter) {
		this.callbackFilter = filter;
	}

	public void setClientProvider(ClientProvider provider) {
		this.clientProvider = provider;
	}

	public void setClientNameFilter(ClientNameFilter filter) {
		this.clientNameFilter = filter;
	}

	public void setCallbackContexts(Set<String> contexts) {
		this.callbackContexts = contexts;
	}

	public void setWebserviceAuthenticationManager(WebAuthenticationManager mgr) {
		this.webserviceAuthenticationManager = mgr;
	}

	public void setSingletonHeaders(Set<String> values) {
		this.singletonHeaders = values;
	}

	@Override
	public WebApplicationInitializer create(ServletContext servletContext) {
		// Ignores the argument; the context that gets set up is the one later passed to onStartup.
		return new WebAuthenticationInitializer();
	}

	private class WebAuthenticationInitializer implements WebApplicationInitializer {
		@Override
		public void onStartup(ServletContext servletContext) throws ServletException {
			try {
				logger.debug("Starting for {}", servletContext.getContextPath());

				// register this web context with the authentication manager
				WebAuthenticationInitializerFactory.this.webserviceAuthenticationManager.register(servletContext);
				// Requested only after this context has been registered with the same manager.
				SessionRepository repo =
						WebAuthenticationInitializerFactory.this.webserviceAuthenticationManager.getSessionRepository(servletContext);

				// add session repository
				SessionRepositoryFilter<ExpiringSession> sessionRepositoryFilter =
						new SessionRepositoryFilter<>(repo);
				// Sessions are tracked with GlobalCookieHttpSessionStrategy instead of the
				// filter's default strategy.
				sessionRepositoryFilter.setHttpSessionStrategy(new GlobalCookieHttpSessionStrategy());
				FilterRegistration.Dynamic sessionRepositoryFilterReg = servletContext.addFilter(
						"sessionRepoFilter",
						sessionRepositoryFilter);
				// Null dispatcher types mean plain REQUEST dispatches only. isMatchAfter false
				// places this mapping before filters declared in the deployment descriptor, so the
				// repository-backed session is in place before the filters registered below.
				sessionRepositoryFilterReg.addMappingForUrlPatterns(null, false, "/*");
				sessionRepositoryFilterReg.setAsyncSupported(true);

				// read and add response headers that exist at most once.
				SingletonHeaderFilter singletonHeaderFilter = new SingletonHeaderFilter();
				singletonHeaderFilter.setSingletonHeaders(WebAuthenticationInitializerFactory.this.singletonHeaders);
				FilterRegistration.Dynamic singletonHeaderFilterReg =
						servletContext.addFilter("singletonHeaderFilter", singletonHeaderFilter);
				// With isMatchAfter true, this mapping and the ones after it come after descriptor
				// filters and keep their registration order.
				singletonHeaderFilterReg.addMappingForUrlPatterns(null, true, "/*");
				singletonHeaderFilterReg.setAsyncSupported(true);

				// read authentication cookie.
				AuthenticationCookieFilter authCookieFilter = new AuthenticationCookieFilter();
				FilterRegistration.Dynamic authCookieFilterReg = servletContext.addFilter(
						"authCookieFilter",
						authCookieFilter);
				authCookieFilterReg.addMappingForUrlPatterns(null, true, "/*");
				authCookieFilterReg.setAsyncSupported(true);

				// read client name and save in session
				FilterRegistration.Dynamic clientNameFilterReg = servletContext.addFilter(
						"clientNameFilter",
						WebAuthenticationInitializerFactory.this.clientNameFilter);
				clientNameFilterReg.addMappingForUrlPatterns(null, true, "/*");
				clientNameFilterReg.setAsyncSupported(true);

				// write response headers
				List<HeaderWriter> writers = new ArrayList<>();

				// An init parameter on the context wins; the system property, which defaults to
				// true, is read only when that parameter is absent.
				String cacheControlConfig = servletContext.getInitParameter(CACHE_CONTROL_HEADERS_PROPERTY);
				boolean addCacheControlHeaders;
				if (cacheControlConfig != null) {
					// Boolean.valueOf accepts only true, in any letter case: TRUE enables the
					// headers, while yes or 1 disables them.
					addCacheControlHeaders = Boolean.valueOf(cacheControlConfig);
				} else {
					addCacheControlHeaders = Boolean.valueOf(System.getProperty(CACHE_CONTROL_HEADERS_PROPERTY,
							"true"));
				}

				if (addCacheControlHeaders) {
					// Left out when the setting is false; the other three writers are always
					// added.
					writers.add(new OverwritingCacheControlHeadersWriter());
				}

				writers.add(new HstsHeaderWriter());
				writers.add(new XXssProtectionHeaderWriter());
				// Allows frames only from the same origin.
				writers.add(new XFrameOptionsHeaderWriter(XFrameOptionsHeaderWriter.XFrameOptionsMode.SAMEORIGIN));

				HeaderWriterFilter headerWriterFilter = new HeaderWriterFilter(writers);
				headerWriterFilter
						.setServletContext(servletContext);

				// save security context for webuis after authentication filters have run
				SecurityContextPersistenceFilter authPersistenceFilter = new SecurityContextPersistenceFilter();
				// The same instance is also used in the callback chain.
				authPersistenceFilter
						.setClientProvider(WebAuthenticationInitializerFactory.this.clientProvider);

				// Copies ThreadLocal DCGCoreSecurityContext to
				// SecurityContextHolder
				SecurityContextFilter securityContextFilter = new SecurityContextFilter();

				AntPathMatcher pathMatcher = new AntPathMatcher("/");
				pathMatcher.setCaseSensitive(false);
				pathMatcher.setCachePatterns(true);

				// Add Filters in Order of requirement that Authentication was
				// successful
				List<Filter> defaultFilters = new ArrayList<>();
				// Filters run in list order, so the persistence filter and header writer see the
				// request before the authentication filter, and securityContextFilter runs only
				// after it.
				defaultFilters.add(new LoggingFilter("Secured"));
				defaultFilters.add(authPersistenceFilter);
				defaultFilters.add(headerWriterFilter);
				defaultFilters.add(WebAuthenticationInitializerFactory.this.authenticationFilter);
				defaultFilters.add(securityContextFilter);
				// Matches every path, so it must stay last in the list handed to FilterChainProxy.
				DefaultSecurityFilterChain chain = new DefaultSecurityFilterChain(
						new AntPathRequestMatcher("/**"),
						defaultFilters);

				List<SecurityFilterChain> chains = new ArrayList<>();

				// create filter chain for security callback
				if (WebAuthenticationInitializerFactory.this.callbackContexts.contains(servletContext
						.getContextPath())) {
					// Built only for contexts whose path is in callbackContexts; other contexts
					// get the default chain alone.
					List<Filter> callbackFilters = new ArrayList<>();
					callbackFilters.add(new LoggingFilter("Callback"));
					callbackFilters.add(authPersistenceFilter);
					callbackFilters.add(WebAuthenticationInitializerFactory.this.callbackFilter);
					// Added before the default chain because FilterChainProxy uses the first chain
					// that matches. A /callback request therefore passes through only these three
					// filters and skips header writing and authentication.
					chains.add(new DefaultSecurityFilterChain(
							new AntPathRequestMatcher(
									"/callback"),
							callbackFilters));
				}

				// add default filter chain
				chains.add(chain);

				// add our springSecurityFilterChain handler
				FilterRegistration.Dynamic springSecurityFilterChain =
						servletContext.addFilter("springSecurityFilterChain", new FilterChainProxy(chains));
				// Comes after the three filters registered above and serves every chain under one
				// filter name.
				springSecurityFilterChain.addMappingForUrlPatterns(null, true, "/*");
				springSecurityFilterChain.setAsyncSupported(true);

				// Registered last, so for each request it runs after the security filter chain.
				FilterRegistration.Dynamic iconCacheFilterReg = servletContext
						.addFilter("iconCacheFilter", new IconCacheFilter());
				iconCacheFilterReg.addMappingForUrlPatterns(null, true, "/*");
				iconCacheFilterReg.setAsyncSupported(true);

				logger.debug("Started");
			} catch (RuntimeException e) {
				// Logs and rethrows so the failure still reaches the container; only runtime
				// exceptions are logged, and a ServletException passes through unlogged.
				logger.error("Error registering web context", e);
				throw e;
			}
		}
	}
}
