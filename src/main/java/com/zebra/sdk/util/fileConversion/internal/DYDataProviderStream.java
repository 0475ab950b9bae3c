package com.zebra.sdk.util.fileConversion.internal;

import com.zebra.sdk.util.internal.ZPLUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps an input stream representing the data specified in a ~DY ZPL format
 * download. It first parses out the header info from the ~DY command, then 
 * passes the remaining data through.
 */
public class DYDataProviderStream extends InputStream {
	/* All data read through these methods must come from the encapsulated input stream. */
	InputStream sourceStream;

	/* Header info for ~DY, in order as they appear. */ 
	String[] headerParts = {"", "", "", "", ""};
	
	/* Before this stream can read directly from the encapsulated input stream, it 
	 * needs to skip past the five separator characters of the header fields
	 * which are utf-8 values in string format such as 
	 * ~DYE:admin_logo.PNG,P,P,1132,136,:*:eJyNUsls,eJyFksdOKE0QhrHEIB+Im4M.... 
	 * and then figure out if the completely transmitted file is base 64 encoded. And if 
	 * so what kind of base64 encoding such as MIME and MIME w/ GZIP compression.*/
	int [] preReaderDataHeader;
	
	/* Indicates what type of encoding used for the data that 
	 * was downloaded to the printer's memory */
	private DataFormatSpecifier dataFormatSpecifier = DataFormatSpecifier.OTHER;
	
	/**
	 * Constructor - read and store the complete first half ~DY ZPL format file 
	 * download header used to determine how the payload to follow it is 
	 * and what if any compression has been applied. The header part of a file which 
	 * contains the 5 fields is as shown here: 
	 * 
	 * ~DY<filename_string>,<data_format_downloaded>,<file_type_extension>,<total_bytes_in_file>,<total_bytes_per_row>
	 * 
	 * @param downloadDataStream The stream holding the ~DY header and data.
	 * @throws IOException The header is invalid or could not be read.
	 */
	public DYDataProviderStream(InputStream downloadDataStream) throws IOException {
		// Reads one byte at a time until five separators (comma or 0x1f) are seen. Bytes before
		// each separator go into that field, and running out of data first throws.
		this.sourceStream = downloadDataStream;
		int fieldNumber = 0;
		int currentByte = 0;
		while ((fieldNumber != 5) && currentByte != -1) {
			currentByte = sourceStream.read();
			char currentChar = (char) currentByte;
			if ((currentChar == ',') || (currentChar == 0x1f))
				fieldNumber++;
			else
				headerParts[fieldNumber] += currentChar; 
		} 
		if (fieldNumber != 5) {
			throw new IOException("Invalid ~DY Header");
		}
		// the case where a full ~DY command (not just header) is passed in.
		headerParts[0] = headerParts[0].replace(ZPLUtilities.ZPL_INTERNAL_COMMAND_PREFIX + "DY", "");
		// A full command such as ~DYE:admin_logo.PNG,... leaves E:admin_logo.PNG as the name.
		headerParts[0] = headerParts[0].replace("~DY", "").trim();
		// check the name string correctly, adjust the file type extension code
		checkAndAdjustFileNameAndExtensionCode();
		// Must run after the extension code is normalised. Codes B, E, T, NRD and PAC force the
		// format to "B", which setDataFormatSpecifier treats as raw binary before any :B64: or
		// :Z64: check.
		adjustDataFormatSpecifier();
		// The first five payload bytes are read ahead to detect a :B64: or :Z64: prefix.
		preReaderDataHeader = new int[5];
		for (int i = 0; i < preReaderDataHeader.length; i++)
			preReaderDataHeader[i] = downloadDataStream.read();

		setDataFormatSpecifier();
		// A MIME prefix is dropped from the output. Otherwise read() replays the five bytes before
		// reading on.
		if (isDataMimed())
			ignorePrereadData(); 
	}
	
	int preReaderDataHeaderIndex = 0; 
	
	private void adjustDataFormatSpecifier() {
		if (Arrays.asList(new String[] {"B", "E", "T", "NRD", "PAC"}).contains(headerParts[2].toUpperCase()))
			headerParts[1] = "B";
	}
	
