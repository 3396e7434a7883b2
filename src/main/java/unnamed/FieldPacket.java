package unnamed;

import java.util.Hashtable;

/**
 * Arrays of a packed property, as MobileDataProcessor reads them: keys maps a field id to the key
 * the array is stored under in values. type is the packet's type, which is its status.
 */
public class FieldPacket {
  Hashtable keys;
  Hashtable values;
  int type;

  public int getStatus() {
    return this.type;
  }

  /**
   * The int[] or double[] of field id, or null when the packet has none.
   */
  public Object getField(int id) {
    Object key = this.keys.get(Integer.valueOf(id));
    return key != null ? this.values.get(key) : null;
  }
}
