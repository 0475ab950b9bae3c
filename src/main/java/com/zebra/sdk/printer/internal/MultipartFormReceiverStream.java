package com.zebra.sdk.printer.internal;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream of an object the printer sends as multipart form data.
 */
public class MultipartFormReceiverStream extends InputStream {

  private final InputStream body;

  /**
   * @param body
   *          the received multipart/form-data body
   */
  public MultipartFormReceiverStream(InputStream body) {
    this.body = body;
  }

  @Override
  public int read() throws IOException {
    return body.read();
  }

  @Override
  public void close() throws IOException {
    body.close();
  }
}
