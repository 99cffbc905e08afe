/*
 * Keeps the registered packet types in an array where each packet code is unique per port. The add
 * and remove helpers fix the port: 0 for auth, 1 for acct and 2 for DMCOA. Every change swaps in a
 * new array instead of editing the old one in place, except for replacing a matching entry.
 * Lookups are linear scans.
 */
package com.calvilin.radserver3;

class PacketTypeList
{
    /**
     * Never null after construction; it starts empty and is replaced whole on each add or remove.
     */
    private PacketType[] list;
    
    protected PacketTypeList()
    {
        list = new PacketType[0];
    }

    /**
     * Goes through addPT, so the entry is rebuilt from the given packet's fields and replaces any
     * entry with the same code and port.
     */
    protected void add(PacketType p)
    {
        addPT(p.packetType, p.direction, p.port, p.proxyAttribute);
    }

    protected void addAuth(int value, int direction, int paMode)
    {
        addPT(value, direction, 0, paMode);
    }

    protected void removeAuth(int value)
    {
        removePT(value, 0);
    }

    protected void addAcct(int value, int direction, int paMode)
    {
        addPT(value, direction, 1, paMode) ;
    }

    protected void removeAcct(int value)
    {
        removePT(value, 1);
    }

    protected void addDMCOA(int value, int direction, int paMode)
    {
        addPT(value, direction, 2, paMode) ;
    }

    protected void removeDMCOA(int value)
    {
        removePT(value, 2);
    }

    private void addPT(int value, int direction, int port, int paMode)
    {
        // An entry with the same code and port is replaced in place, so a code appears at most
        // once per port.
        for (int x = 0; x < list.length; ++x)
            if (list[x].packetType == value && list[x].port == port)
            {
                list[x] = new PacketType(value, direction, port, paMode) ;
                return;
            }
        // Grows the array by exactly one and appends the new entry at the end.
        PacketType[] pt = new PacketType[list.length + 1];
        System.arraycopy(list, 0, pt, 0, list.length);
        pt[list.length] = new PacketType(value, direction, port, paMode);
        list = pt;
    }

    private void removePT(int value, int port)
    {
        if (list == null || list.length == 0)
            return;
        // Builds an array one shorter; if more than length-1 entries survive, no match exists and
        // the method returns with the list unchanged. For example, with 3 entries and no match,
        // the third survivor finds newOffset == 2 and returns.
        PacketType[] pt = new PacketType[list.length - 1];
        int newOffset = 0;
        int count = 0;
        for (; count < list.length; count++)
            if (list[count].packetType != value || list[count].port != port)
            {
                if (newOffset == pt.length)
                    return;                 // Entry not present, nothing to remove.
                pt[newOffset++] = list[count];
            }
        // The loop always finishes with count equal to list.length, so reaching here means one
        // entry was dropped.
        if (count >= list.length)
            list = pt;
    }

    /**
     * Matches on code only, ignoring port, and diverts only the first matching entry.
     */
    void divertPacketType(int type)
    {
        PacketType p;
        for (int x = 0; x < list.length; ++x)
        {
            p = list[x];
            if (p.packetType == type)
            {
                p.divertExtendedPacket();
                return;
            }
        }
    }

    PacketType search(int type, int port)
    {
        for (int x = 0; x < list.length; ++x)
        {
            // Matching is left to PacketType.equals(type, port); null means no registered type.
            if (list[x].equals(type, port))
                return list[x];
        }
        return null;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("PacketTypeList:\n");
        for (int x = 0; x < list.length; ++x)
            sb.append(list[x]).append('\n');
        return sb.toString();
    }
}
