package unnamed;

/**
 * Steps of a price adjustment: from each date on, a price p becomes p * scale + offset.
 */
public abstract class LinearTransform {
  public int count;
  public int[] dates;
  public double[] scales;
  public double[] offsets;

  public int getCount() {
    return this.count;
  }

  public int[] getDates() {
    return this.dates;
  }

  public double[] getScales() {
    return this.scales;
  }

  public double[] getOffsets() {
    return this.offsets;
  }
}
