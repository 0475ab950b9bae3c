package com.zebra.sdk.util.fileConversion.internal;

import com.zebra.sdk.util.internal.ZPLUtilities;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps an input stream representing the data specified in a ~DZ ZPL format
 * download. It first parses out the header info from the ~DZ command, then 
 * passes the remaining data through.
 */
public class DZ_DataProviderStream extends InputStream {
	/* All data read through these methods must come from the encapsulated input stream. */
	InputStream sourceStream;

	/* Header info for ~DZ, in order as they appear. */ 
	String [] headerParts = {"", ""};

	/* Before this stream can read directly from the encapsulated input stream, it 
	 * needs to skip past the two comma characters that seperate the header fields
	 * which are utf-8 values in string format such as 
	 * ~DZcb0000o.bin.bin,28768,:*:eJyNUsls,eJyFksdOKE0QhrHEIB+Im4M.... 
	 * and then figure out if the completely transmitted file is base 64 encoded. And if 
	 * so what kind of base64 encoding such as MIME and MIME w/ GZIP compression.*/
	int [] preReaderDataHeader;
	
	/* Indicates what type of encoding used for the data that 
	 * was downloaded to the printer's memory */
	private DataFormatSpecifier dataFormatSpecifier = DataFormatSpecifier.OTHER;
	
	/**
	 * Constructor - read and store the complete first half ~DZ ZPL format file 
	 * download header used to determine how the payload to follow it is 
	 * and what if any compression has been applied. The header part of a file which 
	 * contains the 2 fields is as shown here: 
	 * 
	 * ~DZ<filename_string>,<total_bytes_in_file>
	 * 
	 * @param downloadDataStream The stream holding the ~DZ header and data.
	 * @throws IOException The header is invalid or could not be read.
	 */
	public DZ_DataProviderStream(InputStream downloadDataStream) throws IOException {
		// Reads bytes until two separators (comma or 0x1f) are seen: the name and the byte count.
		// The payload starts right after the second separator.
		this.sourceStream = downloadDataStream;
		int fieldNumber = 0;
		int currentByte = 0;
		while ((fieldNumber != 2) && currentByte != -1) {
			currentByte = sourceStream.read();
			char currentChar = (char) currentByte;
			if ((currentChar == ',') || (currentChar == 0x1f))
				fieldNumber++;
			else
				headerParts[fieldNumber] += currentChar; 
		} 
		// Data that ends before the second separator is rejected.
		if (fieldNumber != 2) {
			throw new IOException("Invalid ~DZ Header");
		}
		// the case where a full ~DZ command (not just header) is passed in
		headerParts[0] = headerParts[0].replace(ZPLUtilities.ZPL_INTERNAL_COMMAND_PREFIX, "~")
				.replace("~DZ", "").trim();
		// Five payload bytes are read ahead to look for a :B64: or :Z64: prefix.
		preReaderDataHeader = new int[5];
		for (int i = 0; i < preReaderDataHeader.length; i++)
			preReaderDataHeader[i] = downloadDataStream.read();
		setDataFormatSpecifier();
		// A MIME prefix is dropped from the output. Otherwise read() replays the five bytes first.
		if (isDataMimed())
			ignorePrereadData(); 
	}
	
	int preReaderDataHeaderIndex = 0; 
	
	private boolean isDataMimed() {
		return (dataFormatSpecifier == DataFormatSpecifier.MIME_COMPRESSED) || (dataFormatSpecifier == DataFormatSpecifier.MIME_UNCOMPRESSED);
	}
	
	private void ignorePrereadData() {
		preReaderDataHeaderIndex = preReaderDataHeader.length;
	}
	
	private void setDataFormatSpecifier() {
		// Without a MIME prefix the data is taken as raw binary; unlike ~DY there is no ASCII hex
		// case.
		if (isMimeUncompressed()) {
			dataFormatSpecifier = DataFormatSpecifier.MIME_UNCOMPRESSED;
		}
		else if (isMimeCompressed()) {
			dataFormatSpecifier = DataFormatSpecifier.MIME_COMPRESSED;
		}
		else {
			dataFormatSpecifier = DataFormatSpecifier.RAW_BINARY;
		}
	}
	
	private boolean isMimeUncompressed() {
		// A payload shorter than the prefix ends in -1, which is no character.
		String dataStart = preReaderDataHeader[preReaderDataHeader.length - 1] < 0 ? "" : new String(preReaderDataHeader, 0, preReaderDataHeader.length);
		if (dataStart.equalsIgnoreCase(":B64:")) {
			return true;
		}
		return false;
	}
	
	private boolean isMimeCompressed() {
		String dataStart = preReaderDataHeader[preReaderDataHeader.length - 1] < 0 ? "" : new String(preReaderDataHeader, 0, preReaderDataHeader.length);
		if (dataStart.equalsIgnoreCase(":Z64:")) {
			return true;
		}
		return false;
	}
	
	@Override
	public int read() throws IOException {
		int currentByte = -1;
		// Pre-read bytes come out first, then bytes straight from the source.
		if (preReaderDataHeaderIndex < preReaderDataHeader.length)
			currentByte = preReaderDataHeader[preReaderDataHeaderIndex++];
		else
			currentByte = sourceStream.read();
		return currentByte;
	}
	
	public InputStream getSourceStream() {
		return sourceStream;
	}
	
	public String getFilenameOnPrinter() {
		return headerParts[0];
	}
	
	/**
	 * Returns the total raw data bytes in the transfer.
	 * 
	 * @return int The read datum.
	 * @throws IOException The header holds no valid byte count.
	 */
	public int getTotalBytesInData() throws IOException { 
		int i = -1;
		try {
			// An empty, non-numeric or negative count raises IOException.
			i = headerParts[1].isEmpty() ? -1 : Integer.parseInt(headerParts[1]);
		}
		catch (NumberFormatException e) {
			//do nothing, handled below
		}
		if ( i < 0 ) { throw new IOException("Invalid ~DZ Header"); }
		return i;
	}
	
	/**
	 * Returns the data format specifier that indicates what kind of base64 encoding
	 * if any was used with the data that was downloaded to printer memory.
	 * 
	 * @return DataFormatSpecifier enum type
	 */
	public DataFormatSpecifier getDataFormatSpecifier() {
		return dataFormatSpecifier;
	}
	

}
