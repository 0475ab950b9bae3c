package com.zebra.sdk.remote.comm;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ConnectionStatusA;
import com.zebra.sdk.comm.internal.ConnectionInfo;
import com.zebra.sdk.comm.internal.NotMyConnectionDataException;
import com.zebra.sdk.remote.comm.internal.WebSocketPortalI;
import com.zebra.sdk.util.internal.RegexUtil;

import java.rmi.AccessException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Arrays;
import java.util.List;

/**
 * Status connection to a remote printer over the settings channel of the Zebra servlet.
 *
 */
public class RemoteStatusConnection extends ConnectionStatusA {
    /**
     * The remote Websocket Portal class.
     */
    protected WebSocketPortalI webSocketPortal;
    /**
     * The remote printer's unique ID (either a serial number, mac address, or unique printer ID thing, it
     * isn't used really except to identify a printer on the remote servlet)
     */
    protected String uniqueId;

    /**
     * The port of the RMI registry where the Zebra servlet has set up its webSocketPortal.
     */
    protected int rmiServerPort;

    /**
     * Bytes taken from the settings channel that read(int) has not returned yet; they are read first.
     */
    private byte[] unread = new byte[0];


    /**
     * Constructor for use of this class by the Connection Builder to form a connection
     * @param connectionInfo The connection information - parsed to get the unique ID and the RMI port.
     * @throws NotMyConnectionDataException Thrown if the connection information is not something that this class understands or cares about
     */
    protected RemoteStatusConnection(ConnectionInfo connectionInfo) throws NotMyConnectionDataException {
        String connDataOrig = connectionInfo.getMyData();

        // An optional prefix, the unique ID and an optional port, separated by colons
        List<String> matches = RegexUtil.getMatches("^\\s*(REMOTE_STATUS:)?([^:]+)(:([\\d]{1,5}))?\\s*$", connDataOrig);

        // An empty ID, extra colons, or a port longer than five digits all end up here.
        if (matches.isEmpty()) {
            throw new NotMyConnectionDataException("REMOTE_STATUS Connection doesn't understand " + connDataOrig);
        }

        // We have a match, so get the port number
        int rmiServerPort = RemoteConnection.DEFAULT_ZEBRA_WEBSERVICES_RMI_PORT;
        try {
            // If there is no port, parsing throws.
            rmiServerPort = Integer.parseInt(matches.get(4));
        } catch (Exception e) {
            // Just leave it as the default of DEFAULT_ZEBRA_WEBSERVICES_RMI_PORT
        }
        // The builder path always uses RemoteConnection's default timeouts and port 11995 unless a
        // port is given.
        setupRemoteConnection(matches.get(2), rmiServerPort, RemoteConnection.DEFAULT_MAX_TIMEOUT_FOR_READ_REMOTE, RemoteConnection.DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA_REMOTE);
    }

    public RemoteStatusConnection(String uniqueId) {
        this(uniqueId, RemoteConnection.DEFAULT_ZEBRA_WEBSERVICES_RMI_PORT);
    }

    public RemoteStatusConnection(String uniqueId, int rmiServerPort) {
        this(uniqueId, rmiServerPort, RemoteConnection.DEFAULT_MAX_TIMEOUT_FOR_READ_REMOTE, RemoteConnection.DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA_REMOTE);
    }

    public RemoteStatusConnection(String uniqueId, int rmiServerPort, int maxTimeoutForRead, int timeToWaitForMoreData) {
        // Unlike RemoteConnection, constructing this class contacts the RMI registry straight
        // away.
        setupRemoteConnection(uniqueId, rmiServerPort, maxTimeoutForRead, timeToWaitForMoreData);
    }

