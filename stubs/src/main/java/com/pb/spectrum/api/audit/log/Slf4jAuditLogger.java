// Stand-in for the platform outside this project: writes each audit entry to the slf4j log.
package com.pb.spectrum.api.audit.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Slf4jAuditLogger implements AuditLogger {
	private static final Logger logger = LoggerFactory.getLogger(AuditLogger.class);

	public void log(String source, Level level, LogEvent event, String message) {
		// WARN is the only level there is.
		logger.warn("[{}] {} {}: {}", source, level, event, message);
	}
}
