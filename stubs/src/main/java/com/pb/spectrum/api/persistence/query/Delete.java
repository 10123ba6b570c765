// Stand-in for the platform outside this project: deletes every entity of a node.
package com.pb.spectrum.api.persistence.query;

public class Delete {
	private final Class<?> entityType;

	public Delete(Class<?> entityType) {
		this.entityType = entityType;
	}

	public Class<?> getEntityType() {
		return entityType;
	}
}
