/*
 * Part of a STAND-IN for the printer device, not the device itself: a small SNMP agent (v1/v2c,
 * community "public", 127.0.0.1 only) that serves the MIB-II tcpConnTable built at each request
 * from the stand-in's real listening and connected sockets.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/** SNMP agent of the printer stand-in: GET, GETNEXT and GETBULK over tcpConnTable. */
class SnmpAgent implements CommandResponder {

    /** tcpConnEntry; columns 1 state, 2 local address, 3 local port, 4 remote address, 5 remote port. */
    static final OID TCP_CONN_ENTRY = new OID("1.3.6.1.2.1.6.13.1");

    private static final byte[] COMMUNITY = "public".getBytes();

    private final PrinterStandIn printer;
    private final DefaultUdpTransportMapping transport;
    private final Snmp snmp;

    SnmpAgent(PrinterStandIn printer, InetAddress address, int port) throws IOException {
        this.printer = printer;
        this.transport = new DefaultUdpTransportMapping(new UdpAddress(address, port));
        this.snmp = new Snmp(transport);
        snmp.addCommandResponder(this);
        transport.listen();
    }

    int getPort() {
        return transport.getListenAddress().getPort();
    }

    void close() {
        try {
            snmp.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    @Override
    public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        int model = event.getSecurityModel();
        if (request == null || !Arrays.equals(COMMUNITY, event.getSecurityName())
                || (model != SecurityModel.SECURITY_MODEL_SNMPv1 && model != SecurityModel.SECURITY_MODEL_SNMPv2c)) {
            return;
        }
        boolean v1 = model == SecurityModel.SECURITY_MODEL_SNMPv1;
        int type = request.getType();
        // SET and every other PDU type get no reply at all, so a manager's SET only times out,
        // whereas an SNMP agent by the standard answers a SET with an error response.
        if (type != PDU.GET && type != PDU.GETNEXT && (type != PDU.GETBULK || v1)) {
            return;
        }
        event.setProcessed(true);
        TreeMap<OID, Variable> table = table();
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        response.clear();
        response.setRequestID(request.getRequestID());
        List<? extends VariableBinding> asked = request.getVariableBindings();
        if (type == PDU.GETBULK) {
            int nonRepeaters = Math.min(Math.max(request.getNonRepeaters(), 0), asked.size());
            for (int i = 0; i < nonRepeaters; i++) {
                response.add(next(table, asked.get(i).getOid()));
            }
            OID[] cursors = new OID[asked.size() - nonRepeaters];
            for (int i = 0; i < cursors.length; i++) {
                cursors[i] = asked.get(nonRepeaters + i).getOid();
            }
            boolean more = cursors.length > 0;
            for (int r = 0; r < request.getMaxRepetitions() && more; r++) {
                more = false;
                for (int i = 0; i < cursors.length; i++) {
                    VariableBinding binding = next(table, cursors[i]);
                    response.add(binding);
                    cursors[i] = binding.getOid();
                    more |= !binding.getVariable().isException();
                }
                if (response.getBERLength() > event.getMaxSizeResponsePDU()) {
                    for (int i = 0; i < cursors.length; i++) {
                        response.trim();
                    }
                    break;
                }
            }
        } else {
            for (int i = 0; i < asked.size(); i++) {
                OID oid = asked.get(i).getOid();
                VariableBinding binding;
                if (type == PDU.GET) {
                    Variable value = table.get(oid);
                    binding = new VariableBinding(oid, value != null ? value : Null.noSuchInstance);
                } else {
                    binding = next(table, oid);
                }
                if (v1 && binding.getVariable().isException()) {
                    // v1 has no exception values: the whole request fails with noSuchName
                    response = (PDU) request.clone();
                    response.setType(PDU.RESPONSE);
                    response.setErrorStatus(PDU.noSuchName);
                    response.setErrorIndex(i + 1);
                    break;
                }
                response.add(binding);
            }
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), model,
                    event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
                    event.getStateReference(), new StatusInformation());
        } catch (MessageException e) {
            // the manager will time out
        }
    }

    private static VariableBinding next(TreeMap<OID, Variable> table, OID oid) {
        Map.Entry<OID, Variable> entry = table.higherEntry(oid);
        if (entry == null) {
            return new VariableBinding(oid, Null.endOfMibView);
        }
        return new VariableBinding(entry.getKey(), entry.getValue());
    }

    /** Builds tcpConnTable (rows in OID order) from the stand-in's sockets as they are now. */
    private TreeMap<OID, Variable> table() {
        TreeMap<OID, Variable> table = new TreeMap<OID, Variable>();
        for (Object[] row : printer.tcpConnections()) {
            InetAddress local = (InetAddress) row[0];
            InetAddress remote = (InetAddress) row[2];
            byte[] remoteBytes = remote == null ? new byte[4] : remote.getAddress();
            OID index = new OID();
            appendAddress(index, local.getAddress());
            index.append((Integer) row[1]);
            appendAddress(index, remoteBytes);
            index.append((Integer) row[3]);
            Variable[] columns = { new Integer32((Integer) row[4]), new IpAddress(local.getAddress()),
                    new Integer32((Integer) row[1]), new IpAddress(remoteBytes), new Integer32((Integer) row[3]) };
            for (int column = 0; column < columns.length; column++) {
                OID oid = new OID(TCP_CONN_ENTRY);
                oid.append(column + 1);
                oid.append(index);
                table.put(oid, columns[column]);
            }
        }
        return table;
    }

    private static void appendAddress(OID oid, byte[] address) {
        for (int i = 0; i < address.length; i++) {
            oid.append(address[i] & 0xff);
        }
    }
}
