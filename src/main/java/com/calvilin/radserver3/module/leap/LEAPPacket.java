package com.calvilin.radserver3.module.leap;

import com.calvilin.radserver3.AttributeList;
import com.calvilin.radserver3.EAPException;
import com.calvilin.radserver3.EAPPacket;

public class LEAPPacket extends EAPPacket
{
	static final int VERSION_POSN		= 0;
	static final int UNUSED_POSN		= 1;
	static final int COUNT_POSN			= 2;
	/**
	 * The payload starts right after the three header bytes, so this equals LEAP_HEADER_LENGTH.
	 */
	static final int PAYLOAD_POSN		= 3;
	

	static final int LEAP_HEADER_LENGTH = 3;
	
	static final byte LEAP_VERSION		= (byte)0x01;
	static final int HEADER_LENGTH		= 3;
	static final int PEER_CHALLENGE_LENGTH 	= 8;

	private byte [] leapPayloadData;

	/**
	 * Constructor - create from existing EAP-Message
	 * @param attributeList AttributeList containing the EAP-Message
	 * @exception EAPException
	 */
	public LEAPPacket( AttributeList attributeList ) throws EAPException
	{
		super( attributeList );
		leapPayloadData = getLEAPData(); 
	}
		
		/**
		 * Constructor - create from parameters
		 * @param code EAP-Packet code
		 * @param packetId Packet Identifer
		 */
		public LEAPPacket(int packetId, int code, byte [] hash, byte [] name)
		{
			setLEAPData( packetId,  code, hash, name );
		}
		
		/**
		 * Basic constuctor - for creating responses.
		 */
		public LEAPPacket()
		{
			super();
		}
		/**
		 * Get the LEAP data
		 * @return Bytes
		 * @exception EAPException if internal error encountered.
		 */
		public byte[] getLEAPData()  throws EAPException
		{
			// Filled once and then reused; setLEAPData does not reset it.
			if( leapPayloadData == null )
			{
				// get the data from the EAP
				byte[] data = super.getData();
				if( data.length < LEAP_HEADER_LENGTH )
				{
					// Fewer than three bytes gives an empty payload, not an error.
					leapPayloadData = new byte[0];
					return leapPayloadData;
				}

				// version + reserved + count + payload
				leapPayloadData = new byte[data.length-LEAP_HEADER_LENGTH];
				// For 11 bytes of EAP data this copies the 8 bytes from offset 3.
				System.arraycopy(data, LEAP_HEADER_LENGTH, leapPayloadData, 0, leapPayloadData.length);
			}

			// Hash and name are returned joined. The count byte that marks their boundary was in
			// the stripped header.
			return leapPayloadData;
		}

		/**
		 * Set the LEAP data
		 * @param hash 
		 * @param name
		 */
		public void setLEAPData(int packetId, int code, byte [] hash, byte [] name )
		{
			// An 8-byte hash and a 4-byte name give 15 bytes.
			byte []  data = new byte[LEAP_HEADER_LENGTH+(hash.length+name.length)];

			data[VERSION_POSN] 	= LEAP_VERSION;			// version
			data[UNUSED_POSN] 	= (byte)0x00;			// reserved
			// Cast to a byte, so lengths over 255 wrap.
			data[COUNT_POSN]	= (byte)hash.length;	// c challenge length

			System.arraycopy( hash, 0, data, LEAP_HEADER_LENGTH, hash.length );
			System.arraycopy( name, 0, data, LEAP_HEADER_LENGTH+hash.length,  name.length );

			super.setData(17, data); // EAP type LEAP
			super.setCode(code);
			super.setPacketIdentifier(packetId);
		}
	}
