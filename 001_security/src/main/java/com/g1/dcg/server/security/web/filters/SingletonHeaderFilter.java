/*
 * Keeps chosen response headers to a single value. Each request continues down the chain with a
 * wrapped response whose add methods become set methods for names in the configured set. A second
 * add of such a header therefore replaces the first instead of appending, while headers outside
 * the set behave normally.
 */
package com.g1.dcg.server.security.web.filters;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class SingletonHeaderFilter implements Filter {

  private Set<String> singletonHeaders;


  public void setSingletonHeaders(Set<String> values) {
    this.singletonHeaders = values;
  }


  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
    // With no configured set, init installs an empty one so the wrapper's contains checks work and
    // every header behaves as usual. The set passed to the setter is stored by reference and read
    // on each call.
    if (this.singletonHeaders == null) {
      this.singletonHeaders = new HashSet<>();
    }
  }


  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

    chain.doFilter(request, new SingletonHeaderResponse((HttpServletResponse) response));
  }


  @Override
  public void destroy() {
  }

  class SingletonHeaderResponse extends HttpServletResponseWrapper {
    public SingletonHeaderResponse(HttpServletResponse response) {
      super(response);
    }

    @Override
    public void addDateHeader(String name, long date) {
      if (singletonHeaders.contains(name)) {
        super.setDateHeader(name, date);
      } else {
        super.addDateHeader(name, date);
      }
    }

    @Override
    public void addHeader(String name, String value) {
      if (singletonHeaders.contains(name)) {
        super.setHeader(name, value);
      } else {
        super.addHeader(name, value);
      }
    }

    @Override
    public void addIntHeader(String name, int value) {
      if (singletonHeaders.contains(name)) {
        super.setIntHeader(name, value);
      } else {
        super.addIntHeader(name, value);
      }
    }
  }
}
