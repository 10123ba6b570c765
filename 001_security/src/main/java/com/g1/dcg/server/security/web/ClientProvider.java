package com.g1.dcg.server.security.web;

import java.util.List;

import org.pac4j.core.client.Client;
import org.pac4j.core.context.WebContext;

/**
 * Looks up pac4j clients by name, by the request's client-name parameter, or by class.
 */
public interface ClientProvider {
	/**
	 * Reserved Request Parameter Name for Validating Clients
	 */
	public String getClientNameParameter();

	/**
	 * URL that a client sends the user back to after an external login.
	 */
	public String getCallbackUrl();

	/**
	 * Return a Validating Client based on Client Name, Null if Client has not
	 * been defined
	 *
	 * @param name
	 *            - Name of Client Under Validation
	 * @return - Valid Client, Null if Not Found
	 */
	public Client findClient(String name);

	/**
	 * Find a Validating Client based on the Request Client Name Parameter, Null
	 * if Client has not been Found
	 *
	 * @param context
	 *            - Request Context
	 * @return - Valid Client, Null if Not Found
	 */
	public Client findClient(WebContext context);

	public <C extends Client> C findClient(Class<C> clientClass);

	public List<Client> findAllClients();
}
