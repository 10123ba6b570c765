/*
 * Declares a checked exception type that adds no members of its own.
 */
package com.pb.spectrum.platform.server.config.api.dataflow;

public class DataflowConfigurationException extends Exception {
}
