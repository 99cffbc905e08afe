package com.calvilin.radserver3;

import java.util.Stack;

/**
 * SessionManager
 *
 * The SessionManager keeps a pool of RADIUSSession threads that
 * process RADIUS user data packets.
 *
 */
public class SessionManager {

    private int minThreads = 0;
    private int maxThreads = 0;
    private int currentThreadCount = 0;
    private int inUseCount = 0;
    private Stack sessionStack;
    private ThreadGroup group;
    private G context;
    private boolean kill;

    /**
     * Create the thread pool.
     *
     * @param minThreads threads to create at startup.
     * @param maxThreads maximum number of threads allowed.
     */
    public SessionManager( G context, int minThreads, int maxThreads ) {
        this.context = context;
        this.minThreads = minThreads;
        this.maxThreads = maxThreads;
        group = new ThreadGroup( "RADIUS Sessions" );
        // A daemon group is destroyed once its last thread ends. Each thread's own daemon status
        // still comes from the thread that creates it.
        group.setDaemon( true );
        kill = false;

        sessionStack = new Stack();
        createThreads();
    }

    /**
     * Create the number of threads needed to fulfill starting
     * thread pool requirements.
     */
    private void createThreads() {
        // Starts at currentThreadCount, so a later call only adds the shortfall. A lower
        // minThreads creates nothing and stops no thread.
        for( int i=currentThreadCount; i < minThreads; i++ ) {
            RADIUSSession session = new RADIUSSession( context );
            new Thread( group, session, "Session." + new Integer( currentThreadCount ).toString() ).start();
            sessionStack.push( session );
            currentThreadCount++;
        }
    }

    /**
     * Get a session thread to process a user request. Synchronized
     * and protected code block ensures that only one receiver thread
     * at a time can obtain (remove) a context from the stack.
     */
    public synchronized RADIUSSession getSessionThread( int port ) {
        // Callers must handle null, returned after killAll and when the pool is at maxThreads.
        if( kill )
            return null;

        if( sessionStack.empty() ) {
            // Grows past minThreads up to maxThreads. The new session goes straight to the caller
            // and joins the stack only when returned.
            if( currentThreadCount < maxThreads ) {
                RADIUSSession thread = new RADIUSSession( context );
                new Thread( group, thread, new Integer( currentThreadCount ).toString() ).start();
                inUseCount++;
                currentThreadCount++;
                return thread;
            } else {
                return null;
            }
        } else
            inUseCount++;

        return (RADIUSSession)sessionStack.pop();
    }

    /**
     * Returns to the pool (stack) when the
     * session thread has finished with its work.
     */
    protected synchronized void returnToPool( RADIUSSession thread ) {
        // inUseCount assumes exactly one return per get; a session returned twice would sit on the
        // stack twice.
        sessionStack.push( thread );		
        inUseCount--;
        // Wakes one thread waiting on this manager, if any.
        notify();
    }

    /**
     * Returns how many threads are in use.
     */
    protected int getActiveCount() {
        return inUseCount;
    }

    /**
     * Returns how many threads are in the pool.
     */
    protected int getPoolSize() {
        return currentThreadCount;
    }

    /**
     * Returns the maximum number of threads that can be spawned.
     */
    protected int getMaxCount() {
        return maxThreads;
    }

    /**
     * Returns the initial number of pool threads.
     */
    protected int getMinCount() {
        return minThreads;
    }

    /**
     * Sets the maximum number of spawned threads allowed.
     */
    protected void setMaxThreads( int max ) {
        // Lowering the limit stops no running thread; it only blocks growth while
        // currentThreadCount is at or above it.
        maxThreads = max;
    }

    /**
     * Returns configured maximum threads.
     */
    protected int getMaxThreads() {
        return maxThreads;
    }

    /**
     * Sets the minimum number of session handlers at
     * startup.  If after creation (startup load) the
     * method is called, more session threads will be
     * created.
     */
    protected void setMinThreads( int min ) {
        minThreads = min;
        createThreads();
    }

    /**
     * Returns configured minimum threads.
     */
    protected int getMinThreads() {
        return minThreads;
    }
    
    /** 
     * Stops and interrupts all threads in the thread group and
     * stack.
     */
    protected void killAll() {
        // kill is never cleared after this, so getSessionThread returns null from here on.
        kill = true;
        // activeCount is an estimate, and enumerate returns how many threads were actually copied.
        Thread[] threads = new Thread[group.activeCount()];
        int count = group.enumerate( threads );
        for( int i=0; i<count; i++ ) {
            threads[i].interrupt();
            try {
                // Blocks until the thread ends, so a session that ignores the interrupt stalls
                // killAll.
                threads[i].join();
            }
            catch( InterruptedException ex ) {
            }
        }
        currentThreadCount = 0;
        inUseCount = 0;
        sessionStack = new Stack(); // throw away current stack
    }
}
