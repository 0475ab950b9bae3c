/*
 * Implements the Link-OS printer interface by handing each call to a helper built around one
 * connection. The helpers are a wrapped generic printer for raw sends, file listing and
 * stored-format printing; a settings list read from the connection; profile, alert, file and
 * format utilities that receive this object; a tools helper; a firmware updater; and operation
 * objects created fresh per call. Before delegating, many methods run guards that compare the
 * printer language and the kind of connection (plain, status-only, or multichannel with printing
 * and status channels). When the operation cannot run over that connection, they throw
 * ConnectionException, or SettingsException for most settings calls. Language and Link-OS
 * information have no setters, while setConnection swaps the connection and refreshes the helpers
 * that keep their own copy of it.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.MultichannelConnection;
import com.zebra.sdk.comm.StatusConnection;
import com.zebra.sdk.device.FileUtilLinkOs;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.FieldDescriptionData;
import com.zebra.sdk.printer.FileDeletionOption;
import com.zebra.sdk.printer.FirmwareUpdateHandler;
import com.zebra.sdk.printer.FirmwareUpdaterLinkOs;
import com.zebra.sdk.printer.FormatUtilLinkOs;
import com.zebra.sdk.printer.LinkOsInformation;
import com.zebra.sdk.printer.PrinterAlert;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.PrinterObjectProperties;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.ProfileUtil;
import com.zebra.sdk.printer.StorageInfo;
import com.zebra.sdk.printer.TcpPortStatus;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.operations.internal.ConfigurationLabelPrinter;
import com.zebra.sdk.printer.operations.internal.FileStorer;
import com.zebra.sdk.printer.operations.internal.HostStatusOperation;
import com.zebra.sdk.printer.operations.internal.ImageStorer;
import com.zebra.sdk.printer.operations.internal.NetworkConfigurationLabelPrinter;
import com.zebra.sdk.printer.operations.internal.NetworkDefaulter;
import com.zebra.sdk.printer.operations.internal.NetworkResetter;
import com.zebra.sdk.printer.operations.internal.ObjectGrabberOperation;
import com.zebra.sdk.printer.operations.internal.ObjectsListingOperation;
import com.zebra.sdk.printer.operations.internal.PrinterCalibrator;
import com.zebra.sdk.printer.operations.internal.PrinterDefaulter;
import com.zebra.sdk.printer.operations.internal.PrinterResetter;
import com.zebra.sdk.printer.operations.internal.SettingsUpdaterOperation;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.internal.AlertsUtilLinkOs;
import com.zebra.sdk.settings.internal.ZebraSettingsListFromConnection;
import com.zebra.sdk.util.fileConversion.internal.DZ_UnwrapperStream;
import com.zebra.sdk.util.fileConversion.internal.HzoToDzConverterStream;
import com.zebra.sdk.util.fileConversion.internal.MPF_UnwrapperStream;
import com.zebra.sdk.util.internal.FileUtilities;
import com.zebra.sdk.util.internal.PrinterFileDescriptor;
import com.zebra.sdk.util.internal.PrinterFileMetadata;
import com.zebra.sdk.util.internal.ReflectionUtil;
import com.zebra.sdk.util.internal.ZPLUtilities;
import com.zebra.sdk.util.internal.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.IOUtils;

/**
 * Guards and delegation only: apart from the community name, the connection swap and the helper
 * references, this class keeps no state of its own.
 */
public class ZebraPrinterLinkOsImpl implements ZebraPrinterLinkOs
{
	
  /**
   * Public and mutable; built in init from the connection, language and Link-OS information, and
   * handed the new connection in setConnection so settings reads and writes follow a swapped
   * connection.
   */
  public ZebraSettingsListFromConnection settings = null;
  
  /**
   * These four utilities are constructed with this object rather than with a connection, and
   * setConnection leaves them in place.
   */
  protected ProfileUtil profile = null;
  protected AlertsUtilLinkOs alerts = null;
  protected FileUtilLinkOs fileUtil = null;
  protected FormatUtilLinkOs formatUtil = null;
  /**
   * Holds the connection it was built with, which is why setConnection replaces it outright
   * instead of updating it.
   */
  protected ToolsUtilLinkOsHelper toolsUtilHelper = null;
  /**
   * Obtained through the overridable getFirmwareDownloader during init; all four updateFirmware
   * methods forward to it.
   */
  protected FirmwareUpdaterLinkOs fwDownloader = null;

  /**
   * Community name passed to PortStatus by getPortStatus; init sets it to "public" and
   * setGetCommunityName replaces it.
   */
  private String getCommunityName;

  private LinkOsInformation linkOsInformation;
  private PrinterLanguage language;
  private ZebraPrinter genericPrinter;

  /**
   * language and linkOsInformation are assigned before init because init passes them to
   * ToolsUtilLinkOsHelper and ZebraSettingsListFromConnection; assigning them later would hand
   * those helpers null.
   */
  public ZebraPrinterLinkOsImpl(ZebraPrinter genericPrinter, LinkOsInformation linkOsInformation, PrinterLanguage language)
  {
	this.linkOsInformation = linkOsInformation;
	this.language = language;
    init(genericPrinter);
  }


