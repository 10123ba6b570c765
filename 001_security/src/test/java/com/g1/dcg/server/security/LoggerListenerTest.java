package com.g1.dcg.server.security;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;
import org.springframework.context.ApplicationEvent;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.event.AuthenticationFailureBadCredentialsEvent;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;

public class LoggerListenerTest {

	@Test
	@SuppressWarnings("serial")
	public void logsSuccessAndFailureEventsAndIgnoresOthers() {
		List<String> messages = new ArrayList<>();
		Logger log = Logger.getLogger(LoggerListener.class.getName());
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				messages.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		log.setLevel(Level.FINE);
		log.addHandler(handler);
		UsernamePasswordAuthenticationToken ann = new UsernamePasswordAuthenticationToken("ann", "pw");
		LoggerListener listener = new LoggerListener();
		listener.onApplicationEvent(new AuthenticationSuccessEvent(ann));
		listener.onApplicationEvent(new AuthenticationFailureBadCredentialsEvent(ann, new BadCredentialsException("bad")));
		listener.onApplicationEvent(new ApplicationEvent(ann) {
		});
		log.removeHandler(handler);

		assertEquals("Authentication event AuthenticationSuccessEvent: ann; details: null", messages.get(0));
		assertEquals("Authentication event AuthenticationFailureBadCredentialsEvent: ann; details: null; exception: bad",
				messages.get(1));
		assertEquals(2, messages.size());
	}
}
