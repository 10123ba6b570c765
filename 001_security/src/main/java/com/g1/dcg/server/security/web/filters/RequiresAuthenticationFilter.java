/*
 * Guards protected URLs. If the SecurityContextHolder already holds an authentication, it must be
 * a ClientAuthenticationToken carrying SpectrumTokenCredentials whose token the TokenManager
 * accepts, and then the request proceeds. Otherwise the client named in the request decides the
 * path. A direct client has its credentials read from this request, authenticated and stored in
 * the context before the chain continues. An indirect client has the current URL saved in the
 * session and the user redirected to its identity provider. Any other client gets a 401. The saved
 * URL is the one CallbackFilter later redirects back to.
 */
package com.g1.dcg.server.security.web.filters;

import com.g1.dcg.server.security.web.springsecurity.ClientAuthenticationToken;
import com.g1.dcg.server.security.web.token.SpectrumTokenCredentials;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.pac4j.core.client.Client;
import org.pac4j.core.client.DirectClient;
import org.pac4j.core.client.IndirectClient;
import org.pac4j.core.context.J2EContext;
import org.pac4j.core.context.WebContext;
import org.pac4j.core.credentials.Credentials;
import org.pac4j.core.exception.BadCredentialsException;
import org.pac4j.core.exception.RequiresHttpAction;
import org.pac4j.core.exception.TechnicalException;
import org.pac4j.http.credentials.HttpCredentials;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * This filter protects urls requiring the user to be authenticated.
 *
 */
public class RequiresAuthenticationFilter extends AbstractSecurityFilter {

  protected final Logger logger = LoggerFactory.getLogger(this.getClass());


  public RequiresAuthenticationFilter() {
  }

  @Override
  public void internalFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {

    // Any authentication already present takes this path, for example one restored from the
    // session by SecurityContextPersistenceFilter. A saved authentication of another type makes
    // validateTokenAuthentication throw rather than fall back to a fresh login.
    if (isAuthenticationAvailable()) {
      validateTokenAuthentication();
      this.logger.debug("grant access");
      chain.doFilter(request, response);
      return;
    }

    final WebContext context = new J2EContext(request, response);
    this.logger.debug("url: {} from {}", context.getFullRequestURL(), context.getRemoteAddr());

    // get client
    final Client client = getClient(context);
    this.logger.debug("client: {}", client);

    final boolean useSession = useSession(context, client);
    this.logger.debug("useSession: {}", useSession);

    // Both the pac4j DirectClient and the application's own DirectClient type count as direct
    // clients here.
    if (client instanceof DirectClient || client instanceof com.g1.dcg.server.security.web.clients.DirectClient) {

      this.logger.debug("Performing authentication for client: {}", client);

      // get credentials
      Credentials credentials;
      try {
        credentials = client.getCredentials(context);
        this.logger.debug("credentials: {}", credentials);
      } catch (final AuthenticationException e) {
        unauthorized(context, client);
        // The 401 status is set and the exception is still rethrown, so whatever handles
        // exceptions outside this filter also sees the failure.
        throw e;
      } catch (final RequiresHttpAction e) {
        throw new TechnicalException("Unexpected HTTP action", e);
      }

      // A null result is treated like bad credentials: the response gets a 401 and a
      // BadCredentialsException is thrown.
      if (credentials == null) {
        unauthorized(context, client);
        throw new BadCredentialsException("Invalid credentials");
      }

      // Create the application's token
      ClientAuthenticationToken token = null;
      // HTTP credentials carry their user profile into the token
      if (credentials instanceof HttpCredentials) {
        // For HTTP credentials, the token carries the user profile and an empty authority list.
        token = new ClientAuthenticationToken(credentials, credentials.getClientName(),
            ((HttpCredentials) credentials).getUserProfile(), Collections.EMPTY_LIST);
      } else {
        token = new ClientAuthenticationToken(credentials, credentials.getClientName());
      }
      Authentication auth = getAuthenticationManager().authenticate(token);

      //Save new token in context
      logger.debug("Setting authentication in context {}", auth);
      SecurityContextHolder.getContext().setAuthentication(auth);

      chain.doFilter(request, response);
      return;
    } else if (startAuthentication(context, client)) {
      this.logger.debug("Starting authentication");
      saveRequestedUrl(context, client);
      redirectToIdentityProvider(context, client);
      return;
    } else {
      this.logger.debug("unauthorized");
      unauthorized(context, client);
      return;
    }
  }


  /**
   * Only SpectrumTokenCredentials inside a ClientAuthenticationToken are accepted. Their token and
   * attributes are rechecked by the TokenManager on every request that takes the
   * already-authenticated path.
   */
  private void validateTokenAuthentication() {
    if (!(SecurityContextHolder.getContext().getAuthentication() instanceof ClientAuthenticationToken)) {
      throw new TechnicalException("Unsupported saved authentication");
    }
    ClientAuthenticationToken auth = (ClientAuthenticationToken)SecurityContextHolder.getContext().getAuthentication();
    if (!(auth.getCredentials() instanceof SpectrumTokenCredentials)) {
      throw new TechnicalException("Unsupported saved credentials");
    }
    SpectrumTokenCredentials credentials = (SpectrumTokenCredentials)auth.getCredentials();
    getTokenManager().validateToken(credentials.getToken(), credentials.getAttributes());

  }


  protected boolean useSession(final WebContext context, final Client client) {
    return client instanceof IndirectClient;
  }


  protected boolean startAuthentication(final WebContext context, final Client client) {
    return client instanceof IndirectClient;
  }


  protected void saveRequestedUrl(final WebContext context, final Client client) {
    final String requestedUrl = context.getFullRequestURL();
    this.logger.debug("requestedUrl: {}", requestedUrl);
    // This is the same session key that CallbackFilter reads and clears after a successful login.
    context.setSessionAttribute("pac4jRequestedUrl", requestedUrl);
  }

  protected void redirectToIdentityProvider(final WebContext context, final Client client) {
    try {
      final IndirectClient currentClient = (IndirectClient) client;
      // compute and perform the redirection
      currentClient.redirect(context, true);
    } catch (final RequiresHttpAction e) {
      this.logger.debug("extra HTTP action required: {}", e.getCode());
    }
  }


  protected void unauthorized(final WebContext context, final Client client) {
    context.setResponseStatus(HttpServletResponse.SC_UNAUTHORIZED);
  }

  private boolean isAuthenticationAvailable() {
    if ((SecurityContextHolder.getContext() != null) && (SecurityContextHolder.getContext().getAuthentication() != null)) {
      return true;
    }
    return false;
  }
}
