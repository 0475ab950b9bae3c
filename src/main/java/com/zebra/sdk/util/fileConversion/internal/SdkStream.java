package com.zebra.sdk.util.fileConversion.internal;

import com.zebra.sdk.util.internal.PrinterFileMetadata;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link StreamDecoratorBase} implementation used to provide the logic 
 * to handle standard SDK input streams so that they can be used by the 
 * FileConversionStream.
 * 
 */
public class SdkStream extends StreamDecoratorBase {
	/**
	 * Metadata is whatever the caller supplies; nothing is derived from the stream.
	 */
	PrinterFileMetadata printerFileMetadata = null;
	InputStream sourceStream;

	/**
	 * Construct an SDK stream using the given input stream and file meta data.  
	 * 
	 * @param sourceStream input stream
	 * @param printerFileMetadata meta data necessary for printer
	 */
	public SdkStream(InputStream sourceStream, PrinterFileMetadata printerFileMetadata) {
		this.sourceStream = sourceStream;
		this.printerFileMetadata = printerFileMetadata;
	}


	@Override
	public int read() throws IOException {
		// Bytes pass through unchanged from this class's own source stream, with no header parsing
		// and no length limit.
		return sourceStream.read();
	}

	/**
	 * Get the PrinterFileMetadata instance.
	 * 
	 * @return The PrinterFileMetadata instance.
	 */
	@Override
	public PrinterFileMetadata getPrinterFileMetadata() {
		return printerFileMetadata;
	}


}
