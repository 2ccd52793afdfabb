// Stand-in for the maker's SNMP library: SNMPv1/v2c GET and SNMPv2c notifications encoded by hand (BER) and sent over UDP to the configured target.
package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.SnmpOID;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One SNMP agent or notification receiver. Versions: 0 is v1, 1 is v2c, 3 is v3. Notifications
 * go out as SNMPv2c traps; v3 settings are kept but no v3 message is sent.
 */
public class SnmpTarget {
    private static final Logger LOGGER = Logger.getLogger(SnmpTarget.class.getName());
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long START = System.currentTimeMillis();
    private String targetHost = "localhost";
    private int targetPort = 161;
    private int timeout = 5000;
    private int retries;
    private String community = "public";
    private String writeCommunity;
    private int snmpVersion;
    private String characterEncoding = "UTF-8";
    private SnmpOID snmpOID;
    private String[] objectIDList = new String[0];
    private boolean loadFromCompiledMibs;
    private String mibs;
    private String contextName;
    private int authProtocol;
    private String authPassword;
    private int privProtocol;
    private String privPassword;
    private String principal;
    private byte securityLevel;
    private boolean v3DatabaseFlag;
    private DatagramSocket socket;

    public void setTargetHost(String targetHost) {
        this.targetHost = targetHost;
    }

    public void setTargetPort(int targetPort) {
        this.targetPort = targetPort;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * This stub keeps the value but never reads it, so each notification goes out once. In the
     * library, it is the number of times a request that gets no reply is sent again.
     */
    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public void setWriteCommunity(String writeCommunity) {
        this.writeCommunity = writeCommunity;
    }

    public void setSnmpVersion(int snmpVersion) {
        this.snmpVersion = snmpVersion;
    }

    public void setCharacterEncoding(String characterEncoding) {
        this.characterEncoding = characterEncoding;
    }

    public void setSnmpOID(SnmpOID snmpOID) {
        this.snmpOID = snmpOID;
    }

    public void setObjectIDList(String[] objectIDList) {
        this.objectIDList = objectIDList.clone();
    }

    public void setLoadFromCompiledMibs(boolean loadFromCompiledMibs) {
        this.loadFromCompiledMibs = loadFromCompiledMibs;
    }

    /** MIBs only give names to numbers; every OID here is numeric, so the file is not read. */
    public void loadMibs(String mibFiles) {
        this.mibs = mibFiles;
    }

    public void setContextName(String contextName) {
        this.contextName = contextName;
    }

    public void setAuthProtocol(int authProtocol) {
        this.authProtocol = authProtocol;
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword;
    }

    public void setPrivProtocol(int privProtocol) {
        this.privProtocol = privProtocol;
    }

    public void setPrivPassword(String privPassword) {
        this.privPassword = privPassword;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public void setSecurityLevel(byte securityLevel) {
        this.securityLevel = securityLevel;
    }

    public void setV3DatabaseFlag(boolean v3DatabaseFlag) {
        this.v3DatabaseFlag = v3DatabaseFlag;
    }

    /** v3 user data would be kept in these tables; no v3 message is sent here. */
    public void initJdbcParams(String driver, String url, String user, String password) {
    }

    public void create_v3_tables() {
    }

    private DatagramSocket socket() throws IOException {
        if (socket == null || socket.isClosed()) {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
        }
        return socket;
    }

    private byte[] message(byte[] pdu) {
        return Ber.tlv(Ber.SEQUENCE, Ber.concat(Ber.integer(Ber.INTEGER, snmpVersion), Ber.string(community), pdu));
    }

    /**
     * Sends an SNMPv2c trap: sysUpTime, snmpTrapOID, then each OID of setObjectIDList with the
     * value at the same place as a string.
     */
    public void snmpSendNotification(long upTime, String trapOID, String[] values) throws IOException {
        if (snmpVersion != 1) {
            throw new IOException("Notifications are sent as SNMPv2c only");
        }
        if (values.length != objectIDList.length) {
            throw new IllegalArgumentException(values.length + " values for " + objectIDList.length + " OIDs");
        }
        // This stub ignores the upTime argument and sends as sysUpTime the hundredths of a second
        // since the class was loaded (12.34 s gives 1234), while the library sends the given
        // upTime.
        byte[] bindings = Ber.concat(
                varbind(new SnmpOID(".1.3.6.1.2.1.1.3.0"), Ber.integer(Ber.TIMETICKS, (System.currentTimeMillis() - START) / 10)),
                varbind(new SnmpOID(".1.3.6.1.6.3.1.1.4.1.0"), Ber.oid(new SnmpOID(trapOID).toIntArray())));
        for (int i = 0; i < values.length; i++) {
            bindings = Ber.concat(bindings, varbind(new SnmpOID(objectIDList[i]), Ber.string(values[i])));
        }
        byte[] pdu = Ber.tlv(0xA7, Ber.concat(Ber.integer(Ber.INTEGER, RANDOM.nextInt(Integer.MAX_VALUE)), Ber.integer(Ber.INTEGER, 0), Ber.integer(Ber.INTEGER, 0), Ber.tlv(Ber.SEQUENCE, bindings)));
        byte[] packet = message(pdu);
        socket().send(new DatagramPacket(packet, packet.length, InetAddress.getByName(targetHost), targetPort));
        LOGGER.log(Level.FINE, "SNMP trap {0} sent to {1}:{2}", new Object[] { trapOID, targetHost, targetPort });
    }

    private static byte[] varbind(SnmpOID oid, byte[] value) {
        return Ber.tlv(Ber.SEQUENCE, Ber.concat(Ber.oid(oid.toIntArray()), value));
    }

    public void releaseResources() {
        if (socket != null) {
            socket.close();
        }
    }
}
