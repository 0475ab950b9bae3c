package com.zebra.sdk.remote.comm;

import com.zebra.sdk.comm.ConnectionA;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.comm.internal.ConnectionInfo;
import com.zebra.sdk.comm.internal.NotMyConnectionDataException;
import com.zebra.sdk.remote.comm.internal.RemoteConnectionReestablisher;
import com.zebra.sdk.remote.comm.internal.WebSocketPortalI;
import com.zebra.sdk.settings.AlertCondition;
import com.zebra.sdk.util.internal.RegexUtil;

import java.io.ByteArrayOutputStream;
import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.HashSet;
import java.util.List;

/**
 * Class for sending and receiving data to and from a remote printer instance using the open, write, read, and
 * close familiar printer commands.
 * <p>
 * By default this RemoteConnection sets the Maximum Wait Time (in milliseconds) for read() operation to 5
 * seconds.
 * <p>
 * By default this RemoteConnection will wait for 1 second after receiving some data to see if any more is coming. This
 * value must be greater than 0 to read data correctly so if it needs to be changed from the default, set it to a value
 * greater than 0 when you construct the connection.
 */
public class RemoteConnection extends ConnectionA {

    /**
     * The default port of the RMI registry on the servlet.
     */
    public static final int DEFAULT_ZEBRA_WEBSERVICES_RMI_PORT = 11995;
    /**
     * The default timeout for a read operation on a remote connection. This prevents clients from hanging on
     * an incomplete IO operation. 5 seconds is the default.
     */
    public static final int DEFAULT_MAX_TIMEOUT_FOR_READ_REMOTE = 5000;
    /**
     * The default time to wait for more data on a read call in order to see if all the data has been sent.
     * A RemoteConnection could send data in bits and pieces and it is up to the client to try to compensate
     * for this. This value, in ms, sets how long to wait for data on a read call before returning to the client.
     */
    public static final int DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA_REMOTE = 1000;
    /**
     * The remote Websocket Portal class.
     */
    protected WebSocketPortalI webSocketPortal;
    /**
     * The remote printer's unique ID (either a serial number, mac address, or unique overall printer ID thing, it
     * isn't used really except to identify a printer on the remote servlet)
     */
    protected String uniqueId;

    /**
     * The RMI server port number. RMI requires a port number to connect to the RMI registry to get the WebServices servlet.
     */
    protected int rmiServerPort;

    /**
     * Constructor for use of this class by the Connection Builder to form a connection
     *
     * @param connectionInfo The connection information - parsed to get the unique ID and the RMI port.
     * @throws NotMyConnectionDataException Thrown if the connection information is not something that this class understands or cares about
     */
    private RemoteConnection(ConnectionInfo connectionInfo) throws NotMyConnectionDataException {
        // Throws before any field is set if the data does not match the expected form.
        initRemoteConnection(connectionInfo);
    }

    /**
     * The connection builder identifier. Cases don't matter so "remote" will be seen as "REMOTE".
     *
     * @return
     */
    private String getConnectionBuilderPrefix() {
        // Used both in the parsing regex and in toString(), so toString() output such as
        // "REMOTE:ABC123:11995" parses back to the same ID and port.
        return "REMOTE";
    }

    /**
     * Common constructor code.
     *
     * @param connectInfo The connection information.
     * @throws NotMyConnectionDataException Thrown if the connection information is not something that this class understands or cares about
     */
    protected void initRemoteConnection(ConnectionInfo connectInfo) throws NotMyConnectionDataException {
        String connDataOrig = connectInfo.getMyData();

        // An optional prefix, the unique ID and an optional port, separated by colons
        List<String> matches = RegexUtil.getMatches("^\\s*((?i)" + getConnectionBuilderPrefix() + ":)?([^:]+)(:([\\d]{1,5}))?\\s*$", connDataOrig);

        // An empty ID, extra colons, or a port of more than five digits makes the whole pattern
        // fail.
        if (matches.isEmpty()) {
            throw new NotMyConnectionDataException("REMOTE Connection doesn't understand " + connDataOrig);
        }

        // We have a match, so get the port number
        int rmiServerPort = DEFAULT_ZEBRA_WEBSERVICES_RMI_PORT;
        try {
            // If there is no port, parsing throws.
            rmiServerPort = Integer.parseInt(matches.get(4));
        } catch (NumberFormatException e) {
            // And just leave it as the default of DEFAULT_ZEBRA_WEBSERVICES_RMI_PORT
        }

        // The builder path always uses the default read timeouts, 5000 ms and 1000 ms. Only the
        // public four-argument constructor can change them.
        setupRemoteConnection(matches.get(2), rmiServerPort, DEFAULT_MAX_TIMEOUT_FOR_READ_REMOTE, DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA_REMOTE);
    }

