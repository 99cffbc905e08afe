package com.calvilin.radserver3.module;

import com.calvilin.radserver3.G;
import com.calvilin.radserver3.RADIUSSession;

import java.net.DatagramPacket;

/**
 * Abstract class for the packet queue module
 */
public abstract class PACKETQUEUE
{
	/**
	 * Reference to the server
	 */
	public G g;
	
	/**
	 * Constructor
	 * @param server Reference to the server
	 */
	public PACKETQUEUE( G server )
	{
		// Implementations reach the server through g. The packet objects are opaque; those from
		// getPacketData go back to getDatagram, getSession or release of this queue.
		this.g = server;
	}

	/**
	 * Version code of implementation
	 */
	public static final String Version = "1.1";

	/**
	 * Set the maximum number of packets in the pool
	 * @param packetPoolSize Max number of packets
	 */
	public abstract void setMaximumPackets( int packetPoolSize );
	
	/**
	 * Set the number of packets to allocate when the server starts
	 * @param initialPackets Number of packets to allocate
	 */
	public abstract void setInitialPackets( int initialPackets );

	/**
	 * Stop the module and any threads
	 */
	public abstract void stop();
	
	/**
	 * Return an unused packet to the pool
	 * @param o Unused packet
	 */
	public abstract void release( Object o );

	/**
	 * Get an unused packet (will require casting later)
	 * @return Unused packet
	 */
	public abstract Object getPacketData();
	
	/**
	 * Get the DatagramPacket from the QueuePacket Object
	 * @param o QueuePacket Object
	 * @return DatagramPacket The associated DatagramPacket from within
	 */
    public abstract DatagramPacket getDatagram( Object o );
    
    /**
     * Create a RADIUSSession from an unused packet
     * @param o Unused packet
     * @param port Port the packet was received on
     * @return Session object
     */
    public abstract RADIUSSession getSession( Object o, int port );
}
