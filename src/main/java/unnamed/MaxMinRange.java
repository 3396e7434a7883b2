package unnamed;

/**
 * The value range of one curve class: its bounds and the value drawn in the middle.
 */
public class MaxMinRange {
  public double max;
  public double min;
  public double middle;

  public MaxMinRange(double max, double min, double middle) {
    this.max = max;
    this.min = min;
    this.middle = middle;
  }

  public void setRange(double max, double min) {
    this.max = max;
    this.min = min;
  }

  public void setMiddle(double middle) {
    this.middle = middle;
  }
}
