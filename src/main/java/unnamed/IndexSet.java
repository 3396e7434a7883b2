/*
 * Keeps int indexes in insertion order, growing its array as needed; duplicates are allowed and
 * membership is found by scanning.
 */
package unnamed;

/**
 * A list of int indexes in the order they were added.
 */
public class IndexSet {
  private int[] items = new int[8];
  private int size;

  public void add(int index) {
    if (this.size == this.items.length) {
      // Doubles the capacity when full, so the ninth add grows 8 slots to 16.
      int[] grown = new int[this.size * 2];
      System.arraycopy(this.items, 0, grown, 0, this.size);
      this.items = grown;
    }
    this.items[this.size++] = index;
  }

  public boolean contains(int index) {
    for (int i = 0; i < this.size; ++i) {
      if (this.items[i] == index) {
        return true;
      }
    }
    return false;
  }

  public int get(int position) {
    return this.items[position];
  }

  public int size() {
    return this.size;
  }

  public int count() {
    return this.size;
  }

  public boolean isEmpty() {
    return this.size == 0;
  }

  /**
   * Keeps the array, so later adds reuse its slots.
   */
  public void clear() {
    this.size = 0;
  }
}
