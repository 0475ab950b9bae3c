package com.zebra.sdk.util.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Reaches SDK classes by name at run time, so this class has no compile-time dependency on them. A
 * missing class becomes false, null or an IOException depending on the method.
 */
public class ReflectionUtil {

    /**
     * Attempts to find all classes in a package with the given name.
     *
     * @param packageName
     * @return the classes found in the package.
     * @throws ClassNotFoundException
     * @throws IOException
     */
    public static Set<Class<?>> getClassesInPackage(String packageName) throws ClassNotFoundException, IOException {
        return new HashSet<Class<?>>(Arrays.asList(getClasses(packageName)));
    }

    /**
     * Attempts to find all concrete classes in a package with the given name that
     *  extend classToExtend.
     *
     * @param packageName
     * @return the matching classes found in the package.
     * @throws ClassNotFoundException
     * @throws IOException
     */
    public static Set<Class<?>> getClassesInPackageExtending(String packageName,
                                                             Class<?> classToExtend) throws ClassNotFoundException, IOException {
        Set<Class<?>> classesInPackage = getClassesInPackage(packageName);

        Iterator<Class<?>> classIter = classesInPackage.iterator();

        while(classIter.hasNext()) {
            Class<?> thisPackageClass = classIter.next();

            // Keeps only concrete classes assignable to classToExtend. Interfaces are abstract and
            // dropped; classToExtend itself stays if it is concrete.
            boolean include = !Modifier.isAbstract(thisPackageClass.getModifiers())
                    && classToExtend.isAssignableFrom(thisPackageClass);

            if (!include) {
                classIter.remove();
            }

        }

        return classesInPackage;
    }


    /**
     * Scans all classes accessible from the context class loader which
     * belong to the given package and subpackages.
     *
     * @param packageName The base package
     * @return The classes
     * @throws ClassNotFoundException
     */
    private static Class<?>[] getClasses(String packageName) throws ClassNotFoundException, IOException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        assert classLoader != null;
        String path = packageName.replace('.', '/');
        // A package that no class loader resource matches yields null here, and the directory
        // scan below then finds no classes.
        URL resource = classLoader.getResource(path);

