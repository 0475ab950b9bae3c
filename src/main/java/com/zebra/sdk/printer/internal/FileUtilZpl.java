package com.zebra.sdk.printer.internal;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapType;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.StatusConnection;
import com.zebra.sdk.comm.internal.PrinterCommand;
import com.zebra.sdk.comm.internal.PrinterCommandImpl;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.DriveType;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.PrinterObjectProperties;
import com.zebra.sdk.printer.StorageInfo;
import com.zebra.sdk.settings.internal.JsonHelper;
import com.zebra.sdk.util.internal.JacksonObjectMapperFactory;
import com.zebra.sdk.util.internal.ZPLUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A class that contains all the methods shared by ZPL Printers
 */
public class FileUtilZpl extends FileUtilA {

  /** The Constant READ_ONLY. */
  private static final String READ_ONLY = "READ ONLY";

  /** The Constant ONBOARD_FLASH. */
  private static final String ONBOARD_FLASH = "ONBOARD FLASH";

  /** The Constant RAM. */
  private static final String RAM = "RAM";

  /**
   * Instantiates a new file util zpl.
   *
   * @param connection
   *          the printer connection
   */
  public FileUtilZpl(Connection connection) {
    super(connection);
  }

  /**
   * Retrieves all of the file names stored in printer's raw directory listing.
   *
   * @return file names stored in printer.
   * @throws ConnectionException
   *           if there is a communication error.
   * @throws ZebraIllegalArgumentException
   *           if there is an issue with the file names retrieved from the printer.
   */
  @Override
  public String[] retrieveFileNames() throws ConnectionException, ZebraIllegalArgumentException {
    PrinterFilePropertiesList filePropertyList = retrieveFilePropertiesFromPrinter();
    return filePropertyList.getFileNamesFromProperties();
  }

  /**
   * Extracts file properties from dir result.
   *
   * @param dirResult
   *          the dir result
   * @return the list
   * @throws ZebraIllegalArgumentException
   *           the zebra illegal argument exception
   */
  @Override
  public PrinterFilePropertiesList extractFilePropertiesFromDirResult(String dirResult) throws ZebraIllegalArgumentException {
    PrinterFilePropertiesList filePropertyList = null;

    String trimmedDirResult = dirResult.trim();

    // The HZL test matches the exact declaration, single quotes and CRLF included, on the trimmed
    // text. Any other XML prolog falls through to the JSON test and then to the base-class parser.
    if (trimmedDirResult.startsWith("<?xml version='1.0'?>\r\n<ZEBRA-ELTRON-PERSONALITY>")) {
      filePropertyList = extractFilePropertiesFromHZLResponse(dirResult);
    } else if (JsonHelper.isValidJson(dirResult.getBytes())){
      filePropertyList = extractFilePropertiesFromJsonFileDriveListingResponse(dirResult);
    } else {
      filePropertyList = super.extractFilePropertiesFromDirResult(dirResult);
    }
    return filePropertyList;
  }

