/*
 * Records one proxied request under an int key: the client's address and port, the client and
 * server NAS, both authenticators and an external object. Timing is optional. It needs
 * enableTimestamp(true) and then setStartTime, after which getRoundTripTime gives the elapsed
 * milliseconds and getRoundTripTimeString formats them.
 */
package com.calvilin.radserver3;

import com.calvilin.radserver3.radutil.Util;

import java.net.InetAddress;
import java.util.Date;

class ProxyState implements Comparable<Object>
{
	protected int key;
	protected InetAddress clientAddress;
	protected int clientPort;
	protected NAS clientNAS;
	protected NAS serverNAS;
	protected byte [] clientAuthenticator;
	protected byte [] serverAuthenticator;
	protected Object externalObject;
	private Date timestamp;
	private boolean timestampEnabled;
	
	/**
	 * When timing is off, nothing is recorded, so enableTimestamp(true) has to come before this
	 * call.
	 */
	protected void setStartTime(){
		if(timestampEnabled) {
			timestamp=new Date();
		}
	}
	
	protected void enableTimestamp(boolean enabled){
		timestampEnabled=enabled;
	}
	
	protected long getRoundTripTime(){
		if(timestampEnabled) {
			// Depends on setStartTime having run after timing was enabled, since it reads the
			// stored timestamp.
			return (new Date()).getTime()-timestamp.getTime();
		}
		else return 0;
	}
	
	protected String getRoundTripTimeString() {
		if(timestampEnabled) {
			return getTimeString(getRoundTripTime());
		}
		else return "";
	} 
	
	/**
	 * Splits milliseconds into days, hours, minutes and seconds and leaves out leading zero units.
	 * For example, 3723456 gives ms 456, sec 3, min 2, hour 1 and day 0, which prints as
	 * "01:02:03.456". 1500 prints as "01.500".
	 */
	private String getTimeString(long diff) {
		long milliSec = diff%1000;
		diff /= 1000;
		long sec = diff%60;
		diff /= 60;
		long min = diff%60;
		diff /= 60;
		long hour = diff%24;
		diff /= 24;
		long day = diff;
		String num = "";
		if( day > 0){
			num += day + "d ";
		}
		if( day > 0 || hour > 0){
			if( hour < 10) num += "0";
			num += hour + ":";
		}
		if(day > 0 || hour > 0 || min > 0) {
			if( min < 10) num += "0";
			num += min + ":";
		}
		if( sec < 10) num += "0";
		num += sec + ".";
		// Pads milliseconds to three digits, so 7 becomes "007".
		if( milliSec < 100) num += "0";
		if(milliSec < 10 ) num += "0";
		num += milliSec;
		return num;
	}
	
	protected int getKey()
   {
      return key;
   }
   
   protected void setKey(int key)
   {
      this.key=key;
   }

   public String toString()
   {
      // Expects the client address and both NAS objects to be set, since each one is dereferenced.
      StringBuffer sb=new StringBuffer("ProxyState: ");
      sb.append(key).append('\n');
      sb.append("Client: ").append(clientAddress.getHostAddress()).append(':').append(clientPort).append('\n');
      sb.append("Client NAS: ").append(clientNAS.NASAddress.getHostAddress()).append('\n');
      sb.append("Server NAS: ").append(serverNAS.NASAddress.getHostAddress()).append('\n');
      sb.append("Client Authenticator: ").append(Util.toHexString(clientAuthenticator)).append('\n');
      sb.append("Server Authenticator: ").append(Util.toHexString(serverAuthenticator)).append('\n');
      return sb.toString();
   }
   
   /**
    * Compares this object to the specified object.
    * All ProxyState objects are treated as equivalent.
    * @param o the ProxyState to be compared. 
    * @return always <code>0</code>
    */
   public int compareTo(Object o)
   {
      // An argument that is not a ProxyState fails this cast with a ClassCastException.
      ProxyState pk2 = (ProxyState) o;
      int r=0; // default to equivilant.
      
      return r;
   }

  
}