        List<Class<?>> classes = new ArrayList<Class<?>>();
        if (resource != null && resource.getProtocol().equals("jar")) {

            String jarPathDecoded = URLDecoder.decode(resource.getFile(), "UTF-8"); // Jar file path followed by "!" and the package path inside the jar
            // The decoded file part looks like "file:/lib/sdk.jar!/com/zebra". Index 5 skips
            // "file:", and the text before '!' is the jar path.
            String jarPath = jarPathDecoded.substring(5, jarPathDecoded.indexOf("!")); // Strip the leading "file:" and everything from "!" on to get the jar path

            JarFile jarFileArchive = new JarFile(jarPath);
            try {
                Enumeration<JarEntry> jarFilesEntries = jarFileArchive.entries(); //The JarFile entries

                while (jarFilesEntries.hasMoreElements()) { //Loops through all entries of the jar
                    String classEntryName = jarFilesEntries.nextElement().getName();

                    // The length test excludes the package's own directory entry. Entries in
                    // subpackages also match, and Class.forName initializes each class it loads.
                    if (classEntryName.startsWith(path) && classEntryName.length() > path.length() + 5 && classEntryName.endsWith(".class")) { //if the entry is in our package and it is a class we continue
                        String classNameInPackage = classEntryName.replace('/', '.');
                        classes.add(Class.forName(classNameInPackage.substring(0, classNameInPackage.length() - ".class".length())));
                    }
                }
            } finally {
                jarFileArchive.close();
            }
        } else { //Otherwise scan the directories for the package on the class path

            List<File> zebraDirs = new ArrayList<>();
            // Every classpath directory holding the package is scanned, so classes split across
            // several directories are all collected.
            Enumeration<URL> resources = classLoader.getResources(path);
            while (resources.hasMoreElements()) {
                URL resourceUrl = resources.nextElement();

                // The URL's %-escapes (a space is %20) are decoded; a '+' in the path stays a '+'.
                File zebraDir = new File(URLDecoder.decode(resourceUrl.getFile().replace("+", "%2B"), "UTF-8"));

                zebraDirs.add(zebraDir);
            }


            for (File directory : zebraDirs) {
                classes.addAll(findClasses(directory, packageName));
            }
        }
        return classes.toArray(new Class[classes.size()]);
    }


    /**
     * Recursive method used to find all classes.
     *
     * @param directory the base directory
     * @param packageName
     * @return the classes
     * @throws ClassNotFoundException
     */
    private static List<Class<?>> findClasses(File directory, String packageName) throws ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        if (!directory.exists()) {
            return classes;
        }
        File files[] = directory.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                assert !file.getName().contains(".");
                // Each subdirectory extends the package name by one segment, mirroring the
                // directory tree.
                classes.addAll(findClasses(file, packageName + "." + file.getName()));
            } else if (file.getName().endsWith(".class")) {
                // Nested classes such as Outer$Inner are loaded too, since every .class file is
                // included.
                classes.add(Class.forName(packageName + '.' + file.getName().substring(0, file.getName().length() - ".class".length())));
            }
        }
        return classes;
    }

    /**
     * Invoke the method by reflection. The signature of {@code ZebraImageFactory.getImage(String)}
     * is getImage(String filename).
     * @param filename
     * @return {@link ZebraImageI} A handle to the image.
     * @throws IOException
     */
    public static ZebraImageI invokeZebraImageFactory_getImage(String filename) throws IOException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try {
            Class<?> zebraImageFactory = classLoader.loadClass("com.zebra.sdk.graphics.ZebraImageFactory");
            Method getImage = zebraImageFactory.getMethod("getImage", String.class);
            // getImage is static, so the invocation target is null.
            return (ZebraImageI)getImage.invoke(null, filename);
        } catch (Exception e) {
            // The cause carries the factory's own failure, and its message becomes the IOException
            // message; a failure of the lookup itself has no cause and gives its own message.
            throw new IOException((e.getCause() != null ? e.getCause() : e).getLocalizedMessage());
        }
    }

    /**
     * Invoke the method by reflection. The signature of {@code ZebraImageFactory.getImage(InputStream)}
     * is getImage(InputStream imageStream).
     * @param imageStream
     * @return {@link ZebraImageI} A handle to the image.
     * @throws IOException
     */
    public static ZebraImageI invokeZebraImageFactory_getImage(InputStream imageStream) throws IOException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try {
            Class<?> zebraImageFactory = classLoader.loadClass("com.zebra.sdk.graphics.ZebraImageFactory");
            Method getImage = zebraImageFactory.getMethod("getImage", InputStream.class);
            return (ZebraImageI)getImage.invoke(null, imageStream);
        } catch (Exception e) {
            throw new IOException((e.getCause() != null ? e.getCause() : e).getLocalizedMessage());
        }
    }
    /**
     * Returns true if the Connection object is an instance of DriverPrinterConnection.
     * @param connection Connection to check
     * @return True if connection object is an instance of DriverPrinterConnection, False otherwise
     */
    public static boolean isDriverConnection(Connection connection) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try{
            // A missing class means this connection type cannot be present, so false is returned
            // instead of an error.
            Class<?> driverConnection = loader.loadClass("com.zebra.sdk.comm.DriverPrinterConnection");
            return driverConnection.isInstance(connection);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true if the Connection object is an instance of UsbConnection.
     * @param connection Connection to check
     * @return True if connection object is an instance of UsbConnection, False otherwise
     */
    public static boolean isUsbConnection(Connection connection) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try{
            Class<?> usbConnection = loader.loadClass("com.zebra.sdk.comm.UsbConnection");
            return usbConnection.isInstance(connection);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns new instance of TcpCardConnectionReestablisher
     * @param connection the card connection to be reestablished
     * @param timeToReconnectInMilli time to keep trying to reconnect in milliseconds
     * @return New instance of TcpCardConnectionReestablisher or null if it cannot be created
     */
    public static ConnectionReestablisher loadTcpCardConnectionReestablisher(Connection connection, long timeToReconnectInMilli) {
        try {
            Class<?> tcpCardConnectionReestablisherClass = Class.forName("com.zebra.sdk.common.card.comm.internal.TcpCardConnectionReestablisher");
            // The constructor is looked up with a boxed Long, and the long argument is autoboxed
            // to match. Any failure, including a missing class, returns null.
            Constructor<?> constructor = tcpCardConnectionReestablisherClass.getDeclaredConstructor(Connection.class, Long.class);
            constructor.setAccessible(true);
            return (ConnectionReestablisher)constructor.newInstance(connection, timeToReconnectInMilli);
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Returns new instance of UsbCardConnectionReestablisher
     * @param connection the card connection to be reestablished
     * @param timeToReconnectInMilli time to keep trying to reconnect in milliseconds
     * @return New instance of UsbCardConnectionReestablisher or null if it cannot be created
     */
    public static ConnectionReestablisher loadUsbCardConnectionReestablisher(Connection connection, long timeToReconnectInMilli) {
        try {
            Class<?> usbCardConnectionReestablisherClass = Class.forName("com.zebra.sdk.common.card.comm.internal.UsbCardConnectionReestablisher");
            Constructor<?> constructor = usbCardConnectionReestablisherClass.getDeclaredConstructor(Connection.class, Long.class);
            constructor.setAccessible(true);
            return (ConnectionReestablisher)constructor.newInstance(connection, timeToReconnectInMilli);
        } catch (Exception ex) {
        }
        return null;
    }

    public static Map<String, String> invokeUsbConnection_getConnectionAttributes(Connection connection) throws IOException {
        try {
            Class<?> usbConnectionClass = Class.forName("com.zebra.sdk.comm.UsbConnection");
            Method getConnectionAttributes = usbConnectionClass.getDeclaredMethod("getConnectionAttributes");
            // The method is not public, hence setAccessible. Any result that is not a Map gives
            // null, and its entries are not type-checked.
            getConnectionAttributes.setAccessible(true);
            Object attributes = getConnectionAttributes.invoke(connection);
            return attributes instanceof Map<?,?> ? (Map<String, String>) attributes : null;
        } catch (Exception e) {
            throw new IOException((e.getCause() != null ? e.getCause() : e).getLocalizedMessage());
        }
    }

    /**
     * Returns the ADDRESS of the first discovered USB printer whose SERIAL_NUMBER matches,
     * ignoring case. Returns an empty string when none match or discovery fails.
     */
    public static String getSymbolicNameFromSerialNumber(String serialNumber) {
        try {
            Class<?> usbDiscovererClass = Class.forName("com.zebra.sdk.printer.discovery.UsbDiscoverer");
            Method getZebraUsbPrinters = usbDiscovererClass.getDeclaredMethod("getZebraUsbPrinters");
            Object printers = getZebraUsbPrinters.invoke(null);
            for (DiscoveredPrinter discoveredPrinter : (DiscoveredPrinter[])printers) {
                Map<String, String> discoveryDataMap = discoveredPrinter.getDiscoveryDataMap();
                if (serialNumber.equalsIgnoreCase(discoveryDataMap.get("SERIAL_NUMBER"))) {
                    return discoveryDataMap.get("ADDRESS");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
