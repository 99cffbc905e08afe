/*
 * Handles one received RADIUS datagram per cycle on a worker thread. It checks the header, the
 * length and the attribute block, identifies the sending NAS and drops duplicates, then sends the
 * packet on to access, accounting, extended-packet or proxy-response handling. A caller loads the
 * session with setup() and wakes it with go(); run() waits, calls process(), clears per-packet
 * fields through postInit(), and then either returns the session to the pool or releases its queue
 * entry. For forwarding, a ProxyState is stored under a key carried in a 12-byte Proxy-State
 * attribute and looked up again when the target answers. send() assembles the header, attributes,
 * Message-Authenticator and MD5 authenticator, then sends with retries.
 */
package com.calvilin.radserver3;

import com.calvilin.misc.ByteIterator;
import com.calvilin.radserver3.bouncycastle.MD5Digest;
import com.calvilin.radserver3.radutil.HMAC_MD5;
import com.calvilin.radserver3.radutil.RadRand;
import com.calvilin.radserver3.radutil.Util;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;

/**
 * Processes a single RADIUS datagram: validates it, then authenticates, accounts or proxies it and sends the reply.
 */
public class RADIUSSession implements Runnable
    {
    /**
     * Size of the HMAC-MD5 value that generateMADigest returns and createMA copies into the
     * Message-Authenticator attribute of an outgoing packet.
     */
    public static final int HMAC_LENGTH         = 16;

    // Packet field offsets and sizes.
    public static final int CODEPOSN            = 0;
    public static final int IDPOSN              = 1;
    public static final int LENPOSN             = 2;
    public static final int AUTHPOSN            = 4;
    /**
     * Attributes begin after the 4 header bytes (code, id, two length bytes) and the 16-byte
     * authenticator: 4 + 16 = 20, which is also the smallest legal packet (MINPACKET).
     */
    public static final int ATTRPOSN            = 20;
    public static final int AUTHSIZE            = 16;
    // Packet minimum size
    public static final int MINPACKET           = (20);

    /**
     * Values for the pResponseFlag argument of send() and sendProxy(). Send_Request means
     * forwarding a request to a proxy target; Send_Response means answering the client or
     * returning a proxied reply.
     */
    protected static final boolean Send_Response = true;
    protected static final boolean Send_Request = false;

    /**
     * Number of send attempts send() makes; each failed attempt is followed by a 500 ms sleep, so
     * a fully failed send waits about 1.5 seconds.
     */
    protected static final int MAX_RETRIES = 3;

    // Default realm
    protected static final String EMPTY_REALM = "";

    /**
     * Shared server structure: configuration, logs, statistics, NAS lists, duplicate tables and
     * the proxy session table used by every session.
     */
    protected G g;

    /**
     * Each session owns its own digest object; send() and checkAccAuthenticator() reset it before
     * every use, so results from earlier packets do not leak in.
     */
    protected MD5Digest md5 = new MD5Digest();

    /**
     * Receive buffer, sized maxPacketSize + 1 by buildDatagram so that an oversized datagram shows
     * up in process() as a length above maxPacketSize.
     */
    protected DatagramPacket radiusDatagram;
    protected int radiusDatagramLength;
    protected DatagramSocket radiusSocket;
    /**
     * Copy of the 16 request-authenticator bytes at offset 4 of the incoming packet; used for
     * responses, duplicate detection, Message-Authenticator checks and as the client side of a
     * proxy exchange.
     */
    protected byte radiusAuthenticator[];
    /**
     * Starts as the sender's UDP port; checkProxy() overwrites it with the proxy target's port so
     * that send() addresses the forwarded request there.
     */
    protected int radiusReplyPort;
    /**
     * Local port the datagram arrived on; comparisons with authPort, acctPort and dmcoaPort choose
     * the packet-type table, the SNMP counters and the duplicate tables.
     */
    protected int radiusInPort;
    protected InetAddress radiusInAddress;
    /**
     * Starts as the sender's address and is replaced by the target address in checkProxy();
     * radiusInAddress keeps the original sender for dbgFilter().
     */
    protected InetAddress radiusReplyAddress;

    protected int radiusPacketId;
    /**
     * Holds the incoming code until a handler replaces it with the reply code (for example 5 in
     * accounting()) that createPacketHeader() writes.
     */
    protected int radiusPacketType;

    protected String radiusUserName;

    /**
     * NAS whose shared secret applies to the current packet; createProxyState() switches it to the
     * target NAS, and extractProxyState() sets it to the server NAS of the stored exchange.
     */
    protected com.calvilin.radserver3.NAS packetNAS;
    protected com.calvilin.radserver3.SNMPStats.RadiusAuthClientEntry snmpAuthNAS;
    protected com.calvilin.radserver3.SNMPStats.RadiusAcctClientEntry snmpAcctNAS;
    /**
     * Incoming attributes parsed by process(); send() later points this at the outgoing list so
     * that debug output shows what was actually sent.
     */
    protected AttributeList radiusInAttrList;
    protected AttributeList radiusOutAttrList;
    /**
     * Our Proxy-State attribute, built by createProxyState(); send() adds it to a forwarded
     * request instead of copying the incoming Proxy-State attributes.
     */
    protected Attribute proxyStateAttribute;
    protected PacketType packetType;

    protected int radiusPacketLength;

    /**
     * Realm name chosen by the proxy hook in alterProxy() or by synonymToProxy(); when set,
     * checkProxy() uses it instead of reading the realm from the packet.
     */
    protected String transparentProxy;   // Transparent proxy name

    protected NAS targetProxyNAS;

    /**
     * Details of a forwarded exchange (client and server NAS, authenticators, address, port). It
     * is non-null only while a request is being forwarded or a target's reply is being returned,
     * and send(), createMA() and checkEAPMA() branch on it.
     */
    protected ProxyState proxyState;
    /**
     * Opaque object that the proxy hook attaches to a forwarded request; it travels inside
     * ProxyState and is handed back to the hook with the response.
     */
    protected Object externalProxyStateObject;
    /**
     * Random source for the fresh request authenticator created for each forwarded request.
     */
    protected RadRand rand;
    /**
     * Set by send() when its retry sleep is interrupted; run() then leaves its loop after
     * process() returns.
     */
    protected boolean interruptedFlag = false;
    // Set by go() to let the worker thread process the current packet.
    private boolean runnable = false;
    /**
     * Set through dropPacket(); process() checks it only after the attributes are parsed and
     * counts the packet as dropped.
     */
    private boolean dropPacketFlag = false;
    /**
     * Per-session State attribute helper; send() adds its attribute to every outgoing packet, and
     * postInit() resets it between packets.
     */
    protected PersistentState stateAttribute;

    /**
     * Copied from g in the constructor and again in postInit(), so a change made for one packet
     * does not carry over to the next.
     */
    protected boolean translateProxyId;            // Whether NAS identity translation is active for this packet.

    /**
     * Token from the packet queue; it stays null when the session is loaded through setup(socket,
     * port), and run() uses that to decide between returning the session to the pool and releasing
     * the queue entry.
     */
    private Object packetQueueData;



    // Constructors *****************************************************

    /**
     * Create a session that processes RADIUS packets.
     *
     * @param pg Shared RADIUS server structure
     */

    RADIUSSession (G pg)
        {
        super();

        g = pg;

        rand = new RadRand();
        // Allocates the receive buffer once, at construction, so a pooled session can receive into
        // radiusDatagram before setup() reads its sender.
        buildDatagram();
        stateAttribute = new PersistentState(g.stateSession);
        translateProxyId = g.translateProxyId;
        }



    // Methods **********************************************************


    void buildDatagram ()
        {
        // Reallocates only when there is no buffer yet or when maxPacketSize has grown; for
        // example, a maxPacketSize of 4096 gives a 4097-byte buffer that is reused across packets.
        if ((radiusDatagram == null) || (radiusDatagramLength < g.maxPacketSize + 1))
            {
            radiusDatagramLength = g.maxPacketSize + 1;

            byte[] workDatagram = new byte[radiusDatagramLength];
            radiusDatagram = new DatagramPacket(workDatagram, radiusDatagramLength);
            }
        }


    /**
     * Must be called after a datagram has been received into this session's own radiusDatagram,
     * because the sender address and port are read from it; packetQueueData is left null, so run()
     * returns the session to the pool afterwards.
     */
    void setup (DatagramSocket pRadiusSocket, int pRadiusInPort)
        {
        radiusReplyPort  = radiusDatagram.getPort();
        radiusInAddress = radiusDatagram.getAddress();
        radiusReplyAddress = radiusDatagram.getAddress();
        radiusInPort = pRadiusInPort;
        radiusSocket = pRadiusSocket;
        }   // setup()


    /**
     * Adopts a datagram received elsewhere together with its queue token, so after processing
     * run() releases the token through g.packetQueue instead of pooling this session.
     */
    public void setup (Object pPacketQueueData, DatagramSocket pRadiusSocket, DatagramPacket pRadiusDatagram, int pRadiusInPort)
        {
        packetQueueData = pPacketQueueData;

        radiusDatagram = pRadiusDatagram;
        radiusReplyPort  = radiusDatagram.getPort();
        radiusInAddress = radiusDatagram.getAddress();
        radiusReplyAddress = radiusDatagram.getAddress();
        radiusInPort = pRadiusInPort;
        radiusSocket = pRadiusSocket;
        }   // setup()


    /**
     * Worker loop: it blocks in waitForGo() until go() is called, handles one packet, cleans up,
     * hands itself back, and ends when the wait is interrupted or a send was interrupted.
     */
    public void run ()
        {
        while (waitForGo())
            {
            // Saved before process() runs, because postInit() clears packetQueueData and the
            // release decision below still needs it.
            Object queueData = packetQueueData;
            try
                {
                // When a send retry sleep was interrupted, the thread ends here without the
                // cleanup and hand-back below.
                process();
                if (interruptedFlag)
                    return;
                }
            catch (Exception e)
                {
                // Any exception from packet handling is caught so that the worker thread survives.
                // The stack trace is written with the sender details to both logs.
                CharArrayWriter dumpWriter = new CharArrayWriter();
                e.printStackTrace(new PrintWriter(dumpWriter));
                String dump = dumpWriter.toString();

                String msg = "Exception in thread: DATAGRAM LEN = " + radiusDatagram.getLength() + " FROM " + radiusReplyAddress.getHostAddress() + ":" + radiusReplyPort + "\n" + dump;
                g.svrLog.write(msg);
                g.dbgLog.write(msg);
                // Newlines become '%' so that the whole dump fits into one SNMP trap string.
                msg = msg.replace('\n', '%');
                g.server.sendSNMPTrap(msg);
                }

            // Clears per-packet state whether process() returned normally or threw.
            postInit();

            // Cleared before the hand-back, so the next cycle waits for another go() call.
            runnable = false;

            // A null token means the session came from the session pool (setup without queue
            // data); otherwise the queue entry is released and the session stays bound to its
            // queue.
            if (queueData == null)
                {
                g.sessionMgr.returnToPool(this);
                }
            else
                g.packetQueue.release(queueData);
            }
        }   // run()


    /**
     * Lets code run against this session mark the current packet for dropping; process() acts on
     * the flag after the attributes are parsed.
     */
    protected void dropPacket()
        {
        dropPacketFlag = true;
        }   // dropPacket()


    /**
     * Returns true once go() has set runnable; an interrupt returns false, which ends run().
     */
    private synchronized boolean waitForGo ()
        {
        while (! runnable)
            {
            try
                {
                wait();
                }
            catch (InterruptedException e)
                {
                return false;
                }
            }   // while NOT GO.

        return true;
        }   // waitForGo()


    /**
     * Synchronized with waitForGo() so that the flag change and the notify cannot slip between the
     * worker's check and its wait.
     */
    public synchronized void go ()
        {
        runnable = true;
        notify();
        }   // go()


    /**
     * Drops references to the previous packet's NAS, attribute lists and proxy state so that none
     * of them leaks into the next packet handled by this pooled session.
     */
    protected void postInit ()
        {
        // Release per-packet resources.
        radiusSocket = null;
        radiusUserName = null;
        packetNAS = null;
        snmpAuthNAS = null;
        snmpAcctNAS = null;
        radiusInAttrList = null;
        radiusOutAttrList = null;
        proxyStateAttribute = null;
        radiusAuthenticator = null;
        targetProxyNAS = null;
        transparentProxy = null;
        proxyState = null;
        packetType = null;
        externalProxyStateObject = null;

        packetQueueData = null;
        dropPacketFlag = false;

        // Restores the full buffer length, because a receive shortens the packet length to the
        // datagram size and the next receive would otherwise be limited to it.
        radiusDatagram.setLength(radiusDatagramLength);
        stateAttribute.reset();
        // Re-reads the server-wide setting, undoing any change made while handling the previous
        // packet.
        translateProxyId = g.translateProxyId;
        }   // postInit()


    /**
     * Main process method.
     * <p>Called by the run() method for each packet.
     * </p>
     */
    protected void process ()
        {
        // Gather statistics.
        if (radiusInPort == g.serverInfo.authPort)
            {
            // The sending NAS is not known yet, so the SNMP entry for a null NAS is used until
            // checkNAS() finds the real one.
            snmpAuthNAS = g.snmpstats.getAuthNAS(null);
            g.snmpstats.radiusAuthServTotalAccessRequests++;
            }
        else if (radiusInPort == g.serverInfo.acctPort)
            {
            snmpAcctNAS = g.snmpstats.getAcctNAS(null);
            g.snmpstats.radiusAcctServTotalRequests++;
            }

        // Works on the buffer's bytes directly; the length checks below copy them into a new array
        // when trimming is needed.
        byte packet[] = radiusDatagram.getData();
        radiusPacketLength = radiusDatagram.getLength();

        // With packet encryption configured, snoop sees the datagram before decryption and the
        // decrypted array's length becomes the packet length.
        if (g.encrypt != null)
            {
            if (g.snoop != null)
                g.snoop.packet(radiusPacketType, radiusDatagram);

            packet = g.encrypt.decrypt(packet);
            radiusPacketLength = packet.length;
            }   // if

        if (g.snoop != null)
            g.snoop.packet(radiusPacketType, radiusDatagram);


        // Too short to hold a full header; the code and id are read only so that the drop message
        // and the debug dump can name them, for example a 3-byte datagram still yields its code
        // and id.
        if (radiusPacketLength < MINPACKET)
            {
            if (radiusPacketLength > 0)
                {
                radiusPacketType = (packet[CODEPOSN] & 0x0ff);
                }
            else
                {
                radiusPacketType = 0;
                }
            // A default PacketType gives the log helpers something to call getName on, because no
            // type lookup has happened for a short packet.
            packetType = new PacketType();

            if (radiusPacketLength >= 1)
                {
                radiusPacketId    = (packet[IDPOSN] & 0x0ff);
                }
            else
                {
                radiusPacketId    = 0;
                packetType = new PacketType();
                }

            logMalformed("PACKET DROPPED - Packet too small - " + radiusPacketLength + " bytes - (minimum size " + MINPACKET + " bytes).");

            if (dbgFilter())
                displayPacket("Packet Arrived", radiusDatagram.getData(), radiusDatagram.getLength(), radiusDatagram.getAddress(), radiusDatagram.getPort());

            postInit();
            return;
            }

        // Both bytes are masked to 0..255 so that values of 128 and above do not turn negative.
        radiusPacketId    = (packet[IDPOSN] & 0x0ff);
        radiusPacketType = (packet[CODEPOSN] & 0x0ff);

        // The packet type lookup depends on the port the packet arrived on.
        if (radiusInPort == g.serverInfo.authPort)
            packetType = g.packetTypeList.search(radiusPacketType, 0);
        else if (radiusInPort == g.serverInfo.acctPort)
            packetType = g.packetTypeList.search(radiusPacketType, 1);
        else if (radiusInPort == g.serverInfo.dmcoaPort)
            packetType = g.packetTypeList.search(radiusPacketType, 2);
        else
            packetType = null;

        // The code is not defined for this port (or the port is none of the three); a default
        // PacketType is created so that its name can be logged.
        if (packetType == null)
            {
            packetType = new PacketType();
            String msg = "PACKET DROPPED - Packet type of " + packetType.getName(radiusPacketType) + " is unknown to the ";
            if (radiusInPort == g.serverInfo.authPort)
                msg += "Auth";
            else if (radiusInPort == g.serverInfo.acctPort)
                msg += "Acct";
            else if (radiusInPort == g.serverInfo.dmcoaPort)
                msg += "DMCOA";
            else msg += radiusInPort;
            msg += " port";
            logUnknown(msg);
            if (dbgFilter())
                displayPacket("Packet Arrived", radiusDatagram.getData(), radiusDatagram.getLength(), radiusDatagram.getAddress(), radiusDatagram.getPort());

            postInit();
            return;
            }


        // A datagram that filled the buffer beyond maxPacketSize may have been cut off by the
        // receive, so it is logged and dropped.
        if (radiusPacketLength > g.maxPacketSize)
            {
            logMalformed("PACKET TRUNCATED - Packet too large - (maximum size " + g.maxPacketSize + " bytes - packet may have been larger)");

            radiusPacketLength = g.maxPacketSize;
            byte newPacket[] = new byte[g.maxPacketSize];
            System.arraycopy(packet, 0, newPacket, 0, g.maxPacketSize);
            packet = newPacket;

            if (dbgFilter())
                displayPacket("Packet Arrived", radiusDatagram.getData(), radiusDatagram.getLength(), radiusDatagram.getAddress(), radiusDatagram.getPort());

            postInit();
            return;
            }

        // Mask the bytes with 0x0ff to prevent negative signed values.
        int radiusStatedPacketLength = ((packet[LENPOSN] & 0x0ff) << 8) | (packet[LENPOSN + 1] & 0x0ff);
        // The length field claims more than arrived, for example a stated 100 bytes with only 80
        // received, so the packet cannot be trusted and is dropped.
        if (radiusStatedPacketLength > radiusPacketLength)
            {
            String msg = "PACKET BAD LENGTH - Packet's physical size (" + radiusPacketLength + ") is smaller for it's stated size (" + radiusStatedPacketLength + ")";
            logMalformed(msg);
            logToDebug(msg);

            radiusPacketLength = radiusStatedPacketLength;
            byte newPacket[] = new byte[radiusStatedPacketLength];
            System.arraycopy(packet, 0, newPacket, 0, radiusStatedPacketLength);
            packet = newPacket;

            if (dbgFilter())
                displayPacket("Packet Arrived", radiusDatagram.getData(), radiusDatagram.getLength(), radiusDatagram.getAddress(), radiusDatagram.getPort());

            postInit();
            return;
            }

        if (radiusStatedPacketLength < radiusPacketLength)
            {
            // Chop packet to actual correct size.
            radiusPacketLength = radiusStatedPacketLength;
            byte newPacket[] = new byte[radiusStatedPacketLength];
            System.arraycopy(packet, 0, newPacket, 0, radiusStatedPacketLength);
            packet = newPacket;
            }

        // Keeps the request authenticator separately, because the buffer is reused and later steps
        // need the value after outgoing packets are built.
        radiusAuthenticator = new byte[AUTHSIZE];
        System.arraycopy(packet, AUTHPOSN, radiusAuthenticator, 0, AUTHSIZE);

        // attrSize goes negative only when the stated length is under 20, for example a stated 12
        // gives -8, which is dropped here before the attributes are parsed.
        int attrSize = radiusPacketLength - ATTRPOSN;
        if (attrSize < 0)
            {
            logMalformed("PACKET DROPPED - Attribute length is negative = " + attrSize + ".");
            if (dbgFilter())
                displayPacket("Packet Contents", radiusDatagram.getData(), radiusDatagram.getLength(), radiusDatagram.getAddress(), radiusDatagram.getPort());

            postInit();
            return;
            }

        // Break down the attributes.
        try
            {
            radiusInAttrList = new AttributeList();

            // Parses from offset 20 for the stated length minus 20 bytes, so trailing bytes beyond
            // the stated length are ignored; an attribute running past the end surfaces as
            // ArrayIndexOutOfBoundsException below.
            radiusInAttrList.loadRadiusAttributes(packet, ATTRPOSN, radiusPacketLength - ATTRPOSN, g.allowEmptyAttributes);
            radiusOutAttrList = new AttributeList();
            }
        catch (ArrayIndexOutOfBoundsException e)
            {
            logMalformed("PACKET DROPPED - Badly formed Attribute Block, " + e.getMessage());
            if (dbgFilter())
                displayPacket("Packet Contents", radiusDatagram.getData(), radiusDatagram.getLength(), radiusDatagram.getAddress(), radiusDatagram.getPort());

            postInit();
            return;
            }

        if (dbgFilter())
            {
            logToDebug("PACKET ARRIVED");
            displayPacket("Packet Arrived", radiusDatagram.getData(), radiusDatagram.getLength(), radiusDatagram.getAddress(), radiusDatagram.getPort());
            }


        // Honours dropPacket(): nothing is sent, and the packet is counted against the auth or
        // acct drop counters according to the arrival port.
        if (dropPacketFlag)
            {
            if (radiusInPort == g.serverInfo.authPort)
                {
                g.snmpstats.radiusAuthServTotalPacketsDropped++;
                snmpAuthNAS.radiusAuthServPacketsDropped++;
                }
            else if (radiusInPort == g.serverInfo.acctPort)
                {
                g.snmpstats.radiusAcctServTotalPacketsDropped++;
                snmpAcctNAS.radiusAcctServPacketsDropped++;
                }
            postInit();
            return;
            }


        // User-Password (2) must be a multiple of 16 and at most 128 bytes.
        if (radiusInAttrList.exists(Attribute.USER_PASSWORD))
            {
            byte workArray[] = radiusInAttrList.getBinaryAttribute(Attribute.USER_PASSWORD);
            // For example, 24 bytes fails the multiple-of-16 rule, 32 passes, and 144 fails the
            // 128-byte limit.
            if ((workArray.length % 16) != 0 || workArray.length > 128)
                {
                logMalformed("PACKET DROPPED - Badly formed User-Password attribute, expecting a multiple of 16 and less than 128 bytes. Found " + workArray.length + " bytes.");
                if (dbgFilter())
                    displayPacket("Packet Contents", radiusDatagram.getData(), radiusDatagram.getLength(), radiusDatagram.getAddress(), radiusDatagram.getPort());

                postInit();
                return;
                }
            }


        // Disconnect and CoA packets go to a separate DMCOASession that copies this session's
        // fields; this happens before checkNAS(), so that session does its own NAS handling.
        if (packetType.isDMCOA())
            {
            DMCOASession dmcoaSession = new DMCOASession(g);
            dmcoaSession.copy(this);
            dmcoaSession.processDMCOA();
            postInit();
            return;
            }


        // An unknown source or a duplicate ends processing here; checkNAS() has already logged and
        // counted the case.
        if (! checkNAS())
            {
            postInit();
            return;
            }


        // Records the request with the DM/CoA router so that later Disconnect or CoA messages can
        // be routed to this NAS.
        if (g.dmcoaReceiver != null)
            addToDMCOATable();


        // Accounting packets: requests are handled locally or forwarded, responses are replies
        // from a proxy target returned to the client, and extended types take their own path.
        if (packetType.isAccounting())
            {
            if (packetType.isExtended())
                {
                handleExtendedPacketType();
                }
            else
                {
                if (packetType.isResponse())
                    {
                    sendProxy(Send_Response);
                    }
                else if (packetType.isRequest())
                    {
                    accounting();
                    }
                else
                    logMalformed("PACKET DROPPED - From wrong port.");
                }

            postInit();
            return;
            }


        // Authentication packets follow the same split; a type that is neither accounting nor
        // authentication reaches the final cleanup without a reply.
        if (packetType.isAuthentication())
            {
            if (packetType.isExtended())
                {
                if (packetType.isExtended())
                    {
                    handleExtendedPacketType();
                    }
                }
            else
                {
                if (packetType.isRequest())
                    {
                    g.stats.totalAccess++;
                    access();
                    }
                else if (packetType.isResponse())
                    {
                    g.stats.totalProxyAccess++;
                    sendProxy(Send_Response);
                    }
                else
                    logMalformed("PACKET DROPPED - From wrong port.");
                }
            }

        // Every path that returns early from process() also calls postInit(), and run() calls it
        // once more after process().
        postInit();
        return;
        }   // process()


    /**
     * Handle ACCESS-REQUESTS
     */
    private void access ()
        {
        // Check EAPMA.
        if (! checkEAPMA())
            {
            postInit();
            return;
            }

        // Read before alterProxy() and checkProxy() so that their log messages can name the user.
        radiusUserName = getUSERAttribute();

        // The proxy hook may rewrite the request, pick a realm or reject it; on false it has
        // already sent a reject or logged a drop.
        if (g.proxy != null)
            {
            if (! alterProxy())
                return;
            }

        try
            {
            // When checkProxy() returns true it has built the forwarded attribute list and
            // ProxyState, so the request is sent to the target instead of being authenticated
            // here.
            if (checkProxy())
                {
                send(Send_Request);
                return;
                }
            }
        catch (AccessDropException e)
            {
            logDropped("Access-Request by " + radiusUserName + " RESPONSE PACKET FAILED PROXY VALIDATION " + e + " - PACKET DROPPED");
            return;
            }


        // AuthInfo takes its data from this session and passes it to the authentication handler;
        // the handler's result comes back through its replyPacketType and outList fields.
        AuthInfo authInfo = new AuthInfo(this, g);

        // EAP-Message (79) present.
        if (radiusInAttrList.exists(79))
            {
            try
                {
                // An EAP-Message attribute is decoded before authentication; a decoding error
                // drops the packet without a reply.
                authInfo.eap = new EAPInfo(authInfo);
                }
            catch (EAPException e)
                {
                logMalformed("PACKET DROPPED: EAP-MESSAGE ATTRIBUTE CANNOT BE DECODED: " + e.getMessage());
                authInfo.eap = null;
                return;
                }
            }

        try
            {
            // The handler chooses Accept or Challenge through replyPacketType, or throws to reject
            // or drop; on a throw, no success statistics are updated.
            g.access.authenticate(authInfo);
            radiusPacketType = authInfo.replyPacketType;

            radiusOutAttrList.mergeAttributes(authInfo.outList);

            // Removes copied Proxy-State and Message-Authenticator attributes from the handler's
            // output and adds a Message-Authenticator placeholder when the request carried one;
            // send() fills in the real value.
            fixImplAttributes(Send_Response);
            }
        catch (AccessRejectException e)
            {
            accessReject(e, "Access-Request by " + radiusUserName + " Failed: " + e);
            return;
            }
        catch (AccessDropException e)
            {
            logDropped("Access-Request by " + radiusUserName + " RESPONSE PACKET NOT SENT - FAILED VALIDATION " + e);
            return;
            }

        send(Send_Response);

        String status;
        // Distinguishes the challenge reply from the other success replies in the status logged
        // below.
        if (radiusPacketType == PacketType.ACCESS_CHALLENGE)    // Access-Challenge
            status = "Access-Request by " + radiusUserName + " resulted in Access-Challenge.";
        else
            status = "Access-Request by " + radiusUserName + " succeeded";

        logToDebug(status);
        logToServer(status, RADIUSServer.SL_SUCCESS);
        g.stats.totalSucceeded++;
        }   // access()


    /**
     * Handle ACCOUNTING-REQUESTS
     */
    private void accounting ()
        {
        // The accounting authenticator is checked before any proxying, using the sending NAS's
        // secret that checkNAS() selected.
        radiusUserName = getUSERAttribute();

        // Check the authenticator.
        if (! checkAccAuthenticator())
            {
            String msg = "PACKET DROPPED - FAILED ACCOUNTING AUTHENTICATOR VALIDATION.";
            logToDebug(msg);
            logToServer(msg, RADIUSServer.SL_FAILURE);
            g.stats.totalFailed++;
            return;
            }

        if (g.proxy != null)
            {
            if (! alterProxy())
                return;
            }

        try
            {
            if (checkProxy())
                {
                send(Send_Request);
                return;
                }
            }
        catch (AccessDropException e)
            {
            logDropped("Access-Request by " + radiusUserName + " RESPONSE PACKET FAILED PROXY VALIDATION " + e + " - PACKET DROPPED");
            return;
            }

        // The accounting handler may add response attributes or throw to reject or drop; success
        // then answers with code 5.
        AccountingInfo acctInfo = new AccountingInfo(this, g);
        try
            {
            g.accounting.accounting(acctInfo);
            radiusOutAttrList.mergeAttributes(acctInfo.getResponseAttributeList());
            fixImplAttributes(Send_Response);
            }
        catch (AccessRejectException e)
            {
            accessReject(e, "Accounting-Request by " + radiusUserName + " Failed: " + e);
            return;
            }
        catch (AccessDropException e)
            {
            logDropped("Accounting-Request by " + radiusUserName + " Failed, no response sent: " + e);
            return;
            }

        // Accounting-Response code, written into the header by createPacketHeader() in send().
        radiusPacketType = 5;    // Accounting-Response
        send(Send_Response);
        // The ternary has only a closing quote in its fallback branch, so a known user name
        // appears with an opening quote only.
        String msg = "Accounting successfully completed by '" + ((radiusUserName != null) ? radiusUserName : "Unknown'");
        logToDebug(msg);
        logToServer(msg, RADIUSServer.SL_SUCCESS);
        g.stats.totalSucceeded++;

        return;
        }   // accounting()


    /**
     * Response to Access-Reject condition checks
     * @param e Access-Reject exception with contents
     * @param msg Exception message to be logged.
     */
    private void accessReject (AccessRejectException e, String msg)
        {
        // Logs without SNMP counters; the reject reply itself is counted by statsResponse() once
        // send() succeeds.
        logReject(msg);

        // Any attributes carried by the exception are added to the reply; the placeholder rules of
        // fixImplAttributes() then apply before sending.
        radiusPacketType = PacketType.ACCESS_REJECT;    // Access-Reject
        if (e != null)
            radiusOutAttrList.mergeAttributes(e.getAttributeList());
        fixImplAttributes(Send_Response);
        send(Send_Response);
        }   // accessReject()


    /**
     * Entry point for all Extended Packet types
     */
    private void handleExtendedPacketType ()
        {
        // A reply from a proxy target is returned to the original client; the rest of this method
        // handles extended requests.
        if (packetType.isResponse())
            {
            sendProxy(Send_Response);
            return;
            }

        // The proxy hook may rewrite the request or choose a realm before the proxy decision is
        // made.
        if (g.proxy != null)
            {
            if (! alterProxy())
                return;
            }

        try
            {
            if (checkProxy())
                {
                // isResponse() is false here because responses returned at the top of the method,
                // so this passes Send_Request and forwards to the target.
                send(packetType.isResponse());
                return;
                }
            }
        catch (AccessDropException e)
            {
            logDropped("EXTENDED PACKET FAILED PROXY VALIDATION " + e + " - PACKET DROPPED");
            return;
            }

        if (packetType.isResponse())
            {
            sendProxy(Send_Response);
            return;
            }

        // Here to deal with requests that are not proxied.
        if (g.extendedPacketHandler != null)
            {
            // Requests that are not proxied are answered locally only when an extended-packet
            // handler is configured; otherwise nothing is sent.
            ExtendedInfo extendedInfo = new ExtendedInfo(this, g);
            try
                {
                g.extendedPacketHandler.packet(extendedInfo);
                // Now fill in the response packet type and attributes.
                radiusOutAttrList.mergeAttributes(extendedInfo.getResponseAttributeList());

                // The handler chooses the reply code; it is written into the header by send().
                radiusPacketType = extendedInfo.replyPacketType;
                send(Send_Response);
                String msg = "Extended packet Succeeded.";
                logToDebug(msg);
                logToServer(msg, RADIUSServer.SL_SUCCESS);
                g.stats.totalSucceeded++;
                }
            catch (AccessDropException e)
                {
                logDropped("Extended Packet type " + radiusPacketType + " Failed, no response sent: " + e);
                return;
                }
            catch (AccessRejectException e)
                {
                accessReject(e, "Extended Packet type " + radiusPacketType + " Access-Reject sent: " + e);
                return;
                }
            }
        }   // handleExtendedPacketType()


    /**
     * Send a Request or response.
     * @param pResponseFlag True if this is a response packet, false if it is a request packet to a proxy target.
     */
    protected void send (boolean pResponseFlag)
        {
        // Builds and transmits one packet. The destination, authenticator and secret depend on
        // whether this is a direct reply, a proxied reply back to the client, or a request
        // forwarded to a target.
        InetAddress sendAddress;
        int sendPort;
        byte sendAuth[];
        byte sendSecret[];
        NAS sendNAS;
        int attrLen = 0;
        byte attrBlock[] = null;

        if (pResponseFlag == Send_Response)
            {
            // No ProxyState means this server handled the request itself, so the reply goes to the
            // sender under its NAS secret and the original request authenticator.
            if (proxyState == null)
                {
                // Not a proxied exchange, reply directly to the sender.
                sendAuth = radiusAuthenticator;
                sendSecret = packetNAS.secretBytes;
                sendAddress = radiusReplyAddress;
                sendPort = radiusReplyPort;

                // Echo the Proxy-State (33) attributes.
                radiusOutAttrList.mergeAttributes(radiusInAttrList.getAttributeArray(Attribute.PROXY_STATE));
                }
            else
                {
                // Reply to a proxied request: return it to the original client.
                sendAuth = proxyState.clientAuthenticator;
                sendSecret = proxyState.clientNAS.secretBytes;
                sendAddress = proxyState.clientAddress;
                sendPort = proxyState.clientPort;

                // Our own Proxy-State must not travel back to the client; other servers'
                // Proxy-State attributes in the chain are kept in their order.
                radiusOutAttrList = removeOurProxyState(radiusOutAttrList);

                // Accounting replies carry no hidden attributes to re-encrypt; access and extended
                // replies move them from the target's secret and authenticator to the client's.
                if (! packetType.isAccounting())
                    {
                    // Re-encrypt hidden attributes for the original client.
                    try
                        {
                        recodeProxyAttributes(proxyState.serverNAS, proxyState.serverAuthenticator, proxyState.clientNAS, proxyState.clientAuthenticator);
                        }
                    catch (AccessDropException e)
                        {
                        logMalformed(e.getMessage());
                        return;
                        }
                    }

                if (g.translateProxyId)
                    fixBackwardProxyID();
                }
            }   // if Reply
        else
            {
            // Without our Proxy-State the incoming ones are copied through; with it, ours is
            // appended, which puts it last, where findProxyStates() looks for it on the reply.
            if (proxyStateAttribute == null)
                {
                // Transfer any other Proxy-State attributes - this is for a proxy chain.
                radiusOutAttrList.mergeAttributes(radiusInAttrList.getAttributeArray(Attribute.PROXY_STATE));
                }
            else
                {
                // Add our Proxy-State attribute to the request.
                radiusOutAttrList.addAttribute(proxyStateAttribute);
                }

            // Replaces NAS identity attributes with this server's identity before the request
            // leaves for the target.
            if (translateProxyId)
                fixForwardProxyID();

            // We are sending a request to the proxy target.
            sendAddress = proxyState.serverNAS.NASAddress;
            // checkProxy() has already set radiusReplyPort to the target's port for the arrival
            // port type.
            sendPort = radiusReplyPort;

            sendNAS = packetNAS;

            // The accounting request authenticator is computed below with the MD5 over the packet,
            // so a placeholder goes into the header first.
            if (packetType.isAccounting())
                {
                // Accounting request authenticator is calculated over an empty authenticator.
                sendAuth = g.emptyAuthenticator;
                }
            else
                {
                // Re-encrypt hidden attributes for the proxy target.
                try
                    {
                    recodeProxyAttributes(proxyState.clientNAS, radiusAuthenticator, proxyState.serverNAS, proxyState.serverAuthenticator);
                    }
                catch (AccessDropException e)
                    {
                    logMalformed(e.getMessage());
                    return;
                    }
                // Access and extended requests carry the fresh random authenticator from
                // createProxyState(); hidden attributes were just re-encrypted against it.
                sendAuth = proxyState.serverAuthenticator;
                }

            sendSecret = proxyState.serverNAS.secretBytes;
            }   // if response else not response


        // The State helper's attribute is added to every outgoing packet, requests and responses
        // alike.
        radiusOutAttrList.addAttribute(stateAttribute.getStateAttribute());

        if (radiusOutAttrList.size() > 0)
            {
            attrBlock = radiusOutAttrList.createRadiusAttributeBlock();
            attrLen = attrBlock.length;
            }

        // Header plus attributes, for example a 38-byte attribute block gives a 58-byte packet.
        int pktLen = ATTRPOSN + attrLen;
        byte out[] = new byte[pktLen];

        // create the out's header
        createPacketHeader(out, pktLen);

        // add the authenticator
        System.arraycopy(sendAuth, 0, out, AUTHPOSN, AUTHSIZE);

        // add the other attributes
        if (attrLen > 0)
            System.arraycopy(attrBlock, 0, out, ATTRPOSN, attrLen);

        // The Message-Authenticator must be computed before the MD5 authenticator below, because
        // that MD5 covers the finished Message-Authenticator bytes.
        createMA(out);

        // Responses and accounting requests carry an MD5 authenticator over packet and secret.
        if (pResponseFlag == Send_Response || packetType.isAccounting())
            {
            // Response authenticator: MD5 over the whole packet (holding the request authenticator
            // at offset 4) followed by the secret; access requests skip this and keep their random
            // authenticator.
            md5.reset();
            md5.update(out);
            md5.update(sendSecret);
            byte digest[] = md5.digest();
            System.arraycopy(digest, 0, out, AUTHPOSN, AUTHSIZE);

            // For a forwarded accounting request, the computed authenticator is stored so that
            // checkProxyAuthenticator() can verify the target's reply against it.
            if (pResponseFlag == Send_Request)
                {
                if (packetType.isAccounting())
                    proxyState.serverAuthenticator = digest;
                }
            }


        if (g.encrypt != null)
            {
            // Whether any Proxy-State remains in the outgoing list is passed to the encryptor as a
            // flag.
            boolean inProxyNetwork = (radiusOutAttrList.getBinaryAttribute(Attribute.PROXY_STATE) != null);

            out = g.encrypt.encrypt(out, inProxyNetwork);
            pktLen = out.length;
            }   // if

        // Makes the debug dump in displayPacket() list the attributes being sent rather than those
        // received.
        radiusInAttrList = radiusOutAttrList;

        // Checked after encryption, so the limit applies to the bytes that actually go on the
        // wire.
        if (pktLen > g.maxPacketSize)
            {
            String msg = "FAILED - PACKET TOO LONG MAX=" + g.maxPacketSize;
            logToDebug(msg);
            logToServer(msg, RADIUSServer.SL_FAILURE);
            return;
            }

        DatagramPacket packet = new DatagramPacket(out, pktLen, sendAddress, sendPort);
        String msg = "SENDING PACKET";
        if (dbgFilter())
            {
            logToDebug(msg);
            displayPacket("Packet About to be Sent", packet.getData(), packet.getLength(), packet.getAddress(), packet.getPort());
            }

        // tries counts failed attempts; a successful send breaks out early, and otherwise the loop
        // stops after MAX_RETRIES failures.
        int tries = 0;
        while (tries < MAX_RETRIES)
            {
            try
                {
                radiusSocket.send(packet);
                break;
                }
            catch (IOException e)
                {
                try
                    {
                    logToDebug("PACKET FAILED TO BE SENT, try " + tries + " of " + MAX_RETRIES + " " + e);
                    Thread.sleep(500);
                    tries++;
                    }
                catch (InterruptedException ie)
                    {
                    // An interrupt during the pause stops sending and tells run() to end the
                    // worker thread.
                    interruptedFlag = true;
                    return;
                    }
                }
            }   // while

        // tries equals MAX_RETRIES only when every attempt failed; response statistics are counted
        // only when a send succeeded.
        if (tries == MAX_RETRIES)
            logDropped("PACKET FAILED TO BE SENT TO " + radiusReplyAddress.getHostAddress() + ":" + radiusReplyPort);
        else
            {
            statsResponse();
            logToDebug("PACKET SUCCESSFULLY SENT");
            }
        }   // send()


    /**
     * Setup Standard Packet Header.
     * @param packet Buffer to hold packet
     * @param length Size of packet
     */
    void createPacketHeader (byte[] packet, int length)
        {
        // Packet code
        packet[ CODEPOSN] = (byte)(radiusPacketType & 0xff);
        // Packet ID
        packet[ IDPOSN] = (byte) radiusPacketId;    // Packets must be returned with ID
        // Packet Length
        packet[LENPOSN + 0] = (byte) (length >>> 8);
        // Big-endian 16-bit length, for example 300 becomes the bytes 0x01 and 0x2C.
        packet[LENPOSN + 1] = (byte) (length & 0x000000ff);
        }   // createPacketHeader()


    /**
     * Set NAS identity values from our server info.
     * <p>Call before an outgoing (toward server) request to transform the outgoing request data.
     * </p>
     */
    private void fixForwardProxyID ()
        {
        // Runs only for forwarded requests, and only overwrites NAS identity attributes that are
        // already present.
        if (proxyState == null)
            return;

        // NAS-IP-Address
        if (radiusOutAttrList.exists(AttributeType.NASIPAddress))
            radiusOutAttrList.setAttribute(AttributeType.NASIPAddress, g.serverInfo.targetAddr.getAddress());

        // NAS-Identifier
        if (radiusOutAttrList.exists(AttributeType.NASIdentifier))
            radiusOutAttrList.setAttribute(AttributeType.NASIdentifier, Util.toUTF8(g.serverInfo.targetName));
        }   // fixForwardProxyID()


    /**
     * Set NAS-IP-Address from the proxy target NAS.
     * <p>Call before a response is returned to the client.
     * </p>
     */
    private void fixBackwardProxyID ()
        {
        // On a proxied reply, a NAS-IP-Address already present is set to the proxy target's
        // address.
        if (proxyState == null)
            return;

        // NAS-IP-Address
        if (radiusOutAttrList.exists(AttributeType.NASIPAddress))
            radiusOutAttrList.setAttribute(AttributeType.NASIPAddress, proxyState.serverNAS.NASAddress.getAddress());
        }   // fixBackwardProxyID()


    /**
     * Prepares a locally built reply: send() adds the Proxy-State attributes, and createMA() fills
     * in the Message-Authenticator, so stale copies from merged lists are removed first.
     */
    private void fixImplAttributes (boolean pResponseFlag)
        {
        // Proxy-State and Message-Authenticator
        radiusOutAttrList.deleteAll(Attribute.PROXY_STATE);
        // A request that carried a Message-Authenticator gets a 16-byte placeholder in the reply;
        // createMA() overwrites it with the real HMAC after the packet is assembled.
        radiusOutAttrList.deleteAll(80);

        // Add an empty Message-Authenticator placeholder if the request had one.
        if (radiusInAttrList.exists(80))
            radiusOutAttrList.addAttribute(80, g.emptyAuthenticator);
        }   // fixImplAttributes()


    /**
     * Check the packet's NAS.
     * <p>Checks that incoming IP address has an associated NAS entry and check for duplicate packets.
     * </p>
     */
    protected boolean checkNAS ()
        {
        // DMCOA replies may come from a client or a proxy NAS.
        if (packetType.isDMCOA() && packetType.isResponse())
            {
            // DM/CoA replies may come from a client or a proxy NAS, so the client list is tried
            // first; other requests must come from clients, and other responses from proxy
            // targets.
            packetNAS = g.clientNASList.get(radiusReplyAddress);

            if (packetNAS == null)
                packetNAS = g.proxyNASList.get(radiusReplyAddress);
            }
        else if (packetType.isRequest())
            packetNAS = g.clientNASList.get(radiusReplyAddress);
        else
            packetNAS = g.proxyNASList.get(radiusReplyAddress);

        // An unknown source gets one more chance through the configured callback before the packet
        // is counted as invalid and dropped.
        if (packetNAS == null)
            {
            if (! tryCallBack())
                {
                logInvalid ("Packet DROPPED: Source IP address [" + radiusReplyAddress.getHostAddress() + "] does not have a NAS entry.");
                return false;
                }
            }

        // The NAS's SNMP entry, which the duplicate counters need.
        if (radiusInPort == g.serverInfo.authPort)
            snmpAuthNAS = g.snmpstats.getAuthNAS(packetNAS);
        else if (radiusInPort == g.serverInfo.acctPort)
            snmpAcctNAS = g.snmpstats.getAcctNAS(packetNAS);

        // Check to see if this is a duplicate packet.
        if (g.duplicateDetectionMethod == RADIUSServer.DUPLICATE_DETECTION_AUTHENTICATOR)
            {
            // Duplicate detection by request authenticator.
            if (radiusInPort == g.serverInfo.authPort)
                {
                // The authenticator method looks up the 16 request-authenticator bytes in the
                // table for the arrival port; a hit logs and drops the packet.
                if (g.duplicateAuthPackets.exists(radiusAuthenticator))
                    {
                    logDuplicate();
                    return false;
                    }
                }
            else if (radiusInPort == g.serverInfo.acctPort)
                {
                if (g.duplicateAcctPackets.exists(radiusAuthenticator))
                    {
                    logDuplicate();
                    return false;
                    }
                }
            }
        else
            {
            // Duplicate detection by NAS, UDP port and packet ID.
            if (radiusInPort == g.serverInfo.authPort || radiusInPort == g.serverInfo.acctPort)
                {
                // The alternative method keys on the NAS, its source port and the packet id, again
                // with separate auth and acct tables.
                if (radiusInPort == g.serverInfo.authPort && g.altDuplicateAuthPackets.exists(packetNAS, radiusReplyPort, radiusPacketId) == true)
                    {
                    logDuplicate();
                    return false;
                    }
                else if (radiusInPort == g.serverInfo.acctPort && g.altDuplicateAcctPackets.exists(packetNAS, radiusReplyPort, radiusPacketId) == true)
                    {
                    logDuplicate();
                    return false;
                    }
                }
            }

        // Gather statistics.
        statsNAS();

        // Reached only for a known NAS and a packet that is not a duplicate, after the per-NAS
        // request counters have been incremented.
        return true;
        }   // checkNAS()


    /**
     * Asks the configured callback to supply a NAS for an unknown sender; the SNMP entry is
     * refreshed either way, and ports other than auth use the acct entry.
     */
    private boolean tryCallBack ()
        {
        packetNAS = null;

        if (g.nasCallBack != null)
            packetNAS = g.nasCallBack.unknownNAS(new NASInfo(this, g));

        if (radiusInPort == g.serverInfo.authPort)
            snmpAuthNAS = g.snmpstats.getAuthNAS(packetNAS);
        else
            snmpAcctNAS = g.snmpstats.getAcctNAS(packetNAS);

        return (packetNAS != null);
        }   // tryCallBack()


    /**
     * Check the incoming Message-Authenticator attribute.
     * <p>EAP-Message requires a Message-Authenticator.
     * </p>
     */
    protected boolean checkEAPMA ()
        {
        byte[] aResult;
        byte workAuthenticator[] = radiusAuthenticator;
        // Offset of the Message-Authenticator within the attribute block, or negative when the
        // request carries none.
        int maPosn = radiusInAttrList.findPosition(80);

        // EAP-Message without a Message-Authenticator is refused, so an EAP request is never
        // accepted unsigned.
        if (radiusInAttrList.exists(79) && maPosn < 0)
            {
            logMalformed("PACKET DROPPED - EAP_MESSAGE NOT ACCOMPANIED BY MESSAGE AUTHENTICATOR");
            return false;
            }

        if (maPosn < 0)
            return true;

        // A Message-Authenticator on accounting traffic is refused outright.
        if (packetType.isAccounting())
            {
            logMalformed("PACKET DROPPED - CAN'T ACCEPT MESSAGE_AUTHENTICATOR FROM ACCOUNTING SERVER");
            return false;
            }

        // Selects the authenticator the sender used when signing: an Access-Request keeps its own
        // unless a client exchange is stored, and replies from a target use the authenticator this
        // server sent to it. Other codes are accepted without checking.
        switch (radiusPacketType)
            {
            case 1:    // Access-Request
                {
                if (proxyState != null)
                    workAuthenticator = proxyState.clientAuthenticator;
                break;
                }

            case 2:    // Access-Accept
            case 3:    // Access-Reject
            case 11:   // Access-Challenge
                {
                if (proxyState != null)
                    workAuthenticator = proxyState.serverAuthenticator;
                break;
                }

            default:
                {
                return true;
                }

            }   // switch

        // packetNAS holds the sender's secret; for a target's reply, extractProxyState() has
        // already set it to the server NAS.
        aResult = generateMADigest(maPosn, radiusDatagram.getData(), radiusDatagram.getLength(), workAuthenticator, packetNAS.secretBytes);

        boolean result;
        // The recomputed HMAC must equal the received attribute value byte for byte; a mismatch is
        // logged as malformed and the method returns false.
        if (result = Util.cmp(aResult, radiusInAttrList.getBinaryAttribute(80)))
            return true;
        else
            logMalformed("PACKET DROPPED - MESSAGE AUTHENTICATOR IS INCORRECT");

        return result;
        }   // checkEAPMA()


    /**
     * Generate Message Authenticator for outgoing packet.
     */
    protected void createMA (byte[] sourcePacket)
        {
        // Does nothing unless the outgoing list contains a Message-Authenticator, such as the
        // placeholder added by fixImplAttributes().
        int maPosn = radiusOutAttrList.findPosition(80);

        if (maPosn < 0)
            return;

        // Defaults cover a direct reply: the request authenticator from the client and the client
        // NAS's secret.
        byte workAuthenticator[] = radiusAuthenticator;
        NAS workNAS = packetNAS;

        switch (radiusPacketType)
            {
            // A forwarded Access-Request is signed with the fresh authenticator sent to the
            // target; packetNAS is already the target NAS here.
            case 1:    // Access-Request
                {
                if (proxyState != null)
                    workAuthenticator = proxyState.serverAuthenticator;
                break;
                }

            // A proxied reply back to the client must be signed with the client's original
            // authenticator and secret.
            case 2:    // Access-Accept
            case 3:    // Access-Reject
            case 11:   // Access-Challenge
                {
                if (proxyState != null)
                    {
                    workAuthenticator = proxyState.clientAuthenticator;
                    workNAS = proxyState.clientNAS;
                    }
                break;
                }

            // Extended requests use the server-side authenticator and extended replies the
            // client-side one; other codes get no Message-Authenticator value.
            default:
                {
                if (packetType.isExtended())
                    {
                    if (proxyState != null)
                        {
                        workAuthenticator = (packetType.isRequest()) ? proxyState.serverAuthenticator : proxyState.clientAuthenticator;
                        }
                    break;
                    }
                else
                    return;
                }

            }   // switch

        // The HMAC is computed over the finished packet with the chosen authenticator in the
        // header and the attribute value emptied.
        byte aResult[] = generateMADigest(maPosn, sourcePacket, sourcePacket.length, workAuthenticator, workNAS.secretBytes);
        // Skip the packet header and the attribute's type and length bytes.
        maPosn += ATTRPOSN + 2;
        // maPosn is an offset within the attribute block; adding 20 for the header and 2 for the
        // type and length bytes locates the value, for example 10 becomes 32.
        System.arraycopy(aResult, 0, sourcePacket, maPosn, HMAC_LENGTH);

        // Show the real value in debug output.
        if (dbgFilter())
            {
            // The list copy is updated only for the debug dump; the wire bytes were already
            // written above.
            radiusOutAttrList.setAttribute(80, aResult);
            }
        }   // createMA()


    /**
     * Works on a copy so that the caller's packet keeps its real authenticator; the copy gets the
     * request authenticator (when given) and an empty Message-Authenticator value before the
     * HMAC-MD5 with the shared secret.
     */
    private byte[] generateMADigest (int aPosn, byte[] sourcePacket, int pktLen, byte reqAuthenticator[], byte reqSecretBytes[])
        {
        HMAC_MD5 hmac = new HMAC_MD5(reqSecretBytes);

        byte workPacket[] = new byte[pktLen];
        System.arraycopy(sourcePacket, 0, workPacket, 0, pktLen);

        // A null authenticator leaves the header's authenticator field as it is in the copy and
        // only empties the Message-Authenticator value.
        if (reqAuthenticator == null)
            {
            System.arraycopy(g.emptyAuthenticator, 0, workPacket, ATTRPOSN + aPosn + 2, HMAC_LENGTH);
            }
        else
            {
            // Place the request authenticator into the Authenticator field.
            System.arraycopy(reqAuthenticator, 0, workPacket, AUTHPOSN, AUTHSIZE);
            // Zero the Message-Authenticator value for the HMAC_MD5.
            System.arraycopy(g.emptyAuthenticator, 0, workPacket, ATTRPOSN + aPosn + 2, HMAC_LENGTH);
            }

        hmac.addData(workPacket);
        return hmac.sign();
        }   // generateMADigest()


    /**
     * Send a Proxy response back to the client.
     */
    protected void sendProxy (boolean pResponseFlag)
        {
        // A reply lacking our Proxy-State, or one whose stored exchange is gone, is dropped before
        // any checks.
        if (! createReturnProxy())
            return;

        // Check proxy authenticator
        if (pResponseFlag == Send_Response)
            {
            // Verifies the target's response authenticator against the one this server sent, using
            // the target's secret.
            if (! checkProxyAuthenticator())
                {
                logBadAuthenticator("PROXY FAILED - AUTHENTICATOR IS INCORRECT - PACKET DROPPED");
                return;
                }
            }

        // Checked after extractProxyState(), so the Message-Authenticator is verified with the
        // target's authenticator and secret.
        if (! checkEAPMA())
            return;

        if (dbgFilter())
            logToDebug("Returning Proxy Packet to: " + proxyState.clientAddress.getHostAddress() + ":" + proxyState.clientPort);

        // The proxy hook may rewrite or reject the reply; on false it has already sent a reject or
        // logged a drop.
        if (g.proxy != null)
            {
            if (pResponseFlag == Send_Response)
                {
                if (! alterResponse())
                    return;
                }
            }

        // For a response this reaches the proxyState branch of send(), which returns the reply to
        // the original client.
        send(pResponseFlag);

        return;
        }   // sendProxy()


    /**
     * Recovers the stored exchange from our Proxy-State and starts the reply list as a copy of the
     * target's attributes without that Proxy-State.
     */
    private boolean createReturnProxy ()
        {
        AttributeList ourProxy = null;

        if ((ourProxy = findOurProxyState()) == null)
            {
            logDropped("PROXY FAILED - OUR PROXY-STATE INFORMATION IS MISSING - PACKET DROPPED");
            return false;
            }

        try
            {
            extractProxyState(ourProxy);
            }
        catch (RADIUSServerException e)
            {
            logDropped("PROXY FAILED - OUR PROXY-STATE ERROR " + e.getMessage() + " - PACKET DROPPED");
            return false;
            }

        // A fresh list is used so that the reply attributes and the received list do not share one
        // list object.
        radiusOutAttrList = new AttributeList();
        radiusOutAttrList.mergeAttributes(radiusInAttrList);
        radiusOutAttrList = removeOurProxyState(radiusOutAttrList);

        return true;
        }   // createReturnProxy()


    /**
     * Records where the reply must return (client address, port, authenticator and NAS), stores
     * the record under a new key in g.proxySession, and returns the Proxy-State attribute that
     * carries the key.
     */
    protected Attribute createProxyState (NAS theProxyNAS, InetAddress replyAddress, int replyPort)
        {
        proxyState = new ProxyState();

        proxyState.clientAuthenticator = radiusAuthenticator;
        proxyState.clientPort = replyPort;
        proxyState.clientAddress = replyAddress;
        proxyState.clientNAS = packetNAS;

        proxyState.serverNAS = targetProxyNAS;

        proxyState.externalObject = externalProxyStateObject;

        // Timing is recorded only when the server has proxy state timings enabled.
        proxyState.enableTimestamp(g.proxyStateTimings);
        proxyState.setStartTime();

        // From here on the current NAS is the target, so the Message-Authenticator and secrets for
        // the forwarded request use its secret.
        packetNAS = targetProxyNAS;

        // With CHAP-Password (3) but no CHAP-Challenge (60), send the original authenticator as the challenge.
        if (radiusInAttrList.exists(AttributeType.CHAPPassword) && ! radiusInAttrList.exists(60))
            radiusInAttrList.addAttribute(60, radiusAuthenticator);

        // Fresh random request authenticator toward the proxy target.
        proxyState.serverAuthenticator = new byte[AUTHSIZE];
        // The target sees a new request authenticator, so CHAP, whose challenge defaults to the
        // authenticator, gets the original as an explicit CHAP-Challenge above.
        rand.nextBytes(proxyState.serverAuthenticator);

        // The key links the target's reply back to this ProxyState; extractProxyState() reads it
        // from bytes 8 to 11 of the attribute.
        int key = g.proxySession.getKey();
        proxyState.setKey(key);

        // Proxy-State value: 8 signature bytes followed by the 4 byte session key.
        byte workArray[] = new byte[12];
        // The 8-byte signature is what isOurProxySig() matches to tell our Proxy-State apart from
        // those of other servers.
        System.arraycopy (g.proxySignature, 0, workArray, 0, 8);
        System.arraycopy (ByteIterator.decoct (key), 0, workArray, 8, 4);

        // Stored before the request is sent, so a fast reply can find it.
        g.proxySession.put(key, proxyState);

        return new Attribute(Attribute.PROXY_STATE, workArray);
        }   // createProxyState()


    /**
     * Reads the key from offset 8 of our Proxy-State, loads the stored exchange and removes it
     * from the table; a failure also clears the duplicate entry so that the packet can be
     * processed again.
     */
    private boolean extractProxyState (AttributeList psarr) throws RADIUSServerException
        {
        int key;

        Attribute matched = psarr.getAttributeAt(0);

        if (matched == null)
            throw new RADIUSServerException("ProxyState is missing.");

        byte proxyData[] = matched.getAttributeData();

        // Bytes 0 to 7 hold the signature, so the key starts at offset 8, matching the layout
        // built in createProxyState().
        key = ByteIterator.concoctInt(proxyData, 8);

        try
            {
            proxyState = (ProxyState) g.proxySession.get(key);
            }
        catch (RADIUSServerException e)
            {
            removeDuplicate();
            throw new RADIUSServerException("Can't find associated proxy state session: " + e.getMessage());
            }

        // The target NAS recorded when forwarding must still be configured, looked up by its
        // serial; otherwise the reply is rejected.
        if (g.proxyNASList.getBySerial(proxyState.serverNAS.hashCode()) == null)
            {
            removeDuplicate();
            throw new RADIUSServerException("Proxy-State: Can't find associated Proxy Target NAS " + proxyState.serverNAS.NAS_Address);
            }

        // Removing the entry means a second reply carrying the same key fails the lookup above.
        g.proxySession.remove(key);

        // The target's secret is needed next for the response authenticator and
        // Message-Authenticator checks.
        packetNAS = proxyState.serverNAS;

        externalProxyStateObject = proxyState.externalObject;

        return true;
        }   // extractProxyState()


    /**
     * Check whether the packet is to be proxied.
     * @return True if the packet is to be proxied to a target, false if it is for us.
     */
    protected boolean checkProxy () throws AccessDropException
        {
        // Two or more of our own Proxy-States in one packet mean it has passed through this server
        // before, so it is dropped.
        if (checkProxyLoop(radiusInAttrList))
            throw new AccessDropException("Packet DROPPED: Proxy Target target is in a Proxy Loop (Configuration error).");

        // The realm comes from the proxy hook when it chose one; otherwise the packet type
        // extracts it from the attributes using the proxy character.
        String aRealm;
        if (transparentProxy != null)
            aRealm = transparentProxy;
        else
            {
            aRealm = packetType.getRealm(radiusInAttrList, g.getProxyCharacter());
            }

        // Besides finding the target, this resets transparentProxy to the matched target's name,
        // or to our own name for an empty realm.
        ProxyTarget target = synonymToProxy(aRealm);
        // An empty realm, our own name or one of our synonyms means the packet is handled here;
        // the found target is not consulted.
        if (proxyForUs(target, aRealm))
            {
            targetProxyNAS = null;
            return false;
            }

        // A foreign realm with no configured target is dropped, and its duplicate entry is removed
        // so that the request can be evaluated again later.
        if (target == null)
            {
            String msg = "PROXYING TO " + aRealm + " FAILED - No such proxy target.";
            removeDuplicate();
            throw new AccessDropException(msg);
            }

        targetProxyNAS = target.getNAS();

        // Switches packetNAS to the target and creates the ProxyState before the attributes are
        // copied, so any CHAP-Challenge added there travels in the forwarded request.
        proxyStateAttribute = createProxyState(targetProxyNAS, radiusReplyAddress, radiusReplyPort);

        // Transfer existing attributes.
        radiusOutAttrList.mergeAttributes(radiusInAttrList);

        // Check for an outgoing proxy loop.
        if (checkProxyLoop(radiusOutAttrList))
            {
            removeDuplicate();
            throw new AccessDropException("Proxy loop discovered in outbound packet - probably talking to ourselves.");
            }

        // From here on the reply address and port point at the target, which send() and the log
        // lines below rely on.
        radiusReplyAddress = target.targetAddr;

        // The target's port is picked to match the service the packet arrived on, for example
        // acctPort for an accounting request.
        if (radiusInPort == g.serverInfo.authPort)
            radiusReplyPort = target.authPort;
        else if (radiusInPort == g.serverInfo.acctPort)
            radiusReplyPort = target.acctPort;
        else if (radiusInPort == g.serverInfo.dmcoaPort)
            radiusReplyPort = target.dmcoaPort;
        else
            {
                logToServer("INTERNAL ERROR - Unexpected radiusInPort of " + radiusInPort + " in checkProx()", RADIUSServer.SL_BOTH);
                removeDuplicate();
                return false;
            }


        if (dbgFilter())
            logToDebug("PROXYING TO " + target.targetAddr.getHostAddress() + ":" + radiusReplyPort);

        logToServer("PROXY REQUEST TO " + target.targetName + " (" + target.targetAddr + ")", RADIUSServer.SL_SUCCESS);
        return true;
        }   // checkProxy()


    /**
     * Returns our Proxy-State only when it is the last one in the packet; null otherwise.
     */
    private AttributeList findOurProxyState ()
        {
        AttributeList list = findProxyStates(true);

        if (list == null)
            return null;

        if (list.size() == 0)
            return null;

        return list;
        }   // findOurProxyState()

    /**
     * Collects Proxy-State attributes belonging to other servers, or null when there are none.
     */
    private AttributeList findAllOtherProxyStates ()
        {
        return findProxyStates(false);
        }   // findAllOtherProxyStates


    /**
     * Counts Proxy-States bearing our signature: one is normal on a returned reply, a second means
     * a loop.
     */
    protected boolean checkProxyLoop (AttributeList data)
        {
        int total = 0;
        Attribute search[] = data.getAttributeArray(Attribute.PROXY_STATE);
        for (int i = 0; i < search.length; i++)
            {
            if (isOurProxySig(search[i].getAttributeData()))
                {
                if (++total > 1)
                    return true;
                }
            }

        return false;
        }   // checkProxyLoop()


    /**
     * Compares only the leading signature bytes, so any key that follows does not affect the
     * match.
     */
    private boolean isOurProxySig (byte[] data)
        {
        return Util.cmp(g.proxySignature, 0, data, 0, g.proxySignature.length);
        }   // isOurProxySig


    /**
     * A null realm is treated as empty; the target argument is not used in the decision.
     */
    private boolean proxyForUs (ProxyTarget target, String name)
        {
        if (name == null)
            name = "";

        // If foreign Realm then not for us.
        if (! (name.equals(EMPTY_REALM) || g.serverInfo.targetName.equals(name) || g.serverInfo.containsSynonym(name)))
            return false;

        return true;
        }   // proxyForUs()


    /**
     * Hands the request to the configured proxy hook, which may set a realm, attach an external
     * object or supply a replacement input attribute list; a reject from the hook is sent at once.
     */
    protected boolean alterProxy ()
        {
        getUSERAttribute();
        ProxyInfo proxyInfo = new ProxyInfo(this, g);
        try
            {
            // The hook's chosen realm, possibly null, overrides realm extraction in checkProxy().
            g.proxy.changeRequest(proxyInfo);

            transparentProxy = proxyInfo.proxyRealm;

            externalProxyStateObject = proxyInfo.externalProxyStateObject;

            AttributeList tempL = proxyInfo.getResponseAttributeList();
            // A non-null list from the hook replaces the incoming attributes for all later steps.
            if (tempL != null)
                radiusInAttrList = tempL;
            }
        catch (AccessDropException e)
            {
            logDropped(e.getMessage());
            return false;
            }
        catch (AccessRejectException e)
            {
            accessReject(e, e.getMessage());
            return false;
            }

        return true;
        }   // alterProxy()


    /**
     * Gives the proxy hook the stored exchange and its external object so that it can rewrite the
     * target's reply before it goes back to the client.
     */
    private boolean alterResponse ()
        {
        ProxyInfo proxyReplyInfo = new ProxyInfo(this, g);

        try
            {
            proxyReplyInfo.externalProxyStateObject = externalProxyStateObject;
            proxyReplyInfo.proxyState = proxyState;

            // A non-null list returned by the hook replaces the attributes being sent back.
            g.proxy.changeResponse(proxyReplyInfo);

            AttributeList tempL = proxyReplyInfo.getResponseAttributeList();
            if (tempL != null)
                radiusOutAttrList = tempL;

            proxyReplyInfo.proxyRealm = transparentProxy;
            }
        catch (AccessDropException e)
            {
            logDropped(e.getMessage());
            return false;
            }
        catch (AccessRejectException e)
            {
            accessReject(e, e.getMessage());
            return false;
            }

        return true;
        }   // alterResponse()


    /**
     * Returns null when the packet has no Proxy-State at all.
     */
    private AttributeList findProxyStates (boolean pLookForUs)
        {
        AttributeList retAttrs = new AttributeList();

        Attribute search[] = radiusInAttrList.getAttributeArray(Attribute.PROXY_STATE);
        if (search.length == 0)
            return null;

        // Only the last Proxy-State is examined for ours, because send() appends ours after any
        // others on a forwarded request.
        if (pLookForUs)
            {
            // Ours must be the last Proxy-State.
            if (isOurProxySig(search[search.length - 1].getAttributeData()))
                retAttrs.addAttribute(search[search.length - 1]);
            else
                retAttrs = null;
            return retAttrs;
            }

        // Other servers' states keep their original order; an empty result becomes null.
        for (int i = 0; i < search.length; i++)
            {
            Attribute atr = search[i];
            if (! isOurProxySig(atr.getAttributeData()))
                retAttrs.addAttribute(atr);
            }

        return (retAttrs.size() == 0 ? null : retAttrs);
        }   // findProxyStates()


    /**
     * Deletes every Proxy-State and re-adds those not bearing our signature in their original
     * order, so every copy of ours is removed wherever it sits.
     */
    protected AttributeList removeOurProxyState (AttributeList ret)
        {
        int since;

        Attribute[] search = ret.getAttributeArray(Attribute.PROXY_STATE);
        if ((since = search.length) == 0)
            return ret;

        ret.deleteAll(Attribute.PROXY_STATE);
        int i;
        for (i = 0; i < since; i++)
            {
            if (! isOurProxySig(search[i].getAttributeData()))
                continue;

            search[i] = null;
            }   // for

        if (since > 0 && i > since)
            logToDebug("WARNING: OUR PROXY STATE IS NOT LAST - REMOTE SERVER IS NOT RFC COMPLIANT");

        for (int j = 0; j < search.length; j++)
            {
            if (search[j] != null)
                ret.addAttribute(search[j]);
            }

        return ret;
        }   // removeOurProxyState()


    /**
     * Get the User-Name attribute.
     */
    private String getUSERAttribute ()
        {
        return radiusInAttrList.getStringAttribute(AttributeType.UserName);
        }   // getUSERAttribute()


    /**
     * Return password attribute.
     * <p>Returns the User-Password or CHAP-Password attribute, or a copy of the Authenticator if neither is present.
     * </p>
     */
    private byte[] getPassAttribute ()
        {
        // Falls back from User-Password to CHAP-Password and finally to a copy of the request
        // authenticator, so the result is non-null once radiusAuthenticator is set.
        byte[] result = radiusInAttrList.getBinaryAttribute(Attribute.USER_PASSWORD);
        if (result == null)
            {
            result = radiusInAttrList.getBinaryAttribute(AttributeType.CHAPPassword);
            if (result == null)
                {
                result = new byte[AUTHSIZE];
                System.arraycopy(radiusAuthenticator, 0, result, 0, AUTHSIZE);
                }
            }
        return result;
        }   // getPassAttribute()


    /**
     * Prefixes the packet id, type name, length and peer to the message; the line is written only
     * when the type masked by the server log level matches one of the three level constants.
     */
    protected void logToServer (String msg, int type)
        {
        String packetid = "<" + radiusPacketId + "> ";

        switch (type & g.svrLog.level)
            {
            case RADIUSServer.SL_SUCCESS:
                {
                msg = packetid + packetType.getName(radiusPacketType) + " LEN=" + radiusPacketLength + " " + radiusReplyAddress.getHostAddress() + ":" + radiusReplyPort + ' ' + msg;
                g.svrLog.write(msg);
                break;
                }

            case RADIUSServer.SL_FAILURE:
                {
                msg = packetid + packetType.getName(radiusPacketType) + " LEN=" + radiusPacketLength + " " + radiusReplyAddress.getHostAddress() + ":" + radiusReplyPort + ' ' + msg;
                g.svrLog.write(msg);
                break;
                }

            case RADIUSServer.SL_BOTH:
                {
                msg = packetid + packetType.getName(radiusPacketType) + " LEN=" + radiusPacketLength + " " + radiusReplyAddress.getHostAddress() + ":" + radiusReplyPort + ' ' + msg;
                g.svrLog.write(msg);
                break;
                }
            }
        return;
        }   // logToServer()


    /**
     * Logs nothing unless dbgFilter() passes, and adds the same prefix as logToServer().
     */
    protected void logToDebug (String msg)
        {
        if (! dbgFilter())
            return;

        String packetid = "<" + radiusPacketId + "> ";
        msg = packetid + packetType.getName(radiusPacketType) + " LEN=" + radiusPacketLength + " " + radiusReplyAddress.getHostAddress() + ":" + radiusReplyPort + ' ' + msg;

        g.dbgLog.write(msg);
        return;
        }   // logToDebug()


    /**
     * With the debug log on, an absent or empty filter lets every packet through; otherwise only
     * packets whose original sender address is in the filter are logged.
     */
    protected boolean dbgFilter ()
        {
        if (! g.dbgLog.enabled)
            return false;

        if (g.dbgLogFilter == null)
            return true;

        if (g.dbgLogFilter.isEmpty())
            return true;
        else
            {
            // radiusInAddress is used because proxying changes radiusReplyAddress while the packet
            // is being handled.
            return g.dbgLogFilter.contains(radiusInAddress);
            }
        }   // dbgFilter()


    /**
     * Show packet internals in debug if enabled.
     *
     * @param title Title for the debug output.
     * @param data The packet to be displayed.
     * @param length Packet size.
     * @param adr IP address for packet.
     * @param port UDP port for packet.
     */
    protected void displayPacket (String title, byte[] data, int length, InetAddress adr, int port)
        {
        if (! dbgFilter())
            return;

        // Packets dumped before their attributes are parsed get an empty list, so the attribute
        // section still prints.
        if (radiusInAttrList == null)
            radiusInAttrList = new AttributeList();

        // Dumps only the first length bytes of the buffer, which may be larger than the packet.
        ByteIterator bi = new ByteIterator(data, false);

        String packetid = "<" + radiusPacketId + "> ";
        String msg = "\n" + packetid + "-------------------------- " + title + " ------------------------\n" + packetid + "Address: " + adr.getHostAddress() + ":" + port + "  Packet Length: " + length + " Type: " + packetType.getName(radiusPacketType) + "\n" + bi.dump(0, length) + "\nAttributes:\n" + radiusInAttrList + "\n" + packetid + "---------------------------------------------------------------\n";
        g.dbgLog.write(msg);
        return;
        }   // displayPacket()


    /**
     * Update statistics for this NAS.
     * <p>Updates SNMP instrumentation for this NAS on a new request.
     * </p>
     */
    void statsNAS ()
        {
        // Replaces the placeholder SNMP entry set in process() with the real NAS's entry and
        // counts the request.
        if (radiusInPort == g.serverInfo.authPort)
            {
            snmpAuthNAS = g.snmpstats.getAuthNAS(packetNAS);
            snmpAuthNAS.radiusAuthServAccessRequests++;
            }
        else if (radiusInPort == g.serverInfo.acctPort)
            {
            snmpAcctNAS = g.snmpstats.getAcctNAS(packetNAS);
            snmpAcctNAS.radiusAcctServRequests++;
            }
        }   // statsNAS()


    /**
     * Update response statistics for this NAS.
     * <p>Updates SNMP instrumentation for this NAS after a response has been sent.
     * </p>
     */
    void statsResponse ()
        {
        // Counts by reply code and arrival port; Access-Accept and Access-Reject sent on the acct
        // port count as accounting responses, and codes not listed are not counted.
        switch (radiusPacketType)
            {
        case 2:    // Access-Accept
            {
            if (radiusInPort == g.serverInfo.authPort)
                {
                g.snmpstats.radiusAuthServTotalAccessAccepts++;
                snmpAuthNAS.radiusAuthServAccessAccepts++;
                }
            else if (radiusInPort == g.serverInfo.acctPort)
                {
                g.snmpstats.radiusAcctServTotalResponses++;
                snmpAcctNAS.radiusAcctServResponses++;
                }
            break;
            }
        case 3:    // Access-Reject
            {
            if (radiusInPort == g.serverInfo.authPort)
                {
                g.snmpstats.radiusAuthServTotalAccessRejects++;
                snmpAuthNAS.radiusAuthServAccessRejects++;
                }
            else if (radiusInPort == g.serverInfo.acctPort)
                {
                g.snmpstats.radiusAcctServTotalResponses++;
                snmpAcctNAS.radiusAcctServResponses++;
                }
            break;
            }
        case 11:   // Access-Challenge
            {
            if (radiusInPort == g.serverInfo.authPort)
                {
                g.snmpstats.radiusAuthServTotalAccessChallenges++;
                snmpAuthNAS.radiusAuthServAccessChallenges++;
                }
            break;
            }
        case 5:    // Accounting-Response
            {
            if (radiusInPort == g.serverInfo.acctPort)
                {
                g.snmpstats.radiusAcctServTotalResponses++;
                snmpAcctNAS.radiusAcctServResponses++;
                }
            break;
            }
        }
    }   // statsResponse()


    /**
     * Count as invalid packet and log
     *
     * @param msg Message to be logged.
     */
    private void logInvalid (String msg)
        {
        logToDebug(msg);
        logToServer(msg, RADIUSServer.SL_FAILURE);
        g.stats.totalFailed++;

        // Any port other than auth is counted as accounting.
        if (radiusInPort == g.serverInfo.authPort)
            g.snmpstats.radiusAuthServTotalInvalidRequests++;
        else
            g.snmpstats.radiusAcctServTotalInvalidRequests++;
        }   // logInvalid()


    /**
     * Count packet as dropped and log
     *
     * @param msg Message to be logged.
     */
    protected void logDropped (String msg)
        {
        // Logs to both logs and raises both the server-wide and the per-NAS drop counters for the
        // arrival port.
        logToDebug(msg);
        logToServer(msg, RADIUSServer.SL_FAILURE);
        g.stats.totalFailed++;

        if (radiusInPort == g.serverInfo.authPort)
            {
            g.snmpstats.radiusAuthServTotalPacketsDropped++;
            snmpAuthNAS.radiusAuthServPacketsDropped++;
            }
        else if (radiusInPort == g.serverInfo.acctPort)
            {
            g.snmpstats.radiusAcctServTotalPacketsDropped++;
            snmpAcctNAS.radiusAcctServPacketsDropped++;
            }
        }   // logDropped()


    /**
     * Count as bad authenticator and log
     *
     * @param msg Message to be logged.
     */
    private void logBadAuthenticator (String msg)
        {
        logToDebug(msg);
        logToServer(msg, RADIUSServer.SL_FAILURE);
        g.stats.totalFailed++;

        if (radiusInPort == g.serverInfo.authPort)
            {
            g.snmpstats.radiusAuthServTotalBadAuthenticators++;
            snmpAuthNAS.radiusAuthServBadAuthenticators++;
            }
        else if (radiusInPort == g.serverInfo.acctPort)
            {
            g.snmpstats.radiusAcctServTotalBadAuthenticators++;
            snmpAcctNAS.radiusAcctServBadAuthenticators++;
            }
        }   // logBadAuthenticator()


    // No SNMP Stats here.
    private void logReject (String msg)
        {
        // Only logs; the reject reply is counted by statsResponse() once it has been sent.
        logToDebug(msg);
        logToServer(msg, RADIUSServer.SL_FAILURE);
        }   // logReject()


    /**
     * Log and count duplicate packets.
     */
    private void logDuplicate ()
        {
        // Builds the message from packetNAS, which checkNAS() has set before any duplicate check.
        String msg = "PACKET DROPPED - Duplicate packet from NAS " + packetNAS.NASAddress.getHostAddress() + ":" + radiusReplyPort + " PacketId " + radiusPacketId;
        logToDebug(msg);
        logToServer(msg, RADIUSServer.SL_FAILURE);
        g.stats.totalFailed++;

        if (radiusInPort == g.serverInfo.authPort)
            {
            g.snmpstats.radiusAuthServTotalDupAccessRequests++;
            snmpAuthNAS.radiusAuthServDupAccessRequests++;
            }
        else if (radiusInPort == g.serverInfo.acctPort)
            {
            g.snmpstats.radiusAcctServTotalDupRequests++;
            snmpAcctNAS.radiusAcctServDupRequests++;
            }
        }   // logDuplicate()


    /**
     * Logs MALFORMED packets
     * <p>Counts and log malformed data packets.
     * </p>
     *
     * @param msg Message to be logged.
     */
    protected void logMalformed (String msg)
        {
        // Packets arriving on other ports, such as DM/CoA, update only the general failure count.
        logToDebug(msg);
        logToServer(msg, RADIUSServer.SL_FAILURE);
        g.stats.totalFailed++;

        if (radiusInPort == g.serverInfo.authPort)
            {
            g.snmpstats.radiusAuthServTotalMalformedAccessRequests++;
            snmpAuthNAS.radiusAuthServMalformedAccessRequests++;
            }
        else if (radiusInPort == g.serverInfo.acctPort)
            {
            g.snmpstats.radiusAcctServTotalMalformedRequests++;
            snmpAcctNAS.radiusAcctServMalformedRequests++;
            }
        }   // logMalformed()


    /**
     * Log Unknown packet type
     * <p>Log and count unknown packet types.
     * </p>
     *
     * @param msg Message to be logged.
     */
    private void logUnknown (String msg)
        {
        logToDebug(msg);
        logToServer(msg, RADIUSServer.SL_FAILURE);
        g.stats.totalFailed++;

        if (radiusInPort == g.serverInfo.authPort)
            {
            g.snmpstats.radiusAuthServTotalUnknownTypes++;
            snmpAuthNAS.radiusAuthServUnknownTypes++;
            }
        else if (radiusInPort == g.serverInfo.acctPort)
            {
            g.snmpstats.radiusAcctServTotalUnknownTypes++;
            snmpAcctNAS.radiusAcctServUnknownTypes++;
            }
        }   // logUnknown()


    /**
     * Check accounting Authenticator
     * <p>Returns true if MD5 is correct.
     * </p>
     */
    private boolean checkAccAuthenticator ()
        {
        boolean result;

        // Accounting-Request check: MD5 over the received packet with the header's authenticator
        // field replaced by g.emptyAuthenticator, followed by the NAS secret, must equal the
        // authenticator that was received.
        md5.reset();
        byte[] temp = new byte[radiusPacketLength];
        System.arraycopy(radiusDatagram.getData(), 0, temp, 0, radiusPacketLength);
        // The copy is trimmed to radiusPacketLength, so bytes beyond the stated length do not
        // enter the digest.
        System.arraycopy(g.emptyAuthenticator, 0, temp, AUTHPOSN, AUTHSIZE);

        md5.update(temp);
        md5.update(packetNAS.secretBytes);
        byte authenticator[] = md5.digest();

        if (result = Util.cmp(authenticator, radiusAuthenticator))
            return true;
        return result;
        }   //  checkAccAuthenticator()


    /**
     * Check Proxy Authenticator
     * <p>Returns true if MD5 is correct.
     */
    private boolean checkProxyAuthenticator ()
        {
        // Verifies the target's response authenticator against the authenticator this server sent
        // it, using the target's secret.
        return RADIUSClient.checkAuthenticator(radiusDatagram.getData(), radiusPacketLength, proxyState.serverAuthenticator, packetNAS.secretBytes);
        }   // checkProxyAuthenticator()


    /**
     * Recode Proxy Attributes for NAS's
     * <p>Re-encrypt the hidden attributes from the client NAS secret to the target NAS secret.
     */
    void recodeProxyAttributes (NAS fromNAS, byte[] fromT1, NAS toNAS, byte[] toT2) throws AccessDropException
        {
        int      attrTag, vendorID;
        Attribute attr;
        boolean hasL, needsL;
        byte   attrData[], newAttrData[];

        // Walks the outgoing list and re-hides each protected value from the sending side's secret
        // and authenticator to the receiving side's.
        int total = radiusOutAttrList.size();
        for (int i = 0; i < total; i++)
            {
            attr = radiusOutAttrList.getAttributeAt(i);
            attrTag = attr.getTag();
            switch (attrTag)
                {
                // Decrypted with the source secret and authenticator and encrypted again for the
                // destination, replacing the entry at the same position.
                case 2:    // User-Password
                    {
                    attrData = attr.getAttributeData();

                    // Pass null password attributes through.
                    if (attrData == null)
                        break;

                    // The hiding scheme works in 16-byte blocks, so any other length cannot be
                    // recoded and drops the packet.
                    if ((attrData.length % 16) != 0)
                        {
                        throw new AccessDropException("User-Password attribute is not a multiple of 16 (size is " + attrData.length + ").");
                        }

                    newAttrData = RADIUSEncrypt.decrypt(attrData, fromNAS.secretBytes, fromT1);
                    newAttrData = RADIUSEncrypt.encrypt(newAttrData, toNAS.secretBytes, toT2);
                    attr = new Attribute(attrTag, newAttrData);
                    radiusOutAttrList.setAttributeAt(i, attr);
                    break;
                    }   // User-Password


                case 69:   // Tunnel-Password
                    {
                    // Separates the tunnel tag so that the data starts with the 2-byte salt.
                    attr.convertToTunnel();
                    attrData = attr.getAttributeData();

                    // Pass null password attributes through.
                    if (attrData == null)
                        break;

                    // After the 2-byte salt the rest must be whole 16-byte blocks, for example 34
                    // bytes passes and 35 fails.
                    if (((attrData.length - 2) % 16) != 0)
                        {
                        throw new AccessDropException("Tunnel-Password attribute is not a multiple of 16 (size is " + attrData.length + ").");
                        }

                    // The first two bytes are the salt and are kept.
                    newAttrData = new byte[attrData.length - 2];
                    // The salt is left in place and only the bytes after it are recoded.
                    System.arraycopy(attrData, 2, newAttrData, 0, newAttrData.length);
                    // Each side hides it with its authenticator followed by the salt.
                    byte authSalt[] = new byte[18];
                    // The key input is the 16-byte authenticator followed by the 2 salt bytes, 18
                    // bytes in all; only the authenticator part changes between decrypt and
                    // encrypt.
                    System.arraycopy(attrData, 0, authSalt, 16, 2);
                    System.arraycopy(fromT1, 0, authSalt, 0, 16);
                    newAttrData = RADIUSEncrypt.decrypt(newAttrData, fromNAS.secretBytes, authSalt);
                    System.arraycopy(toT2, 0, authSalt, 0, 16);
                    newAttrData = RADIUSEncrypt.encrypt(newAttrData, toNAS.secretBytes, authSalt);
                    // The recoded bytes are written back after the salt in the original array, and
                    // a new attribute keeps the tunnel tag.
                    System.arraycopy(newAttrData, 0, attrData, 2, newAttrData.length);
                    attr = new Attribute(attrTag, attr.getTunnelTag(), attrData);
                    radiusOutAttrList.setAttributeAt(i, attr);
                    break;
                    }   // Tunnel-Password

                case 26:   // Vendor-Specific
                    {
                    vendorID = attr.getVendorID();
                    hasL = fromNAS.hasLongVendorSpecificTags(vendorID);
                    needsL = toNAS.hasLongVendorSpecificTags(vendorID);
                    // When the source uses short vendor tags and the destination needs long ones,
                    // the attribute is rebuilt in the destination form.
                    if (! hasL && needsL)
                        {
                        VendorSpecific vs = new VendorSpecific(attr);
                        radiusOutAttrList.setAttributeAt(i, vs.getAttribute());
                        }

                    // Only vendor 311 has sub-attributes recoded here; other vendors pass through
                    // unchanged.
                    switch (vendorID)
                        {
                        case 311:    // Microsoft
                            {
                            VendorSpecific vs = new VendorSpecific(attr);
                            int tagTotal = vs.size();
                            // Each hidden sub-attribute is recoded in place, and the rebuilt
                            // vendor attribute is written back to position i after every step.
                            for (int ia = 0; ia < tagTotal; ia++)
                                {
                                attr = vs.getAttributeAt(ia);
                                attrTag = attr.getTag();
                                switch (attrTag)
                                    {
                                    // MS-CHAP-MPPE-Keys: hidden like User-Password.
                                    case 12:
                                        {
                                        attrData = attr.getAttributeData();
                                        // Sub-attribute 12 is hidden like User-Password, so it
                                        // must be a multiple of 16 bytes.
                                        if (attrData.length % 16 != 0)
                                            throw new AccessDropException("Microsoft VSA: " + (new AttributeName()).lookup(vendorID, attrTag) + "  is not a multiple of 16 (size is " + attrData.length + ").");

                                        attrData = RADIUSEncrypt.decrypt(attrData, fromNAS.secretBytes, fromT1);
                                        attrData = RADIUSEncrypt.encrypt(attrData, toNAS.secretBytes, toT2);
                                        vs.setAttributeAt(ia, new Attribute(attrTag, attrData));
                                        break;
                                        }
                                    // Salt encoded Microsoft attributes.
                                    case 16:
                                    case 17:
                                        {
                                        attrData = attr.getAttributeData();
                                        if ((attrData.length - 2) % 16 != 0)
                                            throw new AccessDropException("Microsoft VSA: " + (new AttributeName()).lookup(vendorID, attrTag) + "  is not a multiple of 16 (size is " + attrData.length + ").");

                                        // Sub-attributes 16 and 17 carry a 2-byte salt before
                                        // 16-byte blocks and are decoded and re-encoded with salt
                                        // handling.
                                        attrData = RADIUSEncrypt.saltDecode(attrData, fromNAS.secretBytes, fromT1);
                                        attrData = RADIUSEncrypt.saltEncode(attrData, toNAS.secretBytes, toT2, false);
                                        vs.setAttributeAt(ia, new Attribute(attrTag, attrData));
                                        break;
                                        }
                                    default:
                                        {
                                        break;
                                        }
                                    }
                                attr = vs.getAttribute();
                                radiusOutAttrList.setAttributeAt(i, attr);
                                }
                            break;
                            }   // case: Microsoft
                        }           // END: switch (vendorID)
                    break;
                    }
                // case: VENDOR_SPECIFIC
                }           // END: switch (attrTag)
            }       // END: for total

        return;
        }   // recodeProxyAttributes()


    /**
     * Returns the text after the first proxy character, or an empty realm when the name is null,
     * has no proxy character or ends with it; for example, with '@' as the proxy character,
     * bob@north gives north and bob@ gives empty.
     */
    protected String getRealm (String name)
        {
        String result = EMPTY_REALM;

        if (name == null)
            return result;

        int i;
        if ((i = name.indexOf(g.proxyCharacter)) < 0)
            return result;

        if (i < name.length() - 1)
            result = name.substring(i + 1);

        return result;
        }   // getRealm()


    /**
     * Translate the provided name into a proxying target if possible or return no match.
     * <p>A target matches by its name or one of its synonyms.
     * </p>
     *
     * @param tName Name to be translated into a target.
     * @return The translated target, or null if none matches.
     */
    protected ProxyTarget synonymToProxy (String tName)
        {
        String unSynName = null;
        // Cleared first so that a name matching no target leaves no realm from an earlier call.
        transparentProxy = null;

        ProxyTarget result = null;

        if (tName == null)
            tName = EMPTY_REALM;

        Map.Entry pair;
        // Returns the first target whose name or synonym equals the given name, in the map's
        // iteration order.
        for (Iterator scan = g.proxyIdList.entrySet().iterator(); scan.hasNext();)
            {
            pair = (Map.Entry) scan.next();
            result = (ProxyTarget) pair.getValue();
            if (result.targetName.equals(tName) || result.containsSynonym(tName))
                {
                unSynName = result.targetName;
                break;
                }
            }           // end for

        // A match records the target's real name, so a synonym is replaced by the canonical name.
        if (unSynName != null)
            transparentProxy = unSynName;
        else
            {
            result = null;
            // An empty realm maps to our own name; a non-empty unmatched name leaves
            // transparentProxy null and returns null.
            if (tName.length() == 0)
                transparentProxy = g.serverInfo.targetName;
            }

        return result;
        }   // synonymToProxy()


    private void addToDMCOATable ()
        {
        // Only requests are recorded, and only from a NAS that accepts CoA or Disconnect requests.
        if (g.dmcoaReceiver != null && packetType.isRequest())
            {
            if (packetNAS.allowCoARequests() == false && packetNAS.allowDisconnectRequests() == false)
                return;

            g.dmcoaRouter.add(radiusInAttrList, packetNAS);
            }
        else
            return;
        }   // addToDMCOATable()


    /**
     * Undoes a duplicate-table entry when a packet is dropped after checkNAS(), using the same
     * detection method and key as checkNAS(); any port other than auth uses the acct table.
     */
    private void removeDuplicate ()
        {
        if (g.duplicateDetectionMethod == RADIUSServer.DUPLICATE_DETECTION_AUTHENTICATOR)
            {
            if (radiusInPort == g.serverInfo.authPort)
                g.duplicateAuthPackets.remove(radiusAuthenticator);
            else if (radiusInPort == g.serverInfo.acctPort)
                g.duplicateAcctPackets.remove(radiusAuthenticator);
            }
        else
            {
            if (radiusInPort == g.serverInfo.authPort)
                g.altDuplicateAuthPackets.remove(packetNAS, radiusReplyPort, radiusPacketId);
            else
                g.altDuplicateAcctPackets.remove(packetNAS, radiusReplyPort, radiusPacketId);
            }
        }   // removeDuplicate()
    }   // RADIUSSession class
