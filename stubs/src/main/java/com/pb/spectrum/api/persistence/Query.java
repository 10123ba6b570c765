// Stand-in for the platform outside this project: a query made from a select statement.
package com.pb.spectrum.api.persistence;

import java.util.List;

public interface Query<T> {
	Result<T> execute();

	interface Result<T> {
		List<T> asList();
	}
}
