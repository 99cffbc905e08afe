package com.calvilin.radserver3;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Date;

/**
 * RADIUSReceiver
 *
 * The RADIUSReceiver object contains a single thread that receives user data
 * packets and allocates a thread from the RADIUSSession thread pool to
 * process the request.
 *
 */
public class RADIUSReceiver implements Runnable {
    protected boolean        shutdown;
    protected G        context;
    protected int            port;
    protected boolean        singleThread;
    protected SignalValue    sigStart;
	
	/**
	 * Fallback handler: getSession returns it when no pooled session is free, and it is the one
	 * that processes dropped packets.
	 */
	private RADIUSSession lastSession;
	
	/**
	 * Drops are counted in buckets of DROP_THRESHOLD and reported at most once per
	 * DROP_REPORT_DELAY, which is 30 s.
	 */
	private static final int DROP_THRESHOLD = 500;
	private static final long DROP_REPORT_DELAY = 1000 * 30;
	private int dropCount, dropBucket;
	private Date lastReport;

    /*
     * The RADIUS receiver class (uses "listen/spawn-worker/send" method)
     */
    public RADIUSReceiver( G context, int port,
		      boolean singleThread, SignalValue sigStart )
    {
        this.singleThread = singleThread;
        this.context      = context;
        this.port         = port;
        this.sigStart     = sigStart;
        this.shutdown     = false;
		lastSession = new RADIUSSession(context);
        String msg = "RADIUS Receiver Started: listening on port " + port;
		
	// Exit once the configured expiry date has passed
	if(context.radiusn != null && (new Date()).after(context.radiusn)) System.exit(0);
        if( context.dbgLog.enabled )
            context.dbgLog.write( msg );
        // Bit 1 of the server log state enables this start-up message.
        if( (context.svrLog.state & 1) == 1 )
            context.svrLog.write( msg );
    }
    
    /*
     * RADIUS Receiver Thread Run
     */
    public void run() {
        DatagramSocket socket = null;
		RADIUSSession session;
		

        ThreadGroup group = new ThreadGroup( "RADIUS Receiver-" + port );

        /*
         * Create server socket
         */
        try {
	        if(context.multihomedAll)
	        	socket = new DatagramSocket( port );
        	else
        		socket = new DatagramSocket( port, context.serverInfo.targetAddr );
        }
        catch( IOException ex ) {
            String msg = "Failed to create RADIUS  server socket on port " + port +
                ": " + ex;
            context.svrLog.write( msg );
            if( context.dbgLog.enabled )
                context.dbgLog.write( msg );
            // Reports the failure to the starter, which is waiting on sigStart.
            synchronized( sigStart ) {
                sigStart.setValue( false );
                sigStart.setMessage( msg );
                sigStart.notify();
            }
            return;
        }

        /*
         * Calm this puppy down
         */
        try {
        	// A timeout of 0 blocks receive indefinitely, so close() must send a dummy packet to
        	// wake it.
        	socket.setSoTimeout( 0 );
			socket.setReceiveBufferSize( context.maxPacketSize + 1 );
        }
        catch( java.net.SocketException ex ) {
            String msg = ex + ": Exception while setting timeout and receive buffer size " +
                "on server socket.";
            context.svrLog.write( msg );
            if( context.dbgLog.enabled )
                context.dbgLog.write( msg );
        }

        // On success, sigStart keeps the value set by the starter.
        synchronized( sigStart ) {
            sigStart.notify();
        }

        /*
         * Main receive RADIUS packet loop
         */
        while(true) try {
                // The handler is chosen before the receive, so the packet lands in that handler's
                // datagram.
                session = getSession();
				// Create new datagram packet
				session.buildDatagram();
				
				if( context.sessionMgr.getActiveCount() > context.stats.highWaterPackets )
					context.stats.highWaterPackets = context.sessionMgr.getActiveCount();

				// Listen for incoming packet (blocking)
				socket.receive( session.radiusDatagram );

				// shutdown is seen only after a datagram arrives, which is why close() sends one.
				if( !shutdown ) {
				    session.setup(socket, port);
				    
				    // Getting lastSession here means no free handler was found before the receive.
				    if(session.equals(lastSession)) {
				    	// No free handler was available: try to get another one
				    	RADIUSSession otherSession = getSession();
				    	if(otherSession.equals(lastSession)) {
				    		// Still no handler, drop the packet
				    		dropSession();
				    		continue;
				    	}
				    	
				    	// Hand the received datagram over to the new handler
				    	DatagramPacket temp = lastSession.radiusDatagram;
				    	lastSession.radiusDatagram = otherSession.radiusDatagram;
				    	otherSession.radiusDatagram = temp;
				    	
		                otherSession.setup(socket, port);
				    	session = otherSession;
				    }
				    
				    // Run this session instance in a new thread
					session.go();
				}
				else {
				    // Close down the server socket
				    socket.close();

                    String msg = "RADIUS Request receiver quitting.";
                    context.svrLog.write( msg );
				    break;
			    }
            }
            catch( IOException ex ) {
                String msg = ex + ": Exception while listening for connections";
                context.svrLog.write( msg );
                if( context.dbgLog.enabled )
                    context.dbgLog.write( msg );
            }
        
    }
    
