/*
 * Collects RADIUS authentication and accounting statistics and publishes them through an SNMP
 * agent. Server-wide counters are public fields, and the constructor registers each one under a
 * fixed OID together with its field name. Per-client counters live in RadiusAuthClientEntry and
 * RadiusAcctClientEntry objects, kept in two maps keyed by NAS. buildClientTable turns those maps
 * into SNMP table rows. It runs after every client add or remove, and also when the agent calls
 * buildRadiusClientTable, which is throttled. calcUpTime refreshes the uptime and reset-time
 * fields from their start timestamps, and toString renders everything as a text report.
 */
package com.calvilin.radserver3;

import com.calvilin.snmpagent.SNMPAgent;
import com.calvilin.snmpagent.snmp.SnmpCounter32;
import com.calvilin.snmpagent.snmp.SnmpIPAddress;
import com.calvilin.snmpagent.snmp.SnmpInt32;
import com.calvilin.snmpagent.snmp.SnmpObjectId;
import com.calvilin.snmpagent.snmp.SnmpOctetString;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class SNMPStats {
    /**
     * Values for the config-reset objects. The fields start at RESET_OTHER, and the SNMP setters
     * accept only RESET_RESET.
     */
    public final static int RESET_OTHER = 1;
    public final static int RESET_RESET = 2;
    public final static int RESET_INITIALIZING = 3;
    public final static int RESET_RUNNING = 4;
    /**
     * Agent OID, written without a leading dot. reset cuts the 1.3.6.1.4.1. prefix off it, which
     * leaves 10540.1.1 as the suffix handed to SNMPSys.
     */
    public final static String enterpriseAgent = "1.3.6.1.4.1.10540.1.1";
    /**
     * Trap OID, written with a leading dot; both plain and cold-start traps use it.
     */
    public final static String enterpriseAgentTrap = ".1.3.6.1.4.1.10540.1.1.1.1";

    // Time before rebuilding tables
    private final static long TABLE_BUILD_DELAY = 1000L;
    /**
     * Earliest time buildRadiusClientTable may rebuild. It starts one delay past construction, so
     * calls made in the first second are skipped.
     */
    private Date nextTableBuild = new Date(new Date().getTime() + TABLE_BUILD_DELAY);

    /**
     * Null when built with the no-arg constructor. The trap, close and table methods check for
     * null and return; setSNMPManagers does not check.
     */
    private SNMPAgent agent;

    /**
     * Created anew by every reset. The agent constructor relies on this, calling reset before it
     * calls setSysParameters.
     */
    private SNMPSys snmpSys;

    /*- radius authentication --------------------------------------------------------- */
    private Date authStartTime;

    private Date acctStartTime;

    /**
     * Start of the accounting reset-time count. It is set together with acctStartTime and moved to
     * now when an accounting config reset is committed.
     */
    private Date acctResetStartTime;

    /**
     * Start of the authentication reset-time count. It is moved to now by a committed auth config
     * reset, while authStartTime stays put.
     */
    private Date authResetStartTime;

    /**
     * Maps each NAS key to its authentication entry. Every direct access is wrapped in a
     * synchronized block on authClientSync, the view over this same map.
     */
    private HashMap authClientIndex;

    /**
     * Synchronized view used as the lock object. Such a view locks on itself, so explicit blocks
     * on it also exclude the view's own methods.
     */
    private Map authClientSync;

    /**
     * Accounting counterpart of authClientIndex, guarded by acctClientSync in the same way.
     */
    private HashMap acctClientIndex;

    private Map acctClientSync;

    /**
     * Shared entry returned for NAS keys missing from the map, so callers can count without a null
     * check. It is never in the map, so no table row or report line shows it.
     */
    private RadiusAuthClientEntry fakeAuthClientEntry = new RadiusAuthClientEntry();

    private RadiusAcctClientEntry fakeAcctClientEntry = new RadiusAcctClientEntry();

    /**
     * Each scalar OID array is registered in the constructor with the field declared right below
     * it. The auth arrays share one prefix and the acct arrays another.
     */
    final int [] RadiusAuthServIdent = {1, 3, 6, 1, 2, 1, 67, 1, 1, 1, 1, 1, 0};
    /**
     * Stored as bytes of the platform default charset; toString decodes them the same way.
     */
    public final byte [] radiusAuthServIdent = "AXLRadius Authentication server - 3.41ea".getBytes();

    final int [] RadiusAcctServIdent = {1, 3, 6, 1, 2, 1, 67, 2, 1, 1, 1, 1, 0};
    public final byte [] radiusAcctServIdent = "AXLRadius Accounting server - 3.41ea".getBytes();

    final int[] RadiusAuthServUpTime = {1, 3, 6, 1, 2, 1, 67, 1, 1, 1, 1, 2, 0};
    /**
     * Time since authStartTime in hundredths of a second, recomputed by calcUpTime.
     */
    public long radiusAuthServUpTime = 0L;

    final int[] RadiusAcctServUpTime = {1, 3, 6, 1, 2, 1, 67, 2, 1, 1, 1, 2, 0};
    public long radiusAcctServUpTime = 0L;

    final int[] RadiusAuthServResetTime = {1, 3, 6, 1, 2, 1, 67, 1, 1, 1, 1, 3, 0};
    /**
     * Time since authResetStartTime in hundredths of a second. calcUpTime recomputes it and reset
     * zeroes it.
     */
    public long radiusAuthServResetTime = 0L;

    final int[] RadiusAcctServResetTime = {1, 3, 6, 1, 2, 1, 67, 2, 1, 1, 1, 3, 0};
    public long radiusAcctServResetTime = 0L;

    final int[] RadiusAuthServConfigReset = {1, 3, 6, 1, 2, 1, 67, 1, 1, 1, 1, 4, 0};
    /**
     * Holds the last value committed over SNMP.
     */
    public long radiusAuthServConfigReset = RESET_OTHER;

    final int[] RadiusAcctServConfigReset = {1, 3, 6, 1, 2, 1, 67, 2, 1, 1, 1, 4, 0};
    public long radiusAcctServConfigReset = RESET_OTHER;

    final int[] RadiusAuthServTotalAccessRequests = {1, 3, 6, 1, 2, 1, 67, 1, 1, 1, 1, 5, 0};
    public long radiusAuthServTotalAccessRequests = 0L;

    final int[] RadiusAcctServTotalRequests = {1, 3, 6, 1, 2, 1, 67, 2, 1, 1, 1, 5, 0};
    /**
     * Volatile, so a write made on one thread is visible to another thread that later reads the
     * count.
     */
    public volatile long radiusAcctServTotalRequests = 0L;

    final int[] RadiusAuthServTotalInvalidRequests = {1, 3, 6, 1, 2, 1, 67, 1, 1, 1, 1, 6, 0};
    public volatile long radiusAuthServTotalInvalidRequests = 0L;

    final int[] RadiusAcctServTotalInvalidRequests = {1, 3, 6, 1, 2, 1, 67, 2, 1, 1, 1, 6, 0};
    public volatile long radiusAcctServTotalInvalidRequests = 0L;

    final int[] RadiusAuthServTotalDupAccessRequests = {1, 3, 6, 1, 2, 1, 67, 1, 1, 1, 1, 7, 0};
    public volatile long radiusAuthServTotalDupAccessRequests = 0L;

    final int[] RadiusAcctServTotalDupRequests = {1, 3, 6, 1, 2, 1, 67, 2, 1, 1, 1, 7, 0};
    public volatile long radiusAcctServTotalDupRequests = 0L;

    final int[] RadiusAuthServTotalAccessAccepts = {1, 3, 6, 1, 2, 1, 67, 1, 1, 1, 1, 8, 0};
    public volatile long radiusAuthServTotalAccessAccepts = 0L;

    final int[] RadiusAcctServTotalResponses = {1, 3, 6, 1, 2, 1, 67, 2, 1, 1, 1, 8, 0};
    public volatile long radiusAcctServTotalResponses = 0L;

    final int[] RadiusAuthServTotalAccessRejects = {1, 3, 6, 1, 2, 1, 67, 1, 1, 1, 1, 9, 0};
    public volatile long radiusAuthServTotalAccessRejects = 0L;

    int[] RadiusAuthServTotalAccessChallenges = {1, 3, 6, 1, 2, 1, 67, 1, 1, 1, 1, 10, 0};
    public volatile long radiusAuthServTotalAccessChallenges = 0L;

    final int[] RadiusAuthServTotalMalformedAccessRequests = {1, 3, 6, 1, 2, 1, 67, 1, 1, 1, 1, 11, 0};
    public volatile long radiusAuthServTotalMalformedAccessRequests = 0L;

    final int[] RadiusAcctServTotalMalformedRequests = {1, 3, 6, 1, 2, 1, 67, 2, 1, 1, 1, 9, 0};
    public volatile long radiusAcctServTotalMalformedRequests = 0L;

    final int[] RadiusAuthServTotalBadAuthenticators = {1, 3, 6, 1, 2, 1, 67, 1, 1, 1, 1, 12, 0};
    public volatile long radiusAuthServTotalBadAuthenticators = 0L;

    final int[] RadiusAcctServTotalBadAuthenticators = {1, 3, 6, 1, 2, 1, 67, 2, 1, 1, 1, 10, 0};
    public volatile long radiusAcctServTotalBadAuthenticators = 0L;

    final int[] RadiusAuthServTotalPacketsDropped = {1, 3, 6, 1, 2, 1, 67, 1, 1, 1, 1, 13, 0};
    public volatile long radiusAuthServTotalPacketsDropped = 0L;

    final int[] RadiusAcctServTotalPacketsDropped = {1, 3, 6, 1, 2, 1, 67, 2, 1, 1, 1, 11, 0};
    public volatile long radiusAcctServTotalPacketsDropped = 0L;

    final int[] RadiusAcctServTotalNoRecords = {1, 3, 6, 1, 2, 1, 67, 2, 1, 1, 1, 12, 0};
    public volatile long radiusAcctServTotalNoRecords = 0L;

    final int[] RadiusAuthServTotalUnknownTypes = {1, 3, 6, 1, 2, 1, 67, 1, 1, 1, 1, 14, 0};
    public volatile long radiusAuthServTotalUnknownTypes = 0L;

    final int[] RadiusAcctServTotalUnknownTypes = {1, 3, 6, 1, 2, 1, 67, 2, 1, 1, 1, 13, 0};
    public volatile long radiusAcctServTotalUnknownTypes = 0L;

    /**
     * Table and entry OIDs. buildClientTable clears and refills the rows under each entry OID.
     */
    final int[] RadiusAuthClientTable = {1, 3, 6, 1, 2, 1, 67, 1, 1, 1, 1, 15};
    final int[] RadiusAuthClientEntry = {1, 3, 6, 1, 2, 1, 67, 1, 1, 1, 1, 15, 1};
    final int[] RadiusAcctClientTable = {1, 3, 6, 1, 2, 1, 67, 2, 1, 1, 1, 14};
    final int[] RadiusAcctClientEntry = {1, 3, 6, 1, 2, 1, 67, 2, 1, 1, 1, 14, 1};

    /**
     * Column numbers, appended to the entry OID ahead of the row ordinal. The auth and acct tables
     * number their columns separately.
     */
    final int[] RadiusAuthClientIndex = {1};
    final int[] RadiusAuthClientAddress = {2};
    final int[] RadiusAuthClientID = {3};
    final int[] RadiusAuthServAccessRequests = {4};
    final int[] RadiusAuthServDupAccessRequests = {5};
    final int[] RadiusAuthServAccessAccepts = {6};
    final int[] RadiusAuthServAccessRejects = {7};
    final int[] RadiusAuthServAccessChallenges = {8};
    final int[] RadiusAuthServMalformedAccessRequests = {9};
    final int[] RadiusAuthServBadAuthenticators = {10};
    final int[] RadiusAuthServPacketsDropped = {11};
    final int[] RadiusAuthServUnknownTypes = {12};

    /**
     * The accounting columns put dropped packets at 4, whereas the auth table places its dropped
     * count at 11.
     */
    final int[] RadiusAcctClientIndex = {1};
    final int[] RadiusAcctClientAddress = {2};
    final int[] RadiusAcctClientID = {3};
    final int[] RadiusAcctServPacketsDropped = {4};
    final int[] RadiusAcctServRequests = {5};
    final int[] RadiusAcctServDupRequests = {6};
    final int[] RadiusAcctServResponses = {7};
    final int[] RadiusAcctServBadAuthenticators = {8};
    final int[] RadiusAcctServMalformedRequests = {9};
    final int[] RadiusAcctServNoRecords = {10};
    final int[] RadiusAcctServUnknownTypes = {11};



    /*- Constructors ----------------------------------------------------------------- */
    SNMPStats() {
        // Gives statistics with no SNMP exposure. reset still builds an SNMPSys, handing it the
        // null agent.
        agent = null;
        reset();
    }

    /**
     * Builds the agent first because reset hands it to the new SNMPSys. An IOException from
     * creating the agent is rethrown as RADIUSServerException with the same message.
     */
    SNMPStats(G g, String community, String communityWrite, String sysLocation, int port, InetAddress addr, int trapPort) throws RADIUSServerException {
        try {
            // The read community is passed in both the first and the third positions.
            agent = new SNMPAgent(community, communityWrite, community, enterpriseAgent, enterpriseAgentTrap, port, addr, trapPort);
        } catch (IOException e) {
            throw new RADIUSServerException(e.getMessage());
        }

        // reset has to come before the next line, because it creates the snmpSys that
        // setSysParameters is called on.
        reset();
        snmpSys.setSysParameters(null, null, sysLocation);

        // Each registration names a field of this class by string, with an optional refresh method
        // name and setter method name. These strings match this class's field and method names one
        // for one, so any rename has to change them too.
        agent.add(this, RadiusAuthServIdent, "radiusAuthServIdent", null, null, (byte) 4);
        
        // The uptime and reset-time objects are paired with calcUpTime, the method that recomputes
        // these fields from the start timestamps.
        agent.add(this, RadiusAuthServUpTime, "radiusAuthServUpTime", "calcUpTime", null, (byte) 67);
        agent.add(this, RadiusAuthServResetTime, "radiusAuthServResetTime", "calcUpTime", null, (byte) 67);
        // Only the two config-reset objects get a setter; every other scalar passes null in that
        // position.
        agent.add(this, RadiusAuthServConfigReset, "radiusAuthServConfigReset", null, "setRadiusAuthServConfigReset", (byte) 2);
        agent.add(this, RadiusAuthServTotalAccessRequests, "radiusAuthServTotalAccessRequests", null, null, (byte) 65);
        agent.add(this, RadiusAuthServTotalInvalidRequests, "radiusAuthServTotalInvalidRequests", null, null, (byte) 65);
        agent.add(this, RadiusAuthServTotalDupAccessRequests, "radiusAuthServTotalDupAccessRequests", null, null, (byte) 65);
        agent.add(this, RadiusAuthServTotalAccessAccepts, "radiusAuthServTotalAccessAccepts", null, null, (byte) 65);
        agent.add(this, RadiusAuthServTotalAccessRejects, "radiusAuthServTotalAccessRejects", null, null, (byte) 65);
        agent.add(this, RadiusAuthServTotalAccessChallenges, "radiusAuthServTotalAccessChallenges", null, null, (byte) 65);
        agent.add(this, RadiusAuthServTotalMalformedAccessRequests, "radiusAuthServTotalMalformedAccessRequests", null, null, (byte) 65);
        agent.add(this, RadiusAuthServTotalBadAuthenticators, "radiusAuthServTotalBadAuthenticators", null, null, (byte) 65);
        agent.add(this, RadiusAuthServTotalPacketsDropped, "radiusAuthServTotalPacketsDropped", null, null, (byte) 65);
        agent.add(this, RadiusAuthServTotalUnknownTypes, "radiusAuthServTotalUnknownTypes", null, null, (byte) 65);

        agent.add(this, RadiusAcctServIdent, "radiusAcctServIdent", null, null, (byte) 4);

        agent.add(this, RadiusAcctServUpTime, "radiusAcctServUpTime", "calcUpTime", null, (byte) 67);
        agent.add(this, RadiusAcctServResetTime, "radiusAcctServResetTime", "calcUpTime", null, (byte) 67);
        agent.add(this, RadiusAcctServConfigReset, "radiusAcctServConfigReset", null, "setRadiusAcctServConfigReset", (byte) 2);
        agent.add(this, RadiusAcctServTotalRequests, "radiusAcctServTotalRequests", null, null, (byte) 65);
        agent.add(this, RadiusAcctServTotalInvalidRequests, "radiusAcctServTotalInvalidRequests", null, null, (byte) 65);
        agent.add(this, RadiusAcctServTotalDupRequests, "radiusAcctServTotalDupRequests", null, null, (byte) 65);
        agent.add(this, RadiusAcctServTotalResponses, "radiusAcctServTotalResponses", null, null, (byte) 65);
        agent.add(this, RadiusAcctServTotalMalformedRequests, "radiusAcctServTotalMalformedRequests", null, null, (byte) 65);
        agent.add(this, RadiusAcctServTotalBadAuthenticators, "radiusAcctServTotalBadAuthenticators", null, null, (byte) 65);
        agent.add(this, RadiusAcctServTotalPacketsDropped, "radiusAcctServTotalPacketsDropped", null, null, (byte) 65);
        agent.add(this, RadiusAcctServTotalNoRecords, "radiusAcctServTotalNoRecords", null, null, (byte) 65);
        agent.add(this, RadiusAcctServTotalUnknownTypes, "radiusAcctServTotalUnknownTypes", null, null, (byte) 65);

        // Both tables name the same builder, which rebuilds both of them at once under its
        // one-second throttle.
        agent.addTable(this, RadiusAuthClientTable, "buildRadiusClientTable", null);
        agent.addTable(this, RadiusAcctClientTable, "buildRadiusClientTable", null);
    }

    /*- methods ---------------------------------------------------------------------- */

    public void sendTrap(String msg) {
        // With no agent the message is dropped without error.
        if (agent == null)
            return;
        agent.sendV2Trap(enterpriseAgentTrap, msg);
    }

    public void reset() {
        clearAuthStartTime();
        clearAcctStartTime();

        // The suffix is the agent OID without its 1.3.6.1.4.1. prefix.
        snmpSys = new SNMPSys(agent, enterpriseAgent.substring("1.3.6.1.4.1.".length()));
        snmpSys.startSystemStartTime();
        snmpSys.addSNMP();

        // The uptime fields are not cleared here. The start times are now null, so the next
        // calcUpTime sets them to 0.
        radiusAuthServResetTime = 0L;
        radiusAcctServResetTime = 0L;

        // Fresh maps drop every client entry and its counts, and each new view wraps its new map
        // so lock and map stay paired. Rows already published stay in the agent until the next
        // table build.
        authClientIndex = new HashMap();
        authClientSync = Collections.synchronizedMap(authClientIndex);
        acctClientIndex = new HashMap();
        acctClientSync = Collections.synchronizedMap(acctClientIndex);
    }

    /**
     * Same null-agent rule as sendTrap, but sent as a cold-start notification.
     */
    public void sendColdStartTrap(String msg) {
        if (agent == null)
            return;
        agent.sendV2ColdStart(enterpriseAgentTrap, msg);
    }

    /**
     * With an agent, it closes the agent and zeroes the system uptime. With none, nothing changes,
     * including the uptime.
     */
    public void close() {
        if (agent == null)
            return;
        agent.close();
        snmpSys.sysUpTime = 0L;
    }

    /**
     * Delegates to the current snmpSys; a later reset replaces that object.
     */
    public void setSysParameters(String sysName, String contact, String location) {
        snmpSys.setSysParameters(sysName, contact, location);
    }

    /**
     * Needs an agent, so only instances from the agent constructor can use it.
     */
    public void setSNMPManagers(InetAddress[] manager) {
        agent.setSNMPManagers(manager);
    }

    SNMPAgent getAgent() {
        return agent;
    }

    /**
     * The reset-time count starts at the same instant as uptime, so the two agree until a config
     * reset is committed.
     */
    void startAuthStartTime() {
        authStartTime = new Date();
        authResetStartTime = authStartTime;
    }

    void startAcctStartTime() {
        acctStartTime = new Date();
        acctResetStartTime = acctStartTime;
    }

    /**
     * With both cleared, calcUpTime reports zero for auth uptime and reset time.
     */
    void clearAuthStartTime() {
        authStartTime = null;
        authResetStartTime = null;
    }

    void clearAcctStartTime() {
        acctStartTime = null;
        acctResetStartTime = null;
    }


    /**
     * Each value is elapsed milliseconds divided by 10, giving hundredths of a second. For
     * example, 12345 ms since start gives 1234 after integer division. A null start time yields 0,
     * so a service that never started or was cleared reads as zero.
     */
    public void calcUpTime() {
        Date now = new Date();

        if (acctStartTime != null)
            radiusAcctServUpTime = (now.getTime() - acctStartTime.getTime()) / 10;
        else
            radiusAcctServUpTime = 0L;

        if (authStartTime != null)
            radiusAuthServUpTime = (now.getTime() - authStartTime.getTime()) / 10;
        else
            radiusAuthServUpTime = 0L;

        if (authResetStartTime != null)
            radiusAuthServResetTime = (now.getTime() - authResetStartTime.getTime()) / 10;
        else
            radiusAuthServResetTime = 0L;

        if (acctResetStartTime != null)
            radiusAcctServResetTime = (now.getTime() - acctResetStartTime.getTime()) / 10;
        else
            radiusAcctServResetTime = 0L;
    }


    /**
     * Looks up the entry under the map's lock. An unknown NAS gets the shared fake entry, so its
     * counts land in an object no table lists.
     */
    RadiusAuthClientEntry getAuthNAS(NAS nas) {
        synchronized(authClientSync) {
            RadiusAuthClientEntry entry = (RadiusAuthClientEntry)authClientIndex.get(nas);
            if (entry == null)
                return fakeAuthClientEntry;
            return entry;
        }
    }

    /**
     * Lets callers count traffic that has no NAS to look up.
     */
    RadiusAuthClientEntry getFakeNAS() {
        return fakeAuthClientEntry;
    }

    /**
     * Accounting lookup with the same fallback to a shared fake entry.
     */
    RadiusAcctClientEntry getAcctNAS(NAS nas) {
        synchronized(acctClientSync) {
            RadiusAcctClientEntry entry = (RadiusAcctClientEntry)acctClientIndex.get(nas);
            if (entry == null)
                return fakeAcctClientEntry;
            return entry;
        }
    }

    /**
     * A NAS key already present gets a new entry with all counters at zero. Both tables are then
     * republished, bypassing the throttle in buildRadiusClientTable.
     */
    void addRadiusAuthClientEntry(NAS nas) {
        synchronized(authClientSync) {
            // Takes the NAS address bytes and identifier at add time; later reassignment of those
            // NAS fields is not reflected here.
            RadiusAuthClientEntry entry = new RadiusAuthClientEntry(nas.NASAddress, nas.NASIdentifier);
            authClientIndex.put(nas, entry);
        }
        buildClientTable();
    }

    /**
     * Removing an absent NAS leaves the map unchanged but still rebuilds both tables.
     */
    void removeRadiusAuthClientEntry(NAS nas) {
        synchronized(authClientSync) {
            authClientIndex.remove(nas);
        }
        buildClientTable();
    }


    /**
     * Same as the auth version but for the accounting map; both tables are rebuilt either way.
     */
    void addRadiusAcctClientEntry(NAS nas) {
        synchronized(acctClientSync) {
            RadiusAcctClientEntry entry = new RadiusAcctClientEntry(nas.NASAddress, nas.NASIdentifier);
            acctClientIndex.put(nas, entry);
        }
        buildClientTable();
    }

    void removeRadiusAcctClientEntry(NAS nas) {
        synchronized(acctClientSync) {
            acctClientIndex.remove(nas);
        }
        buildClientTable();
    }

    // Rebuilds the client tables at most once per TABLE_BUILD_DELAY.
    public void buildRadiusClientTable() {
        // Without an agent there is nothing to publish, and nextTableBuild is left as it was.
        if (agent == null)
            return;

        Date now = new Date();
        // Calls within TABLE_BUILD_DELAY of the last rebuild return early, leaving the published
        // rows unchanged.
        if (now.before(nextTableBuild))
            return;

        buildClientTable();

        // The next window counts from the start of this call, not from when building finished.
        nextTableBuild = new Date(now.getTime() + TABLE_BUILD_DELAY);
    }

    private void buildClientTable() {
        // Holds the row ordinal that is appended after each column number.
        int[] index = new int[1];

        if (agent == null)
            return;

        // authentication client table
        SnmpObjectId entry = new SnmpObjectId(RadiusAuthClientEntry);
        // Clears the auth rows under the entry OID before re-adding them, so removed clients do
        // not linger.
        agent.removeTable(entry);
        // Ordinals start at 1 and follow the HashMap's iteration order, so a client's row number
        // can change between rebuilds.
        int ordinal = 1;
        // The map lock is held across the whole loop, so no entry can be added or removed
        // mid-iteration.
        synchronized(authClientSync) {
            for (Iterator it = authClientIndex.keySet().iterator(); it.hasNext();) {
                RadiusAuthClientEntry nas = (RadiusAuthClientEntry)authClientIndex.get(it.next());
                index[0] = ordinal;

                // Each cell's OID is the entry OID, then the column, then the ordinal. For
                // example, the first client's address cell is the entry OID followed by 2 and then
                // 1.
                SnmpObjectId oid = new SnmpObjectId(entry);
                oid.append(RadiusAuthClientIndex);
                oid.append(index);
                // The index column publishes the ordinal itself.
                agent.add(this, oid, new SnmpInt32(ordinal));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAuthClientAddress);
                oid.append(index);
                agent.add(this, oid, new SnmpIPAddress(nas.radiusAuthClientAddress));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAuthClientID);
                oid.append(index);
                agent.add(this, oid, new SnmpOctetString(nas.radiusAuthClientID.getBytes()));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAuthServAccessRequests);
                oid.append(index);
                // Counters go in as primitive longs, so each published cell holds the count at
                // build time. Later increments appear only after the next rebuild.
                agent.add(this, oid, new SnmpCounter32(nas.radiusAuthServAccessRequests));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAuthServDupAccessRequests);
                oid.append(index);
                agent.add(this, oid, new SnmpCounter32(nas.radiusAuthServDupAccessRequests));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAuthServAccessAccepts);
                oid.append(index);
                agent.add(this, oid, new SnmpCounter32(nas.radiusAuthServAccessAccepts));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAuthServAccessRejects);
                oid.append(index);
                agent.add(this, oid, new SnmpCounter32(nas.radiusAuthServAccessRejects));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAuthServAccessChallenges);
                oid.append(index);
                agent.add(this, oid, new SnmpCounter32(nas.radiusAuthServAccessChallenges));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAuthServMalformedAccessRequests);
                oid.append(index);
                agent.add(this, oid, new SnmpCounter32(nas.radiusAuthServMalformedAccessRequests));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAuthServBadAuthenticators);
                oid.append(index);
                agent.add(this, oid, new SnmpCounter32(nas.radiusAuthServBadAuthenticators));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAuthServPacketsDropped);
                oid.append(index);
                agent.add(this, oid, new SnmpCounter32(nas.radiusAuthServPacketsDropped));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAuthServUnknownTypes);
                oid.append(index);
                agent.add(this, oid, new SnmpCounter32(nas.radiusAuthServUnknownTypes));

                ordinal++;
            }
        }

        // accounting client table
        entry = new SnmpObjectId(RadiusAcctClientEntry);
        // The accounting table is cleared and refilled the same way, with ordinals again starting
        // at 1.
        agent.removeTable(entry);
        ordinal = 1;
        synchronized(acctClientSync) {
            for (Iterator it = acctClientIndex.keySet().iterator(); it.hasNext();) {
                RadiusAcctClientEntry nas = (RadiusAcctClientEntry)acctClientIndex.get(it.next());
                index[0] = ordinal;

                SnmpObjectId oid = new SnmpObjectId(entry);
                oid.append(RadiusAcctClientIndex);
                oid.append(index);
                agent.add(this, oid, new SnmpInt32(ordinal));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAcctClientAddress);
                oid.append(index);
                agent.add(this, oid, new SnmpIPAddress(nas.radiusAcctClientAddress));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAcctClientID);
                oid.append(index);
                agent.add(this, oid, new SnmpOctetString(nas.radiusAcctClientID.getBytes()));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAcctServPacketsDropped);
                oid.append(index);
                // Accounting columns are added in number order, 4 through 11.
                agent.add(this, oid, new SnmpCounter32(nas.radiusAcctServPacketsDropped));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAcctServRequests);
                oid.append(index);
                agent.add(this, oid, new SnmpCounter32(nas.radiusAcctServRequests));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAcctServDupRequests);
                oid.append(index);
                agent.add(this, oid, new SnmpCounter32(nas.radiusAcctServDupRequests));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAcctServResponses);
                oid.append(index);
                agent.add(this, oid, new SnmpCounter32(nas.radiusAcctServResponses));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAcctServBadAuthenticators);
                oid.append(index);
                agent.add(this, oid, new SnmpCounter32(nas.radiusAcctServBadAuthenticators));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAcctServMalformedRequests);
                oid.append(index);
                agent.add(this, oid, new SnmpCounter32(nas.radiusAcctServMalformedRequests));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAcctServNoRecords);
                oid.append(index);
                agent.add(this, oid, new SnmpCounter32(nas.radiusAcctServNoRecords));

                oid = new SnmpObjectId(entry);
                oid.append(RadiusAcctServUnknownTypes);
                oid.append(index);
                agent.add(this, oid, new SnmpCounter32(nas.radiusAcctServUnknownTypes));

                ordinal++;
            }
        }
    }

    /**
     * A stored RESET_RESET (2) is reported as RESET_OTHER (1); any other value passes through
     * unchanged.
     */
    public long getRadiusAuthServConfigReset() {
        if (radiusAuthServConfigReset == RESET_RESET)
            return RESET_OTHER;
        return radiusAuthServConfigReset;
    }

    /**
     * Two-phase set. With commit false it only validates, returning 0 to accept, and only an
     * SnmpInt32 equal to RESET_RESET passes. With commit true it stores the value and restarts the
     * reset-time count.
     */
    public int setRadiusAuthServConfigReset(SnmpObjectId oid, Object val, boolean commit) {
        if (!commit) {
            if (!(val instanceof SnmpInt32))
                return 7;
            if (((SnmpInt32)val).getValue() != RESET_RESET)
                return 10;
            return 0;
        }
        // The commit phase casts without checking again, so it relies on the validation call
        // having accepted the same value.
        radiusAuthServConfigReset = ((SnmpInt32)val).getValue();
        // On the next calcUpTime, radiusAuthServResetTime counts from this moment, while uptime
        // keeps its original start.
        authResetStartTime = new Date();
        return 0;
    }

    /**
     * Mirrors setRadiusAuthServConfigReset for the accounting reset fields.
     */
    public int setRadiusAcctServConfigReset(SnmpObjectId oid, Object val, boolean commit) {
        if (!commit) {
            if (!(val instanceof SnmpInt32))
                return 7;
            if (((SnmpInt32)val).getValue() != RESET_RESET)
                return 10;
            return 0;
        }
        radiusAcctServConfigReset = ((SnmpInt32)val).getValue();
        acctResetStartTime = new Date();
        return 0;
    }

    /**
     * Takes the third-from-last identifier as a row ordinal and the last two as a column id.
     * Validation returns 6 when the ordinal is not below the map size; otherwise it checks the
     * value type for the ID and address columns. Commit finds the entry and overwrites the chosen
     * field.
     */
    private int setRadiusAuthTableEntry(SnmpObjectId oid, Object val, boolean commit) {
        int length = oid.getLength();
        int[] indices = oid.getIdentifiers();
        int[] index = new int[2];
        index[0] = indices[length - 2];
        index[1] = indices[length - 1];
        int ordinal = indices[length - 3];

        synchronized(authClientSync) {
            if (!commit) {
                // Accepted ordinals run from 0 to size minus 1.
                if (ordinal >= authClientIndex.size())
                    return 6;        // noAccess

                if (cmpId(index, RadiusAuthClientID)) {
                    if (!(val instanceof SnmpOctetString))
                        return 7;
                }
                else if (cmpId(index, RadiusAuthClientAddress)) {
                    if (!(val instanceof SnmpIPAddress))
                        return 7;
                }
                return 0;
            }
            // Walks the key iterator ordinal plus one steps, so ordinal 0 selects the first key in
            // the map's iteration order.
            Iterator it = authClientIndex.keySet().iterator();
            Object key = null;
            for (int i = 0; it.hasNext() && i <= ordinal; i++) {
                key = it.next();
            }
            if (key == null)
                return 6;

            RadiusAuthClientEntry entry = (RadiusAuthClientEntry)authClientIndex.get(key);
            if (entry == null)
                return 6;

            // Only the ID and address columns are written; any other column leaves the entry
            // untouched yet still returns 0.
            if (cmpId(index, RadiusAuthClientID))
                entry.radiusAuthClientID = new String(((SnmpOctetString)val).getString());
            else if (cmpId(index, RadiusAuthClientAddress))
                entry.radiusAuthClientAddress = parseIPAddress((SnmpIPAddress)val);
        }
        return 0;
    }

    /**
     * Splits the address's string form on dots and narrows each decimal part to a byte, so a part
     * of 200 becomes -56, the same bit pattern. A non-numeric part throws NumberFormatException,
     * and the array has one byte per part.
     */
    private byte[] parseIPAddress(SnmpIPAddress a) {
        StringTokenizer st = new StringTokenizer(a.toString(), ".");
        int length = st.countTokens();
        byte[] addr = new byte[length];
        for (int i = 0; i < length; i++)
            addr[i] = (byte) Integer.parseInt(st.nextToken());
        return addr;
    }

    /**
     * Element-wise equality: arrays of different lengths are unequal, and two empty arrays are
     * equal.
     */
    private boolean cmpId(int[] a, int[] b) {
        if (a.length != b.length)
            return false;
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i])
                return false;
        }
        return true;
    }

    public String toString() {
        // Refreshes the time fields so uptime and reset time reflect the moment of the report.
        calcUpTime();

        // Uptime is stored in hundredths, so it is multiplied by 10 to give getTimeString
        // milliseconds. Reset time is printed raw in hundredths, and a null start time prints as
        // null.
        String msg = "RADIUS Authentication Server V3.41ea Ident " + new String(radiusAuthServIdent) + "\n" + 
            "Start time: " + authStartTime + " Uptime: " + getTimeString(radiusAuthServUpTime * 10) + "\n" + 
            "Reset time: " + radiusAuthServResetTime + " Configuration Reset Time: " + radiusAuthServConfigReset + "\n" + 
            "Total Requests: " + radiusAuthServTotalAccessRequests + "\n" + 
            "Total Invalid Requests: " + radiusAuthServTotalInvalidRequests + "\n" + 
            "Total Duplicate Requests: " + radiusAuthServTotalDupAccessRequests + "\n" + 
            "Total Access Accepts: " + radiusAuthServTotalAccessAccepts + "\n" + 
            "Total Access Rejects: " + radiusAuthServTotalAccessRejects + "\n" + 
            "Total Access Challenges: " + radiusAuthServTotalAccessChallenges + "\n" + 
            "Total Malformed Requests: " + radiusAuthServTotalMalformedAccessRequests + "\n" + 
            "Total Bad Authenticators: " + radiusAuthServTotalBadAuthenticators + "\n" + 
            "Total Packets Dropped: " + radiusAuthServTotalPacketsDropped + "\n" + 
            "Total Unknown Packets: " + radiusAuthServTotalUnknownTypes + "\n";

        // Report numbering starts at 0, unlike the SNMP ordinals, which start at 1. Order is the
        // map's iteration order.
        int index = 0;
        synchronized(authClientSync) {
            for (Iterator it = authClientIndex.keySet().iterator(); it.hasNext(); ) {
                NAS nas = (NAS)it.next();
                RadiusAuthClientEntry entry = (RadiusAuthClientEntry)authClientIndex.get(nas);
                msg += "\nNAS[" + (index++) + "]: " + nas.NAS_Address + " / " + nas.NASIdentifier + "\n" +
                        "    " + "Requests: " + entry.radiusAuthServAccessRequests + "\n" +
                        "    " + "Duplicate Requests: " + entry.radiusAuthServDupAccessRequests + "\n" +
                        "    " + "Accepts: " + entry.radiusAuthServAccessAccepts + "\n" +
                        "    " + "Rejects: " + entry.radiusAuthServAccessRejects + "\n" +
                        "    " + "Challenges: " + entry.radiusAuthServAccessChallenges + "\n" +
                        "    " + "Malformed Packets: " + entry.radiusAuthServMalformedAccessRequests + "\n" +
                        "    " + "Bad Authenticators: " + entry.radiusAuthServBadAuthenticators + "\n" +
                        "    " + "Dropped: " + entry.radiusAuthServPacketsDropped + "\n" +
                        "    " + "Unknown Types: " + entry.radiusAuthServUnknownTypes + "\n\n";
            }
        }

        // Accounting section, built the same way as the authentication section above.
        msg += "RADIUS Accounting Server Ident " + new String(radiusAcctServIdent) + "\n" + 
            "Start time: " + acctStartTime + " Uptime: " + getTimeString(radiusAcctServUpTime * 10) + "\n" + 
            "Reset time: " + radiusAcctServResetTime + " Configuration Reset Time: " + radiusAcctServConfigReset + "\n" + 
            "Total Requests: " + radiusAcctServTotalRequests + "\n" + 
            "Total Invalid Requests: " + radiusAcctServTotalInvalidRequests + "\n" + 
            "Total Duplicate Requests: " + radiusAcctServTotalDupRequests + "\n" + 
            "Total Malformed Requests: " + radiusAcctServTotalMalformedRequests + "\n" + 
            "Total Bad Authenticators: " + radiusAcctServTotalBadAuthenticators + "\n" + 
            "Total Packets Dropped: " + radiusAcctServTotalPacketsDropped + "\n" + 
            "Total No Records: " + radiusAcctServTotalNoRecords + "\n" + 
            "Total Unknown Packets: " + radiusAcctServTotalUnknownTypes + "\n";

        // Accounting client numbering also restarts at 0.
        index = 0;
        synchronized(acctClientSync) {
            for (Iterator it = acctClientIndex.keySet().iterator(); it.hasNext(); ) {
                NAS nas = (NAS)it.next();
                RadiusAcctClientEntry entry = (RadiusAcctClientEntry)acctClientIndex.get(nas);
                msg += "\nNAS[" + (index++) + "]: " + nas.NAS_Address + " / " + nas.NASIdentifier + "\n" +
                    "    " + "Dropped: " + entry.radiusAcctServPacketsDropped + "\n" +
                    "    " + "Requests: " + entry.radiusAcctServRequests + "\n" +
                    "    " + "Duplicate Requests: " + entry.radiusAcctServDupRequests + "\n" +
                    "    " + "Responses: " + entry.radiusAcctServResponses + "\n" +
                    "    " + "Bad Acctenticators: " + entry.radiusAcctServBadAuthenticators + "\n" +
                    "    " + "Malformed Packets: " + entry.radiusAcctServMalformedRequests + "\n" +
                    "    " + "No Records: " + entry.radiusAcctServNoRecords + "\n" +
                    "    " + "Unknown Types: " + entry.radiusAcctServUnknownTypes + "\n\n";
            }
        }

        return msg;
    }

    /**
     * Formats milliseconds as optional days, then hours and minutes only when a larger unit is
     * nonzero, then seconds and three-digit milliseconds. For example, 3723004 gives ms 4, secs 3,
     * min 2 and hours 1, printed as 01:02:03.004; 5000 prints as 05.000.
     */
    static String getTimeString(long ticks) {
        long ms = ticks % 1000;
        ticks /= 1000;
        long secs = ticks % 60;
        ticks /= 60;
        long min = ticks % 60;
        ticks /= 60;
        long hours = ticks % 24;
        ticks /= 24;
        long days = ticks;
        String s = "";
        if(days > 0)
            s += days + "d ";
        // Once a larger unit is shown, smaller ones are printed and zero-padded even when zero, so
        // exactly one day prints as 1d 00:00:00.000.
        if (days > 0 || hours > 0) {
            if (hours < 10)
                s += "0";
            s += hours + ":";
        }
        if (days > 0 || hours > 0 || min > 0) {
            if (min < 10)
                s += "0";
            s += min + ":";
        }
        if (secs < 10)
            s += "0";
        s += secs + ".";
        // Pads milliseconds to three digits: 4 gives 004 and 45 gives 045.
        if (ms < 100)
            s += "0";
        if (ms < 10)
            s += "0";
        s += ms;
        return(s);
    }

    /**
     * Per-client authentication counts, one instance per NAS key plus the shared fake. The address
     * and ID fill the table's address and ID columns.
     */
    protected static class RadiusAuthClientEntry {
        byte[] radiusAuthClientAddress;
        String radiusAuthClientID;
        /**
         * Volatile, so a count written by one thread is visible to another thread reading it.
         */
        volatile long radiusAuthServAccessRequests;
        volatile long radiusAuthServDupAccessRequests;
        volatile long radiusAuthServAccessAccepts;
        volatile long radiusAuthServAccessRejects;
        volatile long radiusAuthServAccessChallenges;
        volatile long radiusAuthServMalformedAccessRequests;
        volatile long radiusAuthServBadAuthenticators;
        volatile long radiusAuthServPacketsDropped;
        volatile long radiusAuthServUnknownTypes;

        /**
         * Called in this class only for the shared fake entry.
         */
        RadiusAuthClientEntry() {
            radiusAuthClientAddress = new byte[4];
            radiusAuthClientID = "";
        }

        RadiusAuthClientEntry(InetAddress address, String id) {
            // InetAddress.getAddress gives 4 bytes for IPv4 and 16 for IPv6.
            radiusAuthClientAddress = address.getAddress();
            radiusAuthClientID = id;
        }
    }

    /**
     * Accounting counterpart of RadiusAuthClientEntry. It has a no-records count and lacks accept,
     * reject and challenge counts.
     */
    protected static class RadiusAcctClientEntry {
        byte[] radiusAcctClientAddress;
        String radiusAcctClientID;
        volatile long radiusAcctServPacketsDropped;
        volatile long radiusAcctServRequests;
        volatile long radiusAcctServDupRequests;
        volatile long radiusAcctServResponses;
        volatile long radiusAcctServBadAuthenticators;
        volatile long radiusAcctServMalformedRequests;
        volatile long radiusAcctServNoRecords;
        volatile long radiusAcctServUnknownTypes;

        /**
         * Called in this class only for the shared fake accounting entry.
         */
        RadiusAcctClientEntry() {
            radiusAcctClientAddress = new byte[4];
            radiusAcctClientID = "";
        }

        RadiusAcctClientEntry(InetAddress address, String id) {
            radiusAcctClientAddress = address.getAddress();
            radiusAcctClientID = id;
        }
    }
}  // End class SNMPStats
