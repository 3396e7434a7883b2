package unnamed;

/**
 * The adjustment steps of packet fields 1 (dates), 456 (scales) and 463 (offsets), with the second
 * pair of fields 455 and 454.
 */
public class SignalSeries extends LinearTransform {
  public double[] extraScales;
  public double[] extraOffsets;
}
