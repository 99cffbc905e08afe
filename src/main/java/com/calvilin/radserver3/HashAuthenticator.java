package com.calvilin.radserver3;

import com.calvilin.misc.ByteIterator;
import com.calvilin.radserver3.radutil.Util;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * HashAuthenticator
 * <p>
 * Implements a set of 16 element 8 bit byte arrays quickly.
 *  <p>
 *  Used to store set of 16 element 8 bit byte arrays. Used
 *  typically to hold request authenticators. The hash table
 *  is modified to hold 16 byte requests as 2 long values.
 */
public class HashAuthenticator implements Set
{
	/**
	 * The table size is the smallest prime above the requested capacity, so the default 50 gives
	 * 53 slots.
	 */
	private static final int INITIALCAPACITY = 50;
	private static final int NOTFOUND = -1;
	int initialCapacity = INITIALCAPACITY;

	/**
	 * elements and htElements together give size(). Until the main table fills, elements counts
	 * its entries; after that htElements is fixed at M and elements counts only the overflow
	 * table.
	 */
	private int elements; // number of elements added correctly.
	private int M; // capacity of ht
	private long[][] ht;
	private int htElements; // Elements in current key length; use elements if 0.
	private long[][] htO;
	/**
	 * Moves from 0 to 1 when a probe of ht finds every slot taken, from 1 to 2 when htO is
	 * created, and from 2 to 3 when htO is also full. It returns to 0 when both tables are merged
	 * into a larger ht.
	 */
	private int tableFull; // set when table filled. Used for multiple passes.

	HashAuthenticator()
	{
		init();
	}

	HashAuthenticator(int initialCapacity)
	{
		this.initialCapacity = initialCapacity;
		init();
	}

	private void init()
	{
		// A prime M makes every step from increment(), which lies in 1 to M-1, coprime with M, so
		// a probe sequence visits all M slots before it repeats.
		M = nextPrime(initialCapacity); // find close prime to specified size.
		ht = new long[M][];
		htElements = 0;
		elements = 0;
		htO = null;
		tableFull = 0; // 0 table not filled, 1 filled, 2 secondary; 3 end
	}

	/**
	 * The input must be a byte[] of at least 16 bytes, and only the first 16 form the key. Returns
	 * false when the key is already present.
	 */
	public boolean add(Object input)
	{
		return add(createKey(input)) >= 0;
	}

	public void clear()
	{
		init();
	}

	/**
	 *  Clear the contents of the HashAuthenticator
	 *  <p>
	 *  Not part of Set Interface. Less early collision.
	 *  @param initialCapacity - new capacity
	 */
	public void clear(int initialCapacity)
	{
		this.initialCapacity = initialCapacity;
		init();
	}

	public boolean contains(Object input)
	{
		long[] key = createKey(input);
		// The number of entries in a table bounds how many probes any of its keys needed when it
		// was added, so that number limits the search here.
		int i = find(key, ht, htElements == 0 ? elements : htElements);
		if (i < 0 && htO != null)
			i = find(key, htO, elements);
		return i >= 0;
	}

	private int getPosition(Object input)
	{
		long[] key = createKey(input);
		int i = find(key, ht, htElements == 0 ? elements : htElements);
		if (i < 0 && htO != null)
		{
			int j = find(key, htO, elements);
			// Overflow positions are stored as -j-2 so they stay apart from NOTFOUND (-1): slot 0
			// becomes -2 and slot 5 becomes -7.
			i = j < 0 ? NOTFOUND : -j - 2;
		}
		return i;
	}

	public boolean isEmpty()
	{
		return htElements + elements == 0;
	}

	/**
	 *  Create an iterator.
	 *
	 *  Each entry is a key held as 2 long values.
	 *
	 */
	public Iterator iterator()
	{
		// Walks slots 0 to M-1 of ht, then htO as positions M to 2M-1, skipping empty slots.
		// next() returns the stored long[2] itself, not a byte[].
		return new Iterator()
		{
			// position over the main table followed by the overflow table
			int iterElement = 0;
			long[] current;

			private int limit()
			{
				return htO == null ? M : M * 2;
			}

			private long[] entryAt(int i)
			{
				if (i < M)
					return ht[i];
				return htO == null ? null : htO[i - M];
			}

			public boolean hasNext()
			{
				while (iterElement < limit() && entryAt(iterElement) == null)
					iterElement++;
				return iterElement < limit();
			}

			public Object next()
			{
				if (!hasNext())
					throw new NoSuchElementException();
				current = entryAt(iterElement++);
				return current;
			}

			public void remove()
			{
				// Goes through remove(Object), so the entry keeps its slot and the iteration
				// position does not change.
				removeByIterator(getKeyAsAuthenticator(current));
			}
		};

	}

