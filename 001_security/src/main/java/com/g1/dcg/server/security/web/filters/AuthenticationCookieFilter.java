/*
 * Lets a token sent in a cookie stand in for a bearer Authorization header. When the request has
 * no Authorization header, the filter looks for the named cookie. If it finds one, it passes a
 * wrapped request down the chain whose Authorization header reads as the Bearer prefix plus the
 * cookie value; otherwise the original request passes on unchanged.
 */
package com.g1.dcg.server.security.web.filters;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * This filter checks the presence of a cookie which will be treated as authentication data as if it would have been sent in the Authorization
 * header, as a Bearer token.
 *
 */
public class AuthenticationCookieFilter extends AbstractSecurityFilter {

  private static final String AUTH_HEADER_NAME = "Authorization";
  private static final String AUTH_PREFIX = "Bearer ";

  /**
   * Default cookie name. The setter may replace it but rejects null, so getAuthCookie can call
   * equals on it directly.
   */
  private String authCookieName = "spectrum.authentication.token";


  public void setAuthCookieName(String value) {
    if (value == null) {
      throw new IllegalArgumentException("Cannot set null cookie name");
    }
    this.authCookieName = value;
  }


  @Override
  protected void internalFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
    String authString = request.getHeader(AUTH_HEADER_NAME);
    HttpServletRequest filteredRequest = request;
    // A real Authorization header always wins. The cookie is only checked when the header is
    // absent, so a request that has both keeps its header.
    if (authString == null) {
      String cookieValue = getAuthCookie(request);
      if (cookieValue != null) {
        filteredRequest = new AuthHeaderWrappingRequest(request, AUTH_PREFIX + cookieValue);
      }
    }
    chain.doFilter(filteredRequest, response);
  }


  private String getAuthCookie(HttpServletRequest request) {
    String authCookieValue = null;
    final Cookie[] cookies = request.getCookies();
    // getCookies returns null when the request carries no cookies, hence the guard. The first
    // cookie with a matching name is used.
    if (cookies != null) {
      for (Cookie cookie : request.getCookies()) {
        if (this.authCookieName.equals(cookie.getName())) {
          authCookieValue = cookie.getValue();
          break;
        }
      }
    }
    return authCookieValue;
  }

  private class AuthHeaderWrappingRequest extends HttpServletRequestWrapper {

    private String authorizationHeader;

    public AuthHeaderWrappingRequest(HttpServletRequest request, String authString) {
      super(request);
      this.authorizationHeader = authString;
    }

    /**
     * Only getHeader is overridden, so getHeaders and getHeaderNames on the wrapper still report
     * the underlying request's headers. The name comparison is exact, so a lookup for a
     * differently cased name falls through to the wrapped request.
     */
    @Override
    public String getHeader(String name) {
      return AUTH_HEADER_NAME.equals(name) ? this.authorizationHeader : super.getHeader(name);
    }
  }
}
