/*
 * Part of a STAND-IN for the printer device, not the device itself: its FTP side, an Apache
 * FtpServer on 127.0.0.1 whose one directory is the stand-in's file table (names such as
 * "E:LOGO.PNG"), read only. Login: user "admin" and the password given.
 * Start: with the stand-in, java ... standin.PrinterStandIn --raw 9100 --ftp 2121 [--ftp-password p]
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FileSystemFactory;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;

/**
 * The stand-in's FTP server: RETR of a name gives the file's bytes.
 */
public class PrinterFtp {

    /** The password when none is given on the command line. */
    public static final String DEFAULT_PASSWORD = "standin";

    private final FtpServer server;
    private final int port;

    /**
     * Starts the server.
     *
     * @param printer the stand-in whose files are served
     * @param port TCP port, 0 for a free one
     * @param password the login password of user "admin"
     * @throws FtpException if the server cannot start
     */
    public PrinterFtp(final PrinterStandIn printer, int port, String password) throws FtpException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("admin");
        user.setPassword(password);
        user.setAuthorities(Collections.<Authority>singletonList(new ConcurrentLoginPermission(0, 0)));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(user);
        factory.setUserManager(users);
        factory.setFileSystem(new FileSystemFactory() {
            public FileSystemView createFileSystemView(User login) {
                return new Drives(printer);
            }
        });
        server = factory.createServer();
        server.start();
        this.port = factory.getListener("default").getPort();
    }

    /** @return the bound port */
    public int getPort() {
        return port;
    }

    /** Stops the server. */
    public void stop() {
        server.stop();
    }

    /** The one directory "/", holding every file of the table. */
    private static class Drives implements FileSystemView {
        private final PrinterStandIn printer;

        Drives(PrinterStandIn printer) {
            this.printer = printer;
        }

        public FtpFile getHomeDirectory() {
            return new Entry(printer, null);
        }

        public FtpFile getWorkingDirectory() {
            return getHomeDirectory();
        }

        public boolean changeWorkingDirectory(String dir) {
            return "/".equals(dir);
        }

        public FtpFile getFile(String file) {
            String name = file.replaceFirst("^/", "");
            return name.isEmpty() || ".".equals(name) ? getHomeDirectory() : new Entry(printer, name.toUpperCase(Locale.ROOT));
        }

        public boolean isRandomAccessible() {
            return false;
        }

        public void dispose() {
        }
    }

    /** A file of the table, or the directory when the name is null. */
    private static class Entry implements FtpFile {
        private final PrinterStandIn printer;
        private final String name;

        Entry(PrinterStandIn printer, String name) {
            this.printer = printer;
            this.name = name;
        }

        public String getAbsolutePath() {
            return "/" + (name == null ? "" : name);
        }

        public String getName() {
            return name == null ? "/" : name;
        }

        public boolean isHidden() {
            return false;
        }

        public boolean isDirectory() {
            return name == null;
        }

        public boolean isFile() {
            return name != null && doesExist();
        }

        public boolean doesExist() {
            return name == null || printer.getFile(name) != null;
        }

        public boolean isReadable() {
            return doesExist();
        }

        public boolean isWritable() {
            return false;
        }

        public boolean isRemovable() {
            return false;
        }

        public String getOwnerName() {
            return "printer";
        }

        public String getGroupName() {
            return "printer";
        }

        public int getLinkCount() {
            return 1;
        }

        public long getLastModified() {
            return 0;
        }

        public boolean setLastModified(long time) {
            return false;
        }

        public long getSize() {
            byte[] data = name == null ? null : printer.getFile(name);
            return data == null ? 0 : data.length;
        }

        public Object getPhysicalFile() {
            return null;
        }

        public boolean mkdir() {
            return false;
        }

        public boolean delete() {
            return false;
        }

        public boolean move(FtpFile destination) {
            return false;
        }

        public List<FtpFile> listFiles() {
            List<FtpFile> files = new ArrayList<FtpFile>();
            for (String file : name == null ? printer.getFileNames() : Collections.<String>emptyList()) {
                files.add(new Entry(printer, file));
            }
            return files;
        }

        public OutputStream createOutputStream(long offset) throws IOException {
            throw new IOException("The printer's FTP side is read only");
        }

        public InputStream createInputStream(long offset) throws IOException {
            byte[] data = printer.getFile(name);
            if (data == null) {
                throw new IOException("No such file " + name);
            }
            InputStream in = new ByteArrayInputStream(data);
            in.skip(offset);
            return in;
        }
    }
}
