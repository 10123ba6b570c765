// Stand-in for the platform outside this project: what an audit entry is about.
package com.pb.spectrum.api.audit.log;

import java.util.ArrayList;
import java.util.List;

public class LogEvent {
	private final String objectName;
	private final String objectType;
	private final String action;
	private final List<String> tags = new ArrayList<>();

	public LogEvent(String objectName, String objectType, String action) {
		this.objectName = objectName;
		this.objectType = objectType;
		this.action = action;
	}

	public void tag(String tag) {
		tags.add(tag);
	}

	@Override
	public String toString() {
		return "LogEvent{objectName='" + objectName + "', objectType='" + objectType + "', action='" + action
				+ "', tags=" + tags + "}";
	}
}
