// Stand-in for the platform outside this project: stores entities by node name and id.
package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;

public interface EntityManager {
	void registerEntity(Class<?> type);

	<T> T find(Class<T> type, Object key);

	void persist(Object entity);

	void remove(Class<?> type, Object key);

	void remove(Delete delete);

	StatementBuilder createStatementBuilder();

	<T> Query<T> createQuery(Select select);
}
