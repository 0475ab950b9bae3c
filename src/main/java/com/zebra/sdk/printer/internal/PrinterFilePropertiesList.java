package com.zebra.sdk.printer.internal;

import com.zebra.sdk.printer.PrinterObjectProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the properties of files on a printer.
 */
public class PrinterFilePropertiesList {

  private List<PrinterObjectProperties> objectsProperties = new ArrayList<PrinterObjectProperties>();

  /**
   * Creates an empty list.
   */
  public PrinterFilePropertiesList() {
  }

  /**
   * Adds the properties of one file.
   *
   * @param fileProperties
   *          the file properties
   */
  public void add(PrinterFilePropertiesZpl fileProperties) {
    objectsProperties.add(fileProperties);
  }

  /**
   * Adds the properties of several files.
   *
   * @param filesProperties
   *          the file properties
   */
  public void addAll(List<PrinterObjectProperties> filesProperties) {
    objectsProperties.addAll(filesProperties);
  }

  /**
   * Returns the list itself (not a copy): removing from it removes from this list.
   *
   * @return the file properties
   */
  public List<PrinterObjectProperties> getObjectsProperties() {
    return objectsProperties;
  }

  /**
   * Returns the full names of the files, e.g. "E:LOGO.GRF".
   *
   * @return the file names
   */
  public String[] getFileNamesFromProperties() {
    String[] names = new String[objectsProperties.size()];
    for (int i = 0; i < names.length; i++) {
      PrinterObjectProperties properties = objectsProperties.get(i);
      names[i] = properties.getDrivePrefix() + properties.getFileName() + "." + properties.getExtension();
    }
    return names;
  }

  /**
   * Returns the files whose extension is one of the given ones.
   *
   * @param extensions
   *          the extensions to keep, e.g. "ZPL"
   * @return a new list of the matching files
   */
  public PrinterFilePropertiesList filterByExtension(String[] extensions) {
    PrinterFilePropertiesList filtered = new PrinterFilePropertiesList();
    for (PrinterObjectProperties properties : objectsProperties) {
      for (String extension : extensions) {
        if (extension.equalsIgnoreCase(properties.getExtension())) {
          filtered.objectsProperties.add(properties);
          break;
        }
      }
    }
    return filtered;
  }
}
