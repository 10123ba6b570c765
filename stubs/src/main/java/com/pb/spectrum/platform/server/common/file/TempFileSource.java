// Stand-in for the platform outside this project: makes temp files.
package com.pb.spectrum.platform.server.common.file;

import java.io.File;
import java.io.IOException;

public interface TempFileSource {
	File createTempFile(String prefix, String suffix) throws IOException;
}