	/**
	 * The generic delegate is always a ZebraPrinterZpl around the given connection, whatever
	 * language is passed; getPrinterControlLanguage still reports the language argument.
	 */
	public ZebraPrinterLinkOsImpl(Connection connection,
			LinkOsInformation linkOsInformation, PrinterLanguage language) {
		this.linkOsInformation = linkOsInformation;
		this.language = language;
		init(new ZebraPrinterZpl(connection));
	}

    /**
     * genericPrinter is stored first because the lines below read its connection, and the helpers
     * constructed with this object may call back into it.
     */
    private void init(ZebraPrinter genericPrinter) {
        this.genericPrinter = genericPrinter;
        this.alerts = new AlertsUtilLinkOs(this);
        this.profile = new ProfileUtilLinkOsImpl(this);
        this.fileUtil = new FileUtilLinkOsImpl(this);
        this.formatUtil = new FormatUtilLinkOsImpl(this);
        // The tools helper and the settings list capture the connection as it is now; a later
        // connection change reaches them only through setConnection.
        this.toolsUtilHelper = new ToolsUtilLinkOsHelper(genericPrinter.getConnection(), language);
        // getFirmwareDownloader is called while the object is still being constructed, so a
        // subclass override runs before that subclass's own field initializers.
        this.fwDownloader = getFirmwareDownloader(this);
        this.settings = new ZebraSettingsListFromConnection(genericPrinter.getConnection(), language, linkOsInformation);
        this.getCommunityName = "public";
    }

    /**
     * Return the FirmwareUpdaterLinkOs instance that will actually perform firmware update tasks.  Subclasses may
     * override this method to provide a different FirmwareUpdaterLinkOs instance.
     */
    protected FirmwareUpdaterLinkOs getFirmwareDownloader(ZebraPrinterLinkOs printer) {
        return new FirmwareUpdaterLinkOsBase(printer);
    }

     /**
      * Like most settings methods here, this converts the guard's ConnectionException into a
      * SettingsException that carries only the message, so callers handle a single checked type;
      * the original exception is not attached as a cause.
      */
     @Override
    public Set<String> getAvailableSettings() throws SettingsException {
         
        try {
            throwExceptionInLinePrintModeRawOnly();
        } catch (ConnectionException ce) {
            throw new SettingsException(ce.getMessage());
        }
        
        return settings.getAllSettingIds() ;
    }

    /**
     * Unlike most settings accessors, this lets the guard's ConnectionException reach the caller
     * unchanged, as the signature declares it.
     */
    @Override
    public String getSettingValue(String settingName) throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
        
        throwExceptionInLinePrintModeRawOnly();
        
