/*
 * Records the NAS-Identifier, NAS-IP-Address and NAS-IPv6-Address seen from each NAS, then maps a
 * later packet's identifiers back to that NAS. Three maps key each NAS to the set of values seen
 * for one attribute. add fills them and find reads them, both while holding the lock on sync. As
 * an observer of the client NAS list, it clears or prunes entries when NASs are cleared, replaced
 * or removed.
 */
package com.calvilin.radserver3.dmcoaserver;

import com.calvilin.radserver3.AttributeList;
import com.calvilin.radserver3.AttributeType;
import com.calvilin.radserver3.G;
import com.calvilin.radserver3.NAS;
import com.calvilin.radserver3.NASList;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public	class DMCOARouter  implements Observer  {	
	
	/**
	 * One slot per identifier kind checked in lookup, so the result array can hold every match.
	 */
	final static private int LIST_COUNT = 3;
	private HashMap nasIpMap = new HashMap();
	private HashMap nasIpv6Map = new HashMap();
	private HashMap nasIdMap = new HashMap();
	/**
	 * Serves as the lock for all three maps; each map is read and written directly inside blocks
	 * synchronized on it.
	 */
	private Map sync = Collections.synchronizedMap(nasIpMap);
	
	
	public DMCOARouter (G ga) { 
		ga.addClientNASListObsever(this);
	}
		
	public NAS find(AttributeList rl) { 
				
		return lookup(rl.getStringAttribute(AttributeType.NASIdentifier),	// NAS-Identifier
				rl.getIPAttribute(AttributeType.NASIPAddress),				// NAS-IP-Address
				rl.getIPAttribute(AttributeType.NASIPv6Address));				// NAS-IPv6-Address
		}
	
	/**
	 * addToMap skips null values, so a packet without NAS-IPv6-Address adds nothing to that map,
	 * and a repeated value is stored once per NAS.
	 */
	public void add(AttributeList rl, NAS nas) {
		
			String nasId= rl.getStringAttribute(AttributeType.NASIdentifier);
			InetAddress nasIP = rl.getIPAttribute(AttributeType.NASIPAddress);
			InetAddress nasIPv6 = rl.getIPAttribute(AttributeType.NASIPv6Address);
			synchronized(sync) {
				addToMap(nasIpMap,nas, nasIP);
				addToMap(nasIpv6Map, nas, nasIPv6);
				addToMap(nasIdMap,nas,nasId);
			}
	}

	
// Collects the NAS found for each identifier; returns it only if all found entries agree.
private NAS lookup(String id, InetAddress nasIP, InetAddress nasIPv6) {
	// Matches are packed at the front and next counts them; after a miss, next stays put and the
	// following lookup overwrites that slot.
	NAS [] result = new NAS[LIST_COUNT];
	int next = 0;
	
	synchronized(sync) {
	result[next] = locate(nasIdMap, id);
	if (result[next]!=null) next++;
		
	result [next] = locate(nasIpMap, nasIP);
	if (result[next]!=null) next++;
	
	result [next] = locate(nasIpv6Map, nasIPv6);
	if (result[next]!=null) next++;
	}
	
	// If the identifier finds A, the IP finds A and IPv6 finds nothing, then next=2 and A is
	// returned; had the IP found B, the mismatch returns null.
	for  (int i=1; i< next; i++){
		if (!result[(i-1)].equals(result[i])) 
			return null;
		}
	
	// No match from any identifier also gives null.
	return next == 0 ? null : result[0];
	}

private void addToMap(HashMap hm, Object key, Object value){
	if (key == null || value == null) return;
	Object obj = hm.get(key);
	if (obj == null) {
		HashSet hs = new HashSet();
		hs.add(value);
		hm.put(key, hs);		
	} else {
		HashSet hs = (HashSet) obj;
		if (hs.contains(value)) return;
		else hs.add(value);
	}
}
	

	
/**
 * Scans every NAS in order; the first whose set holds the value wins, so a value recorded under
 * two NASs resolves to whichever the HashMap yields first.
 */
private NAS locate(HashMap hm, Object key) {
	if (key == null) return null;
	Iterator iter = hm.keySet().iterator();
	while (iter.hasNext()) {
	NAS nas = (NAS) iter.next();
	HashSet hs = (HashSet) hm.get(nas);
	if(hs.contains(key)) return nas;
	}
	return null;
}

public String toString() {
	StringBuffer sb = new StringBuffer ("DMCOARouter: Tables:\n");
		
	synchronized(sync) {
		if (nasIpMap.size() > 0) sb.append("\n\tNAS-IP-Address map:").append(dispMap(nasIpMap));
		if (nasIpv6Map.size() > 0) sb.append("\n\tNAS-IPv6-Address map:").append(dispMap(nasIpv6Map));
		if (nasIdMap.size() > 0) sb.append("\n\tNAS-Identifer map:").append(dispMap(nasIdMap));	
	}
   sb.append("\nDMCOARouter End.").append('\n');
   return sb.toString();
}

private String dispMap(HashMap hm){
	StringBuffer sb = new StringBuffer("\n");
	Iterator iter = hm.keySet().iterator();
	while (iter.hasNext()){
		NAS nas = (NAS) iter.next();
		HashSet hs = (HashSet) hm.get(nas);
		sb.append("\t").append(nas.NASAddress.getHostAddress()).append('\n');
		Iterator iter2 = hs.iterator();
		while (iter2.hasNext()) {
			Object obj = iter2.next();
			if (obj instanceof InetAddress) {
				sb.append("\t\t").append(((InetAddress)obj).getHostAddress()).append('\n');
			} else {
				sb.append("\t\t").append(obj).append('\n');
			}				
		}				
	}
	return sb.toString();
}
 
/**
 * arg must be a NASList.Changes or the cast fails; change types other than 1, 3 and 4 leave the
 * maps untouched.
 */
public void update (Observable ob, Object arg) {
	NASList.Changes changes = (NASList.Changes) arg;
	switch (changes.getType()) {
	case 1:	// all NASs cleared
		synchronized(sync) {
			nasIpMap.clear();
			nasIpv6Map.clear();
			nasIdMap.clear();
		}
		break;		
	case 3:	// NAS list replaced
		replaceNASs(changes);
		break;
	case 4:	// NASs removed
		NAS[] nassa = changes.getList();
		for (int i=0; i<nassa.length;i++){
			synchronized(sync) {
				nasIpMap.remove(nassa[i]);
				nasIpv6Map.remove(nassa[i]);
				nasIdMap.remove(nassa[i]);
			}
		}
		break;
	default:
		break;
	}
}

/**
 * Keeps learned values only for NASs in the new list; any other NAS loses its entries, and all
 * maps are swapped under one lock so lookups never see them half rebuilt.
 */
private void replaceNASs(NASList.Changes changes) {
	HashMap nMap = new HashMap();
	HashMap nsMap = new HashMap();
	HashMap nv6Map = new HashMap();
	NAS[] naslist = changes.getList();
	synchronized (sync) {
	for (int i=0; i<naslist.length; i++) {
		if (nasIpMap.containsKey(naslist[i])) 
			nMap.put(naslist[i], nasIpMap.get(naslist[i]));
		if (nasIdMap.containsKey(naslist[i])) 
			nsMap.put(naslist[i], nasIdMap.get(naslist[i]));
		if (nasIpv6Map.containsKey(naslist[i])) 
			nv6Map.put(naslist[i], nasIpv6Map.get(naslist[i]));
		}
	nasIpMap.clear();
	nasIpMap.putAll(nMap);
	nasIdMap.clear();
	nasIdMap.putAll(nsMap);
	nasIpv6Map.clear();
	nasIpv6Map.putAll(nv6Map);
	}
	
}

}
