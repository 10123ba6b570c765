// Stand-in for the platform outside this project: temp files in the JVM's temp directory.
package com.pb.spectrum.platform.server.common.file;

import java.io.File;
import java.io.IOException;

public class DefaultTempFileSource implements TempFileSource {
	public File createTempFile(String prefix, String suffix) throws IOException {
		return File.createTempFile(prefix, suffix);
	}
}