  /**
   * Extracts file properties from file.drive_listing JSON response.
   *
   * @param jsonString
   *          the file.drive_listing JSON result
   * @return the list
   */
  private PrinterFilePropertiesList extractFilePropertiesFromJsonFileDriveListingResponse(String jsonString) {
    PrinterFilePropertiesList filePropertyList = new PrinterFilePropertiesList();

    ObjectMapper objectMapper = JacksonObjectMapperFactory.getInstance();

    // The three map types mirror the nesting root key, then drive, then file name, then file
    // record. LinkedHashMap keeps the printer's order in the resulting list.
    MapType dataDirectoryEntry = objectMapper.getTypeFactory().constructMapType(LinkedHashMap.class, String.class, FileObjectWithCrc32Data.class);
    MapType driveEntry = objectMapper.getTypeFactory().constructMapType(LinkedHashMap.class, objectMapper.getTypeFactory().constructType(String.class), dataDirectoryEntry);

    MapType rootEntry = objectMapper.getTypeFactory().constructMapType(LinkedHashMap.class, objectMapper.getTypeFactory().constructType(String.class), driveEntry);

    try {
      Map<String, Map<String, Map<String, FileObjectWithCrc32Data>>> fileDriveListing = objectMapper.readValue(jsonString, rootEntry);
      // The response must carry a top-level "file.drive_listing" key. For example
      // {"file.drive_listing":{"E":{"LOGO.GRF":{"size":1024,...}}}} yields drive "E:", name
      // "LOGO", extension "GRF" and size 1024.
      for (Map.Entry<String, Map<String, FileObjectWithCrc32Data>> outerEntry : fileDriveListing.get("file.drive_listing").entrySet()) {
        // Extract the drive path
        String drive = outerEntry.getKey();
        for (Map.Entry<String, FileObjectWithCrc32Data> contentMap : outerEntry.getValue().entrySet()) {

          // Extract the file size and crc32 values
          long fileSize = contentMap.getValue().size;
          long crc32 = contentMap.getValue().crc32;

          // Extract file name and file extension
          String fileName = FilenameUtils.removeExtension(contentMap.getKey());
          String fileExtension = FilenameUtils.getExtension(contentMap.getKey());

          // Add an entry to the list of filePropertyList
          filePropertyList.add(new PrinterFilePropertiesZpl(drive +":", fileName, fileExtension, fileSize, crc32));
        }
      }
    } catch (IOException e) {
      new ConnectionException(e.getLocalizedMessage()); // Don't throw the exception, return the list gathered so far
    }
    return filePropertyList;
  }

