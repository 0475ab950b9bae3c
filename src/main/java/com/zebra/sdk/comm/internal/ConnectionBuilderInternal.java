package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the registered connection types and builds connections from connection strings.
 */
public class ConnectionBuilderInternal {

    private static final List<Class<? extends Connection>> connectionTypes = new ArrayList<Class<? extends Connection>>();

    private static boolean verbose = false;

    private ConnectionBuilderInternal() {
    }

    /**
     * Registers a connection type; a type already registered keeps its place.
     *
     * @param connectionClass a Connection class with a (ConnectionInfo) constructor
     */
    public static synchronized void addConnectionType(Class<? extends Connection> connectionClass) {
        if (!connectionTypes.contains(connectionClass)) {
            connectionTypes.add(connectionClass);
        }
    }

    /**
     * Sets whether build prints each connection type it tries.
     *
     * @param verbosity true to print
     */
    public static void setConnBuilderVerbosity(boolean verbosity) {
        verbose = verbosity;
    }

    /**
     * Builds a connection from a connection string: the registered types are tried in order, and the first
     * one whose (ConnectionInfo) constructor accepts the string makes the connection.
     *
     * @param connectionString the connection string, e.g. "TCP:192.168.1.10:9100"
     * @return the connection, not opened
     * @throws ConnectionException if no type understands the string, or the type that does fails
     */
    public static Connection build(String connectionString) throws ConnectionException {
        List<Class<? extends Connection>> types;
        synchronized (ConnectionBuilderInternal.class) {
            types = new ArrayList<Class<? extends Connection>>(connectionTypes);
        }
        for (Class<? extends Connection> type : types) {
            if (verbose) {
                System.out.println("Trying connection type " + type.getSimpleName() + " for \"" + connectionString + "\"");
            }
            Constructor<? extends Connection> constructor;
            try {
                constructor = type.getDeclaredConstructor(ConnectionInfo.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            constructor.setAccessible(true);
            try {
                return constructor.newInstance(new ConnectionInfo(connectionString));
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof NotMyConnectionDataException) {
                    continue;
                }
                if (cause instanceof ConnectionException) {
                    throw (ConnectionException) cause;
                }
                throw new ConnectionException("Could not create " + type.getSimpleName() + " for \"" + connectionString + "\": " + cause, cause);
            } catch (InstantiationException e) {
                continue;
            } catch (IllegalAccessException e) {
                continue;
            }
        }
        throw new ConnectionException("No connection type understands \"" + connectionString + "\"");
    }
}