	/**
	 *  Remove the object from the table in a manner suitable for
	 * 	iterator usage.
	 * 	<p>
	 *  Doesn't adjust iterator in any manner.
	 *  @param input - element to remove
	 */
	private void removeByIterator(Object input)
	{
		remove(input);
	}

	/**
	 *  Remove the object from the hash table.
	 *  @param input - object to remove
	 *  @return true if element removed, false if not present.
	 */
	public boolean remove(Object input)
	{
		int i = getPosition(input);
		if (i == NOTFOUND)
			return false;
		if (i >= 0)
			ht[i][0] = ht[i][1] - 1; // on removal alter the stored key
		else
			htO[-i - 2][0] = htO[-i - 2][1] - 1;
		return true;
	}

	public int size()
	{
		return htElements + elements;
	}

	public boolean containsAll(Collection c)
	{
		Iterator iter = c.iterator();
		while (iter.hasNext())
			if (!contains(iter.next()))
				return false;
		return true;
	}

	public boolean addAll(Collection c)
	{
		boolean one = false;
		Iterator iter = c.iterator();
		while (iter.hasNext())
		{
			if (add(iter.next()))
				one = true;
		}
		return one;
	}

	public boolean removeAll(Collection c)
	{
		/* Not implemented; return no removals */
		return false;
	}

	public boolean retainAll(Collection c)
	{
		/* Not implemented; return not retained */
		return false;
	}

	public Object[] toArray()
	{
		Object[] output = new Object[size()];
		int i = 0;
		Iterator s = iterator();
		while (s.hasNext())
		{
			output[i++] = getKeyAsAuthenticator((long[]) s.next());

		}
		return output;
	}

	/**
	 *  Return an array of 16 element byte arrays of the hash table.
	 */
	public Object[] toArray(Object[] array)
	{
		// The argument array is not used; a new byte[][] with size() entries is always returned.
		Object[] obj = toArray();
		byte[][] output = new byte[obj.length][];
		System.arraycopy(obj, 0, output, 0, obj.length);
		return output;
	}

	/**
	 * Inverse of createKey: each long is written back big-endian, word 0 into bytes 0-7 and word 1
	 * into bytes 8-15.
	 */
	private byte[] getKeyAsAuthenticator(long[] input)
	{
		long j = input[0];
		byte[] b = new byte[16];
		b[0] = (byte) (j >>> 56);
		b[1] = (byte) (j >>> 48);
		b[2] = (byte) (j >>> 40);
		b[3] = (byte) (j >>> 32);
		b[4] = (byte) (j >>> 24);
		b[5] = (byte) (j >>> 16);
		b[6] = (byte) (j >>> 8);
		b[7] = (byte) (j);
		j = input[1];
		b[8] = (byte) (j >>> 56);
		b[9] = (byte) (j >>> 48);
		b[10] = (byte) (j >>> 40);
		b[11] = (byte) (j >>> 32);
		b[12] = (byte) (j >>> 24);
		b[13] = (byte) (j >>> 16);
		b[14] = (byte) (j >>> 8);
		b[15] = (byte) (j);
		return b;
	}

	private int hash(long[] input)
	{
		// Because + binds tighter than ^, the constant is added to input[1] before the XOR with
		// input[0]. The remainder lies in -(M-1) to M-1, and abs() brings it into 0 to M-1.
		long input2 = input[0] ^ input[1] + 2425032481L;
		int i = (int) ((input2) >> 32 ^ input2) % M;
		if (i < 0)
			i = Math.abs(i);
		return i;
	}

	private int increment(long[] input)
	{
		// A different constant and an unsigned 35-bit shift give a step independent of hash(). A
		// step of 0 is raised to 1 so the probe always moves.
		long input2 = input[0] ^ input[1] + 2425032483L;
		int i = (int) ((input2 >>> 35) ^ input2) % M;
		if (i < 0)
			i = Math.abs(i);
		else if (i == 0)
			i++;
		return i;
	}