            return settings.getValue(settingName);
    }

    /**
     * Same pattern as getSettingValue: a raw-only failure surfaces as ConnectionException, and the
     * whole list is passed to the settings list in one call.
     */
    @Override
    public Map<String, String> getSettingsValues(List<String> settingNames) throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
         
        throwExceptionInLinePrintModeRawOnly();
        
        
        return settings.getValues(settingNames);
    }

    @Override
    public Map<String, String> getAllSettingValues() throws SettingsException {
        
        try {
            throwExceptionInLinePrintModeRawOnly();
        } catch (ConnectionException ce) {
            throw new SettingsException(ce.getMessage());
        }
        
        return settings.getAllSettingValues();
    }

    @Override
    public boolean isSettingReadOnly(String settingName) throws SettingsException {
        
        try {
            throwExceptionInLinePrintModeRawOnly();
        } catch (ConnectionException ce) {
            throw new SettingsException(ce.getMessage());
        }
        
        return settings.isSettingReadOnly(settingName);
    }

    @Override
    public boolean isSettingWriteOnly(String settingName) throws SettingsException {
        
        try {
            throwExceptionInLinePrintModeRawOnly();
        } catch (ConnectionException ce) {
            throw new SettingsException(ce.getMessage());
        }
        return settings.isSettingWriteOnly(settingName);
    }

    
    
    /**
     * The guard runs before anything is written, so in line-print mode over a raw channel no
     * setting is sent at all.
     */
    @Override
    public void setSetting(String settingName, String value) throws SettingsException {
        
        try {
            throwExceptionInLinePrintModeRawOnly();
        } catch (ConnectionException ce) {
            throw new SettingsException(ce.getMessage());
        }
        settings.setSetting(settingName, value);
    }

    /**
     * Same guard as setSetting, then the whole map goes to the settings list in a single call.
     */
    @Override
    public void setSettings(Map<String, String> settingMap) throws SettingsException {
        
        try {
            throwExceptionInLinePrintModeRawOnly();
        } catch (ConnectionException ce) {
            throw new SettingsException(ce.getMessage());
        }
        settings.setSettings(settingMap);
    }

    @Override
    public String getSettingRange(String settingName) throws SettingsException {
         
        try {
            throwExceptionInLinePrintModeRawOnly();
        } catch (ConnectionException ce) {
            throw new SettingsException(ce.getMessage());
        }
        
        return settings.getSettingRange(settingName);
    }

    @Override
    public boolean isSettingValid(String settingName, String value) throws SettingsException {
        
        try {
            throwExceptionInLinePrintModeRawOnly();
        } catch (ConnectionException ce) {
            throw new SettingsException(ce.getMessage());
        }
        
        return settings.isSettingValid(settingName, value);
    }

    @Override
    public String getSettingType(String settingName) throws SettingsException {
        
        try {
            throwExceptionInLinePrintModeRawOnly();
        } catch (ConnectionException ce) {
            throw new SettingsException(ce.getMessage());
        }
        
        return settings.getSettingType(settingName);
    }
    
    
	/**
	 * Backups and profiles being created only need the raw-only guard; the supplemental-data check
	 * applies just when a file is loaded.
	 */
	@Override
	public void createBackup(String fileName) throws IOException,
			ZebraIllegalArgumentException, ConnectionException {
		throwExceptionInLinePrintModeRawOnly();

		profile.createBackup(fileName);
	}

	@Override
	public void createProfile(String fileName) throws IOException,
			ZebraIllegalArgumentException, ConnectionException {
		throwExceptionInLinePrintModeRawOnly();

		profile.createProfile(fileName);
	}

	@Override
	public void createProfile(OutputStream os) throws IOException,
			ZebraIllegalArgumentException, ConnectionException {
		throwExceptionInLinePrintModeRawOnly();

		profile.createProfile(os);
	}

	/**
	 * True only when the status channel is connected and the printing channel is not. Example:
	 * status up and printing down gives true; both up gives false.
	 */
	private boolean isOnlySettingsChannelOpen(MultichannelConnection con) {
		return con.getStatusChannel().isConnected()
				&& !con.getPrintingChannel().isConnected();
	}

	/**
	 * Checks run in this order: first language and channel, then the profile file is opened as a
	 * zip to look for supplemental data. So a missing or unreadable file can raise IOException
	 * before anything is sent.
	 */
	@Override
	public void loadProfile(String fileName) throws IOException,
			ConnectionException {
		throwExceptionInLinePrintModeRawOnly();
		throwExceptionSupplementalDataStatusOnly(fileName);
		profile.loadProfile(fileName);
	}

	/**
	 * Same two guards as the single-argument loadProfile, applied before the deletion option and
	 * download flag are passed on.
	 */
	@Override
	public void loadProfile(String fileName, FileDeletionOption fileDeletionOption, boolean download)
			throws IOException, ConnectionException {
		throwExceptionInLinePrintModeRawOnly();
		throwExceptionSupplementalDataStatusOnly(fileName);
 
		profile.loadProfile(fileName, fileDeletionOption, download);
	}

	/**
	 * Backups go through the same supplemental-data check as profiles, since they are read with
	 * the same zip lookup.
	 */
	@Override
	public void loadBackup(String fileName) throws IOException,
			ConnectionException {
		throwExceptionInLinePrintModeRawOnly();
		throwExceptionSupplementalDataStatusOnly(fileName);
		profile.loadBackup(fileName);
	}

	@Override
	public void loadBackup(String fileName, boolean includeFiles)
			throws IOException, ConnectionException {
		throwExceptionInLinePrintModeRawOnly();
		throwExceptionSupplementalDataStatusOnly(fileName);
		profile.loadBackup(fileName, includeFiles);
	}

	@Override
	public List<PrinterAlert> getConfiguredAlerts() throws ZebraIllegalArgumentException, ConnectionException {
		// Reading the configured alerts is subject only to the raw-only line-print guard.
		throwExceptionInLinePrintModeRawOnly();
		return alerts.getAlerts();
	}

	@Override
	public void configureAlert(PrinterAlert alert) throws ConnectionException {
		throwExceptionInLinePrintModeRawOnly();
		// Wraps the single alert in a one-element list so single and bulk configuration share the
		// same path and guard.
		configureAlerts(Arrays.asList(alert));
	}

	@Override
	public void configureAlerts(List<PrinterAlert> alerts) throws ConnectionException {
		throwExceptionInLinePrintModeRawOnly();
		this.alerts.setAlerts(alerts);
	}

	@Override
	public void removeAlert(PrinterAlert alert) throws ConnectionException {
		// instanceof is false for null, so a null alert is ignored without error.
		if (alert instanceof PrinterAlert) {
			// Removal is expressed as reconfiguring the same condition and destination with the
			// boolean flags false, an empty string and zero. Routing it through configureAlert
			// means the raw-only guard still applies.
			configureAlert(new PrinterAlert(alert.getCondition(), alert.getDestination(), false, false, "", 0, false));
		}
	}

	@Override
	public void removeAllAlerts() throws ConnectionException {
		// The guard runs first, so in line-print mode over a raw channel nothing is removed.
		throwExceptionInLinePrintModeRawOnly();
		alerts.removeAllAlerts();
	}


	@Override
	public PrinterLanguage getPrinterControlLanguage() {
		return language;
	}

	@Override
	public PrinterStatus getCurrentStatus() throws ConnectionException {
		// A new status operation is built for each call over the current connection; no language
		// or channel guard runs here.
		return new HostStatusOperation(getConnection(), getPrinterControlLanguage()).execute();
	}

	@Override
	public List<TcpPortStatus> getPortStatus() throws ConnectionException {
		// Reads the connection from genericPrinter and the community name currently stored, so a
		// changed name applies to the next call.
		return PortStatus.getPortStatus(genericPrinter.getConnection(), getGetCommunityName());
	}

	@Override
	public Connection getConnection() {
		return genericPrinter.getConnection();
	}

	@Override
	public void sendFileContents(String filePath) throws ConnectionException {
		genericPrinter.sendFileContents(filePath);
	}

	@Override
	public String[] retrieveFileNames() throws ConnectionException,
			ZebraIllegalArgumentException {
		return genericPrinter.retrieveFileNames();
	}

	@Override
	public String[] retrieveFileNames(String[] fileTypes)
			throws ConnectionException, ZebraIllegalArgumentException {
		return genericPrinter.retrieveFileNames(fileTypes);
	}

	/**
	 * Two guards run: any line-print language is rejected regardless of channel, and a status-only
	 * connection is rejected regardless of language.
	 */
	@Override
	public void printImage(String imagePath, int startX, int startY)
			throws ConnectionException, IOException {
		throwExceptionInLinePrintMode();
		throwExceptionStatusOnly();

		genericPrinter.printImage(imagePath, startX, startY);
	}

	/**
	 * Same two guards as the basic printImage overload; width, height and insideFormat go
	 * unchanged to the delegate.
	 */
	@Override
	public void printImage(String imagePath, int startX, int startY,
			int width, int height, boolean insideFormat)
			throws ConnectionException, IOException {
		throwExceptionInLinePrintMode();
		throwExceptionStatusOnly();

		genericPrinter.printImage(imagePath, startX, startY, width, height,
				insideFormat);
	}

	/**
	 * Same guards as the path-based overloads, with the image already in memory.
	 */
	@Override
	public void printImage(ZebraImageI zebraImage, int startX, int startY,
			int width, int height, boolean insideFormat)
			throws ConnectionException {
		throwExceptionInLinePrintMode();
		throwExceptionStatusOnly();
		genericPrinter.printImage(zebraImage, startX, startY, width, height, insideFormat);
	}

	@Override
	public void storeImage(String imagePathOnPrinter, ZebraImageI zebraImage, int maxWidth, int maxHeight)
			throws ConnectionException, ZebraIllegalArgumentException {
		// No guard runs before storing; the ImageStorer receives the current connection, language
		// and Link-OS information.
		new ImageStorer(getConnection(), getPrinterControlLanguage(), getLinkOsInformation()).execute(imagePathOnPrinter, zebraImage, maxWidth, maxHeight);
	}

	@Override
	public void storeImage(String imagePathOnPrinter, String imagePathOnDisk, int maxWidth,
			int maxHeight) throws ConnectionException,
			ZebraIllegalArgumentException, IOException {
		// The disk image is turned into a ZebraImageI through ReflectionUtil first, then follows
		// the same ImageStorer path as the in-memory overload.
		new ImageStorer(getConnection(), getPrinterControlLanguage(), getLinkOsInformation()).execute(imagePathOnPrinter, ReflectionUtil.invokeZebraImageFactory_getImage(imagePathOnDisk), maxWidth, maxHeight);
	}

	@Override
	public byte[] retrieveFormatFromPrinter(String formatName) throws ConnectionException {
		// Buffers the whole framed format in memory by reusing the stream overload.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		retrieveFormatFromPrinter(baos, formatName);
		return baos.toByteArray();
	}

	@Override
	public void retrieveFormatFromPrinter(OutputStream os, String filePathName)
			throws ConnectionException {

		InputStream hzoInput = null;
		InputStream input = null;

		HzoToDzConverterStream hzoToDzStream = null;

		// The grabbed object arrives in one of two encodings. A multipart form stream is unwrapped
		// directly; anything else is first converted by HzoToDzConverterStream and then unwrapped,
		// so both paths end as raw format bytes in input.
		try {
			hzoInput = new ObjectGrabberOperation(filePathName, getConnection(), getPrinterControlLanguage(), getLinkOsInformation()).execute();

			if (hzoInput instanceof MultipartFormReceiverStream) {
				input = new MPF_UnwrapperStream(hzoInput);
			} else {
				hzoToDzStream = new HzoToDzConverterStream(hzoInput);
				input = new DZ_UnwrapperStream(hzoToDzStream);
			}

			// The unwrapped body is framed with a format start and end marker, both passed through
			// replaceAllWithInternalCharacters, so the output is a complete format even though the
			// stored object holds only its body.
			os.write(ZPLUtilities.replaceAllWithInternalCharacters("^XA").getBytes());
			int data;
			// Copies byte by byte until read returns -1; an empty object still yields just the two
			// markers.
			while ((data = input.read()) != -1) {
				os.write(data);
			}
			os.write(ZPLUtilities.replaceAllWithInternalCharacters("^XZ").getBytes());
		} catch (IOException e) {
			throw new ConnectionException(e.getLocalizedMessage());
		} catch (ZebraIllegalArgumentException e) {
			throw new ConnectionException(e.getLocalizedMessage());
		} finally {
			// IOUtils.closeQuietly ignores null and swallows close errors. hzoToDzStream stays
			// null on the multipart path, and all three streams are closed even after a failure.
			IOUtils.closeQuietly(hzoInput);
			IOUtils.closeQuietly(hzoToDzStream);
			IOUtils.closeQuietly(input);
		}
	}

	@Override
	public void printStoredFormat(String formatPathOnPrinter,
			String[] dataToPopulateFields) throws ConnectionException {
		// Stored formats are rejected only in line-print mode; a status-only connection is not
		// checked here and is left to the delegate.
		throwExceptionInLinePrintMode();
		genericPrinter.printStoredFormat(formatPathOnPrinter, dataToPopulateFields);
	}

	@Override
	public void printStoredFormat(String formatPathOnPrinter,
			String[] dataToPopulateFields, String characterEncoding)
			throws ConnectionException, UnsupportedEncodingException {
		throwExceptionInLinePrintMode();
		genericPrinter.printStoredFormat(formatPathOnPrinter, dataToPopulateFields, characterEncoding);
	}

	@Override
	public void printStoredFormat(String formatPathOnPrinter,
			Map<Integer, String> dataFromFieldNumbers) throws ConnectionException {
		throwExceptionInLinePrintMode();
		genericPrinter.printStoredFormat(formatPathOnPrinter, dataFromFieldNumbers);
	}

	@Override
	public void printStoredFormat(String formatPathOnPrinter,
			Map<Integer, String> dataFromFieldNumbers, String characterEncoding)
			throws ConnectionException, UnsupportedEncodingException {
		throwExceptionInLinePrintMode();
		genericPrinter.printStoredFormat(formatPathOnPrinter, dataFromFieldNumbers, characterEncoding);
	}

	/**
	 * No guard runs, and no checked exception is declared; the delegate's result is returned as
	 * is.
	 */
	@Override
	public FieldDescriptionData[] getVariableFields(String filePathOnPrinter) {
		return genericPrinter.getVariableFields(filePathOnPrinter);
	}

	@Override
	public void printStoredFormatWithVarGraphics(String storedFormatName,
			Map<Integer, String> dataFromFieldNumbers) throws ConnectionException {
		throwExceptionInLinePrintMode();
		// Variable-graphics printing uses both the line-print and the status-only guard before
		// reaching the format utility.
		throwExceptionStatusOnly();

		formatUtil.printStoredFormatWithVarGraphics(storedFormatName, dataFromFieldNumbers);
	}

	@Override
	public void printStoredFormatWithVarGraphics(String storedFormatName,
			Map<Integer, String> dataFromFieldNumbers, String encoding) throws ConnectionException {
		throwExceptionInLinePrintMode();
		throwExceptionStatusOnly();

		formatUtil.printStoredFormatWithVarGraphics(storedFormatName, dataFromFieldNumbers, encoding);
	}

	@Override
	public void printStoredFormatWithVarGraphics(String storedFormatName,
			Map<Integer, ZebraImageI> imagesIndexedByFieldNumbers,
			Map<Integer, String> dataFromFieldNumbers) throws ConnectionException {
		throwExceptionInLinePrintMode();
		throwExceptionStatusOnly();

		formatUtil.printStoredFormatWithVarGraphics(storedFormatName, imagesIndexedByFieldNumbers, dataFromFieldNumbers);
	}

	@Override
	public void printStoredFormatWithVarGraphics(String storedFormatName,
			Map<Integer, ZebraImageI> imagesIndexedByFieldNumbers,
			Map<Integer, String> dataFromFieldNumbers, String encoding) throws ConnectionException {
		throwExceptionInLinePrintMode();
		throwExceptionStatusOnly();

		formatUtil.printStoredFormatWithVarGraphics(storedFormatName, imagesIndexedByFieldNumbers, dataFromFieldNumbers, encoding);
	}

	@Override
	public void calibrate() throws ConnectionException {
		// Calibrate, network defaults and printer defaults each run a fresh operation object with
		// no guard.
		new PrinterCalibrator(getConnection(), getPrinterControlLanguage()).execute();
	}

	@Override
	public void restoreNetworkDefaults() throws ConnectionException {
		new NetworkDefaulter(getConnection(), getPrinterControlLanguage()).execute();
	}

	@Override
	public void restoreDefaults() throws ConnectionException {
		new PrinterDefaulter(getConnection(), getPrinterControlLanguage()).execute();
	}

	@Override
	public LinkOsInformation getLinkOsInformation() {
		return this.linkOsInformation;
	}

	@Override
	public void printConfigurationLabel() throws ConnectionException {
		// Both configuration-label printers also receive the Link-OS information, unlike the
		// calibrate and default operations.
		new ConfigurationLabelPrinter(getConnection(), getPrinterControlLanguage(), linkOsInformation).execute();
	}

	@Override
	public void printNetworkConfigurationLabel() throws ConnectionException {
		new NetworkConfigurationLabelPrinter(getConnection(), getPrinterControlLanguage(), linkOsInformation).execute();
	}

	@Override
	public void printDirectoryLabel() throws ConnectionException {
		// Only the line-print guard applies. The tools helper used is the one setConnection last
		// rebuilt, so it follows a swapped connection.
		throwExceptionInLinePrintMode();
		toolsUtilHelper.printDirectoryLabel();
	}

	@Override
	public void sendCommand(String command) throws ConnectionException {
		// Raw commands bypass every guard and go straight to the generic printer.
		genericPrinter.sendCommand(command);
	}

	@Override
	public void sendCommand(String command, String encoding) throws ConnectionException, UnsupportedEncodingException {
		genericPrinter.sendCommand(command, encoding);
	}

    @Override
    public void reset() throws ConnectionException {
        // Reset and network reset follow the same fresh-operation pattern as calibrate, with no
        // guard.
        new PrinterResetter(getConnection(), getPrinterControlLanguage()).execute();
    }

    @Override
    public void resetNetwork() throws ConnectionException {
        new NetworkResetter(getConnection(), getPrinterControlLanguage()).execute();
    }

    @Override
    public void setClock(String clockCommand) throws ConnectionException,
            ZebraIllegalArgumentException {
        // Clock setting goes through the tools helper, which does its own validation, as its
        // ZebraIllegalArgumentException shows.
        toolsUtilHelper.setClock(clockCommand);
    }

    @Override
    public void downloadTtfFont(String filePathName, String newObjectName)
            throws ConnectionException {
        // The object name is given a .TTF extension through FileUtilities.changeExtension before
        // it is stored, so the caller's extension does not decide the stored type.
        downloadFont(filePathName, FileUtilities.changeExtension(newObjectName, ".TTF"));
    }

    @Override
    public void downloadTtfFont(InputStream fontObjectStream, String newObjectName)
            throws ConnectionException {
        downloadFont(fontObjectStream, FileUtilities.changeExtension(newObjectName, ".TTF"));
    }

    @Override
    public void downloadTteFont(String filePathName, String newObjectName)
            throws ConnectionException {
        // Same as the TTF overloads except that the stored name gets a .TTE extension.
        downloadFont(filePathName, FileUtilities.changeExtension(newObjectName, ".TTE"));
    }

    @Override
    public void downloadTteFont(InputStream fontObjectStream, String newObjectName)
            throws ConnectionException {
        downloadFont(fontObjectStream, FileUtilities.changeExtension(newObjectName, ".TTE"));
    }

    /**
     * Opens the local file and delegates to the stream overload. Because the stream is a
     * FileInputStream, its size comes from the file channel rather than from reading the data.
     */
    private void downloadFont(String filePathName, String newObjectName) throws ConnectionException {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePathName);
            downloadFont(inputStream, newObjectName);
        } catch (FileNotFoundException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        } finally {
            // Closed here whether or not the store succeeded; a close error is ignored so it
            // cannot hide the original outcome.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Builds a single-entry file list whose metadata needs the data's size, and picks how to learn
     * it from what the stream supports: file channel size, mark and reset, or full buffering. Each
     * branch then runs one FileStorer with the current connection, language and Link-OS
     * information.
     */
    private void downloadFont(InputStream inputStream, String newObjectName)
            throws ConnectionException {
        try {
            List<PrinterFileDescriptor> printerFileList = new ArrayList<PrinterFileDescriptor>();

            // For file streams the size comes from the channel without consuming any bytes, so the
            // same stream can be stored from its current position.
            if (inputStream instanceof FileInputStream) {
                FileChannel fileChannel = ((FileInputStream) inputStream).getChannel();
                PrinterFileMetadata fileMetadata = new PrinterFileMetadata(((FileInputStream) inputStream).getChannel().size(), "0000", "0000");
                printerFileList.add(new PrinterFileDescriptor(inputStream, newObjectName, fileMetadata));
                new FileStorer(printerFileList, getConnection(), getPrinterControlLanguage(), linkOsInformation).execute();
                fileChannel.close();
            } else if (inputStream.markSupported()) {
                // Marking with Integer.MAX_VALUE lets the metadata constructor read the whole
                // stream and reset to return to the start, so FileStorer sends every byte. Without
                // the reset the stored file would be empty.
                inputStream.mark(Integer.MAX_VALUE);
                PrinterFileMetadata filemetaData =  new PrinterFileMetadata(inputStream);
                inputStream.reset();
                printerFileList.add(new PrinterFileDescriptor(inputStream, newObjectName, filemetaData));
                new FileStorer(printerFileList, getConnection(), getPrinterControlLanguage(), linkOsInformation).execute();
            } else {
                ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
                int b;
                while ((b = inputStream.read()) != -1) {
                    byteArray.write(b);
                }
                PrinterFileMetadata fileMetadata = new PrinterFileMetadata(new ByteArrayInputStream(byteArray.toByteArray()));
                printerFileList.add(new PrinterFileDescriptor(new ByteArrayInputStream(byteArray.toByteArray()), newObjectName, fileMetadata));
                new FileStorer(printerFileList, getConnection(), getPrinterControlLanguage(), linkOsInformation).execute();
            }
        } catch (FileNotFoundException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    @Override
    public List<StorageInfo> getStorageInfo() throws ConnectionException {
        // File-storage operations from here down are forwarded to fileUtil without any guard; any
        // connection or language checks happen inside that utility.
        return fileUtil.getStorageInfo();
    }

    @Override
    public void storeFileOnPrinter(String filePathOnDisk) throws ConnectionException, IOException,
            ZebraIllegalArgumentException {
        fileUtil.storeFileOnPrinter(filePathOnDisk);
    }

    @Override
    public void storeFileOnPrinter(String filePathOnDisk, String filePathOnPrinter)
            throws ConnectionException, IOException, ZebraIllegalArgumentException {
        fileUtil.storeFileOnPrinter(filePathOnDisk, filePathOnPrinter);
    }

    @Override
    public void storeFileOnPrinter(byte[] dataToStore, String filePathOnPrinter)
            throws ConnectionException, ZebraIllegalArgumentException {
        fileUtil.storeFileOnPrinter(dataToStore, filePathOnPrinter);
    }

    @Override
    public void deleteFile(String filePathOnPrinter) throws ConnectionException {
        fileUtil.deleteFile(filePathOnPrinter);
    }

    @Override
    public byte[] getPrinterDownloadableObjectFromPrinter(String objectPathOnPrinter)
            throws ConnectionException, ZebraIllegalArgumentException {
        return fileUtil.getPrinterDownloadableObjectFromPrinter(objectPathOnPrinter);
    }

    @Override
    public byte[] getObjectFromPrinter(String objectPathOnPrinter)
            throws ConnectionException, ZebraIllegalArgumentException {
        return fileUtil.getObjectFromPrinter(objectPathOnPrinter);
    }

    @Override
    public void getObjectFromPrinter(OutputStream outputStream, String objectPathOnPrinter)
            throws ConnectionException, ZebraIllegalArgumentException {
        fileUtil.getObjectFromPrinter(outputStream, objectPathOnPrinter);
    }

    @Override
    public byte[] getObjectFromPrinterViaFtp(String objectPathOnPrinter, String ftpPassword)
            throws ConnectionException, ZebraIllegalArgumentException {
        // FTP retrieval passes the password straight through; this class neither stores nor checks
        // it.
        return fileUtil.getObjectFromPrinterViaFtp(objectPathOnPrinter, ftpPassword);
    }

    @Override
    public void getObjectFromPrinterViaFtp(OutputStream outputStream, String objectPathOnPrinter,
            String ftpPassword) throws ConnectionException, ZebraIllegalArgumentException {
        fileUtil.getObjectFromPrinterViaFtp(outputStream, objectPathOnPrinter, ftpPassword);
    }

    @Override
    public void sendFileContents(String filePath, ProgressMonitor progressMonitor)
            throws ConnectionException {
        genericPrinter.sendFileContents(filePath, progressMonitor);
    }

    @Override
    public void updateFirmware(String filePath, FirmwareUpdateHandler fuh)
            throws ConnectionException, ZebraPrinterLanguageUnknownException,
            ZebraIllegalArgumentException, DiscoveryException, TimeoutException,
            FileNotFoundException {
        // Firmware updates run on the updater chosen by getFirmwareDownloader; this class adds no
        // guard before them.
        fwDownloader.updateFirmware(filePath, fuh);
    }

    @Override
    public void updateFirmware(String filePath, long networkLookupReplyTimeout, FirmwareUpdateHandler fuh)
            throws ConnectionException, ZebraPrinterLanguageUnknownException,
            ZebraIllegalArgumentException, DiscoveryException, TimeoutException,
            FileNotFoundException {
        fwDownloader.updateFirmware(filePath, networkLookupReplyTimeout, fuh);
    }

    @Override
    public void updateFirmwareUnconditionally(String filePath, FirmwareUpdateHandler fuh)
            throws ConnectionException, ZebraPrinterLanguageUnknownException,
            ZebraIllegalArgumentException, DiscoveryException, TimeoutException,
            FileNotFoundException {
        // The unconditional variants also forward unchanged; what distinguishes them is left to
        // the updater.
        fwDownloader.updateFirmwareUnconditionally(filePath, fuh);
    }

    @Override
    public void updateFirmwareUnconditionally(String filePath, long networkLookupReplyTimeout, FirmwareUpdateHandler fuh)
            throws ConnectionException, ZebraPrinterLanguageUnknownException,
            ZebraIllegalArgumentException, DiscoveryException, TimeoutException,
            FileNotFoundException {
        fwDownloader.updateFirmwareUnconditionally(filePath, networkLookupReplyTimeout, fuh);
    }

    @Override
    public String getGetCommunityName() {
        // Returns whatever was last set, "public" by default from init.
        return getCommunityName;
    }

    @Override
    public void setGetCommunityName(String getCommunityName) {
        this.getCommunityName = getCommunityName;
    }

    /**
     * settings and the tools helper hold their own connection reference, so they must be updated
     * together with genericPrinter.
     */
    @Override
    public void setConnection(Connection newConnection) {
        // The three updates are not atomic: if one throws, the earlier ones have already switched
        // to the new connection.
        genericPrinter.setConnection(newConnection);
        settings.setConnection(newConnection);
        toolsUtilHelper = new ToolsUtilLinkOsHelper(newConnection, language);
    }

    @Override
    public List<PrinterObjectProperties> retrieveObjectsProperties() throws ConnectionException, ZebraIllegalArgumentException {
        // A fresh listing operation per call, using the current connection and the Link-OS
        // information.
        return new ObjectsListingOperation(getConnection(), getPrinterControlLanguage(), linkOsInformation).execute();
    }


    /**
     * Same guard and SettingsException conversion as the other settings readers.
     */
    @Override
    public Map<String, Setting> getAllSettings() throws SettingsException {
        
        try {
            throwExceptionInLinePrintModeRawOnly();
        } catch (ConnectionException ce) {
            throw new SettingsException(ce.getMessage());
        }
        
        return settings.getAllSettings();
    }
    
    @Override
    public Map<String, String> processSettingsViaMap (Map<String, String> mapOfSettings) throws SettingsException, ConnectionException {
            // No guard runs here, unlike the other settings methods; the map goes straight to a
            // new SettingsUpdaterOperation and its result map is returned.
            return new SettingsUpdaterOperation(getConnection(), mapOfSettings, getPrinterControlLanguage()).process();
    }

    /**
     * Looks only at the language, never at the connection, so line-print mode rejects these
     * operations even over a status channel.
     */
    private void throwExceptionInLinePrintMode() throws ConnectionException {
		if (getPrinterControlLanguage() == PrinterLanguage.LINE_PRINT) {
			throw new ConnectionException("Operation cannot be performed with a printer set to line print mode");
		}
	}
	
    /**
     * Acts only in line-print mode. A multichannel connection fails only when printing is open and
     * status is closed, a StatusConnection always passes, and any other connection fails. Example:
     * multichannel with both channels open passes, but a plain connection in line-print mode
     * throws.
     */
    private void throwExceptionInLinePrintModeRawOnly() throws ConnectionException {
        
        final Connection connection = getConnection();
        
        if ( getPrinterControlLanguage() == PrinterLanguage.LINE_PRINT ) {
            
           if (connection instanceof MultichannelConnection) {
                MultichannelConnection multichannelConnection = (MultichannelConnection) connection;
                
                if ( multichannelConnection.getPrintingChannel().isConnected() && !multichannelConnection.getStatusChannel().isConnected() ) {
                    throw new ConnectionException("Operation cannot be performed on raw channel with a printer set to line print mode");
                }
            } else if ( !(connection instanceof StatusConnection) ) {
                throw new ConnectionException("Operation cannot be performed on raw channel with a printer set to line print mode");
            }
        }
    }


	/**
	 * Applies only when the profile file carries supplemental data. It then rejects a multichannel
	 * connection with just the status channel open, and any StatusConnection, because that data
	 * needs the printing side.
	 */
	private void throwExceptionSupplementalDataStatusOnly(String fileName) throws FileNotFoundException, IOException,
			ConnectionException {
		if (hasSupplementalData(fileName)) {
			Connection con = getConnection();
			if (con instanceof MultichannelConnection) {
				if (isOnlySettingsChannelOpen(((MultichannelConnection) con))) {
					throw new ConnectionException("Supplemental data cannot be sent with only the status channel open");
				}
			} else if (con instanceof StatusConnection) {
				throw new ConnectionException("Supplemental data cannot be sent over the status channel");
			}
		}
	}

	/**
	 * Independent of language: rejects a StatusConnection outright, and a multichannel connection
	 * whose status channel is open while printing is closed. A multichannel connection with both
	 * channels closed passes.
	 */
	private void throwExceptionStatusOnly() throws ConnectionException {
		Connection con = getConnection();
		if (con instanceof MultichannelConnection) {
			if (isOnlySettingsChannelOpen(((MultichannelConnection) con))) {
				throw new ConnectionException("Operation cannot be performed with only the status channel open");
			}
		} else if (con instanceof StatusConnection) {
			throw new ConnectionException("Operation cannot be performed over the status channel");
		}
	}

	/**
	 * Opens the file as a zip and treats a non-empty profileSupplement.txt entry as supplemental
	 * data; a missing or unreadable file raises the declared IO exceptions.
	 */
	private boolean hasSupplementalData(String fileName) throws FileNotFoundException, IOException {
		return new ZipUtil(fileName).extractEntry("profileSupplement.txt").length > 0;
	}
}
