package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Curves: "cv" pages parsed by DataProcessor into CurveCalculator, the intraday lines with an
 * appended chunk, the kline indicators, and a kline adjusted by its ex-rights steps. Expected values
 * are worked out by hand from the short series below.
 */
@RunWith(RobolectricTestRunner.class)
public class CurvesTest {
  private static final double MISSING = -2.147483648E9D;
  private static final int UP = 1;
  private static final int DOWN = 2;
  private static final int FLAT = 3;

  private static long packed(double value) {
    return (2L << 56) | (Math.round(value * 100) & 0xFFFFFFFFFFFFFFL);
  }

  /**
   * A "cv" page as the server sends it: the header (first point index, field ids), the properties,
   * then the fields of each point as packed decimals. Properties are id, value pairs: a Double, an
   * Integer, an int[] or the bytes of a packed-arrays blob.
   */
  private static CvPageData page(int first, int[] fields, double[][] columns, Object... properties) {
    ByteBuffer props = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
    props.putShort((short) (properties.length / 2));
    for (int i = 0; i < properties.length; i += 2) {
      int id = (Integer) properties[i];
      Object value = properties[i + 1];
      if (value instanceof Double) {
        props.putShort((short) (0x1000 | id)).putLong(packed((Double) value));
      } else if (value instanceof Integer) {
        props.putShort((short) (0x2000 | id)).putInt((Integer) value);
      } else if (value instanceof int[]) {
        int[] array = (int[]) value;
        props.putShort((short) (0x6000 | id)).putShort((short) array.length);
        for (int item : array) {
          props.putInt(item);
        }
      } else {
        byte[] blob = (byte[]) value;
        props.putShort((short) (0x7000 | id)).putShort((short) (blob.length + 6)).putShort((short) 1).putShort((short) 0).put(blob);
      }
    }
    int points = columns[0].length;
    ByteBuffer out = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
    out.put("cv1.0\0".getBytes()).putInt(points).putLong(0L).putInt(first);
    out.putShort((short) (28 + 4 * fields.length + props.position())).putShort((short) 0).putShort((short) fields.length);
    for (int field : fields) {
      out.putShort((short) (0x1000 | field)).put((byte) 8).put((byte) 0);
    }
    out.put(props.array(), 0, props.position());
    for (int point = 0; point < points; ++point) {
      for (double[] column : columns) {
        out.putLong(packed(column[point]));
      }
    }
    Frame frame = DataProcessor.parsePage(out.array(), 0, out.position(), new PackageHeader(), true);
    return (CvPageData) frame;
  }

  private static CurveParam param(int calcType, int[] dataIds, int[] saveDataIds, int[] techParams, int... colors) {
    CurveParam param = new CurveParam();
    param.calcType = calcType;
    param.dataIds = dataIds;
    param.saveDataIds = saveDataIds;
    param.techParams = techParams;
    param.colors = colors;
    param.fallColor = DOWN;
    param.divisor = 1;
    param.valueNeeded = true;
    return param;
  }

  private static int[] ids(int... ids) {
    return ids;
  }

  private static void assertValues(CurveCalculator curves, int id, double... expected) {
    assertArrayEquals(expected, Arrays.copyOf(curves.getEntry(id).values, expected.length), 0.001);
  }

  /** Intraday time 09:xx packed as the server does (year, month, day, hour, minute fields). */
  private static double time(int minute) {
    return (114 << 20) | (1 << 16) | (2 << 11) | (9 << 6) | minute;
  }

