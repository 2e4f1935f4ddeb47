/*
 * Maps int keys to objects by separate chaining: a key's bucket is the key with its sign bit
 * cleared, modulo table length, and holds a linked HashEntry chain. put overwrites an existing
 * key's value and returns the old one, or else prepends a new node, growing the table first once
 * count reaches three quarters of capacity.
 */
package unnamed;

public class IntHashMap {

	private int count;
	private HashEntry table[];
	private int threshold;

	public IntHashMap(int initialCapacity) {
		int count = Math.max(1, initialCapacity);
		table = new HashEntry[count];
		threshold = (count * 3) >> 2;
	}

	private void rehash() {
		int oldCapacity = table.length;
		HashEntry[] oldTable = table;
		int newCapacity = oldCapacity * 2 + 1;
		HashEntry[] newTable = new HashEntry[newCapacity];
		threshold = (newCapacity * 3) >> 2;
		table = newTable;

		HashEntry entry;
		for (int i = oldCapacity; i-- > 0;)
			for (entry = oldTable[i]; entry != null;) {
				HashEntry dest = entry;
				entry = entry.next;
				int index = (dest.key & 0x7FFFFFFF) % newCapacity;
				dest.next = newTable[index];
				newTable[index] = dest;
			}
	}

	public Object put(int key, Object value) {
		HashEntry[] tab = table;
		int index = (key & 0x7FFFFFFF) % tab.length;

		HashEntry entry;
		for (entry = tab[index]; entry != null; entry = entry.next)
			if (entry.key == key) {
				Object oldValue = entry.value;
				entry.value = value;
				return oldValue;
			}

		if (count >= threshold) {
			rehash();
			// With 7 buckets the threshold is 5, so the sixth new key grows the table to 15
			// buckets and retries.
			return put(key, value);
		} else {
			entry = new HashEntry();
			entry.key = key;
			entry.value = value;
			entry.next = tab[index];
			tab[index] = entry;
			count++;
			return null;
		}
	}

	public Object get(int key) {
		HashEntry[] tab = table;
		int index = (key & 0x7FFFFFFF) % tab.length;

		for (HashEntry entry = tab[index];; entry = entry.next)
			if (entry == null)
				return null;
			else if (entry.key == key)
				return entry.value;
	}
}
