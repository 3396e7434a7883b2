/*
 * Wraps a Hashtable and boxes each int key, so the int and Integer lookups reach the same entry.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Objects keyed by an int id.
 */
public class IntMap {
  private final Hashtable table = new Hashtable();

  public boolean containsKey(int key) {
    return this.table.containsKey(Integer.valueOf(key));
  }

  public boolean hasKey(Integer key) {
    return this.table.containsKey(key);
  }

  public Object get(int key) {
    return this.table.get(Integer.valueOf(key));
  }

  /**
   * Hashtable rejects null values, so putting null throws NullPointerException.
   */
  public void put(int key, Object value) {
    this.table.put(Integer.valueOf(key), value);
  }

  public boolean isEmpty() {
    return this.table.isEmpty();
  }
}
