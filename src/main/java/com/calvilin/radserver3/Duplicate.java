package com.calvilin.radserver3;

import java.util.Collections;
import java.util.Set;

/**
 * Each id goes into the current bucket of a ring of one-second buckets, one bucket per TTL second.
 * Each second the next bucket becomes current and is cleared, so an id stays for between TTL-1 and
 * TTL seconds (4 to 5 with the default).
 */
public class Duplicate implements Runnable{
	
	static final int DUP_TTL = 5; 				// 5 second lifespan by default
	
	static final int MILLISECOND = 1000;
	static final int TIMEINTERVAL = MILLISECOND;	
	static final int MINIMUM_NAS_ENTRIES = 10;

	private Thread cleaningThread;
	private String threadName;

	// Duplicate bucket

	private int bucketCount;		    // Number of array entries
	private int currentBucket;		    // Current bucket number
	private int dupTTL;			    	// TTL for each bucket entry
	private HashAuthenticator[] bucket; // Array of lists
	private Set[] bucketSync;
	private boolean stop;		// Kills thread loop

	private SignalValue cleaningSync;

	private boolean disabled;

	public Duplicate(NASList clients, NASList servers, String instanceName) {
		cleaningSync = new SignalValue();
		stop = false;
		disabled = false;
		threadName = instanceName;
		
		setTTL(DUP_TTL);
	}

	/**
		startThread sets up the duplicate detection mechanism.
	*/
	public void startThread() {

		// Start cleaning thread
		cleaningThread = new Thread(this, "DuplicateCleaning." + threadName);
		cleaningThread.start();

	}
	
	/**
		setTTL sets the TTL value in this object.
		@param	ttl		The time to live length in seconds.
	*/
	public void setTTL(int ttl) {
		if(disabled)
			return;
		// A TTL of zero or less falls back to 5 seconds.
		if (ttl <= 0)
			ttl = DUP_TTL;
		
		dupTTL = ttl;

		// Because TIMEINTERVAL equals MILLISECOND, this is one bucket per second: a TTL of 5 gives
		// 5 buckets.
		int nLength = dupTTL * TIMEINTERVAL / MILLISECOND;
	
		// Initialise the bucket array
		synchronized (cleaningSync) {

			// Adjust the bucket size
			if (nLength > bucketCount) {
				HashAuthenticator[] ba = new HashAuthenticator[nLength];
				Set[] bs = new Set[nLength];
				if (bucketCount > 0) {
					System.arraycopy(bucket, 0, ba, 0, bucketCount);
					System.arraycopy(bucketSync, 0, bs, 0, bucketCount);
				}
				
				int i;
				for (i = bucketCount; i < nLength; i++) {
					ba[i] = new HashAuthenticator();
					bs[i] = Collections.synchronizedSet(ba[i]);
				}

				bucketSync = bs;
				bucket = ba;

			} else {
				
				int i;
				for (i = nLength; i < bucketCount; i++) bucket[i].clear();
			}

			bucketCount = nLength;
			currentBucket = 0;
		}

	}

	/**
	 * Return true if the packet id exists in the bucket
	 * i.e. it needs to be dropped
	 * else add it and return false.
	 */
	public synchronized boolean exists(byte[] ba) {
		
		if(disabled)
			return false;
		for (int i = 0; i < bucketCount; i++) {
			if (bucket[i] != null) {
				synchronized(bucketSync[i]) {
					HashAuthenticator h = bucket[i];
					if (h == null)
						continue;
					if (h.contains(ba))
						return true;
				}
			}
		}

		// Not found therefore add
		int cb = currentBucket;
		synchronized(bucketSync[cb]) {
			HashAuthenticator h = bucket[cb];
			if (h == null) {
				h = new HashAuthenticator();
				bucket[cb] = h;
			}
			h.add(ba);
		}

		return false;
	}

	/**
	 * Remove the specified packet id
	 */
	public synchronized boolean remove(byte[] ba) {
		
		if(disabled)
			return false;
		for (int i = 0; i < bucketCount; i++) {
			if (bucket[i] != null) {
				synchronized(bucketSync[i]) {
					HashAuthenticator h = bucket[i];
					if (h == null)
						continue;
					if (h.remove(ba)) 
						return true;
				}
			}
		}
		
		return false;
	}

	

	/**
	 * Stop thread and clean up for gc
	 *
	 */
	public void close() {
		// Requires startThread to have run, because cleaningThread is interrupted and joined. The
		// flags are set first so the loop exits even if the interrupt lands outside the sleep.
		stop = true;
		disabled = true;
		
		try {
			cleaningThread.interrupt();
			cleaningThread.join();
			
		} catch(InterruptedException e) {
			
		}
		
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

	

	/** 
	 * Thread loop, sleeps for TIMEINTERVAL then
	 * moves the currentBucket counter and then empties
	 * it out.
	 */
	public void run() {
		try {
			while(true) {

				if (stop) {
					disabled = true;
					bucket = null;
					bucketSync = null;
					break;
				}
	
				// Clean the bucket
				synchronized (cleaningSync) {
					emptyBucket();
				}
	
				// timer
				Thread.sleep(TIMEINTERVAL);
			}
		} catch(InterruptedException e) {
			
		}
	}

	void emptyBucket() {

		if (bucketCount <= 0)
			return;

		// Ring step: with 5 buckets and bucket 4 current, bucket 0 is next.
		int cb = (currentBucket + 1) % bucketCount;
		
		synchronized(bucketSync[cb]) {
		
			currentBucket = cb;
			bucket[currentBucket].clear();
		}
	}
	
	/**
	 * Leaves bucketCount at 0, so there are no buckets and emptyBucket does nothing.
	 */
	Duplicate() {
		cleaningSync = new SignalValue();
	}
	
	
	public static void main(String[] argv) {
		
		Duplicate d = new Duplicate();
		
		d.startThread();
		
		d.go();
		d.close();
		
		
		
	}
	

	void go() {
		
		RADIUSEncrypt.genAuthenticator();
	}
	
	

}