  /**
   * Extracts file properties from HZL formatted response string.
   *
   * @param hzlResponse
   *          the HZL result
   * @return the PrinterFilePropertiesList
   * @throws ZebraIllegalArgumentException
   *           if the hzlResponse is malformed.
   */
  private PrinterFilePropertiesList extractFilePropertiesFromHZLResponse(String hzlResponse) throws ZebraIllegalArgumentException {
    PrinterFilePropertiesList filePropertyList = new PrinterFilePropertiesList();

    // The XML declaration must be the very first text, so leading whitespace is trimmed before
    // parsing.
    InputStream hzlStream = new ByteArrayInputStream(hzlResponse.trim().getBytes());
    NodeList objectList;

    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder db = dbf.newDocumentBuilder();
      // Never resolve external entities or DTDs from the printer response
      db.setEntityResolver(new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
          return new InputSource(new StringReader(""));
        }
      });
      Document doc = db.parse(hzlStream);

      objectList = doc.getElementsByTagName("OBJECT");

      for (int i = 0; i < objectList.getLength(); i++) {
        Node objectNode = objectList.item(i);
        if (objectNode.getNodeType() == Node.ELEMENT_NODE) {
          NamedNodeMap attributeList = objectNode.getAttributes();
          // Each OBJECT element must have its name as its first child text.
          String objectName = objectNode.getFirstChild().getNodeValue();
          int objectSize = 0;
          try {
            // SIZE, MEMORY-LOCATION and TYPE must all be present; only a non-numeric SIZE is
            // tolerated.
            objectSize = Integer.parseInt(attributeList.getNamedItem("SIZE").getNodeValue());
          } catch (NumberFormatException e) {
            // Keep a size of 0 when the SIZE attribute is not a number
          }
          // HZL listings give no CRC, so the constructor without a CRC value is used.
          PrinterFilePropertiesZpl fileProperties = new PrinterFilePropertiesZpl(
              attributeList.getNamedItem("MEMORY-LOCATION").getNodeValue(),
              objectName,
              attributeList.getNamedItem("TYPE").getNodeValue(),
              objectSize);
          filePropertyList.add(fileProperties);
        }
      }
    } catch (SAXException exception) {
      throw new ZebraIllegalArgumentException(exception.getMessage());
    } catch (IOException exception) {
      throw new ZebraIllegalArgumentException(exception.getMessage());
    } catch (ParserConfigurationException exception) {
      throw new ZebraIllegalArgumentException(exception.getMessage());
    }

    return filePropertyList;
  }

  /**
   * Retrieves a list of all of the files with the specified file extensions.
   *
   * @param fileExtensions
   *          the specific file extensions we are looking for
   * @return a list of all of the files with the specified file extensions.
   * @throws ConnectionException
   *           if there is a communication error.
   * @throws ZebraIllegalArgumentException
   *           if there is an issue with the file names retrieved from the printer.
   */
  @Override
  public String[] retrieveFileNames(String[] fileExtensions) throws ConnectionException, ZebraIllegalArgumentException {
    PrinterFilePropertiesList propertiesList = retrieveFilePropertiesFromPrinter();
    propertiesList = propertiesList.filterByExtension(fileExtensions);
    return propertiesList.getFileNamesFromProperties();
  }

  /**
   * Gets the properties of all of the objects on printer.
   *
   * @return properties of all of the objects on printer
   * @throws ConnectionException
   *           if there is a communication error.
   * @throws ZebraIllegalArgumentException
   *           if there is an issue with the file names retrieved from the printer.
   */
  @Override
  public List<PrinterObjectProperties> retrieveObjectsProperties() throws ConnectionException, ZebraIllegalArgumentException {
    PrinterFilePropertiesList propertiesList = retrieveFilePropertiesFromPrinter();
    return propertiesList.getObjectsProperties();
  }

  /**
   * Gets the properties of all of the objects stored in onboard flash
   * and/or RAM.
   * @param driveList the drive list
   * @param driveTypes Onboard flash and/or RAM
   * @return properties of all of the objects stored in onboard flash
   * and/or RAM
   * @throws ConnectionException if there is a communication error.
   * @throws ZebraIllegalArgumentException
   *           if there is an issue with the file names retrieved from the printer.
   */
  public List<PrinterObjectProperties> retrieveObjectsProperties(List<StorageInfo> driveList, Set<DriveType> driveTypes)
    throws ConnectionException, ZebraIllegalArgumentException {
    PrinterFilePropertiesList propertiesList = retrieveFilePropertiesFromPrinter();
    // A null or empty set of drive types means no filtering, and every object is returned.
    if (driveTypes != null && !driveTypes.isEmpty()) {
      Map<String,DriveType> driveTypeByLetter = new HashMap<String,DriveType>();
      for (StorageInfo storageInfo : driveList) {
        // If two entries share a drive letter, the later one wins.
        driveTypeByLetter.put(String.valueOf(storageInfo.driveLetter), storageInfo.driveType);
      }
      // Removing through this iterator changes the result only if getObjectsProperties hands back
      // the list's own backing list, because it is called again for the return value.
      Iterator<PrinterObjectProperties> objectPropertiesIterator = propertiesList.getObjectsProperties().iterator();
      while (objectPropertiesIterator.hasNext()) {
        PrinterObjectProperties printerObjectProperties = objectPropertiesIterator.next();
        // The prefix is stored as the drive key plus a colon, so "E:" becomes "E" here to match
        // the letters taken from driveList.
        String driveLetter = printerObjectProperties.getDrivePrefix().replaceAll(":", "");
        DriveType driveType;
        // Drive Z is always classed as READ_ONLY, whatever driveList says; other letters are
        // looked up case-sensitively.
        if (driveLetter.equalsIgnoreCase("Z")) {
          driveType = DriveType.READ_ONLY;
        } else {
          driveType = driveTypeByLetter.get(driveLetter);
        }
        // A letter missing from driveList counts as UNKNOWN, so its objects are kept only when
        // UNKNOWN is requested.
        if (!driveTypes.contains(driveType == null ? DriveType.UNKNOWN : driveType)) {
          objectPropertiesIterator.remove();
        }
      }
    }
    return propertiesList.getObjectsProperties();
  }
  /**
   * Get the objects properties with CRC32 data.
   *
   * @param driveList
   *          the drive list
   * @param driveTypes
   *          the drive types
   * @param printerLanguageToUse
   *          the printer language to use
   * @return the objects properties with crc32
   * @throws ConnectionException
   *           the connection exception
   * @throws ZebraIllegalArgumentException
   *           the zebra illegal argument exception
   */
  public List<PrinterObjectProperties> retrieveObjectsPropertiesWithCrc32(List<StorageInfo> driveList, Set<DriveType> driveTypes,
      PrinterLanguage printerLanguageToUse) throws ConnectionException, ZebraIllegalArgumentException {
    PrinterFilePropertiesList propertiesList;
    // A null or empty set of drive types sends one request covering all drives.
    boolean getObjectsFromSpecificDriveTypesOnly = driveTypes != null && !driveTypes.isEmpty();
    if (getObjectsFromSpecificDriveTypesOnly) {
      propertiesList = getObjectsListForDriveTypes(driveList, driveTypes, printerLanguageToUse);
    } else {
      propertiesList = getObjectsListFromAllDrives(printerLanguageToUse);
    }
    return propertiesList.getObjectsProperties();
  }

  /**
   * Gets the storage device information.
   *
   * @return the storage device information
   * @throws ConnectionException
   *           the connection exception
   */
  public List<StorageInfo> getStorageInfo() throws ConnectionException {
    PrinterCommand getDriveInfo = new PrinterCommandImpl(ZPLUtilities.PRINTER_GET_STORAGE_INFO_COMMAND);
    byte response[] = getDriveInfo.sendAndWaitForResponse(
        printerConnection,
        printerConnection.getMaxTimeoutForRead(),
        printerConnection.getTimeToWaitForMoreData());
    // The reply bytes are decoded with the platform default charset.
    return ZPLUtilities.parseHWCommand(new String(response));
  }

  /**
   * Gets the storage information via JSON channel.
   *
   * @return the storage information via JSON channel
   * @throws ConnectionException
   *           the connection exception
   */
  public List<StorageInfo> getStorageInfoViaJsonChannel() throws ConnectionException {
    try {
      PrinterCommandImpl printerCommand = new PrinterCommandImpl("{}{\"file.drive_info\":null}");
      byte response[] = printerCommand.sendAndWaitForValidJsonResponse(printerConnection);
      return ZPLUtilities.parseFileDriveInfoJson(new String(response));
    } catch (IOException e) {
      throw new ConnectionException(e.getLocalizedMessage());
    }
  }

  /**
   * Gets the storage information via SGD.
   *
   * @return the storage information via SGD
   * @throws ConnectionException
   *           the connection exception
   */
  public List<StorageInfo> getStorageInfoViaSgd() throws ConnectionException {
    try {
      PrinterCommandImpl printerCommand = new PrinterCommandImpl("! U1 getvar \"file.drive_info\"\r\n");
      byte response[] = printerCommand.sendAndWaitForValidJsonResponse(printerConnection);
      // The SGD reply is a quoted string. One leading and one trailing quote are stripped and the
      // value is wrapped, so a reply "X" becomes { "file.drive_info" : X } for the shared JSON
      // parser.
      String sgdDriveInfoAsJson = new String(response).replaceAll("^\"|\"$", "");
      String responseAsJson = String.format("{ \"file.drive_info\" : %s }", sgdDriveInfoAsJson);
      return ZPLUtilities.parseFileDriveInfoJson(responseAsJson);
    } catch (IOException e) {
      throw new ConnectionException(e.getLocalizedMessage());
    }
  }

  /**
   * Get the objects list for different specific drives.
   *
   * @param driveList
   *          the drive list
   * @param driveTypes
   *          the drive types
   * @param printerLanguageToUse
   *          the printer language
   * @return the objects list
   * @throws ConnectionException
   *           the connection exception
   */
  private PrinterFilePropertiesList getObjectsListForDriveTypes(List<StorageInfo> driveList, Set<DriveType> driveTypes,
      PrinterLanguage printerLanguageToUse) throws ConnectionException, ZebraIllegalArgumentException {
    PrinterFilePropertiesList aggregateResultPrinterFileList = new PrinterFilePropertiesList();
    Iterator<StorageInfo> storageInfoIterator = driveList.iterator();
    while (storageInfoIterator.hasNext()) {
      StorageInfo storageInfo = storageInfoIterator.next();
      // Each matching drive costs one round trip, and results are concatenated in driveList order.
      if (driveTypes.contains(storageInfo.driveType)) {
        PrinterFilePropertiesList filePropertyList = getObjectsListFromDrive(String.valueOf(storageInfo.driveLetter), printerLanguageToUse);
        aggregateResultPrinterFileList.addAll(filePropertyList.getObjectsProperties());
      }
    }
    return aggregateResultPrinterFileList;
  }

  /**
   * Get the object list from all the printer drives.
   *
   * @param printerLanguageToUse
   *          the printer language
   * @return the objects list
   * @throws ConnectionException
   *           the connection exception
   */
  private PrinterFilePropertiesList getObjectsListFromAllDrives(PrinterLanguage printerLanguageToUse) throws ConnectionException {
    // An empty drive letter asks for the listing of every drive in a single command.
    return getObjectsListFromDrive("", printerLanguageToUse);
  }

  /**
   * Get the objects list from a specific printer drive.
   *
   * @param driveLetter
   *          the drive letter
   * @param printerLanguageToUse
   *          the printer language
   * @return the objects list
   * @throws ConnectionException
   *           the connection exception
   */
  private PrinterFilePropertiesList getObjectsListFromDrive(String driveLetter, PrinterLanguage printerLanguageToUse) throws ConnectionException {
    PrinterCommandImpl printerCommand;
    // The setvar must be written before the getvar, because the getvar reads back the listing for
    // the drive just set.
    if (printerLanguageToUse != PrinterLanguage.LINE_PRINT || printerConnection instanceof StatusConnection) {
      printerCommand = new PrinterCommandImpl("{}{\"file.drive_listing\":\"" + driveLetter + "\"}");
    } else {
      printerConnection.write(("! U1 setvar \"file.drive_listing\" \"" + driveLetter + "\"\r\n").getBytes());
      printerCommand = new PrinterCommandImpl("! U1 getvar \"file.drive_listing\"\r\n");
    }
    byte response[] = printerCommand.sendAndWaitForValidJsonResponse(printerConnection);
    String jsonFormattedFileResponse = new String(response);
    // This condition must mirror the one that chose the SGD path. The getvar reply is a quoted
    // value without the root key, so it is unquoted and wrapped to fit the JSON parser.
    if (printerLanguageToUse == PrinterLanguage.LINE_PRINT && !(printerConnection instanceof StatusConnection)) {
      jsonFormattedFileResponse = jsonFormattedFileResponse.replaceAll("^\"|\"$", "");
      jsonFormattedFileResponse = "{\"file.drive_listing\":" + jsonFormattedFileResponse +"}";
    }
    return extractFilePropertiesFromJsonFileDriveListingResponse(jsonFormattedFileResponse);
  }

  /**
   * The Class FileObjectWithCrc32Data.
   */
  private static class FileObjectWithCrc32Data {

    /** The access. */
    public String access;

    /** The size. */
    public long size;

    /** The crc32. */
    public long crc32;

    /** The date. */
    public String date;

    /** The flags. */
    public String flags;

    /**
     * Jackson needs this no-argument constructor; the public fields are bound by their JSON names.
     */
    public FileObjectWithCrc32Data() {
    }

  }

}
