package unnamed;

import java.util.Hashtable;
import java.util.Objects;

/**
 * A parsed "cv" (curve) page: one double array per field id (columns), single values by id
 * (properties) and the type code of each id (codes). firstIndex is the index of the page's first
 * point in the whole series and rowCount the number of points.
 */
public class CvPageData extends Frame {
  public Hashtable codes = new Hashtable();
  public Hashtable columns;
  public Hashtable properties;
  public int firstIndex;
  public int rowCount;
  public boolean keepRaw;
  public byte[] rawData;

  public CvPageData(boolean keepRaw) {
    this.keepRaw = keepRaw;
  }

  public double[] getArray(int id) {
    return this.columns != null ? (double[]) this.columns.get(Integer.valueOf(id)) : null;
  }

  public Object getValue(int id) {
    return this.properties != null ? this.properties.get(Integer.valueOf(id)) : null;
  }

  public int getCount() {
    return this.rowCount;
  }

  public int getFirstIndex() {
    return this.firstIndex;
  }

  /**
   * Writes the count points of array at firstIndex on into the array of id, growing it as needed.
   * The page's first index becomes firstIndex, so the next calculation starts there. Returns true
   * when a point was added or changed.
   */
  public boolean appendArray(int id, double[] array, int firstIndex, int count) {
    if (this.columns == null) {
      this.columns = new Hashtable();
    }
    int end = firstIndex + count;
    double[] target = getArray(id);
    boolean changed = false;
    if (target == null || target.length < end) {
      double[] grown = new double[end];
      if (target != null) {
        System.arraycopy(target, 0, grown, 0, target.length);
      }
      target = grown;
      this.columns.put(Integer.valueOf(id), target);
      changed = true;
    }
    for (int index = 0; index < count; ++index) {
      if (target[firstIndex + index] != array[index]) {
        target[firstIndex + index] = array[index];
        changed = true;
      }
    }
    this.firstIndex = firstIndex;
    this.rowCount = Math.max(this.rowCount, end);
    return changed;
  }

  /**
   * Stores value under id. Returns true when it differs from the stored one; a null value is not
   * stored.
   */
  public boolean appendValue(int id, Object value) {
    if (value == null) {
      return false;
    }
    if (this.properties == null) {
      this.properties = new Hashtable();
    }
    Object old = this.properties.put(Integer.valueOf(id), value);
    return !Objects.deepEquals(value, old);
  }
}