    /**
     * Constructor for specifying the uniqueId, using the default RMI registry port to get the Zebra servlet.
     *
     * @param uniqueId The remote printer's unique ID (either a serial number, mac address, or unique overall printer ID thing, it
     *                 isn't used really except to identify a printer on the remote servlet)
     */
    public RemoteConnection(String uniqueId) {
        // Chains to the four-argument form with port 11995, a 5000 ms read timeout and 1000 ms to
        // wait for more data.
        this(uniqueId, DEFAULT_ZEBRA_WEBSERVICES_RMI_PORT);
    }

    /**
     * Constructor for specifying the uniqueId and port to the use the RMI registry to get the Zebra servlet.
     *
     * @param uniqueId      The remote printer's unique ID (either a serial number, mac address, or unique overall printer ID thing, it
     *                      isn't used really except to identify a printer on the remote servlet)
     * @param rmiServerPort The port for the RMI registry where the Zebra servlet has set up its webSocketPortal. The
     *                      RMI server port number is needed in order to make RMI calls prior to opening a remote connection.
     *
     */
    public RemoteConnection(String uniqueId, int rmiServerPort) {
        this(uniqueId, rmiServerPort, DEFAULT_MAX_TIMEOUT_FOR_READ_REMOTE, DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA_REMOTE);
    }

    /**
     * Constructor for specifying the uniqueId and port to the use the RMI registry to get the Zebra servlet.
     *
     * @param uniqueId            The remote printer's unique ID (either a serial number, mac address, or unique
     *                            overall printer ID thing, it
     *                            isn't used really except to identify a printer on the remote servlet)
     * @param rmiServerPort       The port for the RMI registry where the Zebra servlet has set up its webSocketPortal. The
     *                            RMI server port number is needed in order to make RMI calls prior to opening a remote
     *                            connection.
     * @param maxTimeoutForRead   This value, which must be > 0, is how long to wait for any data to get back from the
     *                            printer. This isn't how long the call to read should take but how long the system should
     *                            wait, at most, to get data back from the printer. If the read operation gets it's data
     *                            before this time elapses, then the read call will return on its own with a response.
     * @param timeToWaitForMoreData This value must be > 0 and is how long we should wait on a read call to see if more data is to
     *                              be received. This is used because we are not sure if all the data has been read at one time so
     *                              we need to see if any more is coming so we can compensate for that. This value just needs to
     *                              be long enough to see if another bit of data is coming. The default value, set at
     *                              DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA_REMOTE, should work for most applications, however as an option
     *                              this can be set by the client application.
     */
    public RemoteConnection(String uniqueId, int rmiServerPort, int maxTimeoutForRead, int timeToWaitForMoreData) {
        // Only stores values. The portal is looked up in open(), so any write, read or alert call
        // made before open() throws "Could not connect to Zebra servlet".
        setupRemoteConnection(uniqueId, rmiServerPort, maxTimeoutForRead, timeToWaitForMoreData);
    }

    /**
     * Set up the connection steps and values.
     *
     * @param uniqueId            The remote printer's unique ID (either a serial number, mac address, or unique
     *                            overall printer ID thing, it
     *                            isn't used really except to identify a printer on the remote servlet)
     * @param rmiServerPort       The port for the RMI registry where the Zebra servlet has set up its webSocketPortal. The
     *                            RMI server port number is needed in order to make RMI calls prior to opening a remote
     *                            connection.
     * @param maxTimeoutForRead   This value, which must be > 0, is how long to wait for any data to get back from the
     *                            printer. This isn't how long the call to read should take but how long the system should
     *                            wait, at most, to get data back from the printer. If the read operation gets it's data
     *                            before this time elapses, then the read call will return on its own with a response.
     * @param timeToWaitForMoreData This value must be > 0 and is how long we should wait on a read call to see if more data is to
     *                              be received. This is used because we are not sure if all the data has been read at one time so
     *                              we need to see if any more is coming so we can compensate for that. This value just needs to
     *                              be long enough to see if another bit of data is coming. The default value, set at
     *                              DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA_REMOTE, should work for most applications, however as an option
     *                              this can be set by the client application.
     */
    private void setupRemoteConnection(String uniqueId, int rmiServerPort, int maxTimeoutForRead, int timeToWaitForMoreData) {
        // Every instance starts out not connected, whichever constructor is used.
        this.isConnected = false;
        this.uniqueId = uniqueId;
        this.timeToWaitForMoreData = timeToWaitForMoreData;
        this.maxTimeoutForRead = maxTimeoutForRead;
        this.rmiServerPort = rmiServerPort;

    }

