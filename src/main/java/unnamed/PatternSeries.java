package unnamed;

/**
 * The adjustment steps of packet fields 801 (dates), 802 (scales) and 803 (offsets).
 */
public class PatternSeries extends LinearTransform {
}
