package com.calvilin.radserver3;

import com.calvilin.radserver3.radutil.IntMap;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;

public class PersistentSession implements Runnable
{
    /*
     * Session tracking mechanism that can be used by various modules.
     *
     * Entries are stored in buckets based on the expiry rate set in setTTL()
     * method. If no setTTL() method has been called, then the default
     * time of 30 seconds will be used.
     *
     */

    private static final int SESS_TTL = 30;                         // Default time to live in seconds
    private static final int MILLISECOND = 1000;                         // Milliseconds per second
    private static final int TIMEINTERVAL = 1000;                        // Interval in milliseconds to cycle empty bucket.

    SignalValue cleaningSync = new SignalValue();                   // Used by both the session insert/get code and the bucket cleaning thread to synchronize restructure of sessions.
    private int sessTTL;                                            // Actual time-to-live
    private int currentBucket;                                      // Current bucket getting data. Cleared when sessTTL expires.
    private Thread cleaningThread;                                  // Cleaning Thread
    private int bucketCount;                                        // Number of buckets.
    private boolean stop = false;                                   // Set to true if object needs to shutdown
    private boolean disabled = false;                               // Set to true if object needs to be disabled.
    private IntMap[] bucket;                                        // List of buckets.
    private Map[] bucketSync;                                       // Synch flag for free command per bucket.
    private String threadName;                                      // Identifies Cleaning Thread name
    private final SecureRandom keyRandom = new SecureRandom();      // Source of session keys

    public PersistentSession(String threadName)
    {
        this.threadName = threadName;
        setTTL(SESS_TTL);
    }

    public void startThread()
    {
        cleaningThread = new Thread(this, "Cleaning." + threadName);
        cleaningThread.start();
    }

    /**
     * Define a new TTL (in seconds) for the persistent session object.
     * Note default is 30 seconds.
     */
    public void setTTL(int ttl)
    {
        if (disabled)
            return;

        if (ttl <= 0)
            ttl = 1;                                // At least one bucket.
        sessTTL = ttl;
        // One bucket per cleaning interval. An entry lives until the cleaner wraps round to its
        // bucket, about TTL seconds: TTL 30 gives 30 buckets, one cleared each second.
        int newBucketCount = (sessTTL * MILLISECOND) / TIMEINTERVAL;

        synchronized (cleaningSync)
        {
            // Growing copies the old buckets, so their entries survive. The filled arrays are only
            // published afterwards.
            if (newBucketCount > bucketCount)                   // New Session TTL is longer than current session. Add some more buckets.
            {
                IntMap[] b = new IntMap[newBucketCount];        // Insert the extra buckets
                Map[] bs = new Map[newBucketCount];             // Insert the extra buckets
                if (bucketCount > 0)
                {
                    System.arraycopy(bucket, 0, b, 0, bucketCount);
                    System.arraycopy(bucketSync, 0, bs, 0, bucketCount);
                }

                for (int i = bucketCount; i < newBucketCount; ++i)
                {
                    b[i] = new IntMap();
                    // The synchronized wrapper serves as the lock for its bucket; the bucket
                    // itself is read and written directly while that lock is held.
                    bs[i] = Collections.synchronizedMap(b[i]);
                }
                bucketSync = bs;
                bucket = b;
            } else                                              // Need to reduce the number
            {
                // Shrinking keeps the arrays but empties the buckets past the new count, so their
                // entries are lost at once.
                for (int i = newBucketCount; i < bucketCount; i++)
                    bucket[i].clear();
            }
            bucketCount = newBucketCount;
            // Reset so the current bucket index stays below the new count.
            currentBucket = 0;
        }
    }

    /**
     * For the moment, this method does nothing.
     */
    public void setSinglePool()
    {
    }

    /**
     * Return the total entries in CURRENTLY VALID buckets.
     */

    public int size()
    {
        int count = 0;
        // Counts without locks, so the total can be out of date while other threads work.
        for (int x = 0; x < bucketCount; ++x)
            count += bucket[x].size();
        return count;
    }

    /**
     * Retrieve a value. Will check all buckets to see
     * if it exists and return it.
     */
    public Object get(int key) throws RADIUSServerException
    {
        if (disabled)
            throw new RADIUSServerException("PeristentSession is disabled.");

        // The key may sit in any bucket, so every one is searched under its own lock.
        for (int x = 0; x < bucketCount; ++x)
            synchronized (bucketSync[x])
            {
                Object o = bucket[x].get(key);

                if (o != null)
                    return o;
            }

        // A key that was never stored or was removed gives the same timeout error.
        throw new RADIUSServerException("The sessionId (" + key + ") has timed out.");
    }

    /**
     * Store an object.
     */
    public int put(Object v)
    {
        return put(getKey(), v);
    }

