/*
 * Declares an empty public class with no fields or methods.
 */
package com.pb.spectrum.platform.server.config.api.dataflow;

public class RemoteServerStage {
}
