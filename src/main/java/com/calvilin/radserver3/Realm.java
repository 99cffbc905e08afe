/*
 * Wraps the ProxyTarget stored under a realm name in a table, exposing its name, address, ports
 * and secret through read-only getters.
 */
package com.calvilin.radserver3;

import java.net.InetAddress;
import java.util.Hashtable;

/**
 * Realm
 *
 * A proxy realm, looked up by name in a table of proxy targets.
 *
 */
public class Realm {

    private ProxyTarget pt;

    /**
     * Throws on an unknown realm name, so a constructed Realm always holds a non-null target.
     */
    Realm( Hashtable ht, String realm ) throws RADIUSServerException {
        pt = (ProxyTarget)ht.get( realm );
        if( pt == null )
            throw new RADIUSServerException( "Realm [" + realm + "] can't be found" );
    }

    public String getName() { return pt.targetName; }
    public InetAddress getAddress() { return pt.targetAddr; }
    public int getAuthPort() { return pt.authPort; }
    public int getAcctPort() { return pt.acctPort; }
    public String getSecret() { return pt.secret; }

    public String toString() {
        return pt.toString();
    }
}
