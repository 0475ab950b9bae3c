/*
 * Builds and restores zip archives of a Link-OS printer's state. Creating writes settings.json
 * with every setting whose access is "RW", then the files of the chosen drive types whose
 * extension passes FileWrapper.isHzoExtension; backups cover every drive type but READ_ONLY,
 * profiles only onboard flash. Loading deletes files on the drives to clear, applies the settings,
 * stores the remaining entries, then writes the supplement entry raw to the connection. Entry
 * names double as printer paths in both directions, so a zip written here loads back to the same
 * paths.
 */
package com.zebra.sdk.printer.internal;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.DriveType;
import com.zebra.sdk.printer.FileDeletionOption;
import com.zebra.sdk.printer.PrinterObjectProperties;
import com.zebra.sdk.printer.ProfileUtil;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.SettingsValues;
import com.zebra.sdk.util.internal.FileWrapper;
import com.zebra.sdk.util.internal.JacksonObjectMapperFactory;
import com.zebra.sdk.util.internal.ZipUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Creates and loads profiles and backups (zip files of settings and files) of a Link-OS printer.
 */
public class ProfileUtilLinkOsImpl implements ProfileUtil {

  /**
   * Entry holding a JSON object of setting name to value; load applies it and never stores it as a
   * file.
   */
  private static final String SETTINGS_ENTRY = "settings.json";

  /**
   * Entry whose bytes load writes to the connection unchanged, last of all; writeZip never creates
   * it.
   */
  private static final String SUPPLEMENT_ENTRY = "profileSupplement.txt";

  private ZebraPrinterLinkOs printer;

  /**
   * Creates the profile helper of a Link-OS printer.
   *
   * @param printer
   *          the printer the profiles are read from and applied to
   */
  public ProfileUtilLinkOsImpl(ZebraPrinterLinkOs printer) {
    this.printer = printer;
  }

  @Override
  public void createBackup(String pathToOutputFile) throws IOException, ZebraIllegalArgumentException, ConnectionException {
    // A backup spans every writable drive type, so it can be larger and slower than a profile.
    writeZipFile(pathToOutputFile, getWritableDriveTypes());
  }

  @Override
  public void createProfile(String pathToOutputFile) throws IOException, ZebraIllegalArgumentException, ConnectionException {
    writeZipFile(pathToOutputFile, EnumSet.of(DriveType.ONBOARD_FLASH));
  }

  @Override
  public void createProfile(OutputStream profileDestinationStream) throws IOException, ZebraIllegalArgumentException, ConnectionException {
    writeZip(profileDestinationStream, EnumSet.of(DriveType.ONBOARD_FLASH));
  }

  @Override
  public void loadProfile(String pathToProfile) throws IOException, ConnectionException {
    loadProfile(pathToProfile, FileDeletionOption.NONE, true);
  }

  @Override
  public void loadProfile(String pathToProfile, FileDeletionOption filesToDelete, boolean download) throws IOException, ConnectionException {
    // NONE, null or any unlisted option leaves this empty, so nothing is deleted; ALL clears every
    // writable drive type and CLONEABLE only onboard flash.
    Set<DriveType> driveTypesToClear = EnumSet.noneOf(DriveType.class);
    if (filesToDelete == FileDeletionOption.ALL) {
      driveTypesToClear = getWritableDriveTypes();
    } else if (filesToDelete == FileDeletionOption.CLONEABLE) {
      driveTypesToClear = EnumSet.of(DriveType.ONBOARD_FLASH);
    }
    load(pathToProfile, driveTypesToClear, download);
  }

  @Override
  public void loadBackup(String pathToBackup) throws IOException, ConnectionException {
    loadBackup(pathToBackup, true);
  }

  @Override
  public void loadBackup(String pathToBackup, boolean includeFiles) throws IOException, ConnectionException {
    // Without files nothing is deleted either, so the printer's current files stay and only
    // settings and the supplement are applied.
    load(pathToBackup, includeFiles ? getWritableDriveTypes() : EnumSet.noneOf(DriveType.class), includeFiles);
  }

  private void writeZipFile(String pathToOutputFile, Set<DriveType> driveTypes) throws IOException, ZebraIllegalArgumentException,
      ConnectionException {
    // The file is closed even if reading from the printer fails midway, which can leave a partial
    // zip on disk.
    OutputStream out = new FileOutputStream(pathToOutputFile);
    try {
      writeZip(out, driveTypes);
    } finally {
      out.close();
    }
  }

