/*
 * Describes one upstream RADIUS server that requests can be proxied to: its name, address,
 * auth/accounting/DM-CoA ports, shared secret and the realm synonyms it serves. Every constructor
 * except the no-argument one ends in init, which fills default ports and builds a NAS from the
 * address, name and secret. The enable methods and addLongVendorSpecificTags keep that NAS in step
 * with this object. Realm lookups use a sorted array searched by binary search.
 */
package com.calvilin.radserver3;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class ProxyTarget {
   
   public String targetName;
   public InetAddress targetAddr;
   public int acctPort;
   public int authPort;
   public int dmcoaPort;
   public String secret;
   /**
    * Kept sorted by setSynonyms, because containsSynonym's binary search depends on that order.
    */
   private String[] realmList=new String[0];
   private boolean enableDMRequests;
   private boolean enableCoARequests;
   protected NAS nas;
   private int[] longVSATags=new int[0];
   
   public ProxyTarget() {}
   
   /**
    * Resolves the host name first, and a resolution failure is reported with the address in the
    * message.
    */
   public ProxyTarget(String targetName, String address, int authPort, int acctPort, String secret, boolean dupSourceAddr) throws RADIUSServerException {
      this.targetName=targetName;
      try {
         this.targetAddr=InetAddress.getByName(address);
      }
      catch(UnknownHostException uhe) {
         throw new RADIUSServerException("Error getting address for "+address+": "+uhe.getMessage());
      }
      this.authPort=authPort;
      this.acctPort=acctPort;
      this.secret=secret;
      init();
   }
   
   public ProxyTarget(String targetName, InetAddress targetAddr, int authPort, int acctPort, String secret, boolean dupSourceAddr) {
      this.targetName=targetName;
      this.targetAddr=targetAddr;
      this.authPort=authPort;
      this.acctPort=acctPort;
      this.secret=secret;
      init();
   }
   
   /**
    * This is the only constructor that sets dmcoaPort; the others leave it at 0, so init gives
    * them the default.
    */
   public ProxyTarget(String targetName, InetAddress targetAddr, int authPort, int acctPort, int dmcoaPort, String secret) {
      this.targetName=targetName;
      this.targetAddr=targetAddr;
      this.authPort=authPort;
      this.acctPort=acctPort;
      this.dmcoaPort=dmcoaPort;
      this.secret=secret;
      init();
   }
   
   public ProxyTarget(String targetName, InetAddress targetAddr, int authPort, int acctPort, String secret) {
      this.targetName=targetName;
      this.targetAddr=targetAddr;
      this.authPort=authPort;
      this.acctPort=acctPort;
      this.secret=secret;
      init();
   }
   
   public ProxyTarget(String targetName, InetAddress targetAddr, int authPort, int acctPort, String secret, String sourceAddr) {
      this.targetName=targetName;
      this.targetAddr=targetAddr;
      this.authPort=authPort;
      this.acctPort=acctPort;
      this.secret=secret;
      init();
   }
   
   /**
    * Ports left at 0 are replaced by the RADIUSServer defaults. The NAS starts with CoA and DM
    * off, which matches the false defaults of this object's own flags.
    */
   private void init() {
      if (authPort==0) authPort=RADIUSServer.AUTH_PORT;
      if (acctPort==0) acctPort=RADIUSServer.ACCT_PORT;
      if (dmcoaPort==0) dmcoaPort=RADIUSServer.DMCOA_PORT;
      nas = new NAS(targetAddr, targetName, secret);
      nas.enableCoARequests(false);
      nas.enableDMRequests(false);
   }
   
   /**
    * Sets both the local flag and the NAS, so allowCoARequests and the NAS agree.
    */
   public void enableCoARequests(boolean b) {
      enableCoARequests=b;
      nas.enableCoARequests(b);
   }
   
   public void enableDMRequests(boolean b) {
      enableDMRequests=b;
      nas.enableDMRequests(b);
   }
   
   public boolean allowCoARequests() {
      return enableCoARequests;
   }
   
   public boolean allowDisconnectRequests() {
      return enableDMRequests;
   }
   
   public NAS getNAS() {
      return nas;
   }
   
   /**
    * Fails when a required field is missing or a port is 0. Objects built with the no-argument
    * constructor have no NAS, so one is created here from the address and secret.
    */
   public boolean verify() {
      if (targetName==null) return false;
      if (targetAddr==null) return false;
      if (authPort==0) return false;
      if (acctPort==0) return false;
      if (secret==null) return false;
      if (nas==null) nas=new NAS(targetAddr, secret);
      return true;
   }
   
   /**
    * Sets the realms to proxy to.
    * @param r The realms to proxy.
    * Blank ("") string implies default/no realm.
    */
   public void setSynonyms(String [] r)
   {
      // A null argument clears the list, so no realm matches afterwards.
      if (r==null)
      {
         realmList=new String[0];
         return;
      }
      synchronized (realmList)
      {
         // Copies the argument before sorting, so the caller's array is left in its own order.
         realmList=new String[r.length];
         System.arraycopy(r,0,realmList,0,r.length);
         Arrays.sort(realmList);
      }
   }
   
   /**
    * Gets the realms to proxy.
    * @return The realm names this proxies to.
    * Blank ("") string implies default/no realm.
    */
   public String [] getSynonyms()
   {
      synchronized (realmList)
      {
         // Hands back the internal array; changing it would break the order that containsSynonym
         // depends on.
         return realmList;
      }
   }
   
   /**
    * Checks if this proxy target contains the given proxy realm
    * @return true if does, false if it doesn't
    */
   public boolean containsSynonym(String realm)
   {
      int p=0;
      synchronized (realmList)
      {
         p=Arrays.binarySearch(realmList, realm);
      }
      // binarySearch returns a negative index when the realm is absent; an empty string matches
      // only when "" was given as a synonym.
      return (p>=0);
   }
   
   public String getName()
   {
		return targetName;
   }
   
   /**
    * Each call grows the array by one and also registers the tag with the NAS; duplicate tags are
    * kept.
    */
   public synchronized void addLongVendorSpecificTags(int code) {
   	int [] newList=longVSATags;
   	longVSATags=new int[newList.length+1];
   	System.arraycopy(newList, 0, longVSATags, 0, newList.length);
   	longVSATags[newList.length]=code;
   	nas.addLongVendorSpecificTags(code);
   }
   
   public boolean hasLongVendorSpecificTags(int tag) {
   	boolean r=false;
   	// A linear scan, since the tags are stored unsorted in the order they were added.
   	for (int i=0; i<longVSATags.length; i++) {
   		if (longVSATags[i]==tag) {
   			r=true;
   			break;
   		}
   	}
   	return r;
   }
   
   public String toString() {
   	StringBuffer b=new StringBuffer();
   	b.append("Proxy Realm: "+targetName);
   	b.append(", Secret: "+secret);
   	b.append(", Address "+targetAddr.getHostAddress());
   	b.append(", AuthPort "+authPort);
   	b.append(", AcctPort "+acctPort);
   	b.append(", DisconnectReq "+enableDMRequests);
   	b.append(", CoAReq "+enableCoARequests);
   	if (realmList!=null && realmList.length>0)
   	{
   		b.append(", Synonyms: ");
   		for (int i=0; i<realmList.length; i++)
   		{
            // The empty synonym is printed as "Default Realm".
            if (realmList[i].length()==0) b.append("Default Realm, ");
   			else b.append(realmList[i]).append(", ");
   		}
   		// Removes the ", " left after the last synonym.
   		b.setLength(b.length()-2);
   	}
   	return b.toString();
   }
   
}