    /**
     * Put an object in a persistent session using a key. The key
     * must be unique.
     */
    public int put(int key, Object v)
    {
        // -1 means nothing was stored; getKey() never returns it.
        if (disabled)
            return -1;

        // There is the possibility that while we are storing the object,
        // the cleaning thread is also working. To minimize the window
        // for trouble, synchronize the actual put() to the current bucket.
        // Use a bucket-level synch to minimize locking levels.
        int cb = currentBucket;
        // The local copy makes sure the lock and the put use the same bucket even if the cleaner
        // advances in between.
        synchronized (bucketSync[cb])
        {
            bucket[cb].put(key, v);
        }
        // An entry with the same key in another bucket is not removed. get() then returns
        // whichever of them is scanned first.
        return key;
    }

    /**
     * Remove an entry from the session table. Warning: this method
     * must check a lot of locations to work properly. Minimize it's usage.
     */
    public void remove(int key)
    {
        if (disabled)
            return;

        // The cleaning thread may be working at the same time, so each
        // bucket is locked while the entry is removed from it.
        for (int x = 0; x < bucketCount; ++x)
            synchronized (bucketSync[x])
            {
                bucket[x].remove(key);
            }
    }

    public synchronized int getKey()
    {
        int key;
        do
        {
            key = keyRandom.nextInt();
        } while (key == -1 || inUse(key));
        return key;
    }

    private boolean inUse(int key)
    {
        for (int x = 0; x < bucketCount; ++x)
            synchronized (bucketSync[x])
            {
                if (bucket[x].get(key) != null)
                    return true;
            }
        return false;
    }

    public void close()
    {
        stop = true;
        disabled = true;
        try
        {
            // The interrupt cuts the sleep short; join waits until run() has exited.
            cleaningThread.interrupt();
            cleaningThread.join();
        } catch (InterruptedException ie)
        {
        }
        bucket = null;
        bucketSync = null;
        bucketCount = 0;
    }

    /**
     * This thread runs once per TIMEINTERVAL milliseconds and empties an
     * old bucket.
     */
    public void run()
    {
        try
        {
            while (true)
            {
                if (stop)
                {
                    disabled = true;
                    bucket = null;
                    bucketSync = null;
                    return;
                }

                // Holding cleaningSync stops setTTL() from resizing the arrays mid-clear.
                synchronized (cleaningSync)
                {
                    emptyBucket();
                }

                Thread.sleep(TIMEINTERVAL);
            }
        } catch (InterruptedException ie)
        {
        }
    }

    void emptyBucket()
    {
        if (bucketCount <= 0)
            return;

        // The next bucket is the oldest one. It is emptied and becomes the target for new puts.
        int next = (currentBucket + 1) % bucketCount;
        synchronized (bucketSync[next])
        {
            currentBucket = next;
            bucket[currentBucket].clear();
        }
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("PersistenSession: ").append(threadName).append('\n');
        synchronized (cleaningSync)
        {
            sb.append("   Buckets: ").append(bucketCount).append('\n');
            int tot = 0;
            for (int i = 0; i < bucketCount; ++i)
            {
                int size = bucket[i].size();
                tot += size;
                sb.append("   Bucket[").append(i).append("] ").append(size).append('\n');
            }
            sb.append("Total entries: ").append(tot).append('\n');
        }
        return sb.toString();
    }

    /**
     * Test method for PersistentSession.
     * Runs three groups of put/remove calls and reports the change
     * in memory use.
     */
    public static void main(String[] args)
    {
        long start = 0;
        long end = 0;
        Runtime rt = Runtime.getRuntime();

        try
        {
            PersistentSession ps = new PersistentSession("Testing");
            ps.startThread();
            // Two buckets, so entries expire after about two seconds.
            ps.setTTL(2);
            Thread.sleep(200);

            start = rt.totalMemory() - rt.freeMemory();
            ps.go(ps);
            System.gc();
            System.out.println("Waiting for gc.");
            // Longer than the TTL, so every bucket has been cleared before memory is measured.
            Thread.sleep(5000);
            ps.close();
            end = rt.totalMemory() - rt.freeMemory();

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        System.out.println("Start mem " + start + " End mem " + end + " Increase " + (end - start));
        System.exit(0);
    }

    private void go(PersistentSession ps) throws Exception
    {
        int[] keys = new int[1100];
        Integer dummy = new Integer(0);

        System.out.println("Group 1");
        for (int x = 0; x < 1100; x += 100)
        {
            for (int i = 0; i < 100; ++i)
            {
                int y = ps.put(dummy);
                if (y % 3 == 0)
                    ps.remove(y);
            }

            Thread.sleep(200);
        }
        System.out.println("Group 2");
        for (int x = 0; x < 1100; x += 100)
        {
            for (int i = 0; i < 100; ++i)
            {
                int y = x + i;
                ps.put(x, dummy);
                if (i % 3 == 0)
                    ps.remove(y);
            }

            Thread.sleep(200);
        }
        System.out.println("Group 3");
        for (int x = 0; x < 1100; x += 100)
        {
            for (int i = 0; i < 100; ++i)
            {
                int y = x + i;
                ps.put(y, dummy);
                if (i % 3 == 0)
                    ps.remove(y);
            }

            Thread.sleep(200);
        }
    }
}
