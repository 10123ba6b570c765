// Stand-in for the platform outside this project: a named type of resource connection.
package com.pb.spectrum.api.metadata.connection;

import java.util.Objects;

public class ResourceConnectionType {
	private final String name;

	public ResourceConnectionType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ResourceConnectionType && Objects.equals(name, ((ResourceConnectionType) o).name);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
