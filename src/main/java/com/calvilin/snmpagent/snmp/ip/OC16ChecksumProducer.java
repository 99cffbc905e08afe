package com.calvilin.snmpagent.snmp.ip;

/**
 * A class that calculates RFC1071 TCP style ones complement 16 bit checksums.
 * An intermediate 32 bit accumulator is used, this enables calculation of checksums
 * over a large number of items. The number of items it takes to cause an overflow
 * depends on the size of the data type fed into this calculator.
 */
public final class OC16ChecksumProducer {

    /**
     * Signed bytes map to 0..255, e.g. -1 becomes 255, so the two word halves combine without sign
     * extension.
     */
    private static int byteToInt(byte value) {
        if (value < 0) {
            return value + 256;
        }

        return value;
    }

    private static int shortToInt(short value) {
        if (value < 0) {
            return value + 65536;
        }

        return (int)value;
    }

    private void finalizeSum() {
        // Two folds are needed: folding 0x1FFFF gives 0x10000, whose carry the second line adds
        // back. Bit 16 may stay set, and getChecksum masks it off.
        if ((m_cksum & 0xFFFF0000) != 0) {
            m_cksum = ((m_cksum >> 16) & 0xFFFF) + (m_cksum & 0xFFFF);
            m_cksum = m_cksum + (m_cksum >>> 16);
        }

        m_finalized = true;
    }

    private int m_cksum;
    private boolean m_finalized;

    public OC16ChecksumProducer() {
        m_cksum = 0;
        m_finalized = false;
    }

    /**
     * Adds a single byte to the checksum.
     *
     * @param value a byte to add to the checksum
     */
    public void add(byte value) {
        // A lone byte becomes the high half of a word padded with zero, as for the last byte of
        // odd-length data.
        add(value, (byte)0x00);
    }

    /**
     * Adds two bytes interpreted as a single short to the checksum.
     *
     * @param high high byte of word
     * @param low  low byte of word
     */
    public void add(byte high, byte low) {
        m_cksum = m_cksum + (byteToInt(high) << 8 | byteToInt(low));
        // Clears the flag so the next getChecksum folds the new carries.
        m_finalized = false;
    }

    /**
     * Adds a signed short.
     *
     * @param value a short to add to the checksum
     */
    public void add(short value) {
        m_cksum = m_cksum + shortToInt(value);
        m_finalized = false;
    }

    /**
     * Adds a signed int.
     *
     * @param value an int to add to the checksum
     */
    public void add(int value) {
        m_cksum = m_cksum + ((value >> 16) & 0xFFFF);
        m_cksum = m_cksum + (value & 0xFFFF);
        m_finalized = false;
    }

    /**
     * Adds a signed long.
     *
     * @param value a long to add to the checksum
     */
    public void add(long value) {
        m_cksum = m_cksum + (int)((value >> 48) & 0xFFFF);
        m_cksum = m_cksum + (int)((value >> 32) & 0xFFFF);
        m_cksum = m_cksum + (int)((value >> 16) & 0xFFFF);
        m_cksum = m_cksum + (int)(value & 0xFFFF);
        m_finalized = false;
    }

    public void reset() {
        m_finalized = false;
        m_cksum = 0;
    }

    /**
     * Gets the checksum.
     *
     * @return the checksum
     */
    public short getChecksum() {
        if (!m_finalized) {
            finalizeSum();
        }

        return (short)(~m_cksum & 0xFFFF);
    }
}
