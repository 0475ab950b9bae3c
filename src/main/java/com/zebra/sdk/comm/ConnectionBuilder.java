package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.ConnectionBuilderInternal;
import com.zebra.sdk.remote.comm.MultichannelRemoteConnection;
import com.zebra.sdk.remote.comm.RemoteConnection;
import com.zebra.sdk.remote.comm.RemoteStatusConnection;

/**
 * The ConnectionBuilder class aids in the instantiation of {@link Connection} objects
 * from strings.  A string may contain data about a connection in a format like:
 * "[ConnectionName]: [ConnectionData]".  The connection name would be something like
 * "TCP", or "Bluetooth", or "Serial", or "Direct Socket", etc. The connection data would be
 * everything needed to actually create the connection.  This would be stuff like a MAC address
 * for a Bluetooth connection or an IP address for a TCP connection.  For instance, a string 
 * might look like: "Bluetooth: 00:11:A2:B4:80:42".  Such connection strings are used
 * as input to the {@link ConnectionBuilder#build(String) build()} method.
 */
public class ConnectionBuilder {

	/**
	 * Don't allow anybody from externally to instantiate this class.
	 */
	private ConnectionBuilder() {
	}

	static { initializeClasses(); }

	/**
	 * Registers the built-in connection types; driver and USB connections only on Windows.
	 */
	private static void initializeClasses() {
		addConnectionType(MultichannelTcpConnection.class);
		addConnectionType(TcpConnection.class);
		addConnectionType(TcpStatusConnection.class);
		// Driver and USB connection types are registered only when the os.name system property
		// contains "windows", ignoring case. UsbConnection's constructors also reject other
		// systems.
		if(System.getProperty("os.name").toLowerCase().contains("windows")) {
			addConnectionType(DriverPrinterConnection.class);
			addConnectionType(UsbConnection.class);
		}

		addConnectionType(MultichannelRemoteConnection.class);
		addConnectionType(RemoteConnection.class);
		// This is the same RemoteStatusConnection class that is imported above, written out in
		// full.
		addConnectionType(com.zebra.sdk.remote.comm.RemoteStatusConnection.class);
	}
	
	/**
	 * Adds the specified connection data class to the list of connection types
	 * that can be used to create a connection object from a connection data string.
	 * When the {@link ConnectionBuilder#build(String) build()} method is called, it will
	 * be passed a connection data string like: "TCP:192.168.1.10:6101".  In order to 
	 * turn that string into a legitimate {@link Connection} object, the string is passed
	 * into the registered connection classes to see if one understands it.
	 * 
	 * @param connectionClass A subclass of Connection.
	 */
	public static void addConnectionType(Class<? extends Connection> connectionClass) {
	    // Registrations are held in shared static state, so a type added here is available to
	    // every later build call.
	    ConnectionBuilderInternal.addConnectionType(connectionClass);
	}

	/**
	 * Builds a legitimate Connection object using the specified connection data string.
	 * 
	 * @param connectionString A string containing the connection type (like TCP) along with data required to
	 * instantiate a communications connection to the device.
	 * @exception ConnectionException Thrown when the specified connection string does not 
	 * specify any known type of Connection subclass.  
	 */
	public static Connection build(String connectionString) throws ConnectionException {
	    // A string that no registered type accepts makes this throw ConnectionException.
	    return ConnectionBuilderInternal.build(connectionString);
	}
}
