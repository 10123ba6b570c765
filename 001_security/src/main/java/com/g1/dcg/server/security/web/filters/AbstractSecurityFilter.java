/*
 * Adds a Spring AuthenticationManager and a TokenManager to the client-aware base. Both are
 * injected by setters and exposed to subclasses through protected getters, which return null until
 * the matching setter has been called.
 */
package com.g1.dcg.server.security.web.filters;

import com.g1.dcg.server.security.web.token.TokenManager;

import org.springframework.security.authentication.AuthenticationManager;

public abstract class AbstractSecurityFilter extends AbstractClientNameAwareFilter {

  private AuthenticationManager authenticationManager;

  private TokenManager tokenManager;

  public void setAuthenticationManager(AuthenticationManager mgr) {
   this.authenticationManager = mgr;
  }

  public void setTokenManager(TokenManager mgr) {
   this.tokenManager = mgr;
  }


  protected AuthenticationManager getAuthenticationManager() {
    return this.authenticationManager;
  }


  protected TokenManager getTokenManager() {
    return this.tokenManager;
  }
}
