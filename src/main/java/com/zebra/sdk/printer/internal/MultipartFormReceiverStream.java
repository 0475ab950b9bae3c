package com.zebra.sdk.printer.internal;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream of an object the printer sends as multipart form data.
 */
public class MultipartFormReceiverStream extends InputStream {

  @Override
  public int read() throws IOException {
    throw new UnsupportedOperationException();
  }
}
