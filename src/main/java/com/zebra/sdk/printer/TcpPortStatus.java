package com.zebra.sdk.printer;

import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.comm.TcpStatusConnection;

/**
 * One entry of the printer's TCP connection table: a local port and its state, with the remote
 * end for a connected port.
 */
public class TcpPortStatus {

    private int portNumber;
    private String portName;
    private String remoteAddress;
    private int remotePort;
    private String status;

    /**
     * Creates a port entry.
     *
     * @param portNumber the printer's local port
     * @param remoteAddress the remote address ("0.0.0.0" for a listening port)
     * @param remotePort the remote port (0 for a listening port)
     * @param status the state, e.g. "LISTEN" or "ESTABLISHED"
     */
    public TcpPortStatus(int portNumber, String remoteAddress, int remotePort, String status) {
        this.portNumber = portNumber;
        this.portName = nameOfPort(portNumber);
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
        this.status = status;
    }

    private static String nameOfPort(int port) {
        switch (port) {
            case 21:
                return "FTP";
            case 80:
                return "HTTP";
            case 515:
                return "LPD";
            case TcpConnection.DEFAULT_ZPL_TCP_PORT:
                return "RAW";
            case TcpStatusConnection.DEFAULT_STATUS_TCP_PORT:
                return "STATUS";
            default:
                return "";
        }
    }

    /**
     * @return the printer's local port
     */
    public int getPortNumber() {
        return portNumber;
    }

    /**
     * @return the usual name of the port (e.g. "RAW" for 9100), or "" for other ports
     */
    public String getPortName() {
        return portName;
    }

    /**
     * @return the remote address
     */
    public String getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * @return the remote port
     */
    public int getRemotePort() {
        return remotePort;
    }

    /**
     * @return the state, e.g. "LISTEN" or "ESTABLISHED"
     */
    public String getStatus() {
        return status;
    }

    /**
     * One line, e.g. {@code 9100 RAW ESTABLISHED 127.0.0.1:51234}; the remote end is left out
     * for a port that is not connected.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(portNumber);
        if (portName.length() > 0) {
            sb.append(' ').append(portName);
        }
        sb.append(' ').append(status);
        if (remotePort != 0) {
            sb.append(' ').append(remoteAddress).append(':').append(remotePort);
        }
        return sb.toString();
    }
}
