/*
 * Logs Spring authentication events at debug level and ignores every other application event.
 */
package com.g1.dcg.server.security;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.security.authentication.event.AbstractAuthenticationEvent;
import org.springframework.security.authentication.event.AbstractAuthenticationFailureEvent;
import org.springframework.util.ClassUtils;

public class LoggerListener implements
		ApplicationListener<ApplicationEvent> {
	private static final Log log = LogFactory.getLog(LoggerListener.class);

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event instanceof AbstractAuthenticationEvent) {
			AbstractAuthenticationEvent authEvent = (AbstractAuthenticationEvent) event;
			// The message is built only when debug is on. It names the event class, the
			// authentication name and its details, and failure events also carry the exception
			// message.
			if (log.isDebugEnabled()) {
				String message = "Authentication event "
						+ ClassUtils.getShortName(authEvent.getClass()) + ": "
						+ authEvent.getAuthentication().getName()
						+ "; details: "
						+ authEvent.getAuthentication().getDetails();
				if (event instanceof AbstractAuthenticationFailureEvent) {
					AbstractAuthenticationFailureEvent failureEvent = (AbstractAuthenticationFailureEvent) event;
					message = message + "; exception: "
							+ failureEvent.getException().getMessage();
				}
				log.debug(message);
			}
		}
	}

}
