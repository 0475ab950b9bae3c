package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.FileDeletionOption;
import com.zebra.sdk.printer.ProfileUtil;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Creates and loads profiles and backups (zip files of settings and files) of a Link-OS printer.
 */
public class ProfileUtilLinkOsImpl implements ProfileUtil {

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
    throw new UnsupportedOperationException();
  }

  @Override
  public void createProfile(String pathToOutputFile) throws IOException, ZebraIllegalArgumentException, ConnectionException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void createProfile(OutputStream profileDestinationStream) throws IOException, ZebraIllegalArgumentException, ConnectionException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void loadProfile(String pathToProfile) throws IOException, ConnectionException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void loadProfile(String pathToProfile, FileDeletionOption filesToDelete, boolean isVerbose) throws IOException, ConnectionException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void loadBackup(String pathToBackup) throws IOException, ConnectionException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void loadBackup(String pathToBackup, boolean isVerbose) throws IOException, ConnectionException {
    throw new UnsupportedOperationException();
  }
}