	/**
	 * Returns the smallest prime strictly greater than input, testing only divisors that are
	 * themselves found with nextPrime: 50 gives 53, and 212 gives 223.
	 */
	private int nextPrime(int input)
	{
		int input2 = input + 1;
		int i = 2;
		while (true)
		{
			if (input2 % i == 0)
			{
				i = 2;
				input2++;
			}
			else if (i * i > input2)
				return input2;
			else
				i = nextPrime(i);
		}
	}

	private long[] createKey(Object obj)
	{
		// Anything other than a byte[] throws ClassCastException, and fewer than 16 bytes throws
		// ArrayIndexOutOfBoundsException. Bytes 0-7 and 8-15 are packed big-endian into two longs.
		byte[] input = (byte[]) obj;
		long one =
			((long) (input[0] & 0xFF)) << 56
				| ((long) (input[1] & 0xFF)) << 48
				| ((long) (input[2] & 0xFF)) << 40
				| ((long) (input[3] & 0xFF)) << 32
				| ((long) (input[4] & 0xFF)) << 24
				| ((long) (input[5] & 0xFF)) << 16
				| ((long) (input[6] & 0xFF)) << 8
				| ((long) (input[7] & 0xFF));

		long two =
			((long) (input[8] & 0xFF)) << 56
				| ((long) (input[9] & 0xFF)) << 48
				| ((long) (input[10] & 0xFF)) << 40
				| ((long) (input[11] & 0xFF)) << 32
				| ((long) (input[12] & 0xFF)) << 24
				| ((long) (input[13] & 0xFF)) << 16
				| ((long) (input[14] & 0xFF)) << 8
				| ((long) (input[15] & 0xFF));
		return new long[]
		{ one, two };
	}

	/**
	 * Find element in specified table.
	 *  @param element - the identifier to look for
	 *  @param table - the table to search
	 *  @param length - of the table up to the point of searching for the item.
	 *  @return -1 if not found. Element index if found.
	 */
	private int find(long[] element, long[][] table, int length)
	{
		int spot = hash(element);
		int decrement = increment(element);
		// The loop looks at no more than length slots along the probe sequence; with length equal
		// to M it can cover the whole table.
		int limit = (spot + (length - 1) * decrement) % M;
		while (spot != limit
			&& table[spot] != null
			&& (table[spot][0] != element[0] || table[spot][1] != element[1]))
			spot = (spot + decrement) % M;
		// The loop ends on an empty slot, a match, or the last allowed slot, so the slot is
		// checked again to tell these cases apart.
		if (table[spot] == null)
			return NOTFOUND; // not found
		else if (table[spot][0] == element[0] && table[spot][1] == element[1])
		{
			return spot; // found
		}
		else
			return NOTFOUND; // table packed not found
	}

	private int add(long[] element)
	{
		int spot = hash(element);
		int decrement = increment(element);
		// limit is the M-th slot of the probe sequence, so a failed search here has found every
		// slot full.
		int limit = (spot + (M - 1) * decrement) % M;
		long[][] table;

		switch (tableFull)
		{
			case 0 :
				table = ht;
				break;
			// The main table is now full. htElements fixes its probe bound at M, and elements
			// restarts to count the overflow table.
			case 1 : // Change tables
				htO = new long[M][];
				htElements = M;
				elements = 0;
				tableFull++;
				return add(element);
			case 2 :
				// A key already in the full main table must not be added a second time to the
				// overflow table.
				if (find(element, ht, htElements) != NOTFOUND)
					return NOTFOUND; // already exists
				table = htO;
				break;
			case 3 : // Coalesce
				// tableFull is reset before coalesce() so that its re-adds go into the new main
				// table and do not pass through this state again.
				tableFull = 0;
				coalesce();
				return add(element);
			default :
				table = ht;
				System.out.println("HashAuthenticator: Internal tableFul state error.");
				return -2;
		}

		while (spot != limit
			&& table[spot] != null
			&& (table[spot][0] != element[0] || table[spot][1] != element[1]))
			spot = (spot + decrement) % M;
		if (table[spot] == null)
		{
			table[spot] = element;
			elements++;
			return spot;
		}
		else if (table[spot][0] == element[0] && table[spot][1] == element[1])
			return NOTFOUND; // already exists
		else
		{
			/* Need to add entry to next table. Set table full */
			tableFull++;
			// Advancing tableFull and retrying moves the add on to the next state: creating the
			// overflow table, using it, or merging.
			return add(element);
		}
	}

