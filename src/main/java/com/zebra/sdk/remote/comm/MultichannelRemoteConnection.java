package com.zebra.sdk.remote.comm;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.comm.internal.ConnectionInfo;
import com.zebra.sdk.comm.internal.MultichannelConnectionA;
import com.zebra.sdk.comm.internal.NotMyConnectionDataException;
import com.zebra.sdk.remote.comm.internal.MultichannelRemoteConnectionReestablisher;
import com.zebra.sdk.util.internal.RegexUtil;

import java.util.List;

/**
 * Connection to both the printing channel and the settings (status) channel of a remote printer.
 */
public class MultichannelRemoteConnection extends MultichannelConnectionA {

    /**
     * Constructor for the connection builder: understands "REMOTE_MULTI:uniqueId[:rmiPort]".
     *
     * @param connectionInfo the connection string
     * @throws NotMyConnectionDataException if the string is not a multichannel remote connection string
     */
    private MultichannelRemoteConnection(ConnectionInfo connectionInfo) throws NotMyConnectionDataException {
        String connDataOrig = connectionInfo.getMyData();

        // The prefix is required: the plain REMOTE: form belongs to RemoteConnection.
        List<String> matches = RegexUtil.getMatches("^\\s*((?i)" + getConnectionBuilderPrefix() + ":)([^:]+)(:([\\d]{1,5}))?\\s*$", connDataOrig);
        if (matches.isEmpty()) {
            throw new NotMyConnectionDataException(getConnectionBuilderPrefix() + " Connection doesn't understand " + connDataOrig);
        }

        int rmiServerPort = RemoteConnection.DEFAULT_ZEBRA_WEBSERVICES_RMI_PORT;
        try {
            rmiServerPort = Integer.parseInt(matches.get(4));
        } catch (NumberFormatException e) {
            // No port given: keep the default
        }
        setupChannels(matches.get(2), rmiServerPort, RemoteConnection.DEFAULT_MAX_TIMEOUT_FOR_READ_REMOTE,
                RemoteConnection.DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA_REMOTE, RemoteConnection.DEFAULT_MAX_TIMEOUT_FOR_READ_REMOTE,
                RemoteConnection.DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA_REMOTE);
    }

    /**
     * Creates a multichannel connection to a remote printer.
     *
     * @param uniqueId the remote printer's unique ID
     * @param rmiServerPort the port of the RMI registry of the Zebra servlet
     * @param printMaxTimeoutForRead the printing channel's maximum time to wait for a reply, in milliseconds
     * @param printTimeToWaitForMoreData the printing channel's time to wait for more data, in milliseconds
     * @param statusMaxTimeoutForRead the status channel's maximum time to wait for a reply, in milliseconds
     * @param statusTimeToWaitForMoreData the status channel's time to wait for more data, in milliseconds
     */
    public MultichannelRemoteConnection(String uniqueId, int rmiServerPort, int printMaxTimeoutForRead, int printTimeToWaitForMoreData,
            int statusMaxTimeoutForRead, int statusTimeToWaitForMoreData) {
        setupChannels(uniqueId, rmiServerPort, printMaxTimeoutForRead, printTimeToWaitForMoreData, statusMaxTimeoutForRead, statusTimeToWaitForMoreData);
    }

    private void setupChannels(String uniqueId, int rmiServerPort, int printMaxTimeoutForRead, int printTimeToWaitForMoreData,
            int statusMaxTimeoutForRead, int statusTimeToWaitForMoreData) {
        printingChannel = new RemoteConnection(uniqueId, rmiServerPort, printMaxTimeoutForRead, printTimeToWaitForMoreData);
        statusChannel = new RemoteStatusConnection(uniqueId, rmiServerPort, statusMaxTimeoutForRead, statusTimeToWaitForMoreData);
    }

    private String getConnectionBuilderPrefix() {
        return "REMOTE_MULTI";
    }

    /**
     * Returns an object that reconnects to the printer after it restarts.
     *
     * @param thresholdTime how long, in milliseconds, to keep trying
     * @return the reestablisher
     * @throws ConnectionException never here
     */
    public ConnectionReestablisher getConnectionReestablisher(long thresholdTime) throws ConnectionException {
        return new MultichannelRemoteConnectionReestablisher(this, thresholdTime);
    }

    /**
     * Returns the connection string, e.g. "REMOTE_MULTI:ABC123:11995".
     *
     * @return the connection string
     */
    @Override
    public String toString() {
        RemoteConnection printing = (RemoteConnection) printingChannel;
        return getConnectionBuilderPrefix() + ":" + printing.getUniqueId() + ":" + printing.getRmiServerPort();
    }
}