  /**
   * Writes the zip: settings.json with the read-write settings, then one entry per file of the given drive types
   * that the printer can hand back, named by its path on the printer (e.g. "E:LOGO.GRF"). The stream is left open.
   */
  private void writeZip(OutputStream destination, Set<DriveType> driveTypes) throws IOException, ZebraIllegalArgumentException,
      ConnectionException {
    Map<String, Setting> allSettings;
    try {
      // A SettingsException becomes a ConnectionException carrying only its message; the cause is
      // dropped.
      allSettings = printer.getAllSettings();
    } catch (SettingsException e) {
      throw new ConnectionException(e.getMessage());
    }
    // TreeMap sorts the names, so settings.json lists settings alphabetically and the same printer
    // state gives the same JSON.
    Map<String, String> writableSettings = new TreeMap<String, String>();
    for (Map.Entry<String, Setting> setting : allSettings.entrySet()) {
      if ("RW".equals(setting.getValue().getAccess())) {
        writableSettings.put(setting.getKey(), setting.getValue().getValue());
      }
    }
    // finish() rather than close() completes the zip without closing the caller's stream.
    ZipOutputStream zip = new ZipOutputStream(destination);
    zip.putNextEntry(new ZipEntry(SETTINGS_ENTRY));
    zip.write(JacksonObjectMapperFactory.getInstance().writeValueAsBytes(writableSettings));
    zip.closeEntry();
    for (PrinterObjectProperties file : listFiles(driveTypes)) {
      // Files of other extensions are listed but skipped, so they are never in the zip.
      if (FileWrapper.isHzoExtension(file.getExtension())) {
        String path = getPath(file);
        zip.putNextEntry(new ZipEntry(path));
        zip.write(printer.getObjectFromPrinter(path));
        zip.closeEntry();
      }
    }
    zip.finish();
  }

  /**
   * Deletes the files of the given drive types, then sends the settings, the files (if asked) and the supplement, in
   * that order.
   */
  private void load(String path, Set<DriveType> driveTypesToClear, boolean includeFiles) throws IOException, ConnectionException {
    ZipUtil zip = new ZipUtil(path);
    // Entry names are read before any deletion, so a bad zip path fails before the printer is
    // changed.
    List<String> entryNames = zip.getEntryNames();
    try {
      // Deletion runs before anything is applied, so a file both on a cleared drive and in the zip
      // is removed and then stored again.
      if (!driveTypesToClear.isEmpty()) {
        for (PrinterObjectProperties file : listFiles(driveTypesToClear)) {
          printer.deleteFile(getPath(file));
        }
      }
      byte[] settingsJson = zip.extractEntry(SETTINGS_ENTRY);
      // A zero-length settings entry skips the settings step entirely.
      if (settingsJson.length > 0) {
        ObjectMapper mapper = JacksonObjectMapperFactory.getInstance();
        Map<String, String> settings = mapper.readValue(settingsJson,
            mapper.getTypeFactory().constructMapType(LinkedHashMap.class, String.class, String.class));
        new SettingsValues().setValues(settings, printer.getConnection(), printer.getPrinterControlLanguage(), printer.getLinkOsInformation());
      }
      if (includeFiles) {
        for (String entryName : entryNames) {
          if (!entryName.equals(SETTINGS_ENTRY) && !entryName.equals(SUPPLEMENT_ENTRY)) {
            // The entry name is the destination path, e.g. "E:LOGO.GRF" as written by writeZip.
            printer.storeFileOnPrinter(zip.extractEntry(entryName), entryName);
          }
        }
      }
    } catch (ZebraIllegalArgumentException e) {
      // Only the message is kept, as with settings errors in writeZip.
      throw new ConnectionException(e.getMessage());
    }
    // The supplement is read and sent outside the try, after settings and files.
    byte[] supplement = zip.extractEntry(SUPPLEMENT_ENTRY);
    if (supplement.length > 0) {
      printer.getConnection().write(supplement);
    }
  }

  private List<PrinterObjectProperties> listFiles(Set<DriveType> driveTypes) throws ConnectionException, ZebraIllegalArgumentException {
    return new FileUtilZpl(printer.getConnection()).retrieveObjectsProperties(printer.getStorageInfo(), driveTypes);
  }

  private static Set<DriveType> getWritableDriveTypes() {
    // allOf returns a fresh set, so removing READ_ONLY changes no shared state.
    Set<DriveType> driveTypes = EnumSet.allOf(DriveType.class);
    driveTypes.remove(DriveType.READ_ONLY);
    return driveTypes;
  }

  private static String getPath(PrinterObjectProperties file) {
    // The drive prefix already ends in a colon: "E:" + "LOGO" + "." + "GRF" gives "E:LOGO.GRF".
    return file.getDrivePrefix() + file.getFileName() + "." + file.getExtension();
  }
}
