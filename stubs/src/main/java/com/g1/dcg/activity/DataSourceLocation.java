// Stand-in for the platform outside this project: the data source behind an activity location.
package com.g1.dcg.activity;

public abstract class DataSourceLocation {
	/** Frees what the location holds; nothing by default. */
	public void cleanup() {
	}
}