	/**
	 * A recognised code in the third field wins. Otherwise the name's extension is mapped, and
	 * failing that the code defaults to G. The name is then rebuilt from the text before its first
	 * dot plus the code's extension, so logo.bmp with code X becomes logo.PCX, and logo with an
	 * unknown code becomes logo.GRF.
	 */
	private void checkAndAdjustFileNameAndExtensionCode() {
		// Default the file type extension code to G for GRF
		String extensionCode = "G";
		Map<String, String> extensionCodeMap = new HashMap<String, String>();
		extensionCodeMap.put("BMP", "B");
		extensionCodeMap.put("TTE", "E");
		extensionCodeMap.put("GRF", "G");
		extensionCodeMap.put("PNG", "P");
		extensionCodeMap.put("TTF", "T");
		extensionCodeMap.put("PCX", "X");
		extensionCodeMap.put("NRD", "NRD");
		extensionCodeMap.put("PAC", "PAC");
		List<String> extensionCodeList = Arrays.asList(new String[] {"B", "E", "G", "P", "T", "X", "NRD", "PAC"});
		String [] fileParts = headerParts[0].split("\\.");
		if (extensionCodeList.contains(headerParts[2].toUpperCase())) {
			extensionCode = headerParts[2].toUpperCase();
		}
		else if ((2 == fileParts.length) && (0 < fileParts[1].length()) && (extensionCodeMap.containsKey(fileParts[1].toUpperCase()))) {
			extensionCode = extensionCodeMap.get(fileParts[1].toUpperCase());
		}
		headerParts[2] = extensionCode;
		// Each code belongs to exactly one extension, so the name is set once.
		for (Map.Entry<String, String> codePairs : extensionCodeMap.entrySet()) {
			if (codePairs.getValue().equals(extensionCode)) {
				headerParts[0] = fileParts[0] + "." + codePairs.getKey();
			}
		}		
	}
	
	private boolean isDataMimed() {
		return (dataFormatSpecifier == DataFormatSpecifier.MIME_COMPRESSED) || (dataFormatSpecifier == DataFormatSpecifier.MIME_UNCOMPRESSED);
	}
	
	private void ignorePrereadData() {
		preReaderDataHeaderIndex = preReaderDataHeader.length;
	}
	
	/** Sets dataFormatSpecifier field to indicate whether  the downloaded data field 
	 * contained any base64 encoding : compression. */
	private void setDataFormatSpecifier() {
		// "B" in the second field is checked first, so it wins over a MIME prefix in the data.
		// Anything that is neither B nor MIME is taken as ASCII hex.
		if (getFormatDownloadedInDataField().equalsIgnoreCase("B")) {
			dataFormatSpecifier = DataFormatSpecifier.RAW_BINARY;
		}
		else if (isMimeUncompressed()) {
			dataFormatSpecifier = DataFormatSpecifier.MIME_UNCOMPRESSED;
		}
		else if (isMimeCompressed()) {
			dataFormatSpecifier = DataFormatSpecifier.MIME_COMPRESSED;
		}
		else {
			dataFormatSpecifier = DataFormatSpecifier.ASCII_HEX;
		}
	}
	
	private boolean isMimeUncompressed() {
		// Matching is case-insensitive on exactly the five pre-read bytes.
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
	 * Returns the format of the data as declared in the second header field.
	 * 
	 * @return The data format parameter.
	 */
	public String getFormatDownloadedInDataField() {
		return headerParts[1];
	}
	
	/**
	 * Returns the file extension code as declared in the third header field,
	 * adjusted to one of the supported codes.
	 * 
	 * @return The file extension code.
	 */
	public String getFileExtensionCode() {
		return headerParts[2];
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
			// An empty, non-numeric or negative count all raise IOException.
			i = headerParts[3].isEmpty() ? -1 : Integer.parseInt(headerParts[3]);
		}
		catch (NumberFormatException e) {
			//do nothing, handled below
		}
		if ( i < 0 ) { throw new IOException("Invalid ~DY Header"); }
		return i;
	}

	/**
	 *  Returns the number of bytes per row from the fifth parameter in the file's ~DY header,
	 *  or -1 if that parameter is empty.
	 * 
	 * @return bytesPerRow
	 * @throws IOException The parameter is not a valid byte count.
	 */
	public int getBytesPerRow() throws IOException {
		int i = -1;
		// Unlike the byte total, an empty bytes-per-row field is allowed and reported as -1.
		if (headerParts[4].isEmpty()) {return i;} //len=0 is not an error
		try {
			i = Integer.parseInt(headerParts[4]);
		}
		catch (NumberFormatException e) {
			//do nothing, handled below
		}
		if ( i < 0 ) { throw new IOException("Invalid ~DY Header"); }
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
