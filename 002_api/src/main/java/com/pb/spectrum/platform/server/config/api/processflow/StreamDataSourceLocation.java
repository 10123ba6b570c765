package com.pb.spectrum.platform.server.config.api.processflow;

import com.g1.dcg.activity.DataSourceLocation;

/**
 * Location of a data source read or written as a stream at a URL.
 */
public class StreamDataSourceLocation extends DataSourceLocation {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
