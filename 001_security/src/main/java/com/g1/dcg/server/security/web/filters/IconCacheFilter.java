/*
 * Marks font and icon downloads as cacheable by setting response headers before the rest of the
 * chain runs. Every request is passed on unchanged.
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
import javax.servlet.http.HttpServletResponse;

/**
 * This filter sets public caching headers on responses for font and icon resources.
 *
 */
public class IconCacheFilter implements Filter {

  /**
   * Matched against the end of the request URI, which excludes any query string, so
   * /fonts/a.woff?v=2 still matches. The match is case-sensitive, so a URI ending in .SVG does
   * not.
   */
  private final static String[] ICON_EXT = new String[]{ ".eot", ".ttf", ".otf", ".woff", ".woff2", ".svg" };

  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    HttpServletResponse httpResponse = (HttpServletResponse) response;
    HttpServletRequest httpRequest = (HttpServletRequest) request;
    final String page = httpRequest.getRequestURI();
    if (page != null) {
      for (String ext : ICON_EXT) {
        if (page.endsWith(ext)) {
          // These are set before chain.doFilter, so later code in the chain can still change them.
          // Expires -1 marks the copy as already stale, while Cache-Control public lets shared
          // caches store it.
          httpResponse.setHeader("Expires", "-1");
          httpResponse.setHeader("Cache-Control", "public");
          httpResponse.setHeader("Pragma", "cache");
          break;
        }
      }
    }
    chain.doFilter(request, response);
  }

  @Override
  public void destroy() {
  }
}
