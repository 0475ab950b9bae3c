package com.zebra.sdk.printer.discovery;

/**
 * Finds printers on the network. Every search reports to the handler and ends with
 * discoveryFinished() or discoveryError(String).
 */
public class NetworkDiscoverer {

    private NetworkDiscoverer() {
    }

    /**
     * Sends a multicast discovery request.
     *
     * @param discoveryHandler Receives the printers found.
     * @param hops             The number of router hops the request may travel.
     * @throws DiscoveryException if the discovery cannot start.
     */
    public static void multicast(DiscoveryHandler discoveryHandler, int hops) throws DiscoveryException {
        throw new UnsupportedOperationException();
    }

    /**
     * Sends a discovery request to the local broadcast address.
     *
     * @param discoveryHandler Receives the printers found.
     * @param waitForResponsesTimeout How long to wait for answers, in ms.
     * @throws DiscoveryException if the discovery cannot start.
     */
    public static void localBroadcast(DiscoveryHandler discoveryHandler, int waitForResponsesTimeout) throws DiscoveryException {
        throw new UnsupportedOperationException();
    }

    /**
     * Sends a discovery request to every address of a subnet.
     *
     * @param discoveryHandler Receives the printers found.
     * @param subnetRange      The subnet to search, e.g. "10.14.4.*" or "10.14.4.1-50".
     * @param waitForResponsesTimeout How long to wait for answers, in ms.
     * @throws DiscoveryException if the discovery cannot start.
     */
    public static void subnetSearch(DiscoveryHandler discoveryHandler, String subnetRange, int waitForResponsesTimeout) throws DiscoveryException {
        throw new UnsupportedOperationException();
    }

    /**
     * Sends a discovery request to the broadcast address of a subnet.
     *
     * @param discoveryHandler Receives the printers found.
     * @param ipAddress        An address of the subnet, e.g. "10.14.4.255".
     * @param waitForResponsesTimeout How long to wait for answers, in ms.
     * @throws DiscoveryException if the discovery cannot start.
     */
    public static void directedBroadcast(DiscoveryHandler discoveryHandler, String ipAddress, int waitForResponsesTimeout) throws DiscoveryException {
        throw new UnsupportedOperationException();
    }

    /**
     * Runs the default discovery.
     *
     * @param discoveryHandler Receives the printers found.
     * @throws DiscoveryException if the discovery cannot start.
     */
    public static void findPrinters(DiscoveryHandler discoveryHandler) throws DiscoveryException {
        throw new UnsupportedOperationException();
    }
}
