package com.g1.dcg.server.security.web.filters;

import com.g1.dcg.server.security.web.ClientProvider;
import com.g1.dcg.server.security.web.WebAuthenticationManager;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Filter that adds the client name from the servlet request to the request attributes in all cases. If the request parameter or request attribute is
 * set, then the request attribute will be using that name, otherwise, it delegates the resolution of the client name to the
 * {@link WebAuthenticationManager}.
 *
 */
public class ClientNameFilter implements Filter {

  private String paramName;

  private WebAuthenticationManager webserviceAuthenticationManager;


  public void setWebserviceAuthenticationManager(WebAuthenticationManager mgr) {
    this.webserviceAuthenticationManager = mgr;
  }

  /**
   * Only the parameter name is kept from the provider, not the provider itself.
   */
  public void setClientProvider(ClientProvider clientProvider) {
    this.paramName = clientProvider.getClientNameParameter();
  }


  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
  }

  /**
   * Stores the client name as a request attribute under the provider's parameter name, where
   * AbstractClientNameAwareFilter reads it. A request parameter takes precedence over an existing
   * attribute. Only when both are absent does the authentication manager supply the name.
   */
  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    HttpServletRequest httpRequest = (HttpServletRequest) request;

    String clientName = null;
    if (httpRequest.getParameter(this.paramName) == null && httpRequest.getAttribute(this.paramName) == null) {
      clientName = this.webserviceAuthenticationManager.getClientName(httpRequest);
    } else {
      clientName = httpRequest.getParameter(this.paramName) != null ? httpRequest.getParameter(this.paramName)
          : (String) httpRequest.getAttribute(this.paramName);
    }
    request.setAttribute(this.paramName, clientName);
    chain.doFilter(request, response);
  }

  @Override
  public void destroy() {
  }

}