  @Test
  public void intradayLinesRangeAndPositionsFollowAnAppendedChunk() {
    int[] fields = ids(1, 10, 13, 19);
    CvPageData data = page(0, fields, new double[][] {
        { time(31), time(32), time(33) }, { 10.0, -1.0, 10.2 }, { 100, 100, 300 }, { 1000, 1000, 3040 } },
        6, 10.0, 32770, ids(34200, 41400, 46800, 54000));
    CurveParam price = param(8001, ids(10, 6), ids(110), null);
    price.classId = 1;
    price.rangeNeeded = true;
    price.mainRange = true;
    price.centeredOnPrevClose = true;
    price.rangeDataIds = ids(110, 119);
    CurveParam histogram = param(8007, ids(13), ids(113), null, UP, DOWN, FLAT);
    histogram.lineType = 104;
    ParamList params = new ParamList(price, param(8002, ids(19, 13), ids(119), null),
        param(8004, ids(10), ids(104), null, UP, DOWN, FLAT), histogram, param(8012, ids(1), ids(1), null),
        param(8010, ids(13, 1), ids(112), null, UP, DOWN));
    CurveCalculator curves = new CurveCalculator(7001);
    assertTrue(curves.calculate(data, params));
    curves.calculateMaxMinValues(0, curves.getPointCount(), price, true);
    curves.updateSize(238, 100, false, false);

    // a missing price repeats the last one; the average holds while the volume stands still
    assertValues(curves, 110, 10.0, 10.0, 10.2);
    assertValues(curves, 119, 10.0, 10.0, 3040 / 300.0);
    assertValues(curves, 113, 1, 0, 2, 0);
    MaxMinRange range = curves.getMaxMin(1);
    assertSame(range, curves.getMainMaxMin());
    assertEquals(10.2, range.max, 1e-9);
    assertEquals(9.8, range.min, 1e-9);
    assertEquals(10.0, range.middle, 1e-9);
    // 239 session minutes over 238 pixels: one pixel each from pixel 1, the end clamped inside
    int[] positions = curves.getIndexList(0);
    assertEquals(239, positions.length);
    assertEquals(1, positions[0]);
    assertEquals(101, positions[100]);
    assertEquals(237, positions[238]);

    // the next chunk starts at point 3; its first volume equals the last one, its amount does not
    CvPageData chunk = page(3, fields, new double[][] {
        { time(34), time(35) }, { 10.1, 10.3 }, { 300, 500 }, { 3060, 5120 } });
    assertTrue(curves.appendData(chunk, params));
    assertEquals(5, curves.getPointCount());
    assertValues(curves, 110, 10.0, 10.0, 10.2, 10.1, 10.3);
    assertValues(curves, 119, 10.0, 10.0, 3040 / 300.0, 3040 / 300.0, 10.24);
    assertValues(curves, 104, 0, 0, 2, 1, 3);
    assertValues(curves, 113, 1, 0, 2, 0, 2, 0);
    assertArrayEquals(ids(DOWN, UP), Arrays.copyOfRange(curves.getEntry(113).colors, 3, 5));
    assertValues(curves, 1, 931, 932, 933, 934, 935);
    // minute volume over the average volume per elapsed minute: 200 / (300 / 3), 0, 200 / (500 / 5)
    assertValues(curves, 112, 0, 0, 2, 0, 2);
    assertArrayEquals(ids(DOWN, UP, DOWN, UP), Arrays.copyOfRange(curves.getEntry(112).colors, 1, 5));
    // the range only widens, still centred on the previous close
    assertEquals(10.3, range.max, 1e-9);
    assertEquals(9.7, range.min, 1e-9);
    assertFalse(curves.appendData(chunk, params));
  }

  private static final int[] KLINE_FIELDS = ids(1, 7, 8, 9, 11, 13);
  private static final double[][] KLINE = {
      { 20240102, 20240103, 20240104, 20240105, 20240108 },
      { 10, 11, 12, 11, 13 }, { 11, 12, 13, 12, 14 }, { 9, 10, 11, 10, 12 }, { 10, 12, 11, 12, 13 },
      { 100, 200, 300, 400, 500 } };