    private RADIUSSession getSession() {
		RADIUSSession session = null;
        if( context.packetQueue == null) {
        	// Standard (non-queue) operation
			session = context.sessionMgr.getSessionThread( port );
			
			// Check if thread available, if not try to use last run thread for pocket...
	        if( session == null ) {
				session = lastSession;
			}  
        } else {
        	Object packet = null;
        	
			// With a packet queue, having no queued packet data also yields the fallback handler.
			if( (packet=context.packetQueue.getPacketData( )) == null ) return lastSession;
            
            if((session = context.packetQueue.getSession(packet, port)) == null) {
				session = lastSession;
			} 
        }
		return session;
    }

	
	private void dropSession() {
		lastSession.dropPacket();
		lastSession.process();
        dropCounter();
	}


    /*
     * Count how many active threads there are in the receiver group
     */
     protected int countActiveThreads( ThreadGroup group ) {
        int activeCount;
		int count = 0;

        if( (activeCount = group.activeCount()) == 0 )
            return( 0 );

        // enumerate can return fewer threads than activeCount estimated, so only the returned ones
        // are checked.
        Thread[] activeThreads = new Thread[activeCount];
        int grp = group.enumerate( activeThreads );
        for( int k=0; k<grp; k++ ) {
            if( activeThreads[k].isAlive() )
		        count++;
		}

        return( count );
    }

    /*
     * Close the server socket
     */
     protected void close() {
         // The flag is set before the wake-up packet is sent, so the woken receive sees it.
         shutdown = true;
         sendPacket();
     }

    /*
     * Create a dummy UDP packet. This packet is only used to
     * get thread out of blocking receive() when shutting down.
     */
     protected void sendPacket() {
         DatagramPacket dummyPacket;
         DatagramSocket socket = null;

         byte buffer[] = new byte[1];
         // The packet is sent to this server's own address and port from a throwaway socket.
         // Errors are ignored.
         dummyPacket = new DatagramPacket( buffer, buffer.length,
            context.serverInfo.targetAddr, port );
         try {
         	socket = new DatagramSocket();
         }
         catch( SocketException ex ) {
             return;
         }

         try {
        	 socket.send( dummyPacket );
         }
         catch( IOException ex ) {
         }
         socket.close();
    }
    
    
    /*
     * Count dropped packets
     */
	 private void dropCounter() {
	    // Counts drops. Each time the count passes DROP_THRESHOLD, one bucket is added and the
	    // count restarts.
	    dropCount++;
		if(dropCount > DROP_THRESHOLD) {			
			dropBucket++;
			dropCount = 0;
			// The first full bucket only starts the report clock.
			if(lastReport == null) {
				lastReport = new Date();
				return;
			} else {
				long earlier = lastReport.getTime()+DROP_REPORT_DELAY;
				Date now = new Date();
				long later = now.getTime();
				if(later > earlier) {
					// Example: three buckets reported 45 s after the last report read as 1500
					// packets over 45 seconds.
					int dropped = dropBucket * DROP_THRESHOLD;
					later -= lastReport.getTime();
					later /= 1000;

		        	String message = "DROPPED PACKETS: Out of session handlers - " 
		        		+ "Maximum threads permitted = " 
		        		+ context.sessionMgr.getMaxThreads() 
		        		+ ", Packets dropped = " + dropped 
		        		+ " over " + later + " seconds.\n";
            		context.server.log( message );
					lastReport = now;
					dropBucket = 0;
				}
			}
		}
	 }
}
