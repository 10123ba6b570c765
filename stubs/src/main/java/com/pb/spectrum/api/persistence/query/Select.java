// Stand-in for the platform outside this project: selects every entity of a node.
package com.pb.spectrum.api.persistence.query;

public class Select {
	private final Class<?> entityType;

	public Select(Class<?> entityType) {
		this.entityType = entityType;
	}

	public Class<?> getEntityType() {
		return entityType;
	}
}
