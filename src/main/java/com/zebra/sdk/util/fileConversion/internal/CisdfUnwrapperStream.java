package com.zebra.sdk.util.fileConversion.internal;

import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.util.internal.FileUtilities;
import com.zebra.sdk.util.internal.PrinterFileMetadata;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * A {@link StreamDecoratorBase} implementation used to provide the logic 
 * for unwrapping a CISDF wrapped input stream.
 * 
 */
public class CisdfUnwrapperStream extends StreamDecoratorBase {

	private PrinterFileMetadata printerFileMetadata;
	private long bytesLeftToRead;

	/**
	 * Construct a CisdfUnwrapper stream using the given input stream.  
	 * 
	 * @param cisdfWrappedInputStream The CISDF wrapped input stream you want to unwrap.
	 * @throws IOException There was a problem processing the CISDF wrapped input stream.
	 */
	public CisdfUnwrapperStream(InputStream cisdfWrappedInputStream) throws IOException {
		if (cisdfWrappedInputStream == null) {
			throw new IOException("Missing CISDF Header : " + "input stream is null");
		}

		/*
		 *  CISDF stream
		 */
		this.sourceStream = new PushbackInputStream(cisdfWrappedInputStream);

		// The wrapper is read line by line in a fixed order: preamble, CRC16, file name, size in
		// hex, then checksum. The payload starts right after the checksum line.
		skipToHeaderInfo();
		String crc16 = grabNextCisdfLine();
		String fileName = grabNextCisdfLine();
		String sizeHex = grabNextCisdfLine();
		// The size is hexadecimal, so "1A2" means 418 payload bytes. A line that is not valid hex
		// throws NumberFormatException rather than IOException.
		int size = Integer.parseInt(sizeHex, 16);
		String checkSum = grabNextCisdfLine();
		printerFileMetadata = new PrinterFileMetadata(size, crc16, checkSum, fileName);
		printerFileMetadata.setPrinterFileType(getFileType(fileName));
		printerFileMetadata.setPrinterWrappingType(PrinterWrappingType.CISDF);
		bytesLeftToRead = size;
	}

	private PrinterFileType getFileType(String fileName) {

		PrinterFileType fileType;

		try {
			// An unknown or missing extension yields UNSUPPORTED instead of failing construction.
			fileType = PrinterFileType.getUnwrappedType(FileUtilities.parseDriveAndExtension(fileName).getExtension());
		} catch (ZebraIllegalArgumentException e) {
			fileType = PrinterFileType.UNSUPPORTED;
		}

		return fileType;
	}

	@Override
	public int read() throws IOException {

		// Stops at the declared size and returns -1 even if the source holds more bytes. A source
		// that ends early is an error.
		if (bytesLeftToRead > 0) {
			int input = sourceStream.read();
			if (input < 0) {
				throw new IOException("Expected more data");
			}

			bytesLeftToRead--;

			return input;
		}

		return -1;
	}

	/**
	 * Read up to and validate the CISDF preamble line.
	 * 
	 * @throws IOException There was a problem reading from the CISDF wrapped input stream.
	 */
	private void skipToHeaderInfo() throws IOException {
		String currentLine = grabNextCisdfLine();
		while (currentLine.isEmpty())
			currentLine = grabNextCisdfLine();
		if (!currentLine.startsWith("! CISDFCRC16") && !currentLine.startsWith("! CISDFRCRC16")) {
			throw new IOException("Invalid CISDF Header : \"" + currentLine + "\" does not start with \"! " +
					"CISDFCRC16\" or \"! CISDFRCRC16\".");
		}
	}

	private String grabNextCisdfLine() throws IOException {
		StringBuilder line = new StringBuilder();
		// Leading whitespace, including blank lines, is skipped, so a line can only be empty at
		// end of data.
		int currentCharacterAsInt = sourceStream.read();

		while (currentCharacterAsInt != -1 && Character.isWhitespace(currentCharacterAsInt)) {
			currentCharacterAsInt = sourceStream.read();
		}

		while (currentCharacterAsInt != -1 &&
				!isEndOfLineCharacter(currentCharacterAsInt)) {
			line.append((char) currentCharacterAsInt);
			currentCharacterAsInt = sourceStream.read();
		}

		// After a CR, an LF is swallowed so that CR LF counts as a single break. Any other byte is
		// pushed back (the end of the data is not); the one-byte pushback buffer is enough because
		// that byte is read again first.
		int nextCharacterAsInt = currentCharacterAsInt == 13 ? sourceStream.read() : -1;
		if (nextCharacterAsInt != 10 && nextCharacterAsInt != -1) {
			((PushbackInputStream) sourceStream).unread(nextCharacterAsInt);
		}

		if (line.length() == 0) {
			throw new IOException("Invalid CISDF Header");
		}

		return line.toString().trim();
	}

	private boolean isEndOfLineCharacter(int characterAsInt) {
		return characterAsInt == 10 || characterAsInt == 13;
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
