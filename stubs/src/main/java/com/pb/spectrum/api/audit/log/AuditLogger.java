// Stand-in for the platform outside this project: records audit entries.
package com.pb.spectrum.api.audit.log;

public interface AuditLogger {
	enum Level {
		WARN
	}

	void log(String source, Level level, LogEvent event, String message);
}
