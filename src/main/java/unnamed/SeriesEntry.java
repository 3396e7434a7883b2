package unnamed;

/**
 * One computed series of CurveCalculator, kept under its save id: the values per point, a color per
 * point, and for single-value ids the stored object in data.
 */
public class SeriesEntry {
  private final int id;
  public double[] values;
  public int[] colors;
  public Object data;
  /** The trailing slots of values that hold no point. */
  public int extraLength;
  /** The series is drawn up from zero, as bars are. */
  public boolean fromZero;
  /** No valid point has been seen yet. */
  public boolean allInvalid;

  public SeriesEntry(int id) {
    this.id = id;
  }

  public Object getData() {
    return this.data;
  }

  /**
   * The largest value in [start, end), leaving out the marker values. With no such value it returns
   * Integer.MIN_VALUE, which the caller treats as a marker.
   */
  public double getMax(int start, int end) {
    double max = Integer.MIN_VALUE;
    if (this.values != null) {
      end = Math.min(end, this.values.length - this.extraLength);
      for (int index = start; index < end; ++index) {
        double value = this.values[index];
        if (!CurveCalculator.isInvalid(value) && value > max) {
          max = value;
        }
      }
    }
    return max;
  }

  /**
   * The smallest value in [start, end), leaving out the marker values. With no such value it
   * returns Integer.MAX_VALUE, which the caller treats as a marker.
   */
  public double getMin(int start, int end) {
    double min = Integer.MAX_VALUE;
    if (this.values != null) {
      end = Math.min(end, this.values.length - this.extraLength);
      for (int index = start; index < end; ++index) {
        double value = this.values[index];
        if (!CurveCalculator.isInvalid(value) && value < min) {
          min = value;
        }
      }
    }
    return min;
  }
}
