package com.zebra.sdk.util.internal;

import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.internal.DZHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Used for downloading Option of file into a printer.
 */
public class FileWrapper {
    /**
     * Size of Zebra Obfuscation header
     */
    public static final int SIZE_OF_DZ_HEADER = 16;
    /**
     * Size of Link-OS Zebra Obfuscation header
     */
    public static final int SIZE_OF_LINKOS_DZ_HEADER = 24;

    /**
     * CRC Header for a file on flash
     */
    public static final String CPCL_CRC16_FILE_HEADER_FOR_FLASH = "! CISDFCRC16";

    /**
     * CRC Header for a file on RAM
     */
    public static final String CPCL_CRC16_FILE_HEADER_FOR_RAM = "! CISDFRCRC16";

    // File types which can be returned by ~HZO
    private static final Set<String> validExtensionsToGetHzo = new HashSet<String>(Arrays.asList("FNT", "ZPL", "GRF", "DAT", "STO", "PNG"));

    /**
     * Private constructor
     */
    private FileWrapper(){
    }

    /**
     * Determine whether we expect that a file named with the specified
     * extension will be able to be extracted from the printer using ~HZO.
     * @param ext extension (not including period) of file
     * @return true if file could be extracted, false otherwise
     */
    public static boolean isHzoExtension(String ext) {
        // Matching is case-sensitive and expects the extension without its period, so "fnt" or
        // ".FNT" returns false.
        return validExtensionsToGetHzo.contains(ext);
    }

    /**
     * Strip the Zebra Obfuscation header from the data and return the unencrypted data.
     * @param filename
     * @param objectData
     * @return the object data with the Zebra Obfuscation header stripped out.
     */
    public static byte[] stripDzHeaderFromObjectData(String filename, byte[] objectData) {

        boolean isLinkOS = false;
        int sizeOfHeader = SIZE_OF_DZ_HEADER;

        // Byte 8 picks the header length: nonzero means the 24-byte Link-OS header, zero the
        // 16-byte one. The data must hold at least 9 bytes and at least the chosen header length,
        // or an index exception is thrown.
        if (objectData[8] != 0) {
            isLinkOS = true;
        }

        if (isLinkOS) {
            sizeOfHeader = SIZE_OF_LINKOS_DZ_HEADER;
        }

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byteBuffer.write(objectData, sizeOfHeader, objectData.length - sizeOfHeader);

        byte[] data = byteBuffer.toByteArray();

        // The extension is the text after the last '.'; a name with no '.' is compared as a whole.
        // Only ZPL data gets its internal characters made readable.
        String ext = filename.substring(filename.lastIndexOf('.') + 1);
        if (ext.equalsIgnoreCase("ZPL")){
            data = ZPLUtilities.replaceInternalCharactersWithReadableCharacters(data);
        }

        return data;
    }

    /**
     * Strip the Zebra Obfuscation Header from data and write the unencrypted data to the byteBuffer.
     * @param byteBuffer
     * @param filename
     * @param objectData
     * @throws ZebraIllegalArgumentException
     */
    public static void stripDzHeaderFromObjectData(OutputStream byteBuffer, String filename, byte[] objectData) throws ZebraIllegalArgumentException{

        boolean isLinkOS = false;
        int sizeOfHeader = SIZE_OF_DZ_HEADER;

        // Same header-length rule as the byte-array overload: byte 8 nonzero selects 24 bytes,
        // otherwise 16.
        if (objectData[8] != 0) {
            isLinkOS = true;
        }

        if (isLinkOS) {
            sizeOfHeader = SIZE_OF_LINKOS_DZ_HEADER;
        }

        String ext = filename.substring(filename.lastIndexOf('.') + 1);

        if (ext.equalsIgnoreCase("ZPL")){
            // ZPL content is streamed through the character replacement. Any other type is copied
            // unchanged, and a write IOException is rethrown as ZebraIllegalArgumentException.
            InputStream inputDataStream = new ByteArrayInputStream(objectData,
                    sizeOfHeader, objectData.length - sizeOfHeader);
            ZPLUtilities.replaceInternalCharactersWithReadableCharacters(byteBuffer, inputDataStream);
        } else {
            try {
                byteBuffer.write(objectData, sizeOfHeader, objectData.length - sizeOfHeader);
            } catch (IOException ex) {
                throw new ZebraIllegalArgumentException(ex.getMessage());
            }
        }
    }

