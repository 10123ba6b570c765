/*
 * Finishes an indirect-client login on the callback URL. It resolves the client from the request,
 * requires it to be an IndirectClient, and extracts credentials from the callback request. It then
 * authenticates them through the AuthenticationManager, stores the result in the
 * SecurityContextHolder, and redirects to the URL saved in the session under pac4jRequestedUrl.
 * The request is never passed further down the filter chain.
 */
package com.g1.dcg.server.security.web.filters;

import com.g1.dcg.server.security.web.springsecurity.ClientAuthenticationToken;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.pac4j.core.client.Client;
import org.pac4j.core.client.IndirectClient;
import org.pac4j.core.context.J2EContext;
import org.pac4j.core.context.WebContext;
import org.pac4j.core.credentials.Credentials;
import org.pac4j.core.exception.RequiresHttpAction;
import org.pac4j.core.exception.TechnicalException;
import org.pac4j.core.util.CommonHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * This callback filter finishes the login process for an indirect client.
 *
 */
public class CallbackFilter extends AbstractSecurityFilter {

  private final Logger logger = LoggerFactory.getLogger(this.getClass());


  @Override
  public void internalFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {

    final WebContext context = new J2EContext(request, response);

    // get client
    final Client client = getClient(context);
    this.logger.debug("client: {}", client);
    CommonHelper.assertNotNull("client", client);
    // A direct client reaching this URL fails this assertion and is not handled.
    CommonHelper.assertTrue(client instanceof IndirectClient, "only indirect clients are allowed on the callback url");

    // get credentials
    Credentials credentials;
    try {
      // An authentication failure ends with a 401 status and no redirect. A RequiresHttpAction
      // means the client asked for a further HTTP exchange, so the filter returns without
      // authenticating.
      credentials = client.getCredentials(context);
    } catch (final AuthenticationException e) {
      unauthorized(context, client);
      return;
    } catch (final RequiresHttpAction e) {
      this.logger.debug("extra HTTP action required: {}", e.getCode());
      return;
    }
    this.logger.debug("credentials: {}", credentials);

    // Create the application's token and authenticate it
    ClientAuthenticationToken token = new ClientAuthenticationToken(credentials, credentials.getClientName());
    // Exceptions thrown by the AuthenticationManager are not caught here and propagate out of the
    // filter.
    Authentication auth = getAuthenticationManager().authenticate(token);

    //Save new token in context
    SecurityContextHolder.getContext().setAuthentication(auth);

    // redirect to the originally requested URL
    redirectToOriginallyRequestedUrl(context, response);


  }

  /**
   * The saved URL is the one RequiresAuthenticationFilter stored under the same key. It is cleared
   * before redirecting so it is used only once. If no URL was saved, for example when the callback
   * is hit without a prior protected request, a TechnicalException is thrown instead of a
   * redirect.
   */
  protected void redirectToOriginallyRequestedUrl(WebContext context, HttpServletResponse response) throws IOException {
    final String requestedUrl = (String) context.getSessionAttribute("pac4jRequestedUrl");
    this.logger.debug("requestedUrl: {}", requestedUrl);
    if (CommonHelper.isNotBlank(requestedUrl)) {
      context.setSessionAttribute("pac4jRequestedUrl", null);
      response.sendRedirect(requestedUrl);
    } else {
      throw new TechnicalException("No request URL present");
    }
  }

  protected void unauthorized(final WebContext context, final Client client) {
    context.setResponseStatus(HttpServletResponse.SC_UNAUTHORIZED);
  }
}
