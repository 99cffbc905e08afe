package com.calvilin.radserver3;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

/**
 * The server's NAS entries, one per address. Observers are told of each change
 * with a {@link Changes} object.
 */
public class NASList extends Observable
{
	public static final int CLEARED = 1;
	public static final int ADDED = 2;
	public static final int REPLACED = 3;
	public static final int REMOVED = 4;

	/**
	 * Keyed by address, like NAS.equals. LinkedHashMap keeps insertion order, which getNASList and
	 * getBySerial follow.
	 */
	private final Map<InetAddress, NAS> list = new LinkedHashMap<>();
	private G g;

	/**
	 * A change to the list: its type (CLEARED, ADDED, REPLACED or REMOVED) and the NAS entries
	 * added, removed, or (when replaced) now in the list.
	 */
	public static class Changes
	{
		private final int type;
		private final NAS[] nasList;

		Changes(int type, NAS[] nasList)
		{
			this.type = type;
			this.nasList = nasList;
		}

		public int getType()
		{
			return type;
		}

		public NAS[] getList()
		{
			return nasList;
		}
	}

	/**
	 * The server globals, whose debug log records the changes.
	 */
	public void setG(G g)
	{
		this.g = g;
	}

	/**
	 * @return false if a NAS with this address is already in the list
	 */
	public boolean add(NAS nas)
	{
		// The map is locked only for the update. Observers are notified after the lock is
		// released, so they may call back into the list.
		synchronized (list)
		{
			if (list.containsKey(nas.NASAddress))
				return false;
			list.put(nas.NASAddress, nas);
		}
		changed(ADDED, new NAS[] { nas });
		return true;
	}

	public NAS get(InetAddress address)
	{
		synchronized (list)
		{
			return list.get(address);
		}
	}

	/**
	 * @param serial the hash code of the NAS wanted
	 * @return the NAS with that hash code (the same address), or null
	 */
	public NAS getBySerial(int serial)
	{
		// Different addresses can share a hash code; the first such entry in insertion order is
		// returned.
		synchronized (list)
		{
			for (NAS nas : list.values())
				if (nas.hashCode() == serial)
					return nas;
		}
		return null;
	}

	public NAS[] getNASList()
	{
		synchronized (list)
		{
			// Returns a copy, so callers may hold it while the list changes.
			return list.values().toArray(new NAS[list.size()]);
		}
	}

	public void remove(NAS nas)
	{
		remove(nas.NASAddress);
	}

	public void remove(InetAddress address)
	{
		NAS nas;
		synchronized (list)
		{
			nas = list.remove(address);
		}
		if (nas != null)
			changed(REMOVED, new NAS[] { nas });
	}

	public void clear()
	{
		synchronized (list)
		{
			list.clear();
		}
		changed(CLEARED, new NAS[0]);
	}

	/**
	 * Replace the whole list.
	 * @return false if an address appeared more than once (only its first entry is kept)
	 */
	public boolean replaceAll(NAS[] newList)
	{
		boolean unique = true;
		synchronized (list)
		{
			list.clear();
			for (int i = 0; i < newList.length; i++)
				unique &= list.putIfAbsent(newList[i].NASAddress, newList[i]) == null;
		}
		// The snapshot is taken after the lock is released, so a change made in between is
		// included.
		changed(REPLACED, getNASList());
		return unique;
	}

	private void changed(int type, NAS[] nasList)
	{
		if (g != null && g.dbgLog != null && g.dbgLog.enabled)
			g.dbgLog.write("NAS list change " + type + ": " + nasList.length + " entries");
		// Observable only notifies observers after setChanged().
		setChanged();
		notifyObservers(new Changes(type, nasList));
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder("List of NAS entries:\n");
		NAS[] all = getNASList();
		for (int i = 0; i < all.length; i++)
			sb.append('\t').append(all[i]).append('\n');
		return sb.toString();
	}
}
