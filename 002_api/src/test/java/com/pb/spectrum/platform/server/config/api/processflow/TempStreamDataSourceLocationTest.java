/*
 * Checks that TempStreamDataSourceLocation makes its temp file when getUrl is called, not in the
 * constructor. It keeps returning that one URL until cleanup deletes the file, then makes a new
 * file on the next getUrl. It also checks that the URL text is not percent-encoded and that a
 * failure to create the file reaches the caller unchecked.
 */
package com.pb.spectrum.platform.server.config.api.processflow;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

public class TempStreamDataSourceLocationTest {
    @Test
    public void oneTempFileUntilCleanup() throws Exception {
        TempStreamDataSourceLocation location = new TempStreamDataSourceLocation();
        String url = location.getUrl();
        // Repeated calls return the same URL, so no second file is made.
        assertEquals(url, location.getUrl());
        File file = new File(new URL(url).getPath());
        assertTrue(file.isFile());
        location.cleanup();
        assertFalse(file.exists());
        // After cleanup, getUrl makes a fresh file with a different URL.
        assertNotEquals(url, location.getUrl());
        // This cleanup deletes the file the previous getUrl made, so the test leaves none behind.
        location.cleanup();
    }

    @Test
    public void urlIsDecoded() throws Exception {
        // The directory name contains a space, which an encoded URL would show as %20. Finding the
        // raw name in the URL shows it is decoded.
        File dir = Files.createTempDirectory("a b").toFile();
        TempStreamDataSourceLocation location = new TempStreamDataSourceLocation((p, s) -> File.createTempFile(p, s, dir));
        assertTrue(location.getUrl().contains(dir.getName()));
        location.cleanup();
        // delete succeeds only on an empty directory, which proves cleanup removed the file.
        assertTrue(dir.delete());
    }

    @Test
    public void failureToCreateIsARuntimeException() {
        // The factory's IOException is not thrown by the constructor; it surfaces wrapped in a
        // RuntimeException when getUrl runs.
        TempStreamDataSourceLocation location = new TempStreamDataSourceLocation((p, s) -> {
            throw new IOException("disk full");
        });
        assertThrows(RuntimeException.class, location::getUrl);
    }
}
