package com.g1.dcg.server.security.web.clients;

/**
 * Marks the application's own clients that authenticate each request directly.
 */
public interface DirectClient {
}