    /**
     * The portal is looked up again on every open(), replacing any earlier one.
     */
    public void open() throws ConnectionException {
        // Look up the portal in the local RMI registry
        try {
            // getRegistry(port) refers to the registry on the local host. Creating the stub does
            // not contact it, so an unreachable registry shows up as a RemoteException from
            // lookup.
            webSocketPortal = (WebSocketPortalI) LocateRegistry.getRegistry(rmiServerPort).lookup("WebSocketPortal");
        } catch (AccessException e) {
            // AccessException is a subclass of RemoteException, so its catch must come first. All
            // three exceptions keep only their message.
            throw new ConnectionException(e.getLocalizedMessage());
        } catch (RemoteException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        } catch (NotBoundException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }

        // See if the printer is connected to the server
        if (!isConnected()) {
            throw new ConnectionException("Printer " + uniqueId + " is not connected to the Zebra servlet");
        }

    }

    /**
     * Does nothing; closing here would not close the connection between the server and the printer anyway.
     */
    public void close() throws ConnectionException {
    }

    /**
     * Sends the data over to the websocket portal.
     *
     * @param data The data to send.
     */
    public void write(byte[] data) throws ConnectionException {
        // A null array throws NullPointerException before any remote call is made.
        this.write(data, 0, data.length);
    }

    public void write(byte[] data, int offset, int count) throws ConnectionException {
        try {
            // offset and count are passed to the portal exactly as given.
            getWebSocketPortal().writeViaWebSocket(uniqueId, data, offset, count);
        } catch (RemoteException e) {
            // Only the message is kept. The RemoteException is not attached as the cause.
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    public byte[] read() throws ConnectionException {
        try {
            return getWebSocketPortal().readViaWebSocket(uniqueId);
        } catch (RemoteException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    /**
     * Reads at most maxBytes of the bytes available now, one at a time through the portal, without waiting.
     *
     * @param maxBytes the largest number of bytes to return
     * @return the bytes read, possibly none
     * @throws ConnectionException if the read fails
     */
    public byte[] read(int maxBytes) throws ConnectionException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int next;
        while (data.size() < maxBytes && (next = readChar()) >= 0) {
            data.write(next);
        }
        return data.toByteArray();
    }

    public int readChar() throws ConnectionException {
        try {
            return getWebSocketPortal().readCharViaWebSocket(uniqueId);
        } catch (RemoteException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    /**
     * Never throws. A missing portal or any failure from the servlet is reported as not connected,
     * which open() relies on when it checks right after the lookup.
     */
    public boolean isConnected() {
        boolean isConnected = false;
        try {
            isConnected = getWebSocketPortal().isConnected(uniqueId);
        } catch (Exception e) {
            isConnected = false;
        }

        return isConnected;
    }


    /**
     * How many bytes can be read without blocking.
     * @return the number of bytes available
     * @throws ConnectionException on a remote error
     */
    public int bytesAvailable() throws ConnectionException {
        try {
            return getWebSocketPortal().getBytesAvailable(uniqueId);
        } catch (RemoteException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    /**
     * Register for alerts to a list of alert conditions with a customer alert provider.
     * @param alertConditions
     * @param alertMonitor
     * @throws ConnectionException
     */
    public void registerForAlerts(HashSet<AlertCondition> alertConditions, AlertMonitorI alertMonitor) throws ConnectionException {
        try {
            // The portal is told about the conditions and monitor for this uniqueId only.
            getWebSocketPortal().registerForWebSocketAlerts(uniqueId, alertConditions, alertMonitor);
        } catch (RemoteException e) {
            // Uses getMessage rather than getLocalizedMessage, unlike the I/O methods.
            throw new ConnectionException(e.getMessage());
        }
    }

    /**
     *
     * @param alertConditions
     * @param alertMonitor
     * @throws ConnectionException
     */
    public void unregisterForAlerts(HashSet<AlertCondition> alertConditions,AlertMonitorI alertMonitor) throws ConnectionException {
        try {
            getWebSocketPortal().unregisterForWebSocketAlerts(uniqueId, alertConditions, alertMonitor);
        } catch (RemoteException e) {
            throw new ConnectionException(e.getMessage());
        }
    }


    public String getUniqueId() {
        return uniqueId;
    }

    public int getRmiServerPort() {
        return rmiServerPort;
    }


    public String toString() {
        // For example "REMOTE:ABC123:11995", the same form initRemoteConnection accepts.
        return getConnectionBuilderPrefix() + ":" + getUniqueId() + ":" + getRmiServerPort();
    }

    public String getSimpleConnectionName() {
        return getUniqueId();
    }

    public ConnectionReestablisher getConnectionReestablisher(long connectionTimeoutMS) throws ConnectionException {
        // The reestablisher receives this connection and the timeout in milliseconds.
        return new RemoteConnectionReestablisher(this, connectionTimeoutMS);
    }

    // Fails when open() has not looked up the portal yet.
    protected WebSocketPortalI getWebSocketPortal() throws ConnectionException {
        // Set only by open(). It stays set after close() and after a failed printer check in
        // open().
        if (webSocketPortal != null) {
            return webSocketPortal;
        } else {
            throw new ConnectionException("Could not connect to Zebra servlet");
        }

    }


}
