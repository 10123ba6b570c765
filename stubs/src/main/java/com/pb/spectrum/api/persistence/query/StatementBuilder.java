// Stand-in for the platform outside this project: builds select and delete statements.
package com.pb.spectrum.api.persistence.query;

public class StatementBuilder {
	public Select select(Class<?> type) {
		return new Select(type);
	}

	public Delete delete(Class<?> type) {
		return new Delete(type);
	}
}