    /**
     * Takes raw data from the ~HZO command, extracts Base64
     * encoded data from it, and decodes the data.
     *
     * @param rawData data returned from the ~HZO command
     * @return decoded data
     */
    public static byte[] decodeHZOData(String rawData) {
        // "Z64:" marks the compressed form and sets the second argument passed to Base64.decode.
        boolean isCompressed = rawData.indexOf("Z64:") >= 0;

        String processedData;
        // The payload runs from just after the first "64:" to the last ':'. For ":Z64:QUJD:1A2B"
        // that is indexes 5 to 9, giving "QUJD". Null comes back when there is no "64:" or no ':'
        // follows the payload start.
        int HZOStartIndex = rawData.indexOf("64:");
        int HZOEndIndex = rawData.lastIndexOf(":");
        if (HZOStartIndex < 0 || HZOEndIndex <= HZOStartIndex + 3) {
            return null;
        } else {
            processedData = rawData.substring(HZOStartIndex + 3, HZOEndIndex);
            return Base64.decode(processedData, isCompressed);
        }
    }

    /**
     * Unwraps a result from the ~HZO command. The result is Base64
     * encoded and a Zebra Obfuscation header is prepended.
     *
     * @param byteBuffer the file contents will be written to
     * @param filename
     * @param rawData
     * @throws ZebraIllegalArgumentException
     */
    public static void unwrapHZOResult(OutputStream byteBuffer, String filename, String rawData) throws ZebraIllegalArgumentException {
        byte[] data = decodeHZOData(rawData);

        // A response must decode and be longer than the 16-byte short header before the header is
        // stripped.
        if (data == null || data.length <= SIZE_OF_DZ_HEADER) {
            throw new ZebraIllegalArgumentException("Malformed response from printer for " + filename);
        }

        stripDzHeaderFromObjectData(byteBuffer, filename, data);
    }

    /**
     * Wraps a file in the necessary parts for sending via ~DZ.
     *
     * @param inFile         the file we are converting
     * @param outputFilePath the drive the file should be saved to
     * @param appendCompletely passed on to the DZ header
     * @throws ZebraIllegalArgumentException
     */
    public static String wrapFile(File inFile, String outputFilePath,
                                  boolean appendCompletely, boolean suppressZPLHeader) throws ZebraIllegalArgumentException {

        String fileName = inFile.getAbsolutePath();
        byte[] in = null;

        in = FileReader.toByteArray(fileName);

        return wrapFile(in, outputFilePath, appendCompletely, suppressZPLHeader);

    }

    /**
     * Builds one ~DZ command: prefix, "DZ", drive:name.ext, the raw byte count, ":B64:", the
     * Base64 text, ':' and a CRC.
     */
    public static String wrapFile(byte[] in, String outputFilePath,
                                  boolean appendCompletely, boolean suppressZPLHeader) throws ZebraIllegalArgumentException {

        ByteArrayOutputStream outputByteStream = null;
        byte[] out = null;

        PrinterFilePath outputPath = FileUtilities.parseDriveAndExtension(outputFilePath);
        // Unlike the other extension lookups, this keeps the leading '.', because it is appended
        // directly after the file name.
        String outputFileExt = outputFilePath.substring(outputFilePath.lastIndexOf('.'));

        // Generate header
        byte[] header = DZHeader.getHeader(in, outputFilePath, appendCompletely, suppressZPLHeader);
        try {
            outputByteStream = new ByteArrayOutputStream();
            outputByteStream.write(header);
            outputByteStream.write(in);
            out = outputByteStream.toByteArray();
        } catch (IOException e) {
        }

        // Base64 encode the data
        String encodedData = Base64.encodeBytes(out, Base64.DONT_BREAK_LINES);

        // The CRC is computed over the Base64 text, so it must come after encoding.
        String crc = ZCRC16.getCRC16ForZpl(encodedData);

        // Put the data
        StringBuffer sb = new StringBuffer();
        sb.append(ZPLUtilities.ZPL_INTERNAL_COMMAND_PREFIX);
        sb.append("DZ");
        sb.append(outputPath.getDrive());
        sb.append(":");
        sb.append(outputPath.getFileName());
        sb.append(outputFileExt);
        sb.append(ZPLUtilities.ZPL_INTERNAL_DELIMITER);
        // This count is the header plus file bytes before encoding, not the length of the encoded
        // text.
        sb.append(out.length);
        sb.append(ZPLUtilities.ZPL_INTERNAL_DELIMITER);
        sb.append(":B64:");
        sb.append(encodedData).append(":");
        sb.append(crc);
        return sb.toString();
    }

