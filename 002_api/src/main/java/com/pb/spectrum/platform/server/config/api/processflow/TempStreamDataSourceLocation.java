/*
 * A stream data source location whose URL points to a temporary file made on first use. getUrl
 * creates the file through the TempFileSource, falling back to a DefaultTempFileSource if none was
 * set, and returns its decoded file URL. cleanup deletes the file and forgets it, so a later
 * getUrl creates a new one.
 */
package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.platform.server.common.file.DefaultTempFileSource;
import com.pb.spectrum.platform.server.common.file.TempFileSource;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(name = "TempStreamDataSourceLocation")
public class TempStreamDataSourceLocation extends StreamDataSourceLocation {
    private File tempFile;
    private TempFileSource fileSource;

    public TempStreamDataSourceLocation() {
        this(null);
    }

    public TempStreamDataSourceLocation(TempFileSource source) {
        setTempFileSource(source);
    }

    /**
     * Clearing the field after delete means the next getUrl call creates a new temp file.
     */
    @Override
    public void cleanup() {
        if (tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }
    }

    public void setTempFileSource(TempFileSource source) {
        fileSource = source;
    }

    @Override
    public String getUrl() {
        // The file is created only on the first call; later calls reuse the same path.
        if (tempFile == null) {
            try {
                tempFile = getFileSource().createTempFile("sdsl", ".tmp");
                tempFile.toURI().toURL();
            } catch (IOException e) {
                // If file creation fails, an unchecked exception is thrown instead of returning a
                // URL.
                throw new RuntimeException("Unable to create temp file");
            }
        }
        String url = null;
        try {
            // Decoding turns escapes such as %20 back into spaces; if decoding throws, null is
            // returned.
            url = URLDecoder.decode(tempFile.toURI().toURL().toString(), "UTF-8");
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            //nothing to do
        }
        return url;
    }

    /**
     * Makes the default source lazily, so a source set before the first getUrl call takes its
     * place.
     */
    private TempFileSource getFileSource() {
        if (fileSource == null) {
            fileSource = new DefaultTempFileSource();
        }
        return fileSource;
    }
}
