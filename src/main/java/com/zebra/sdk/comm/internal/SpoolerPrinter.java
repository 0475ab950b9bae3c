package com.zebra.sdk.comm.internal;

import com.sun.jna.Native;
import com.sun.jna.Structure;
import com.sun.jna.platform.win32.WinNT.HANDLE;
import com.sun.jna.platform.win32.WinNT.HANDLEByReference;
import com.sun.jna.platform.win32.Winspool;
import com.sun.jna.platform.win32.Winspool.PRINTER_INFO_2;
import com.sun.jna.platform.win32.WinspoolUtil;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;
import com.sun.jna.win32.W32APITypeMapper;
import com.zebra.sdk.comm.ConnectionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A printer opened through the Windows print spooler: each write goes to it as one RAW document, and
 * reads return its replies. This class loads the Windows libraries, so only Windows code paths use it.
 */
public class SpoolerPrinter {

    /**
     * The spooler calls that {@link Winspool} does not map.
     */
    interface Spooler extends StdCallLibrary {
        Spooler INSTANCE = Native.load("Winspool.drv", Spooler.class, W32APIOptions.DEFAULT_OPTIONS);

        int StartDocPrinter(HANDLE printer, int level, DocInfo1 docInfo);

        boolean WritePrinter(HANDLE printer, byte[] buffer, int count, IntByReference written);

        boolean EndDocPrinter(HANDLE printer);

        boolean ReadPrinter(HANDLE printer, byte[] buffer, int count, IntByReference read);
    }

    /**
     * The spooler's DOC_INFO_1: document name, output file and data type.
     */
    @Structure.FieldOrder({ "pDocName", "pOutputFile", "pDatatype" })
    public static class DocInfo1 extends Structure {
        public String pDocName;
        public String pOutputFile;
        public String pDatatype;

        DocInfo1(String docName, String datatype) {
            super(W32APITypeMapper.DEFAULT);
            pDocName = docName;
            pDatatype = datatype;
        }
    }

    private final HANDLE handle;
    private final byte[] readBuffer = new byte[1024];
    private int readStart;
    private int readEnd;

    /**
     * Opens the printer the spooler knows by the given name.
     *
     * @param printerName the printer's name
     * @throws ConnectionException if the spooler cannot open it
     */
    public SpoolerPrinter(String printerName) throws ConnectionException {
        HANDLEByReference printer = new HANDLEByReference();
        if (!Winspool.INSTANCE.OpenPrinter(printerName, printer, null)) {
            throw new ConnectionException("Could not open printer " + printerName + ": error " + Native.getLastError());
        }
        handle = printer.getValue();
    }

    /**
     * Returns the names of the installed printers whose driver name contains the given text.
     *
     * @param driverName the text to look for in the driver names
     * @return the printer names
     */
    public static List<String> getPrinterNames(String driverName) {
        List<String> names = new ArrayList<String>();
        for (PRINTER_INFO_2 info : WinspoolUtil.getAllPrinterInfo2()) {
            if (info.pDriverName != null && info.pDriverName.contains(driverName)) {
                names.add(info.pPrinterName);
            }
        }
        return names;
    }

    /**
     * Returns a stream whose every write is sent as one RAW document.
     *
     * @return the output stream
     */
    public OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] { (byte) b }, 0, 1);
            }

            @Override
            public void write(byte[] data, int offset, int length) throws IOException {
                byte[] document = new byte[length];
                System.arraycopy(data, offset, document, 0, length);
                if (Spooler.INSTANCE.StartDocPrinter(handle, 1, new DocInfo1("SDK data", "RAW")) == 0) {
                    throw new IOException("The spooler refused the document: error " + Native.getLastError());
                }
                IntByReference written = new IntByReference();
                boolean sent = Spooler.INSTANCE.WritePrinter(handle, document, length, written);
                Spooler.INSTANCE.EndDocPrinter(handle);
                if (!sent || written.getValue() != length) {
                    throw new IOException("The spooler took " + written.getValue() + " of " + length + " bytes");
                }
            }
        };
    }

    /**
     * Returns a stream of the printer's replies; available() asks the spooler for them.
     *
     * @return the input stream
     */
    public InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int available() {
                if (readStart == readEnd) {
                    IntByReference read = new IntByReference();
                    readStart = 0;
                    readEnd = Spooler.INSTANCE.ReadPrinter(handle, readBuffer, readBuffer.length, read) ? read.getValue() : 0;
                }
                return readEnd - readStart;
            }

            @Override
            public int read() {
                return available() > 0 ? readBuffer[readStart++] & 0xFF : -1;
            }

            @Override
            public int read(byte[] data, int offset, int length) {
                int count = Math.min(length, available());
                System.arraycopy(readBuffer, readStart, data, offset, count);
                readStart += count;
                return count;
            }
        };
    }

    /**
     * Closes the printer.
     *
     * @throws ConnectionException if the spooler cannot close it
     */
    public void close() throws ConnectionException {
        if (!Winspool.INSTANCE.ClosePrinter(handle)) {
            throw new ConnectionException("Could not close the printer: error " + Native.getLastError());
        }
    }
}
