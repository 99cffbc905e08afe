/*
 * Detects repeated packets per NAS by remembering each port and packet-id pair for about dupTTL
 * seconds in a ring of buckets, each a map from NAS address to a set of keys. exists() looks
 * through every bucket and, on a miss, records the key in the current bucket. A background thread
 * started by startThread() wakes every TIMEINTERVAL ms, moves currentBucket one step forward and
 * replaces that bucket with an empty map, so a key is dropped once the ring has turned all the way
 * round. close() stops that thread and disables every lookup.
 */
package com.calvilin.radserver3;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DuplicateNASPortId implements Runnable {

    static final int DUP_TTL = 5;      // 5 seconds
    static final int MILLISECOND = 1000;
    static final int TIMEINTERVAL = 1000;   // in milliseconds
    static final int MINIMUM_NAS_ENTRIES = 10;

    SignalValue cleaningSync = new SignalValue();
    int dupTTL;
    int currentBucket;
    Thread cleaningThread;
    int bucketCount;
    boolean stop = false;
    boolean disabled = false;
    HashMap[] bucket;
    Map[] bucketSync;
    private String threadName;

    int[] bucketEntries;
    int averageEntries = MINIMUM_NAS_ENTRIES;

    public DuplicateNASPortId(String threadName) {
	this.threadName = threadName;
	setTTL(DUP_TTL);
    }

    public void startThread() {
	cleaningThread = new Thread(this, "DuplicateCleaning." + threadName);
	cleaningThread.start();
    }

    public void setTTL(int ttl) {
	if (disabled == true) return;

	if (ttl <= 0) ttl = 1;

	dupTTL = ttl;

	// Bucket count is the TTL expressed in TIMEINTERVAL steps, e.g. ttl 5 gives 5*1000/1000 = 5
	// buckets, one emptied per second.
	int newCount = (dupTTL*MILLISECOND)/TIMEINTERVAL;
	synchronized(cleaningSync) {
	    // Growing keeps the existing buckets and their counts and adds fresh ones after them;
	    // shrinking clears the surplus buckets but leaves the arrays at their old length.
	    if (newCount > bucketCount) {
		HashMap[] tmp = new HashMap[newCount];
		Map[] tmp2 = new Map[newCount];
		if (bucketCount > 0) {
		    System.arraycopy(bucket, 0, tmp, 0, bucketCount);
		    System.arraycopy(bucketSync, 0, tmp2, 0, bucketCount);
		}
		for (int i = bucketCount; i < newCount; i++) {
		    tmp[i] = new HashMap();
		    tmp2[i] = Collections.synchronizedMap(tmp[i]);
		}
		int[] tmp3 = new int[newCount];
		if (bucketCount > 0)
		    System.arraycopy(bucketEntries, 0, tmp3, 0, bucketCount);
		bucketSync = tmp2;
		bucket = tmp;
		bucketEntries = tmp3;
	    } else {
		for (int i = newCount; i < bucketCount; i++) {
		    bucket[i].clear();
		    bucketEntries[i] = 0;
		}
	    }
	    bucketCount = newCount;
	    // Restarting at bucket 0 keeps currentBucket below the new count after a shrink.
	    currentBucket = 0;
	}
    }

    public synchronized boolean exists(NAS nas, int portNum, int packetId) {
	if (disabled == true) return false;

	InetAddress nasAddress = nas.NASAddress;
	// Port goes in the upper bits and packet id in the low 8 bits, e.g. port 3 and id 17 give
	// 3*256+17 = 785.
	Integer key = new Integer((portNum << 8) | packetId);
	for (int i = 0; i < bucketCount; i++) {
	    if (bucket[i] == null) continue;
	    Set s = null;
	    synchronized(bucketSync[i]) {
		s = (Set)bucket[i].get(nasAddress);

		if (s == null
		    || s.contains(key) == false) continue;
	    }
	    return true;
	}

	// On a miss the key is recorded in the current bucket and false is returned, so the first call
	// for a packet says new and any later call within the TTL says duplicate.
	int cb = currentBucket;
	synchronized(bucketSync[cb]) {
	    Set s = (Set)bucket[cb].get(nasAddress);
	    if (s == null) {
		// New sets are sized from the recent average entry count, which is never below
		// MINIMUM_NAS_ENTRIES.
		s = new HashSet(averageEntries);
		bucket[cb].put(nasAddress, s);
	    }
	    s.add(key);
	    bucketEntries[cb]++;
	}
	return false;
    }

    /**
     * Returns true only if the key was found and removed from a bucket; bucketEntries is not
     * lowered.
     */
    public synchronized boolean remove(NAS nas, int portNum, int packetId) {
	if (disabled == true) return false;

	InetAddress nasAddress = nas.NASAddress;
	Integer key = new Integer((portNum << 8) | packetId);
	for (int i = 0; i < bucketCount; i++) {
	    if (bucket[i] == null) continue;
	    synchronized(bucketSync[i]) {
		Set s = (Set)bucket[i].get(nasAddress);

		if (s == null
		    || s.contains(key) == false) continue;

		s.remove(key);
	    }
	    return true;
	}
	return false;
    }

    public void close() {
	// Setting the flags first makes exists() and remove() return false before the buckets are
	// cleared.
	stop = true;
	disabled = true;

	try {
	    cleaningThread.interrupt();
	    cleaningThread.join();
	} catch (InterruptedException ie) { }
	for (int i = 0; i < bucketCount; i++) {
	    bucket[i].clear();
	    bucket[i] = null;
	    bucketSync[i] = null;
	}
	bucketCount = 0;
	cleaningThread = null;
	cleaningSync = null;
	threadName = null;
    }

    public void run() {
	try {
	    while (true) {
		if (stop == true) {
		    disabled = true;
		    bucket = null;
		    bucketSync = null;
		    return;
		}

		synchronized (cleaningSync) {
		    emptyBucket();
		}

		Thread.sleep(TIMEINTERVAL);
	    }
	} catch (InterruptedException ex) {
	    return;
	}
    }

    void emptyBucket() {
	// Thread synchronized via its caller

	if (bucketCount <= 0) return;

	// The bucket that follows the current one holds the oldest keys, so it is the one replaced.
	int newCurrent = (currentBucket+1)%bucketCount;

	synchronized(bucketSync[newCurrent]) {
	    currentBucket = newCurrent;
	    bucket[currentBucket] = new HashMap();
	    bucketSync[currentBucket] = Collections.synchronizedMap(bucket[currentBucket]);
	
	    int sum = 0;
	    for (int i = 0; i < bucketCount; i++)
		sum += bucketEntries[i];
	    // Counts 30, 0, 20, 0, 0 over 5 buckets give 50/5 = 10; the new current bucket's count is
	    // reset only after this sum.
	    averageEntries = sum/bucketCount;
	    if (averageEntries < MINIMUM_NAS_ENTRIES)
		averageEntries = MINIMUM_NAS_ENTRIES;
	    bucketEntries[currentBucket] = 0;
	}
    }
}
