package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.MultichannelConnection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.comm.internal.ConnectionInfo;
import com.zebra.sdk.printer.TcpPortStatus;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

/**
 * Reads the printer's TCP connection table (MIB-II tcpConnTable) over SNMP v2c.
 */
public class PortStatus {

    /** tcpConnState, the first column of tcpConnTable; the row index is localAddr.localPort.remAddr.remPort. */
    private static final OID TCP_CONN_STATE = new OID("1.3.6.1.2.1.6.13.1.1");

    /** The SNMP port used instead of 161 when this system property is set. */
    private static final String SNMP_PORT_PROPERTY = "com.zebra.sdk.snmp.port";

    private static final String[] STATES = { "", "CLOSED", "LISTEN", "SYN_SENT", "SYN_RECEIVED", "ESTABLISHED", "FIN_WAIT_1",
            "FIN_WAIT_2", "CLOSE_WAIT", "LAST_ACK", "CLOSING", "TIME_WAIT", "DELETE_TCB" };

    private PortStatus() {
    }

    /**
     * Reads the printer's TCP ports and their state. The printer is reached at the address of the
     * connection, SNMP port 161 (or the port named by the system property
     * {@code com.zebra.sdk.snmp.port}).
     *
     * @param connection a network connection to the printer
     * @param getCommunityName the SNMP community, e.g. "public"
     * @return one entry per row of the printer's TCP connection table
     * @throws ConnectionException if the connection has no network address or the printer does not answer
     */
    public static List<TcpPortStatus> getPortStatus(Connection connection, String getCommunityName) throws ConnectionException {
        String address = getAddress(connection);
        int port = Integer.parseInt(System.getProperty(SNMP_PORT_PROPERTY, "161"));

        CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>();
        target.setCommunity(new OctetString(getCommunityName));
        target.setVersion(SnmpConstants.version2c);
        target.setRetries(1);
        target.setTimeout(connection.getMaxTimeoutForRead() > 0 ? connection.getMaxTimeoutForRead() : ConnectionInfo.DEFAULT_MAX_TIMEOUT_FOR_READ);

        Snmp snmp = null;
        try {
            target.setAddress(new UdpAddress(InetAddress.getByName(address), port));
            snmp = new Snmp(new DefaultUdpTransportMapping());
            snmp.listen();
            List<TreeEvent> events = new TreeUtils(snmp, new DefaultPDUFactory(PDU.GETBULK)).getSubtree(target, TCP_CONN_STATE);
            List<TcpPortStatus> ports = new ArrayList<TcpPortStatus>();
            for (TreeEvent event : events) {
                if (event.isError()) {
                    throw new ConnectionException("Could not read the port status from " + address + ":" + port + ": " + event.getErrorMessage());
                }
                VariableBinding[] bindings = event.getVariableBindings();
                if (bindings == null) {
                    continue;
                }
                for (VariableBinding binding : bindings) {
                    ports.add(toPortStatus(binding));
                }
            }
            return ports;
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage(), e);
        } finally {
            if (snmp != null) {
                try {
                    snmp.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * The row index after the column OID is localAddr(4).localPort.remAddr(4).remPort.
     */
    private static TcpPortStatus toPortStatus(VariableBinding binding) {
        int[] index = binding.getOid().getValue();
        int i = TCP_CONN_STATE.size();
        int localPort = index[i + 4];
        String remoteAddress = index[i + 5] + "." + index[i + 6] + "." + index[i + 7] + "." + index[i + 8];
        int remotePort = index[i + 9];
        int state = binding.getVariable().toInt();
        String stateName = state > 0 && state < STATES.length ? STATES[state] : String.valueOf(state);
        return new TcpPortStatus(localPort, remoteAddress, remotePort, stateName);
    }

    /**
     * The host of a network connection (of the printing channel of a multichannel one), for SNMP
     * and FTP.
     */
    static String getAddress(Connection connection) throws ConnectionException {
        Connection networkConnection = connection;
        if (connection instanceof MultichannelConnection) {
            networkConnection = ((MultichannelConnection) connection).getPrintingChannel();
        }
        // TcpStatusConnection is a TcpConnection too.
        if (networkConnection instanceof TcpConnection) {
            return ((TcpConnection) networkConnection).getAddress();
        }
        throw new ConnectionException("This needs a network connection to the printer");
    }
}
