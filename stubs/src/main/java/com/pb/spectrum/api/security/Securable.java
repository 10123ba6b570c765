// Stand-in for the platform outside this project: something access control identifies by type and identifier.
package com.pb.spectrum.api.security;

import java.io.Serializable;

public abstract class Securable {
	public abstract Serializable getIdentifier();

	public abstract String getType();
}
