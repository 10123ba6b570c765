// Stand-in for the platform outside this project: a service that streams data and sends an Authorization value.
package com.pb.spectrum.platform.server.common.streaming;

public interface StreamingService {
	void setAuthString(String authString);
}
