/*
 * Bounds a LinkedHashMap kept in access order, so get and put both move an entry to the tail.
 * After each put, removeEldestEntry drops the head, the entry used least recently, once size
 * passes capacity.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map from int keys to objects that holds at most capacity entries; putting one more drops
 * the entry used least recently (get and put both count as a use).
 */
public class LruCache {
   private final LinkedHashMap<Integer, Object> entries;

   public LruCache(final int capacity) {
      // Access order, so iteration starts at the least recently used entry.
      this.entries = new LinkedHashMap<Integer, Object>(capacity + 1, 0.75f, true) {
         @Override
         protected boolean removeEldestEntry(Map.Entry<Integer, Object> eldest) {
            // The check runs after the insert. With capacity 2, a third distinct key makes size 3,
            // so the eldest is evicted.
            return this.size() > capacity;
         }
      };
   }

   /**
    * Returns null when the key is not held.
    */
   public Object get(int key) {
      return this.entries.get(key);
   }

   public void put(int key, Object value) {
      this.entries.put(key, value);
   }
}