  @Test
  public void klineIndicatorsRangeAndPositions() {
    CvPageData data = page(0, KLINE_FIELDS, KLINE, 32769, 5);
    CurveParam kline = param(8200, ids(7, 8, 9, 11), ids(7, 8, 9, 11), null, UP, DOWN, FLAT);
    kline.classId = 2;
    kline.rangeNeeded = true;
    kline.rangeDataIds = ids(8, 9, 100);
    // the same prices saved under other ids come first
    ParamList params = new ParamList(param(8200, ids(7, 8, 9, 11), ids(207, 208, 209, 211), null, UP, DOWN, FLAT),
        kline, param(8202, ids(11), ids(100), ids(3)),
        param(8203, ids(13), ids(113), null, UP, DOWN), param(8204, ids(11), null, ids(2, 3, 2), UP, DOWN),
        param(8205, ids(8, 9, 11), null, ids(3, 3, 3)), param(8206, ids(11), ids(101), ids(2)),
        param(8207, ids(8, 9, 11), ids(102), ids(3)), param(8208, ids(13), ids(103), ids(2)),
        param(8209, ids(11), ids(104, 105, 106), ids(3, 2)), param(8210, ids(11), ids(107), ids(2)),
        param(8211, ids(8, 9, 11), ids(108, 109, 110, 111), ids(2, 1)), param(8212, ids(11), ids(112), ids(3)),
        param(8213, ids(11), ids(114), null, UP, DOWN, FLAT));
    CurveCalculator curves = new CurveCalculator(7101);
    assertTrue(curves.calculate(data, params));

    assertArrayEquals(ids(FLAT, UP, DOWN, UP, UP), curves.getEntry(11).colors);
    // each saved line against the previous close: the opens at 207
    assertArrayEquals(ids(FLAT, UP, FLAT, FLAT, UP), curves.getEntry(207).colors);
    assertValues(curves, 100, MISSING, MISSING, 11, 35 / 3.0, 12);
    // volume / 100, up when the close beats the open or, equal to it, the previous close
    assertValues(curves, 113, 1, 2, 3, 4, 5, 0);
    assertArrayEquals(ids(DOWN, UP, DOWN, UP, UP), Arrays.copyOf(curves.getEntry(113).colors, 5));
    // MACD at point 1: EMA2 = (24 + 10) / 3, EMA3 = (24 + 20) / 4, DEA2 = 2 * diff / 3
    assertValues(curves, 36881, 0, 1 / 3.0);
    assertValues(curves, 36882, 0, 2 / 9.0);
    assertValues(curves, 36883, 0, 2 / 9.0);
    // KDJ at point 0: RSV 5000, K = 5000 / 3, D = K / 3, J = 3K - 2D
    assertValues(curves, 36884, 5000 / 3.0);
    assertValues(curves, 36885, 5000 / 9.0);
    assertValues(curves, 36886, 35000 / 9.0);
    // RSI 2 at point 2: gain 2, loss 1
    assertValues(curves, 101, MISSING, MISSING, (100000 * 2 / 3.0 + 5) / 10);
    // WR 3 at point 2: (13 - 11) / (13 - 9)
    assertValues(curves, 102, MISSING, MISSING, 5000);
    // VR 2: rising 200 over falling 300, then no falling volume
    assertValues(curves, 103, MISSING, MISSING, 20000 / 3.0, 40000 / 3.0, 0);
    // BOLL 3, 2 at point 2: 11 +- 2 * sqrt(2 / 3)
    assertValues(curves, 104, MISSING, MISSING, 11);
    assertValues(curves, 105, MISSING, MISSING, 11 + 2 * Math.sqrt(2 / 3.0));
    assertValues(curves, 106, MISSING, MISSING, 11 - 2 * Math.sqrt(2 / 3.0));
    // BIAS 2 at point 1: (12 - 11) / 11
    assertValues(curves, 107, MISSING, 10000 / 11.0);
    // DMI 2, 1: up moves 1 + 1 over true ranges 2 + 2, no down move
    assertValues(curves, 108, MISSING, MISSING, 5000);
    assertValues(curves, 109, MISSING, MISSING, 0);
    assertValues(curves, 110, MISSING, MISSING, 10000);
    assertValues(curves, 111, MISSING, MISSING, MISSING, 5000);
    assertValues(curves, 112, 10, 11, 11, 11.5, 12.25);
    assertValues(curves, 114, -1, 20, -100 / 12.0, 100 / 11.0, 100 / 12.0);

    curves.calculateMaxMinValues(0, curves.getPointCount(), kline, true);
    assertEquals(14, curves.getMaxMin(2).max, 1e-9);
    assertEquals(9, curves.getMaxMin(2).min, 1e-9);
    assertEquals(11.5, curves.getMaxMin(2).middle, 1e-9);
    curves.updateSize(40, 100, false, true);
    assertEquals(7, curves.getIndexLists().size());
    assertArrayEquals(ids(0, 4, 8, 12, 16, 20, 24, 28, 32, 36), curves.getIndexList(0));
    assertEquals(2, curves.getIndexList(6).length);
    StringBuffer text = new StringBuffer();
    assertEquals("\u4e07", CurveCalculator.formatValue(-1234567, text));
    assertEquals("-123.5", text.toString());
  }

  @Test
  public void adjustedKlineAppliesExRightsStepsBeforeTheOtherLines() {
    ByteBuffer blob = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
    blob.putShort((short) 3).putShort((short) 1);
    blob.putShort((short) (0x2000 | 1)).putInt(20240105);
    blob.putShort((short) (0x1000 | 456)).putLong(packed(2));
    blob.putShort((short) (0x1000 | 463)).putLong(packed(-10));
    blob.putShort((short) 0).putShort((short) 0);
    CvPageData data = page(0, KLINE_FIELDS, KLINE, 32769, 5, 300, Arrays.copyOf(blob.array(), blob.position()));
    CurveParam cq = param(8201, ids(300), ids(1, 36865), null);
    cq.lineType = 102;
    ParamList params = new ParamList(param(8200, ids(7, 8, 9, 11), ids(7, 8, 9, 11), null, UP, DOWN, FLAT),
        param(8202, ids(11), ids(100), ids(3)), cq);
    CurveCalculator curves = new CurveCalculator(7101);
    curves.setAdjustable(true);
    curves.setSignalMode(1);
    assertTrue(curves.calculate(data, params));

    // from 2024-01-05 on each price p becomes 2p - 10
    assertValues(curves, 11, 10, 12, 11, 14, 16);
    assertValues(curves, 8, 11, 12, 13, 14, 18);
    assertValues(curves, 100, MISSING, MISSING, 11, 37 / 3.0, 41 / 3.0);
    assertValues(curves, 1, 20240102, 20240103, 20240104, 20240105, 20240108);
    // mapping back restores the prices the page came with
    assertTrue(curves.calculateTradeSignal(1, 0));
    assertArrayEquals(KLINE[4], data.getArray(11), 1e-9);
  }
}