	/**
	 *  Merge both tables into one new table of the next prime above four times the size.
	 */
	private long[][] coalesce()
	{
		long[][] table = ht;
		long[][] table2 = htO;
		int size = M;
		// Four times the old size, rounded up to the next prime: 53 slots become 223, which always
		// holds the up to 2M entries.
		M = nextPrime(size * 4);
		ht = new long[M][];
		htElements = 0;
		elements = 0;
		for (int i = 0; i < size; i++)
		{
			// Both tables are full whenever this runs, since a probe that reaches its limit has
			// found all M slots taken, so no entry here is null. Removed entries are re-added with
			// their altered keys.
			add(table[i]);
			add(table2[i]);
		}
		htO = null;
		table = table2 = null;
		return ht;
	}

	public String toString()
	{
		// Reports slot capacity: M, or 2M once the overflow table exists.
		int size = htO == null ? M : M * 2;
		StringBuffer sb =
			new StringBuffer(
				"HashAuthenticator: elements: " + size() + " Capacity: " + size + "\n");
		for (int i = 0; i < ht.length; i++)
		{
			if (ht[i] == null)
				sb.append(i).append(": ").append("Empty");
			else
				sb.append(i).append(": ").append(keyString(ht[i]));
			sb.append('\n');
		}
		if (htO != null)
		{
			sb.append("OverFlow\n");
			int plusSize = ht.length + 1;
			for (int i = 0; i < htO.length; i++)
			{
				if (htO[i] == null)
					sb.append(i + plusSize).append(": ").append("Empty");
				else
					sb.append(i + plusSize).append(": ").append(keyString(htO[i]));
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	private String keyString(long[] input)
	{
		StringBuffer sb = new StringBuffer();
		String s = Long.toHexString(input[0]);
		// Pads each long to 16 hex digits, so 0x1f prints as 000000000000001f.
		for (int i = 16; i > s.length(); i--)
			sb.append("0");
		sb.append(s);
		s = Long.toHexString(input[1]);
		for (int i = 16; i > s.length(); i--)
			sb.append("0");
		sb.append(s);
		return sb.toString();
	}

	public static void main(String[] args)
	{
		Runtime runtime = Runtime.getRuntime();
		long start = 0, end = 0;

		try
		{

			// Prints the change in used heap after a table is filled and cleared and garbage
			// collection is requested.
			HashAuthenticator osw = new HashAuthenticator();
			start = runtime.totalMemory() - runtime.freeMemory();
			osw.go();
			osw.clear();
			osw = null;
			System.gc();
			Thread.sleep(5000);
			end = runtime.totalMemory() - runtime.freeMemory();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		System.out.println(
			"Start mem " + start + " End mem " + end + " Increase " + (end - start));

	}

	private void go() throws Exception
	{
		byte[] t = new byte[16];
		byte[] t2 = new byte[16];
		// Keys differ only in bytes 0-3, taken from ByteIterator.decoct(i). 20000 of them take the
		// table through several overflow and merge rounds from its first 53 slots.
		for (int i = 0; i < 20000; i++)
		{
			byte[] b = ByteIterator.decoct(i);
			t[0] = b[0];
			t[1] = b[1];
			t[2] = b[2];
			t[3] = b[3];
			if (i == 1400)
			{
				t2[0] = b[0];
				t2[1] = b[1];
				t2[2] = b[2];
				t2[3] = b[3];
			}
			if (!add(t))
				System.out.println("Add is false.");
		}
		System.out.println("Contains key " + contains(t2));
		System.out.println("Removed key " + remove(t2));
		System.out.println("Contains key " + contains(t2));
		t[0] = 0x09;
		System.out.println("Contains 09 returns " + contains(t));
		int missing = 0;
		for (int i = 0; i < 20000; i++)
		{
			byte[] b = ByteIterator.decoct(i);
			t[0] = b[0];
			t[1] = b[1];
			t[2] = b[2];
			t[3] = b[3];
			if (!contains(t))
			{
				long[] t3 = createKey(t);
				System.out.println(
					"Missing key " + Util.toHexString(t) + " first number " + t3[0]);
				missing++;
			}
		}
		System.out.println("Missing elements: " + missing);
	}
}
