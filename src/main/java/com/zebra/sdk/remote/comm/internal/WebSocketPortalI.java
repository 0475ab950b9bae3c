/*
 * Declares a remote interface, usable over Java RMI because it extends Remote and every method may
 * throw RemoteException, for reaching printers over web sockets, with each call naming the target
 * by a portal name string. Reads, writes, connection checks and byte counts come in two sets: one
 * for the main web socket and one for a separate settings channel with its own open and close
 * calls.
 */
package com.zebra.sdk.remote.comm.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.remote.comm.AlertMonitorI;
import com.zebra.sdk.remote.discovery.ConnectionHandlerI;
import com.zebra.sdk.settings.AlertCondition;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArraySet;

public interface WebSocketPortalI extends Remote
{
    /**
     * Interface fields are implicitly public, static and final, so this is a shared constant.
     */
    int STATUS_SHUTDOWN = 1001;

    public CopyOnWriteArraySet<DiscoveredPrinter> getConnectedPrinters() throws RemoteException;
    public void writeViaWebSocket(String portalName, byte[] data) throws RemoteException, ConnectionException;
    /**
     * Writes only length bytes of data, starting at offset.
     */
    public void writeViaWebSocket(String portalName, byte[] data, int offset, int length) throws RemoteException, ConnectionException;
    public byte[] readViaWebSocket(String portalName) throws RemoteException, ConnectionException;
    public int readCharViaWebSocket(String portalName) throws RemoteException, ConnectionException;
    public void registerForWebSocketAlerts(String portalName, HashSet<AlertCondition> alertConditions, AlertMonitorI alertMonitor) throws RemoteException;
    public void unregisterForWebSocketAlerts(String portalName, HashSet<AlertCondition> alertConditions, AlertMonitorI alertMonitor) throws RemoteException;
    public boolean isConnected(String portalName) throws RemoteException;
    public int getBytesAvailable(String portalName) throws RemoteException, ConnectionException;
    public void registerConnectionHandler(ConnectionHandlerI handler) throws RemoteException;
    
    /**
     * Unlike the main channel, the settings channel has only this offset and length form of write.
     */
    public void writeViaSettingsWebSocket(String portalName, byte[] data, int offset, int length) throws RemoteException, ConnectionException;
    public byte[] readViaSettingsWebSocket(String portalName) throws RemoteException, ConnectionException;
    public boolean isSettingsChannelConnected(String portalName) throws RemoteException;
    public int getSettingsChannelBytesAvailable(String portalName) throws RemoteException, ConnectionException;
    public void closeSettingsChannel(String portalName) throws RemoteException;
    public void openSettingsChannel(String portalName) throws RemoteException, ConnectionException;
}
