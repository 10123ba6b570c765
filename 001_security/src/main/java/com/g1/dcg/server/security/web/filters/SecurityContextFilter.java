/*
 * Passes every request down the chain wrapped, so that Spring Security's current authentication
 * answers the request's user queries; it holds no state and needs no setup or teardown.
 */
package com.g1.dcg.server.security.web.filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.security.web.servletapi.SecurityContextHolderAwareRequestWrapper;

/**
 * Last filter of the secured chain: what follows sees the authenticated user through
 * getRemoteUser, getUserPrincipal and isUserInRole.
 */
public class SecurityContextFilter implements Filter {

  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    // The empty role prefix makes isUserInRole("admin") match an authority named exactly "admin";
    // the cast assumes an HTTP request.
    chain.doFilter(new SecurityContextHolderAwareRequestWrapper((HttpServletRequest) request, ""), response);
  }

  @Override
  public void destroy() {
  }
}
