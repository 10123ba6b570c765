/*
 * Gives servlet filters a common base that casts each request and response to their HTTP types,
 * passes them to the subclass hook, and finds the pac4j client for a request. The client name is
 * read from a request attribute whose key comes from the injected ClientProvider, so the provider
 * must be set before any request reaches getClient. init and destroy do nothing.
 */
package com.g1.dcg.server.security.web.filters;

import com.g1.dcg.server.security.web.ClientProvider;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.pac4j.core.client.Client;
import org.pac4j.core.context.WebContext;
import org.pac4j.core.exception.TechnicalException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractClientNameAwareFilter implements Filter {

  private static final Logger logger = LoggerFactory.getLogger(AbstractClientNameAwareFilter.class);

  private ClientProvider clientProvider;

  /**
   * Must be set before filtering starts, because getClient reads both the attribute key and the
   * client lookup through this provider.
   */
  public void setClientProvider(ClientProvider clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    // The casts throw ClassCastException for non-HTTP requests, so these filters only work for
    // HTTP traffic.
    internalFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
  }

  protected abstract void internalFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException,
  ServletException;

  @Override
  public void destroy() {
  }

  /**
   * Reads the name from request attributes, not request parameters, so an earlier filter must have
   * stored it there. A missing name and an unknown name each end in a TechnicalException rather
   * than a null return.
   */
  protected Client getClient(WebContext context) {
    // get the client name and check it
    final String clientName = (String) context.getRequestAttribute(this.clientProvider.getClientNameParameter());
    logger.debug("clientName: {}", clientName);
    if (clientName == null) {
      throw new TechnicalException("No client name specified in request");
    }
    final Client client = this.clientProvider.findClient(clientName);
    logger.debug("client: {}", client);
    if (client == null) {
      throw new TechnicalException("No client found with name: " + clientName);
    }

    return client;
  }
}
