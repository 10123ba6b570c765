package com.pb.spectrum.platform.server.config.api.invoker;

/**
 * The interface that connects config service to client invoker module.
 */
public interface InvokerConfigurationProvider {
}
