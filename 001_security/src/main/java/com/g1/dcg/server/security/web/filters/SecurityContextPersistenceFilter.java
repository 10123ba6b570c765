package com.g1.dcg.server.security.web.filters;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.pac4j.core.client.Client;
import org.pac4j.core.client.IndirectClient;
import org.pac4j.core.context.J2EContext;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Filter that restores the authentication from the session when the security context has none, and saves it back in the session for indirect
 * clients after the request has been processed.
 */
public class SecurityContextPersistenceFilter extends AbstractClientNameAwareFilter {

  public SecurityContextPersistenceFilter() {
  }

  @Override
  protected void internalFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {

      // The client is resolved before the chain runs, so a request without a valid client name
      // fails before any context is restored.
      final J2EContext context = new J2EContext(request, response);

      // get client
      final Client client = getClient(context);

      // The finally block runs even when the chain throws. The thread-bound context is therefore
      // always cleared and cannot carry over to the next request on this thread.
      try {
      	// check what the persisted context is to recover it
      	checkSecurityContext(request, response);
        //continue filter chain
      	chain.doFilter(request, response);
      } finally {
      	//save security context in session before clearing
      	Authentication auth = SecurityContextHolder.getContext().getAuthentication();
				SecurityContextHolder.clearContext();

				// Only indirect clients keep their authentication in the session, because direct
				// clients authenticate on every request. A null authentication leaves any earlier
				// session value in place.
				if (client instanceof IndirectClient && auth != null) {
	      	context.setSessionAttribute("spectrum.session.authentication", auth);
				}
      }
  }

  private void checkSecurityContext(HttpServletRequest req, HttpServletResponse resp) {
  	boolean contextIsAvailable = (SecurityContextHolder.getContext() != null) && (SecurityContextHolder.getContext().getAuthentication() != null);
  	// getSession(false) avoids creating a session just to look for a saved authentication.
  	HttpSession session = req.getSession(false);
  	if (!contextIsAvailable && session != null) {
  		//check for saved context
  		Authentication auth = (Authentication) session.getAttribute("spectrum.session.authentication");
  		if (auth != null) {
  			//authenticated from this session
  			contextIsAvailable = true;
  			SecurityContextHolder.getContext().setAuthentication(auth);
  		}
  	}
  }


}
