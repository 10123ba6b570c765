package com.g1.dcg.server.security.web;

import org.pac4j.core.client.Clients;

/**
 * The pac4j clients of the server, seen as a {@link ClientProvider}.
 */
public class ClientProviderImpl extends Clients implements ClientProvider {
}