    /**
     * Creates CISDF header for the passed-in file.
     *
     * @param data     the file contents
     * @param fileName
     */
    public static byte[] wrapFileWithCisdfHeader(byte[] data, String fileName) {

        //If the data is already wrapped, just return it
        if (alreadyContainsHeader(data)) {
            // Data that already starts with a CISDF header line is returned unchanged, so wrapping
            // twice adds no second header.
            return data;
        }

        //Generate the header
        String header = getHeaderString(fileName) + "\r\n";
        header += ZCRC16.getCRC16ForCisdfHeader(data).toUpperCase() + "\r\n";
        header += convertTo16dot3(fileName) + "\r\n";
        // Data length in hex padded to 8 places with '0'; 300 bytes gives "12C" before padding.
        header += StringUtilities.stringPadToPlaces(8, "0", Long.toHexString(data.length), false).toUpperCase() + "\r\n";
        header += ZCRC16.getWChecksum(data).toUpperCase() + "\r\n";


        //Combine the header + data
        ByteArrayOutputStream outputByteStream = new ByteArrayOutputStream();
        try {
            outputByteStream.write(header.getBytes());
            outputByteStream.write(data);
            outputByteStream.write(getCisdfTrailer());
        } catch (IOException e) {
        }

        return outputByteStream.toByteArray();
    }

    /**
     * Returns trailer for cisdf files
     *
     * @return cisdf footer
     */
    public static byte[] getCisdfTrailer() {
        return "\r\n\r\n".getBytes();
    }

    /**
     * Creates CISDF header for the passed-in file metadata.
     *
     * @param descriptor file metadata
     */
    public static String createCisdfHeader(PrinterFileDescriptor descriptor) {

        //Generate the header
        String header = getHeaderString(descriptor.getName()) + "\r\n";
        // Descriptor values go in as given, without the upper-casing done in
        // wrapFileWithCisdfHeader, and no trailer is added.
        header += descriptor.getCrc16() + "\r\n";
        header += convertTo16dot3(descriptor.getName()) + "\r\n";
        header += StringUtilities.stringPadToPlaces(8, "0", Long.toHexString(descriptor.getFileSize()), false).toUpperCase() + "\r\n";
        header += descriptor.getCheckSum() + "\r\n";
        return header;
    }

    /**
     * @param fileName Output file name, will be part of header record
     * @return the RAM header if the file is on a drive starting with R, otherwise the flash header
     */
    private static String getHeaderString(String fileName) {
        // Flash is the default. RAM is chosen only when a parsed drive starts with 'R' in either
        // case; a parse failure or null drive keeps flash.
        String headerString = CPCL_CRC16_FILE_HEADER_FOR_FLASH;
        try {
            String outputDriveName = FileUtilities.parseDriveAndExtension(fileName).getDrive();
            if (null != outputDriveName) {
                if (outputDriveName.toUpperCase().startsWith("R")) {
                    headerString = CPCL_CRC16_FILE_HEADER_FOR_RAM;
                }
            }
        } catch (ZebraIllegalArgumentException e) {
            //Its ok, thats why default is Flash
        }
        return headerString;
    }


