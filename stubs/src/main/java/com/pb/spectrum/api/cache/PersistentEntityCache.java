// Stand-in for the platform outside this project: an entity cache backed by a store.
package com.pb.spectrum.api.cache;

import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;

import java.util.List;

public interface PersistentEntityCache<K, V> extends EntityCache<K, V> {
	List<V> query(Select select);

	StatementBuilder createStatementBuilder();

	void remove(Delete delete);
}
