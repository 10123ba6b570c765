/*
 * Supplies a Spring Security header writer that forces responses not to be cached. It uses
 * setHeader, so any earlier value of each header, such as one set by an earlier filter, is
 * replaced rather than joined by a second value.
 */
package com.g1.dcg.server.security.web.filters;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.web.header.Header;
import org.springframework.security.web.header.HeaderWriter;

/**
 * Cache control header writer that replaces the old response caching headers instead of just adding them.
 *
 */
public class OverwritingCacheControlHeadersWriter implements HeaderWriter {

  /**
   * Built once per instance by createHeaders. Each header holds a single value, so the inner loop
   * in writeHeaders sets each name exactly once.
   */
  private final List<Header> headers = createHeaders();

  /**
   * Default constructor to write the Cache-Control, Pragma, and Expires headers.
   */
  public OverwritingCacheControlHeadersWriter() {
  }


  @Override
  public void writeHeaders(HttpServletRequest request, HttpServletResponse response) {

    for (Header header : headers) {
      for (String value : header.getValues()) {
        response.setHeader(header.getName(), value);
      }
    }
  }

  @Override
  public String toString() {
    return getClass().getName() + " [headers=" + headers + "]";
  }

  private static List<Header> createHeaders() {
    List<Header> headers = new ArrayList<Header>(2);
    headers.add(new Header("Cache-Control", new String[]{ "no-cache, no-store, max-age=0, must-revalidate" }));
    headers.add(new Header("Pragma", new String[]{ "no-cache" }));
    headers.add(new Header("Expires", new String[]{ "0" }));
    return headers;
  }

}