    /**
     * Peeks into the file data to see if it already contains a CISDF header.
     * If the file's first line is "! CISDFCRC16" or "! CISDFRCRC16", it is considered to be already wrapped.
     *
     * @param data the file's contents
     * @return whether or not a header was found
     */
    private static boolean alreadyContainsHeader(byte[] data) {
        // Leading whitespace is trimmed before matching here. stripOffCISDFWrapper does not trim,
        // so data with leading whitespace counts as wrapped here but is returned unstripped there.
        String dataString = (new String(data)).trim();
        return (dataString.startsWith(CPCL_CRC16_FILE_HEADER_FOR_FLASH) || dataString.startsWith(CPCL_CRC16_FILE_HEADER_FOR_RAM));
    }

    /**
     * Converts the file name into a 16.3 string.
     *
     * @param fileName Output file name, will be part of header (line 2)
     * @return Converted 16.3 file name
     */
    private static String convertTo16dot3(String fileName) {
        try {
            PrinterFilePath filePath = FileUtilities.parseDriveAndExtension(fileName);
            // Only the base name is cut to 16 characters; drive and extension are kept. A name
            // that fails to parse gives an empty header line.
            int fileNameLength = (filePath.getFileName().length() > 16) ? 16 : filePath.getFileName().length();
            String truncFileName = filePath.getFileName().substring(0, fileNameLength);
            PrinterFilePath truncatedFileNamePath = new PrinterFilePath(filePath.getDrive(), truncFileName, filePath.getExtension());
            return truncatedFileNamePath.toString();
        } catch (ZebraIllegalArgumentException e) {
            return "";
        }
    }

    /**
     * Takes the filepath of a file, strips off the extension, removes the . and file path, displays as uppercase.
     *
     * @param inFile Input file
     * @return Returns file name in 8.3 format
     */
    public static String getFileName(File inFile) {
        // Example: "longfilename.jpeg" becomes "LONGFILE.JPE". "a." has an empty extension and
        // gives "A" with no period.
        String outFileName = inFile.getName();

        String outFileExtension = "";
        if (outFileName.contains(".")) {
            outFileExtension = outFileName.substring(outFileName.lastIndexOf('.') + 1);
            if (outFileExtension.length() > 3) {
                outFileExtension = outFileExtension.substring(0, 3);
            }

            outFileName = outFileName.substring(0, outFileName.lastIndexOf('.'));
        }

        if (outFileName.length() > 8) {
            outFileName = outFileName.substring(0, 8);
        }

        outFileName = outFileName.toUpperCase();
        outFileExtension = outFileExtension.equals("") ? "" : ("." + outFileExtension.toUpperCase());

        return outFileName + outFileExtension;
    }

    /**
     * Strips off the header used when uploading a file to the printer.
     *
     * @param data the printer file to process
     * @return original file with header removed
     */
    public static byte[] stripOffCISDFWrapper(byte[] data) {
        String dataString = new String(data);

        // The check is exact at byte 0, with no whitespace trimming.
        if (!dataString.startsWith(CPCL_CRC16_FILE_HEADER_FOR_FLASH) && !dataString.startsWith(CPCL_CRC16_FILE_HEADER_FOR_RAM)) {
            //The file doesn't start with the correct header so just return the data
            return data;
        }

        //Skip the five header lines
        int startOfXml = 0;
        // Each call moves past one run of line breaks, so the five header lines are skipped. Blank
        // lines between them are absorbed, not counted.
        for (int i = 0; i < 5; i++) {
            startOfXml = findStartOfNextLine(dataString, startOfXml);
        }

        //Return the remaining content without surrounding whitespace
        return dataString.substring(startOfXml).trim().getBytes();
    }

    /**
     * Returns the index of the first non-CR/LF character after a CR/LF run at or after startIndex.
     * A CRLF pair counts as one break. When no such character exists it returns 0, not the string
     * length.
     */
    private static int findStartOfNextLine(String str, int startIndex) {
        boolean lookForNonNewLines = false;
        int startOfNextLine = 0;
        for (int i = startIndex; i < str.length(); i++) {

            char currentChar = str.charAt(i);
            if (lookForNonNewLines && currentChar != '\r' && currentChar != '\n') {
                startOfNextLine = i;
                break;
            }

            if (currentChar == '\r' || currentChar == '\n') {
                lookForNonNewLines = true;
            }
        }

        return startOfNextLine;
    }
}