    /**
     * The connection builder identifier.
     *
     * @return
     */
    private String getConnectionBuilderPrefix() {
        return "REMOTE_STATUS";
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
     * @param timeToWaitForMoreData This value must be > 0 and is how long we should wait on a read call to see if more
     *                              data is to be received.
     */
    private void setupRemoteConnection(String uniqueId, int rmiServerPort, int maxTimeoutForRead, int timeToWaitForMoreData) {
        this.isConnected = false;
        this.uniqueId = uniqueId;
        this.timeToWaitForMoreData = timeToWaitForMoreData;
        this.maxTimeoutForRead = maxTimeoutForRead;
        this.rmiServerPort = rmiServerPort;

        // This is the only place the portal is looked up. If it fails here, no later call retries
        // it.
        initWebSocketPortal(rmiServerPort);
    }

    protected void initWebSocketPortal(int rmiServerPort) {
        try {
            // This is the RMI Registry address
            Registry registry = LocateRegistry.getRegistry(rmiServerPort);

            // Any failure is caught below, including a ClassCastException when the bound object is
            // not a WebSocketPortalI.
            webSocketPortal = (WebSocketPortalI) registry.lookup("WebSocketPortal");

        } catch (Exception e) {
            // A failed lookup leaves the portal unset; getWebSocketPortal() reports it later.
        }

    }

    /**
     * Opens the settings channel for uniqueId on the servlet. If the lookup at construction
     * failed, this throws "Could not connect to Zebra servlet".
     */
    public void open() throws ConnectionException {
        try {
            this.getWebSocketPortal().openSettingsChannel(uniqueId);
        } catch (AccessException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        } catch (RemoteException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    public void close() throws ConnectionException {
        try {
            // Failures from the servlet while closing the settings channel are discarded.
            this.getWebSocketPortal().closeSettingsChannel(uniqueId);
        } catch (RemoteException e) {
            // ignore...
        }
    }

    /**
     * Sends the data over to the websocket portal.
     *
     * @param data The data to send.
     */
    public void write(byte[] data) throws ConnectionException {
        this.write(data, 0, data.length);
    }

    /**
     * Write the data to the remote socket.
     *
     * @param data   The data to write.
     * @param offset The offset of the first byte to write.
     * @param count  The number of bytes to write.
     * @throws ConnectionException
     */
    public void write(byte[] data, int offset, int count) throws ConnectionException {
        try {
            getWebSocketPortal().writeViaSettingsWebSocket(uniqueId, data, offset, count);
        } catch (RemoteException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    public byte[] read() throws ConnectionException {
        if (unread.length > 0) {
            return read(unread.length);
        }
        try {
            return getWebSocketPortal().readViaSettingsWebSocket(uniqueId);
        } catch (RemoteException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    /**
     * Reads at most maxBytes of the bytes available now, without waiting; the rest are kept for the next read.
     *
     * @param maxBytes the largest number of bytes to return
     * @return the bytes read, possibly none
     * @throws ConnectionException if the read fails
     */
    public byte[] read(int maxBytes) throws ConnectionException {
        byte[] data = unread.length > 0 ? unread : read();
        int count = Math.max(0, Math.min(maxBytes, data.length));
        unread = Arrays.copyOfRange(data, count, data.length);
        return Arrays.copyOf(data, count);
    }

    /**
     * Reports the settings channel state for uniqueId and never throws, even when the portal is
     * missing.
     */
    public boolean isConnected() {
        boolean isConnected = false;
        try {
            isConnected = getWebSocketPortal().isSettingsChannelConnected(uniqueId);
        } catch (Exception e) {
            isConnected = false;
        }

        return isConnected;
    }

    /**
     * How many bytes can be read without blocking.
     * @return the number of bytes available, or 0 on a remote error
     */
    public int bytesAvailable() throws ConnectionException {
        if (unread.length > 0) {
            return unread.length;
        }
        try {
            return getWebSocketPortal().getSettingsChannelBytesAvailable(uniqueId);
        } catch (RemoteException e) {
            // A remote failure is reported as zero bytes available.
            return 0;
        }
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public int getRmiServerPort() {
        return rmiServerPort;
    }

    public String toString() {
        // For example "REMOTE_STATUS:ABC123:11995", which the constructor regex parses back.
        return getConnectionBuilderPrefix() + ":" + getUniqueId() + ":" + getRmiServerPort();
    }

    public String getSimpleConnectionName() {
        return getUniqueId();
    }


    protected WebSocketPortalI getWebSocketPortal() throws ConnectionException {
        // Only assigned during construction, so a null here persists for the life of the object.
        if (webSocketPortal != null) {
            return webSocketPortal;
        } else {
            throw new ConnectionException("Could not connect to Zebra servlet");
        }

    }

}
