/*
 * Validates credentials by delegating to an authenticator bean taken from a child Spring context
 * built from classpath XML files. The parent context arrives through setApplicationContext, and
 * the file list and bean name arrive through setters. All three must be in place before
 * initialize, which creates, refreshes and queries the child context. validate needs initialize to
 * have run first, and destroy closes the child context.
 */
package com.g1.dcg.server.security.web;

import java.util.List;

import org.pac4j.http.credentials.UsernamePasswordCredentials;
import org.pac4j.http.credentials.authenticator.UsernamePasswordAuthenticator;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Spring based authenticator that loads the spring XML Config and uses the
 * specified authenticator.
 *
 */
public class SpringConfigBasedAuthenticator implements UsernamePasswordAuthenticator, ApplicationContextAware,
		Initializable {
	private List<String>					springConfigFiles;
	private String							authenticatorBeanName;
	private UsernamePasswordAuthenticator	authenticator;
	private ClassPathXmlApplicationContext	ctx;
	private ApplicationContext				parentContext;

	public void setSpringConfigFiles(List<String> files) {
		this.springConfigFiles = files;
	}

	public void setAuthenticatorBeanName(String beanName) {
		this.authenticatorBeanName = beanName;
	}

	@Override
	public void initialize() {
		System.out.println(this.springConfigFiles);

		// Uses the injected context as the parent, so the XML files can refer to its beans.
		this.ctx = new ClassPathXmlApplicationContext(this.parentContext);

		this.ctx.setConfigLocations(this.springConfigFiles.toArray(new String[0]));
		this.ctx.refresh();

		// The bean must implement UsernamePasswordAuthenticator, or the cast throws
		// ClassCastException.
		this.authenticator = (UsernamePasswordAuthenticator) this.ctx.getBean(this.authenticatorBeanName);

	}

	@Override
	public void destroy() {
		if (null != this.ctx) {
			this.ctx.close();
		}
	}

	@Override
	public void validate(UsernamePasswordCredentials credentials) {
		this.authenticator.validate(credentials);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.parentContext = applicationContext;
	}

}
