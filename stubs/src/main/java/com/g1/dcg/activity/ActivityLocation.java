// Stand-in for the platform outside this project: where an activity reads or writes its data.
package com.g1.dcg.activity;

import java.net.URL;

public interface ActivityLocation {
	DataSourceLocation getLocation();

	boolean isLocalClientLocation(URL url);

	void cleanup();
}
