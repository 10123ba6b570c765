package com.g1.dcg.server.security.web.filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filter that drops a debug-level message with the request URI as a simple method to trace when a servlet filter is reached to help debug the
 * authentication flow.
 *
 */
public class LoggingFilter implements Filter {

  private static final Logger logger = LoggerFactory.getLogger(LoggingFilter.class);

  private String msg;


  /**
   * The message labels each log line so that several instances at different chain positions can be
   * told apart, e.g. "Filter[after-auth]: /api/x".
   */
  public LoggingFilter(String msg) {
    this.msg = msg;
  }


  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
  }


  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    // The cast assumes an HTTP request. This filter never alters the request or the response.
    logger.debug("Filter[{}]: {}", this.msg, ((HttpServletRequest) request).getRequestURI());
    chain.doFilter(request, response);
  }


  @Override
  public void destroy() {
  }

}
