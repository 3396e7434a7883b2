/*
 * Derives drawable series from one page of chart data. For each CurveParam it reads the source
 * arrays or single values named by the param's data ids and computes a line: copies, differences,
 * ratios, moving and exponential averages, bands or oscillators. It stores the line, often with
 * one colour per point, in a SeriesEntry under the param's save id in seriesMap. calculate must
 * run first, since it sets the data source and loads page settings; calculateValue then routes
 * each param by the curve kind fixed in the constructor and by calc type. For adjustable Kline
 * curves, the adjustment records built by calculateKlineCq rescale the open, high, low and close
 * arrays in place through the trade-signal methods. appendData merges a newer page for the
 * intraday kind and recomputes, calculateMaxMinValues keeps ranges per class id in maxMinMap, and
 * recalAxisPos turns width, point count and session length into x positions in indexLists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves one curve kind, chosen at construction. Series in seriesMap outlive a single
 * calculate call: when the same save id comes back, its arrays are grown or reused rather than
 * rebuilt, so points before the page's first index keep what an earlier call wrote.
 */
public class CurveCalculator {
  public static final int[] oddSteps = { 3, 5, 7, 9, 11, 13, 15 };
  /**
   * Point spacings for the kline position lists, one list per entry. getFitCount indexes the
   * same array.
   */
  public static final int[] evenSteps = { 4, 6, 8, 10, 12, 14, 16 };
  private static final int[] fieldIds = { 7, 8, 9, 11 };
  /**
   * Set only by calculate. Before the first call it is null, so calculateValue, appendData and
   * both trade-signal methods return without work.
   */
  private CvPageData dataSource;
  /**
   * Each element is an int[] of x positions. The intraday kind keeps one list; the Kline kind
   * keeps one list per evenSteps entry in the same order. recalAxisPos rebuilds them and
   * setIndexLists replaces them.
   */
  private List indexLists;
  /**
   * Drawing width in pixels. updateSize calls recalAxisPos only when this changes, and both axis
   * layouts scale from it.
   */
  private int width;
  private int height;
  /**
   * Number of data points: data.getCount() after calculate, or firstIndex + count after an append.
   * The intraday axis reserves at least this many positions.
   */
  private int pointCount;
  /**
   * The range of the first param with isMainRange whose class id was new to maxMinMap. Later
   * params of the same class never replace it.
   */
  private MaxMinRange mainMaxMin;
  /**
   * Loaded from page value 32773 when it is an Integer; otherwise it keeps its previous value, 0
   * at first.
   */
  private int serverDecimal;
  private String stockName;
  private String stockCode;
  /**
   * Loaded from page value 32769. isSpecialFlag compares it with 5, and calculate passes it to
   * ValueChecker to decide whether adjustment mapping is skipped.
   */
  private int dataType;
  /**
   * Used with patternMode as the to argument of calculateTradeSignal and calculateTradeSignalAlt,
   * with from fixed at 0. Only differences handled by their switch statements change any data.
   */
  private int signalMode;
  private int patternMode;
  /**
   * When true and the kind is Kline, calculate computes the line of type 102 first and runs the
   * adjustment mappings.
   */
  private boolean adjustable;
  /**
   * Maps ids to SeriesEntry objects. Most keys are save ids; loadSettings also stores converted
   * session bounds under 32770 and the page value 6 under 6, in the data field rather than as a
   * value array.
   */
  private IntMap seriesMap = new IntMap();
  /**
   * Maps a param's class id to its MaxMinRange, so params of one class share one range.
   */
  private IntMap maxMinMap = new IntMap();
  /**
   * At most one of these flags is true. When both are false, calculateValue falls back to
   * calculateDefault and appendData does nothing.
   */
  private boolean isIntraday;
  private boolean isKline;

  /**
   * curveType 7000 to 7099 selects the intraday kind and 7100 to 7199 the Kline kind; any other
   * value leaves both flags false.
   */
  public CurveCalculator(int curveType) {
    if (curveType >= 7000 && curveType <= 7099) {
      this.isIntraday = true;
    } else if (curveType >= 7100 && curveType <= 7199) {
      this.isKline = true;
    }
  }

  /**
   * Writes a per-point ratio of the change in the id-13 array to that array's value per elapsed
   * session minute, then colours each point by whether the ratio exceeds 1. It needs ids 13 and 1
   * among the data ids, at least two colours and session bounds of length 4 or 6. Any failed check
   * logs and writes nothing.
   */
  private void calculateFenshiLiangbi(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        int[] colors = param.getColors();
        if (colors != null && colors.length >= 2) {
          double[] volumes = null;
          double[] times = null;

          // Only ids 13 and 1 are used; other ids are read and ignored. For id 1, a series already
          // saved under id 1 is reused; otherwise the times are decoded here with 4 digits into a
          // local array that is not saved.
          for (int index = 0; index < dataIds.length; ++index) {
            int dataId = dataIds[index];
            Object data = this.dataSource.getArray(dataId);
            if (data instanceof double[]) {
              double[] values = (double[]) data;
              if (dataId == 13) {
                volumes = values;
              } else if (dataId == 1) {
                SeriesEntry entry = this.getEntry(dataId);
                if (entry != null && entry.values != null) {
                  times = entry.values;
                } else {
                  times = new double[values.length];
                  this.convertTimeData(values, times, 4, 0);
                }
              }
            }
          }

          if (volumes != null && times != null) {
            // Bounds come straight from the page, not from the minute copy that loadSettings
            // stores. Each bound is divided by 60 before it is compared with the minute count
            // derived from a time.
            Object marketTime = this.dataSource.getValue(32770);
            int openMinute;
            int secondOpenMinute;
            int firstSessionMinutes;
            if (marketTime instanceof int[]) {
              int[] bounds = (int[]) marketTime;
              // With 4 bounds, e.g. 34200, 41400, 46800, 54000, this gives open 570, second open
              // 780 and a first session of 120 minutes. With 6 bounds the open comes from
              // bounds[2] and the first session from bounds[2] - bounds[1]. Any other length
              // leaves all three at 0, so the guard below logs instead.
              switch (bounds.length) {
                case 4:
                  openMinute = bounds[0] / 60;
                  secondOpenMinute = bounds[2] / 60;
                  firstSessionMinutes = (bounds[1] - bounds[0]) / 60;
                  break;
                case 6:
                  openMinute = bounds[2] / 60;
                  secondOpenMinute = bounds[4] / 60;
                  firstSessionMinutes = (bounds[2] - bounds[1]) / 60;
                  break;
                default:
                  openMinute = 0;
                  secondOpenMinute = 0;
                  firstSessionMinutes = 0;
                  break;
              }
            } else {
              openMinute = 0;
              secondOpenMinute = 0;
              firstSessionMinutes = 0;
            }

            // Only the two opens are tested here; a zero first-session length still passes.
            if (openMinute != 0 && secondOpenMinute != 0) {
              // The loop reads index - 1, so it never starts at 0. Points before the page's first
              // index keep the ratios from an earlier call.
              int start = Math.max(this.dataSource.getFirstIndex(), 1);
              int length = volumes.length;
              // The values array gets one slot beyond the data length; the colours array matches
              // the data length.
              SeriesEntry entry = this.ensureSeries(saveDataIds[0], length, 1);
              double[] ratios = entry.values;
              int[] ratioColors = entry.colors;

              for (int index = start; index < length; ++index) {
                // A zero value is marked with Integer.MIN_VALUE, and its colour is left as it was.
                if (volumes[index] == 0.0D) {
                  ratios[index] = Integer.MIN_VALUE;
                } else {
                  // times are stored as HHMM
                  int minute = (int) (times[index] / 100.0D) * 60 + (int) (times[index] % 100.0D);
                  // With the bounds above, a time of 1305 is 785 minutes, at or past the second
                  // open, so elapsed = 785 - 780 + 120 = 125. A time of 1000 is 600 minutes and
                  // gives 600 - 570 = 30.
                  double elapsed = 0.0D;
                  if (minute < secondOpenMinute) {
                    elapsed = minute - openMinute;
                  } else {
                    elapsed = minute - secondOpenMinute + firstSessionMinutes;
                  }

                  // E.g. values 1180 then 1200 with elapsed 120 give 20 / (1200 / 120) = 2,
                  // coloured colors[0]. At elapsed 0 the divisor is infinite in double arithmetic,
                  // so the ratio becomes 0.
                  ratios[index] = Math.abs(volumes[index] - volumes[index - 1]) / (volumes[index] / elapsed);
                  if (ratios[index] > 1.0D) {
                    ratioColors[index] = colors[0];
                  } else {
                    ratioColors[index] = colors[1];
                  }
                }
              }

            } else {
              Logger.debug("EQCurveObj", "marketTime is error when calculateFenshi_liangbi");
            }
          } else {
            Logger.debug("EQCurveObj", "data is null when calculateFenshi_liangbi");
          }
        } else {
          Logger.debug("EQCurveObj", "colors is error when calculateFenshi_liangbi");
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateFenshi_liangbi");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is error when calculateFenshi_liangbi");
    }
  }

  /**
   * Stores the single page value named by dataIds[0] as the data object of the entry under
   * saveDataIds[0], creating the entry if needed. Only a Double is stored. Any other value leaves
   * the map untouched and creates no entry.
   */
  private void calculateFenshiHuanshou(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        Object value = this.dataSource.getValue(dataIds[0]);
        if (value instanceof Double) {
          SeriesEntry entry = null;
          if (this.seriesMap.containsKey(saveDataIds[0])) {
            entry = (SeriesEntry) this.seriesMap.get(saveDataIds[0]);
          } else {
            entry = new SeriesEntry(saveDataIds[0]);
            this.seriesMap.put(saveDataIds[0], entry);
          }

          entry.data = value;
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateFenshi_huanshou");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is error when calculateFenshi_huanshou");
    }
  }

  /**
   * Like calculateFenshiLiangbi, but each ratio compares the value at a point with a full-day
   * estimate built from page value 45: value × total session minutes × 5 / ((elapsed + 1) × value
   * 45). It also rejects malformed bounds outright, where the other method only logs.
   */
  private void calculateFenshiLiangbiTech(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        int[] colors = param.getColors();
        if (colors != null && colors.length >= 2) {
          double[] volumes = null;
          double[] times = null;

          for (int index = 0; index < dataIds.length; ++index) {
            int dataId = dataIds[index];
            Object data = this.dataSource.getArray(dataId);
            if (data instanceof double[]) {
              double[] values = (double[]) data;
              if (dataId == 13) {
                volumes = values;
              } else if (dataId == 1) {
                SeriesEntry entry = this.getEntry(dataId);
                if (entry != null && entry.values != null) {
                  times = entry.values;
                } else {
                  times = new double[values.length];
                  this.convertTimeData(values, times, 4, 0);
                }
              }
            }
          }

          if (volumes != null && times != null) {
            int totalSeconds = 0;
            Object marketTime = this.dataSource.getValue(32770);
            int firstSessionMinutes;
            int totalMinutes;
            int secondOpenMinute;
            int openMinute;
            if (marketTime instanceof int[]) {
              int[] bounds = (int[]) marketTime;
              // An empty or odd-length bound list is rejected before the switch, and any even
              // length other than 4 or 6 is rejected inside it.
              if (bounds.length == 0 || bounds.length % 2 != 0) {
                Logger.debug("EQCurveObj", "marketTime's format is invalid when calculateFenshi_liangbi_tech");
                return;
              }

              switch (bounds.length) {
                case 4:
                  openMinute = bounds[0] / 60;
                  secondOpenMinute = bounds[2] / 60;
                  firstSessionMinutes = (bounds[1] - bounds[0]) / 60;
                  break;
                case 6:
                  openMinute = bounds[2] / 60;
                  secondOpenMinute = bounds[4] / 60;
                  firstSessionMinutes = (bounds[2] - bounds[1]) / 60;
                  break;
                default:
                  Logger.debug("EQCurveObj", "marketTime.length is invalid when calculateFenshi_liangbi_tech");
                  return;
              }

              // Bounds are read as start and end pairs. E.g. 34200, 41400, 46800, 54000 add up to
              // 7200 + 7200 = 14400, which gives 240 total minutes.
              for (int index = 0; index < bounds.length; index += 2) {
                totalSeconds += bounds[index + 1] - bounds[index];
              }

              totalMinutes = totalSeconds / 60;
            } else {
              firstSessionMinutes = 0;
              totalMinutes = 0;
              secondOpenMinute = 0;
              openMinute = 0;
            }

            // All four quantities must be positive, so a session layout without a first session
            // length or total is logged rather than used.
            if (openMinute > 0 && secondOpenMinute > 0 && totalMinutes > 0 && firstSessionMinutes > 0) {
              // A missing or non-Double value 45 counts as 0, and the method then logs and writes
              // nothing.
              Object fiveDayValue = this.dataSource.getValue(45);
              double fiveDayVol;
              if (fiveDayValue instanceof Double) {
                fiveDayVol = (Double) fiveDayValue;
              } else {
                fiveDayVol = 0.0D;
              }

              if (fiveDayVol <= 0.0D) {
                Logger.debug("EQCurveObj", "fiveDayVol is null when calculateFenshi_liangbi_tech");
              } else {
                int start = Math.max(this.dataSource.getFirstIndex(), 1);
                int length = volumes.length;
                SeriesEntry entry = this.ensureSeries(saveDataIds[0], length, 1);
                double[] ratios = entry.values;
                int[] ratioColors = entry.colors;

                for (int index = start; index < length; ++index) {
                  if (volumes[index] == 0.0D) {
                    ratios[index] = Integer.MIN_VALUE;
                  } else {
                    // times are stored as HHMM
                    int minute = (int) (times[index] / 100.0D) * 60 + (int) (times[index] % 100.0D);
                    double elapsed = 0.0D;
                    if (minute < secondOpenMinute) {
                      elapsed = minute - openMinute;
                    } else {
                      elapsed = minute - secondOpenMinute + firstSessionMinutes;
                    }

                    // E.g. value 1000, 240 total minutes, elapsed 119 and value 45 of 12000 give
                    // 1000 × 240 × 5 / (120 × 12000) ≈ 0.833, coloured colors[1]. The + 1 keeps
                    // the divisor non-zero at the session open.
                    ratios[index] = volumes[index] * (double) totalMinutes * 5.0D / ((elapsed + 1.0D) * fiveDayVol);
                    if (ratios[index] > 1.0D) {
                      ratioColors[index] = colors[0];
                    } else {
                      ratioColors[index] = colors[1];
                    }
                  }
                }

                // The loop starts at 1, so point 0 is coloured from whatever ratios[0] already
                // holds: 0 for a new array, or a value from an earlier call.
                if (start == 1) {
                  if (ratios[0] > 1.0D) {
                    ratioColors[0] = colors[0];
                  } else {
                    ratioColors[0] = colors[1];
                  }
                }

              }
            } else {
              Logger.debug("EQCurveObj", "marketTime is error when calculateFenshi_liangbi_tech");
            }
          } else {
            Logger.debug("EQCurveObj", "data is null when calculateFenshi_liangbi_tech");
          }
        } else {
          Logger.debug("EQCurveObj", "colors is error when calculateFenshi_liangbi_tech");
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateFenshi_liangbi_tech");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is error when calculateFenshi_liangbi_tech");
    }
  }

  /**
   * Decodes the time array named by dataIds[0] with 4 digits into the series under saveDataIds[0],
   * from the page's first index on.
   */
  private void calculateFenshiTime(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        Object data = this.dataSource.getArray(dataIds[0]);
        if (data instanceof double[]) {
          double[] source = (double[]) data;
          int firstIndex = this.dataSource.getFirstIndex();
          int length = source.length;
          double[] saved = this.ensureValueSeries(saveDataIds[0], length, 0);
          this.convertTimeData(source, saved, 4, firstIndex);
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateFenshi_time");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is error when calculateFenshi_time");
    }
  }

  /**
   * Copies each source array to the save id at the same position in saveDataIds. The two id lists
   * must have equal length; ids whose array is missing are skipped.
   */
  private void calculateDefault(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        if (dataIds.length != saveDataIds.length) {
          Logger.debug("EQCurveObj", "length is different when calculateDefault");
        } else {
          for (int index = 0; index < dataIds.length; ++index) {
            Object data = this.dataSource.getArray(dataIds[index]);
            if (data instanceof double[]) {
              int saveId = saveDataIds[index];
              double[] source = (double[]) data;
              int firstIndex = this.dataSource.getFirstIndex();
              int length = source.length;
              double[] saved = this.ensureValueSeries(saveId, length, 0);
              // Only points from the first index onward are copied; earlier points keep what a
              // previous call stored, which is how an append refreshes only the tail.
              System.arraycopy(source, firstIndex, saved, firstIndex, length - firstIndex);
            }
          }

        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateDefault");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is null when calculateDefault");
    }
  }

  /**
   * Exponential average step with factor 2 / (period + 1). E.g. value 13, period 12 and previous
   * 10 give (26 + 11 × 10) / 13 ≈ 10.46. When previous equals value, the result is value, which is
   * how MACD seeds its first point.
   */
  public static final double exponentialSmooth(double value, double period, double previous) {
    return (2.0D * value + (period - 1.0D) * previous) / (period + 1.0D);
  }

  /**
   * Weighted average step where weight out of period parts goes to the new value. E.g. value 6000,
   * period 3, weight 1 and previous 0 give 2000.
   */
  public static final double weightedSmooth(double value, double period, double weight, double previous) {
    return (weight * value + (period - weight) * previous) / period;
  }

  /**
   * Returns the entry for id with a values array of at least length usable slots plus extra
   * trailing slots, and a colours array of at least length. A new entry is created and registered
   * when the id is absent.
   */
  private SeriesEntry ensureSeries(int id, int length, int extra) {
    SeriesEntry entry = null;
    if (this.seriesMap.containsKey(id)) {
      entry = (SeriesEntry) this.seriesMap.get(id);
      if (entry.values == null) {
        entry.values = new double[length + extra];
      } else {
        double[] oldValues = entry.values;
        // extraLength from the previous call marks trailing slots that are not data. E.g. 11
        // values with extra 1 leave 10 usable; a new length of 12 allocates 13 and copies only the
        // first 10, leaving the new slots at 0.
        int usable = oldValues.length - entry.extraLength;
        if (length > usable) {
          double[] newValues = new double[length + extra];
          System.arraycopy(oldValues, 0, newValues, 0, usable);
          entry.values = newValues;
        }
      }

      if (entry.colors == null) {
        entry.colors = new int[length];
      } else {
        int[] oldColors = entry.colors;
        if (length > oldColors.length) {
          int[] newColors = new int[length];
          System.arraycopy(oldColors, 0, newColors, 0, oldColors.length);
          entry.colors = newColors;
        }
      }
    } else {
      entry = new SeriesEntry(id);
      entry.values = new double[length + extra];
      entry.colors = new int[length];
      entry.extraLength = extra;
      this.seriesMap.put(id, entry);
    }

    // extraLength is overwritten on every call, even when the array was kept because it was
    // already long enough.
    entry.extraLength = extra;
    return entry;
  }

  /**
   * Writes the digits of value into buffer and returns the unit word to print after them, or null
   * when none applies. E.g. 123456789 reaches the 1.0E8 branch: 1.23456789 goes to
   * NumberFormatter.format with digit argument 2, and the method returns "亿". From 1.0E10 upward
   * the same unit is used with digit argument 1.
   */
  public static final String formatValue(double value, StringBuffer buffer) {
    buffer.setLength(0);
    String unit = null;
    double abs = Math.abs(value);
    if (abs >= 1.0E12D) {
      NumberFormatter.format(abs / 1.0E12D, 1, buffer, true);
      unit = "万亿";
    } else if (abs >= 1.0E10D) {
      NumberFormatter.format(abs / 1.0E8D, 1, buffer, true);
      unit = "亿";
    } else if (abs >= 1.0E8D) {
      NumberFormatter.format(abs / 1.0E8D, 2, buffer, true);
      unit = "亿";
    } else if (abs >= 1000000.0D) {
      NumberFormatter.format(abs / 10000.0D, 1, buffer, true);
      unit = "万";
    } else if (abs >= 100000.0D) {
      NumberFormatter.format(abs / 10000.0D, 2, buffer, true);
      unit = "万";
    } else {
      // Below 100000 the raw double is appended with Java's default text form, e.g. 99999.0, and
      // the method returns null.
      buffer.append(abs);
    }

    // Only the absolute value is formatted, so the minus sign is put back at the front here.
    if (value < 0.0D) {
      buffer.insert(0, '-');
    }

    return unit;
  }

  /**
   * Skips params that report no value is needed, then routes by curve kind: calc types 8001 to
   * 8012 for the intraday kind, 8200 to 8215 for the Kline kind, and a plain copy otherwise.
   */
  private void calculateValue(CurveParam param) {
    if (this.dataSource != null && param != null) {
      if (!param.isValueNeeded()) {
        Logger.debug("EQCurveObj", "the line needn't calculateValue");
      } else if (this.isIntraday) {
        this.calculateFenshi(param);
      } else if (this.isKline) {
        this.calculateKline(param);
      } else {
        this.calculateDefault(param);
      }
    } else {
      Logger.debug("EQCurveObj", "param is null when calculateValue");
    }
  }

  /**
   * Turns a running total from dataIds[0] into per-point amounts divided by 100. When withColors
   * is set, it colours each bar by the change of the id-10 array: up colors[0], down colors[1],
   * unchanged colors[2]. Colouring needs three colours and the id-10 array, or nothing is written.
   */
  private void calculateFenshiHistogram(CurveParam param, boolean withColors) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        double[] prices = null;
        int[] colors;
        if (withColors) {
          colors = param.getColors();
          if (colors == null || colors.length < 3) {
            Logger.debug("EQCurveObj", "colors is error when calculatefenshi_histogram");
            return;
          }

          Object priceData = this.dataSource.getArray(10);
          if (priceData instanceof double[]) {
            prices = (double[]) priceData;
          } else {
            prices = null;
          }

          if (prices == null) {
            Logger.debug("EQCurveObj", "price is null when calculatefenshi_histogram");
            return;
          }
        } else {
          colors = null;
        }

        int index = this.dataSource.getFirstIndex();
        Object volumeData = this.dataSource.getArray(dataIds[0]);
        if (volumeData instanceof double[]) {
          double[] totals = (double[]) volumeData;
          int length = totals.length;
          double[] volumes = this.ensureValueSeries(saveDataIds[0], length, 1);
          // A full recompute starts at 0. Point 0 has no predecessor, so it takes its own total.
          if (index == 0) {
            volumes[0] = totals[0] / 100.0D;
            index = 1;
          }

          int[] barColors = null;
          if (withColors) {
            barColors = this.ensureColorSeries(saveDataIds[0], length);
            // Point 0 is always coloured colors[0], even on an append where the loop starts later.
            barColors[0] = colors[0];
          }

          for (; index < length; ++index) {
            int previous = index - 1;
            // E.g. totals 500 then 800 give 3 for the second point, and 5 for the first.
            volumes[index] = (totals[index] - totals[previous]) / 100.0D;
            if (withColors && prices != null) {
              double change = prices[index] - prices[previous];
              if (change > 0.0D) {
                barColors[index] = colors[0];
              } else if (change < 0.0D) {
                barColors[index] = colors[1];
              } else {
                barColors[index] = colors[2];
              }
            }
          }

          // Fills the one extra slot requested above, just past the data.
          volumes[length] = 0.0D;
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculatefenshi_histogram");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is null when calculatefenshi_histogram");
    }
  }

  /**
   * Builds pixel x positions for each data point. For the intraday kind it is one evenly spaced
   * list across the whole width, with at least one slot per session minute. For the Kline kind it
   * is one list per evenSteps spacing, rebuilt only when forced or when none exist. Nothing
   * happens while width or height is not positive, or for curves of neither kind.
   */
  private void recalAxisPos(boolean useCount, boolean force) {
    int index = 0;
    if (this.width > 0 && this.height > 0) {
      if (this.isIntraday && this.pointCount > 0) {
        // An existing intraday list is kept when not forced, if it already reaches the width and
        // has at least pointCount entries.
        if (!force && this.indexLists != null && !this.indexLists.isEmpty()) {
          int[] current = (int[]) this.indexLists.get(0);
          int currentLength = current != null ? current.length : 0;
          if (current[current.length - 1] >= this.width && currentLength >= this.pointCount) {
            return;
          }
        }

        // Uses the minute bounds that loadSettings stored, where each end was lowered by one
        // minute. E.g. 570, 690, 780, 899 sum to 120 + 119 = 239.
        Object marketTime = this.seriesMap.get(32770);
        int totalMinutes;
        if (marketTime != null) {
          SeriesEntry entry = (SeriesEntry) marketTime;
          if (entry.data instanceof int[]) {
            int[] bounds = (int[]) entry.data;
            int sessions = bounds.length / 2;
            totalMinutes = 0;

            for (int session = 0; session < sessions; ++session) {
              totalMinutes = bounds[session * 2 + 1] - bounds[session * 2] + totalMinutes;
            }
          } else {
            totalMinutes = 0;
          }
        } else {
          Logger.debug("EQCurveObj", "marketTime is null when recalAxisPos");
          totalMinutes = 0;
        }

        // The axis has enough slots for the whole trading day, so a partly filled day still
        // spreads over the full width.
        int total = Math.max(totalMinutes, this.pointCount);
        int right = 0 + this.width;
        int[] positions = new int[total];
        // step in hundredths of a pixel, rounded when stored
        int step = total > 1 ? this.width * 100 / (total - 1) : 0;
        // Positions start at 100 hundredths, one pixel. E.g. width 241 and 241 slots give step
        // 100, so slot i lands at (100 + 100i + 50) / 100 = i + 1. The last slot, 241, is clamped
        // to 240.
        int position = 100;

        for (; index < total; ++index) {
          positions[index] = (position + 50) / 100;
          // Keeps every position inside the drawable width, at most width - 1.
          if (positions[index] >= right) {
            positions[index] = right - 1;
          }

          position += step;
        }

        if (this.indexLists == null) {
          this.indexLists = new ArrayList(1);
        } else {
          this.indexLists.clear();
        }

        this.indexLists.add(positions);
      } else if (this.isKline && (force || this.indexLists == null || this.indexLists.isEmpty())) {
        if (this.indexLists == null) {
          this.indexLists = new ArrayList();
        } else {
          this.indexLists.clear();
        }

        for (int stepIndex = 0; stepIndex < evenSteps.length; ++stepIndex) {
          int step = evenSteps[stepIndex];
          int count;
          // With useCount every spacing gets pointCount positions, which may run past the width.
          // Otherwise only as many as fit: e.g. width 100 and step 4 give 25 positions, 0 through
          // 96.
          if (useCount) {
            count = this.getPointCount();
          } else {
            count = this.width / step;
          }

          int[] positions = new int[count];

          for (int point = 0; point < count; ++point) {
            positions[point] = point * step;
          }

          this.indexLists.add(positions);
        }
      }

    }
  }

  // Trailing zero or missing values take the value before them.
  private void fixInvalidKlineData(double[] values) {
    // Collects indexes from the end backwards while values are 0 or -1. The first valid value from
    // the end stops the scan, so gaps in the middle are untouched.
    IndexSet invalidIndexes = new IndexSet();

    for (int index = values.length - 1; index > -1 && (values[index] == 0.0D || isSentinel(values[index])); --index) {
      invalidIndexes.add(index);
    }

    if (!invalidIndexes.isEmpty() && invalidIndexes.count() != 0) {
      Logger.debug("EQCurveObj", "fixedInvalidKlineData");

      // Walks the set from its last added entry back to its first. Position 0 is never filled,
      // since it has no predecessor; e.g. 5, 7, 0 becomes 5, 7, 7.
      for (int index = invalidIndexes.size() - 1; index > -1; --index) {
        int position = invalidIndexes.get(index);
        if (position > 0 && (values[position] == 0.0D || isSentinel(values[position]))) {
          values[position] = values[position - 1];
        }
      }

    }
  }

  /**
   * Converts each source value through decodeTime from start on and writes it to target at the same
   * index. A null source or target does nothing.
   */
  private void convertTimeData(double[] source, double[] target, int digits, int start) {
    if (source != null && target != null) {
      // A decoded value above NumberFormatter.powers[digits] is cut to its last digits digits;
      // smaller values pass through unchanged.
      int limit = NumberFormatter.powers[digits];
      StringBuffer buffer = new StringBuffer();

      for (int index = start; index < source.length; ++index) {
        double value = this.decodeTime(source[index]);
        // E.g. with 4 digits, a decoded 123456 is printed as 123456, its first two characters are
        // removed, and it is parsed back as 3456. The buffer is reset afterwards so each value
        // starts from empty.
        if (value > (double) limit) {
          // keep only the last digits
          buffer.append((long) value);
          buffer.delete(0, buffer.length() - digits);
          value = Double.parseDouble(buffer.toString());
          buffer.setLength(0);
        }

        target[index] = value;
      }

    }
  }

  /**
   * True for any of the three markers used for missing points: Integer.MAX_VALUE,
   * Integer.MIN_VALUE and -1.
   */
  public static final boolean isInvalid(double value) {
    return value == Integer.MAX_VALUE || value == Integer.MIN_VALUE || value == -1.0D;
  }

  /**
   * The && binds first. The test is true either for the Kline kind with dataType of 5 or more, or
   * for any value with a bit of 0x60000000 set that also exceeds 1400000000. When it is true,
   * decodeTime returns its input unchanged.
   */
  private boolean isSpecialFlag(long value) {
    return this.isKline && this.dataType >= 5 || (0x60000000L & value) != 0L && value > 1400000000L;
  }

  /**
   * Applies price × scale + offset to open, high, low and close at every point whose time is at or
   * after each record's date. Records are taken from the last to the first, so a point later than
   * several dates is transformed once per such date. It returns false without changes when scales,
   * offsets or dates are missing.
   */
  private boolean mapForward(LinearTransform transform, double[] opens, double[] highs, double[] lows, double[] closes, double[] times) {
    double[] scales = transform.getScales();
    double[] offsets = transform.getOffsets();
    int[] dates = transform.getDates();
    if (scales != null && offsets != null && dates != null) {
      int count = transform.getCount();
      int length = times.length;

      for (int index = count - 1; index >= 0; --index) {
        int date = dates[index];

        for (int point = 0; point < length; ++point) {
          double time = times[point];
          // Times above 1.0E8 are brought to the date scale by dividing by 10000 and adding
          // 1.99E7. E.g. 120000000 becomes 12000 + 19900000 = 19912000.
          if (time > 1.0E8D) {
            time = time / 10000.0D + 1.99E7D;
          }

          // E.g. scale 2 and offset 1 turn a close of 10 at or after the date into 21.
          if (time >= (double) date) {
            opens[point] = opens[point] * scales[index] + offsets[index];
            highs[point] = highs[point] * scales[index] + offsets[index];
            lows[point] = lows[point] * scales[index] + offsets[index];
            closes[point] = closes[point] * scales[index] + offsets[index];
          }
        }
      }

      return true;
    } else {
      return false;
    }
  }

  // Decodes a packed date-time value unless it is already a plain number.
  private double decodeTime(double value) {
    long packed = (long) value;
    if (this.isSpecialFlag(packed)) {
      return value;
    } else {
      // Reads six bit fields of the packed value: bits 0 to 5 as they are, bits 6 to 10, 11 to 15,
      // 16 to 19, and bits 20 to 27 minus 90. The later fields are weighted by
      // NumberFormatter.powers at indexes 2, 4, 6 and 8, and the sum is returned as a double.
      return 0.0D + (0x3fL & packed) + ((0x7c0L & packed) >> 6) * NumberFormatter.powers[2]
          + ((0xf800L & packed) >> 11) * NumberFormatter.powers[4] + ((0xf0000L & packed) >> 16) * NumberFormatter.powers[6]
          + (((packed & 0xff00000L) >> 20) - 90L) * NumberFormatter.powers[8];
    }
  }

  /**
   * Calc types outside 8200 to 8215 fall through the switch and compute nothing.
   */
  private void calculateKline(CurveParam param) {
    switch (param.getCalcType()) {
      case 8200:
        this.calculateKlineKline(param);
        break;
      case 8201:
        this.calculateKlineCq(param);
        break;
      case 8202:
        this.calculateKlineMa(param);
        break;
      case 8203:
        this.calculateKlineVol(param);
        break;
      case 8204:
        this.calculateKlineMacd(param);
        break;
      case 8205:
        this.calculateKlineKdj(param);
        break;
      case 8206:
        this.calculateKlineRsi(param);
        break;
      case 8207:
        this.calculateKlineWr(param);
        break;
      case 8208:
        this.calculateKlineVr(param);
        break;
      case 8209:
        this.calculateKlineBoll(param);
        break;
      case 8210:
        this.calculateKlineBias(param);
        break;
      case 8211:
        this.calculateKlineDmi(param);
        break;
      case 8212:
        this.calculateKlineExpma(param);
        break;
      case 8213:
        this.calculateKlineZhangfu(param);
        break;
      case 8214:
        this.calculateKlineHuanshou(param);
        break;
      case 8215:
        this.calculateKlineTime(param);
    }

  }

  /**
   * Reverses the filtered forward mapping: (price - offset) / scale for points at or before each
   * record's date, using the data type in page value 32769. A missing or non-Integer type, or
   * missing arrays, returns false without changes. Points are walked from the last to the first
   * for each record.
   */
  private boolean mapInverseFiltered(LinearTransform transform, double[] opens, double[] highs, double[] lows, double[] closes, double[] times) {
    Object typeValue = this.dataSource.getValue(32769);
    boolean result;
    if (typeValue instanceof Integer) {
      int type = (Integer) typeValue;
      double[] scales = transform.getScales();
      double[] offsets = transform.getOffsets();
      int[] dates = transform.getDates();
      if (scales != null && offsets != null && dates != null) {
        int count = transform.getCount();
        int length = times.length;
        // With data type above 5, a point also qualifies when it sits exactly on the date, or when
        // the date falls strictly between the previous point's time and its own.
        boolean checkBetween = type > 5;

        for (int index = count - 1; index >= 0; --index) {
          int date = dates[index];

          for (int point = length - 1; point >= 0; --point) {
            double time = times[point];
            if (time > 1.0E8D) {
              time = time / 10000.0D + 1.99E7D;
            }

            boolean apply = time < (double) date;
            boolean between = false;
            if (checkBetween) {
              double previous;
              if (point > 0) {
                previous = times[point - 1];
              } else {
                previous = time;
              }

              if (previous > 1.0E8D) {
                previous = previous / 10000.0D + 1.99E7D;
              }

              // E.g. date 100, previous time 90 and time 110 mark the point as between, so it is
              // adjusted although it is later than the date. Point 0 uses its own time as previous
              // and is never between.
              between = (double) date > previous && (double) date < time;
              apply = between || time == (double) date || apply;
            }

            if (apply) {
              opens[point] = (opens[point] - offsets[index]) / scales[index];
              highs[point] = (highs[point] - offsets[index]) / scales[index];
              lows[point] = (lows[point] - offsets[index]) / scales[index];
              // A point that qualified only by straddling the date keeps its close; open, high and
              // low are still changed.
              if (!between) {
                closes[point] = (closes[point] - offsets[index]) / scales[index];
              }
            }
          }
        }

        result = true;
      } else {
        result = false;
      }
    } else {
      result = false;
    }

    return result;
  }

  /**
   * Same growth rules as ensureSeries, but it only manages the values array and returns it.
   * Colours are left to ensureColorSeries.
   */
  private double[] ensureValueSeries(int id, int length, int extra) {
    SeriesEntry entry = null;
    if (this.seriesMap.containsKey(id)) {
      entry = (SeriesEntry) this.seriesMap.get(id);
      if (entry.values == null) {
        entry.values = new double[length + extra];
      } else {
        double[] oldValues = entry.values;
        int usable = oldValues.length - entry.extraLength;
        if (length > usable) {
          double[] newValues = new double[length + extra];
          System.arraycopy(oldValues, 0, newValues, 0, usable);
          entry.values = newValues;
        }
      }
    } else {
      entry = new SeriesEntry(id);
      entry.values = new double[length + extra];
      this.seriesMap.put(id, entry);
    }

    entry.extraLength = extra;
    return entry.values;
  }

  /**
   * Calc types outside 8001 to 8012 compute nothing.
   */
  private void calculateFenshi(CurveParam param) {
    switch (param.getCalcType()) {
      case 8001:
        this.calculateFenshiNew(param);
        break;
      case 8002:
        this.calculateFenshiAverage(param);
        break;
      case 8003:
        this.calculateFenshiZhangdie(param);
        break;
      case 8004:
        this.calculateFenshiZhangfu(param);
        break;
      case 8005:
        this.calculateFenshiRisetrend(param);
        break;
      case 8006:
        this.calculateFenshiLead(param);
        break;
      case 8007:
        // Line type 104 turns on bar colouring from the price change.
        this.calculateFenshiHistogram(param, param.getLineType() == 104);
        break;
      case 8008:
        this.calculateFenshiZongshou(param);
        break;
      case 8009:
        this.calculateFenshiHuanshou(param);
        break;
      case 8010:
        this.calculateFenshiLiangbi(param);
        break;
      case 8011:
        this.calculateFenshiLiangbiTech(param);
        break;
      case 8012:
        this.calculateFenshiTime(param);
    }

  }

  /**
   * Only -1 counts here; the broader isInvalid also accepts the two Integer extremes.
   */
  private static final boolean isSentinel(double value) {
    return value == -1.0D;
  }

  /**
   * Merges a newer page into the stored data source and, if anything changed, recomputes every
   * param and widens class ranges over the appended span. It returns whether any array or value
   * was appended.
   */
  private boolean appendFenshiData(CvPageData data, ParamList params) {
    boolean changed;
    if (data != null && this.dataSource != null) {
      int count = data.getCount();
      int firstIndex = data.getFirstIndex();
      int end = firstIndex + count;
      IndexSet arrayIds = new IndexSet();
      IndexSet valueIds = new IndexSet();
      int paramCount = params.size();

      // Gathers each id once. Single-value params contribute only their first data id; array
      // params contribute all of theirs.
      for (int index = 0; index < paramCount; ++index) {
        CurveParam param = params.get(index);
        if (param != null) {
          int[] dataIds = param.getDataIds();
          int length;
          if (dataIds != null) {
            length = dataIds.length;
          } else {
            length = 0;
          }

          if (param.isSingleValue()) {
            if (length > 0 && !valueIds.contains(dataIds[0])) {
              valueIds.add(dataIds[0]);
            }
          } else {
            for (int idIndex = 0; idIndex < length; ++idIndex) {
              if (!arrayIds.contains(dataIds[idIndex])) {
                arrayIds.add(dataIds[idIndex]);
              }
            }
          }
        }
      }

      changed = false;
      int arrayCount = arrayIds.size();

      for (int index = 0; index < arrayCount; ++index) {
        int dataId = arrayIds.get(index);
        Object values = data.getArray(dataId);
        if (values instanceof double[]) {
          double[] array = (double[]) values;
          // The non-short-circuit | makes sure every id is appended even after an earlier one
          // reported a change.
          changed = this.dataSource.appendArray(dataId, array, firstIndex, count) | changed;
        }
      }

      int valueCount = valueIds.size();

      for (int index = 0; index < valueCount; ++index) {
        int dataId = valueIds.get(index);
        Object value = data.getValue(dataId);
        changed = this.dataSource.appendValue(dataId, value) | changed;
      }

      if (changed) {
        // the set now tracks the class ids whose range is already updated
        arrayIds.clear();

        for (int index = 0; index < paramCount; ++index) {
          CurveParam param = params.get(index);
          if (param != null) {
            this.calculateValue(param);
            int classId = param.getClassId();
            // Each class id's range is updated once, by its first param that needs a range; params
            // without a stored range are logged and skipped.
            if (!arrayIds.contains(classId) && param.isRangeNeeded()) {
              MaxMinRange range = this.getMaxMin(classId);
              if (range == null) {
                Logger.debug("EQCurveObj", "TagMaxMin is null when appendFenshiData");
              } else {
                double oldMax = range.max;
                double oldMin = range.min;
                this.calculateMaxMinValues(firstIndex, end, param, false);
                arrayIds.add(classId);
                // Merging with the range saved before the call means an append can only widen a
                // class range, never shrink it.
                range.setRange(Math.max(oldMax, range.max), Math.min(oldMin, range.min));
              }
            }
          }
        }

        // pointCount becomes the end of the appended span, and the axis is rebuilt only if the
        // existing list is too short or does not reach the width.
        this.pointCount = end;
        this.recalAxisPos(false, false);
      }
    } else {
      changed = false;
    }

    return changed;
  }

  /**
   * Undoes mapForward with (price - offset) / scale on points at or after each record's date. E.g.
   * scale 2 and offset 1 turn 21 back into 10. Records are visited from the last to the first, the
   * same order mapForward uses.
   */
  private boolean mapInverse(LinearTransform transform, double[] opens, double[] highs, double[] lows, double[] closes, double[] times) {
    double[] scales = transform.getScales();
    double[] offsets = transform.getOffsets();
    int[] dates = transform.getDates();
    if (scales != null && offsets != null && dates != null) {
      int count = transform.getCount();
      int length = times.length;

      for (int index = count - 1; index >= 0; --index) {
        int date = dates[index];

        for (int point = 0; point < length; ++point) {
          double time = times[point];
          if (time > 1.0E8D) {
            time = time / 10000.0D + 1.99E7D;
          }

          if (time >= (double) date) {
            opens[point] = (opens[point] - offsets[index]) / scales[index];
            highs[point] = (highs[point] - offsets[index]) / scales[index];
            lows[point] = (lows[point] - offsets[index]) / scales[index];
            closes[point] = (closes[point] - offsets[index]) / scales[index];
          }
        }
      }

      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns a colours array of at least length for id, keeping existing colours, and creates and
   * registers the entry when absent.
   */
  private int[] ensureColorSeries(int id, int length) {
    SeriesEntry entry = null;
    if (this.seriesMap.containsKey(id)) {
      entry = (SeriesEntry) this.seriesMap.get(id);
      if (entry.colors == null) {
        entry.colors = new int[length];
      } else {
        int[] oldColors = entry.colors;
        if (length > oldColors.length) {
          int[] newColors = new int[length];
          System.arraycopy(oldColors, 0, newColors, 0, oldColors.length);
          entry.colors = newColors;
        }
      }
    } else {
      entry = new SeriesEntry(id);
      entry.colors = new int[length];
      this.seriesMap.put(id, entry);
    }

    return entry.colors;
  }

  /**
   * Copies at least four price arrays to their save ids, fills trailing gaps, and then colours
   * every saved series point by point against the previous close from the id-11 array. Colouring
   * runs only with at least three colours and a saved close series.
   */
  private void calculateKlineKline(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length >= 4) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length >= 4) {
        if (dataIds.length != saveDataIds.length) {
          Logger.debug("EQCurveObj", "length is different when calculateKline_kline");
        } else {
          double[] closes = null;

          for (int index = 0; index < dataIds.length; ++index) {
            Object data = this.dataSource.getArray(dataIds[index]);
            if (data instanceof double[]) {
              int saveId = saveDataIds[index];
              double[] source = (double[]) data;
              int firstIndex = this.dataSource.getFirstIndex();
              int length = source.length;
              double[] saved = this.ensureValueSeries(saveId, length, 0);
              System.arraycopy(source, firstIndex, saved, firstIndex, length - firstIndex);
              // Trailing zero or -1 values would otherwise draw as drops to zero at the end of the
              // chart.
              this.fixInvalidKlineData(saved);
              if (dataIds[index] == 11) {
                closes = saved;
              }
            }
          }

          int[] colors = param.getColors();
          if (colors != null && colors.length >= 3) {
            if (closes != null && closes.length > 0) {
              int fallColor = param.getFallColor();

              // E.g. a previous close of 10 and a value of 10.5 give colors[0], 9.8 gives the
              // param's fall colour and 10 gives colors[2]; colors[1] is not used. Point 0 has no
              // previous close and always gets colors[2].
              for (int index = 0; index < dataIds.length; ++index) {
                int[] barColors = this.ensureColorSeries(saveDataIds[index], closes.length);
                double[] values = ((SeriesEntry) this.seriesMap.get(saveDataIds[index])).values;

                for (int point = this.dataSource.getFirstIndex(); point < closes.length; ++point) {
                  if (point > 0) {
                    double previousClose = closes[point - 1];
                    if (values[point] > previousClose) {
                      barColors[point] = colors[0];
                    } else if (values[point] < previousClose) {
                      barColors[point] = fallColor;
                    } else {
                      barColors[point] = colors[2];
                    }
                  } else {
                    barColors[point] = colors[2];
                  }
                }
              }

            }
          } else {
            Logger.debug("EQCurveObj", "needn't calculate color when calculateKline_kline");
          }
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateKline_kline");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is null when calculateKline_kline");
    }
  }

  /**
   * Maps prices forward with price × scale + offset for points at or before each record's date.
   * The between rule of mapInverseFiltered applies for data types above 5, and a straddling point
   * keeps its close. A missing type or missing arrays return false without changes.
   */
  private boolean mapForwardFiltered(LinearTransform transform, double[] opens, double[] highs, double[] lows, double[] closes, double[] times) {
    Object typeValue = this.dataSource.getValue(32769);
    boolean result;
    if (typeValue instanceof Integer) {
      int type = (Integer) typeValue;
      double[] scales = transform.getScales();
      double[] offsets = transform.getOffsets();
      int[] dates = transform.getDates();
      if (scales != null && offsets != null && dates != null) {
        int count = transform.getCount();
        int length = times.length;
        boolean checkBetween = type > 5;

        for (int index = count - 1; index >= 0; --index) {
          int date = dates[index];

          for (int point = length - 1; point >= 0; --point) {
            double time = times[point];
            if (time > 1.0E8D) {
              time = time / 10000.0D + 1.99E7D;
            }

            boolean apply = time < (double) date;
            boolean between = false;
            if (checkBetween) {
              double previous;
              if (point > 0) {
                previous = times[point - 1];
              } else {
                previous = time;
              }

              if (previous > 1.0E8D) {
                previous = previous / 10000.0D + 1.99E7D;
              }

              between = (double) date > previous && (double) date < time;
              apply = between || time == (double) date || apply;
            }

            if (apply) {
              opens[point] = opens[point] * scales[index] + offsets[index];
              highs[point] = highs[point] * scales[index] + offsets[index];
              lows[point] = lows[point] * scales[index] + offsets[index];
              if (!between) {
                closes[point] = closes[point] * scales[index] + offsets[index];
              }
            }
          }
        }

        result = true;
      } else {
        result = false;
      }
    } else {
      result = false;
    }

    return result;
  }

  /**
   * Divides each value of dataIds[0] by 100 and colours it by the id-7 and id-11 arrays. The whole
   * series is recomputed from point 0 on every call, and the open and close arrays must be at
   * least as long as the source.
   */
  private void calculateKlineVol(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        if (dataIds.length != saveDataIds.length) {
          Logger.debug("EQCurveObj", "length is different when calculateKline_vol");
        } else {
          int[] colors = param.getColors();
          if (colors != null && colors.length >= 2) {
            Object data = this.dataSource.getArray(7);
            if (data instanceof double[]) {
              double[] opens = (double[]) data;
              data = this.dataSource.getArray(11);
              if (data instanceof double[]) {
                double[] closes = (double[]) data;
                data = this.dataSource.getArray(dataIds[0]);
                if (data instanceof double[]) {
                  double[] source = (double[]) data;
                  int length = source.length;
                  SeriesEntry entry = this.ensureSeries(saveDataIds[0], length, 1);
                  double[] volumes = entry.values;
                  int[] barColors = entry.colors;

                  for (int index = 0; index < length; ++index) {
                    volumes[index] = source[index] / 100.0D;
                    // colors[0] when the close is above the open, or when they are equal and the
                    // close rose from the previous point. E.g. open and close 10 after a close of
                    // 9.5 gives colors[0]; everything else gets colors[1].
                    if (opens[index] < closes[index] || index > 0 && opens[index] == closes[index] && closes[index] > closes[index - 1]) {
                      barColors[index] = colors[0];
                    } else {
                      barColors[index] = colors[1];
                    }
                  }

                  // fromZero is set on the entry, and the extra slot past the data is zeroed.
                  entry.fromZero = true;
                  volumes[length] = 0.0D;
                }
              } else {
                Logger.debug("EQCurveObj", "close data is null when calculateKline_vol");
              }
            } else {
              Logger.debug("EQCurveObj", "open data is null when calculateKline_vol");
            }

          } else {
            Logger.debug("EQCurveObj", "colors is error when calculateKline_vol");
          }
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateKline_vol");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is null when calculateKline_vol");
    }
  }

  /**
   * Simple moving average of dataIds[0] over techParams[0] points, with each input divided by the
   * param's divisor first. The first period - 1 points get Integer.MIN_VALUE.
   */
  private void calculateKlineMa(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        int divisor = param.getDivisor();
        if (divisor < 1) {
          Logger.debug("EQCurveObj", "div is error when calculateKline_ma");
        } else {
          int[] techParams = param.getTechParams();
          if (techParams != null && techParams.length != 0) {
            int period = techParams[0];
            if (period <= 0) {
              Logger.debug("EQCurveObj", "techParam is error when calculateKline_ma");
            } else {
              int lastSkipped = period - 1;
              int dataId = dataIds[0];
              Object data = this.dataSource.getArray(dataId);
              if (data instanceof double[]) {
                double[] source = (double[]) data;
                int length = source.length;
                double[] averages = this.ensureValueSeries(saveDataIds[0], length, 0);
                double sum = 0.0D;

                // A running sum adds each new point and drops the oldest once the window is full.
                // E.g. period 3 over 3, 6, 9, 12: the first two points get the marker, the third
                // gets 18 / 3 = 6, and after 3 leaves, the fourth gets 27 / 3 = 9.
                for (int index = 0; index < length; ++index) {
                  sum += source[index] / (double) divisor;
                  if (index < lastSkipped) {
                    averages[index] = Integer.MIN_VALUE;
                  } else {
                    averages[index] = sum / (double) period;
                    sum -= source[index + 1 - period] / (double) divisor;
                  }
                }

                // The entry exists because ensureValueSeries created it above.
                this.getEntry(saveDataIds[0]).fromZero = true;
              }

            }
          } else {
            Logger.debug("EQCurveObj", "techParam is null when calculateKline_ma");
          }
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateKline_ma");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is null when calculateKline_ma");
    }
  }

  /**
   * Reads the page settings that later steps rely on; values with an unexpected type leave the
   * field unchanged. For the intraday kind it also keeps a minute copy of the session bounds and
   * page value 6 in seriesMap.
   */
  private void loadSettings() {
    if (this.dataSource != null) {
      Object value = this.dataSource.getValue(4);
      if (value instanceof String) {
        this.stockCode = (String) value;
      }

      value = this.dataSource.getValue(55);
      if (value instanceof String) {
        this.stockName = (String) value;
      }

      value = this.dataSource.getValue(32769);
      if (value instanceof Integer) {
        this.dataType = (Integer) value;
      }

      value = this.dataSource.getValue(32773);
      if (value instanceof Integer) {
        this.serverDecimal = (Integer) value;
        Logger.debug("EQCurveObj", "serverDecimal=" + this.serverDecimal);
      }

      if (this.isIntraday) {
        value = this.dataSource.getValue(32770);
        SeriesEntry entry;
        if (value instanceof int[]) {
          int[] seconds = (int[]) value;
          int length = seconds.length;
          int[] minutes = new int[length];
          int last = length - 1;

          // Bounds become minutes, start bounds are lowered to a multiple of 5 and the last bound
          // is lowered by one. E.g. 34260, 41400, 46800, 54000 become 571 → 570, 690, 780 and 900
          // → 899.
          for (int index = 0; index < length; ++index) {
            minutes[index] = seconds[index] / 60;
            if (index == last) {
              --minutes[index];
            } else if (minutes[index] % 5 != 0) {
              minutes[index] = minutes[index] / 5 * 5;
            }
          }

          entry = new SeriesEntry(32770);
          entry.data = minutes;
          this.seriesMap.put(32770, entry);
        }

        // Any non-null value 6 is stored whatever its type, so getEntryValue(6) can return it.
        value = this.dataSource.getValue(6);
        if (value != null) {
          entry = new SeriesEntry(6);
          entry.data = value;
          this.seriesMap.put(6, entry);
        }
      }

    }
  }

  /**
   * Unpacks the adjustment packet named by dataIds[0]. It needs a FieldPacket with status 1, and
   * each save id selects what to build. Any save id other than 1, 36865 or 36866 ends the method,
   * so ids listed after it are not processed.
   */
  private void calculateKlineCq(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        int dataId = dataIds[0];
        Object value = this.dataSource.getValue(dataId);
        if (value instanceof FieldPacket) {
          FieldPacket packet = (FieldPacket) value;
          if (packet.getStatus() == 1) {
            for (int index = 0; index < saveDataIds.length; ++index) {
              int saveId = saveDataIds[index];
              switch (saveId) {
                case 1: {
                  // The time series under id 1 is decoded with 8 digits only once; a later call
                  // leaves an existing entry as it is.
                  if (!this.seriesMap.hasKey(Integer.valueOf(saveId))) {
                    value = this.dataSource.getArray(saveId);
                    if (value instanceof double[]) {
                      double[] source = (double[]) value;
                      int firstIndex = this.dataSource.getFirstIndex();
                      double[] saved = this.ensureValueSeries(saveId, source.length, 0);
                      this.convertTimeData(source, saved, 8, firstIndex);
                    }
                  }
                  break;
                }
                // Without an int[] in field 1 nothing is stored for this id. The other fields are
                // optional, so scales or offsets can stay null, and the mapping methods then
                // return false.
                case 36865: {
                  Object field = packet.getField(1);
                  if (field instanceof int[]) {
                    SignalSeries signals = new SignalSeries();
                    signals.dates = (int[]) field;
                    signals.count = signals.dates.length;
                    field = packet.getField(456);
                    if (field instanceof double[]) {
                      signals.scales = (double[]) field;
                    }

                    field = packet.getField(463);
                    if (field instanceof double[]) {
                      signals.offsets = (double[]) field;
                    }

                    field = packet.getField(455);
                    if (field instanceof double[]) {
                      signals.extraScales = (double[]) field;
                    }

                    field = packet.getField(454);
                    if (field instanceof double[]) {
                      signals.extraOffsets = (double[]) field;
                    }

                    SeriesEntry entry = new SeriesEntry(saveId);
                    entry.data = signals;
                    this.seriesMap.put(saveId, entry);
                  }
                  break;
                }
                // Unlike the signal case, the entry is stored even when field 801 is missing; its
                // count then stays as constructed.
                case 36866: {
                  PatternSeries patterns = new PatternSeries();
                  Object field = packet.getField(801);
                  if (field instanceof int[]) {
                    patterns.dates = (int[]) field;
                    patterns.count = patterns.dates.length;
                  }

                  field = packet.getField(802);
                  if (field instanceof double[]) {
                    patterns.scales = (double[]) field;
                  }

                  field = packet.getField(803);
                  if (field instanceof double[]) {
                    patterns.offsets = (double[]) field;
                  }

                  SeriesEntry entry = new SeriesEntry(saveId);
                  entry.data = patterns;
                  this.seriesMap.put(saveId, entry);
                  break;
                }
                default:
                  return;
              }
            }

          }
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateKline_ma");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is null when calculateKline_cq");
    }
  }

  /**
   * Returns page value 6 as a double, or -1 when it is missing, not a Double, 0 or -1, so callers
   * can test the result with isSentinel.
   */
  private double getPrevClose() {
    Object value = this.dataSource.getValue(6);
    double prevClose = 0.0D;
    if (value instanceof Double) {
      prevClose = (Double) value;
    }

    if (prevClose == 0.0D || isSentinel(prevClose)) {
      Logger.warn("EQCurveObj", "prevClose is invalid");
      prevClose = -1.0D;
    }

    return prevClose;
  }

  /**
   * MACD over the close array: short and long exponential averages with techParams[0] and [1],
   * their difference, its average with techParams[2], and twice their gap as a bar. The three
   * lines always go to ids 36881, 36882 and 36883; the param's save ids are not used.
   */
  private void calculateKlineMacd(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] colors = param.getColors();
      if (colors != null && colors.length >= 2) {
        int[] techParams = param.getTechParams();
        if (techParams != null && techParams.length >= 3) {
          int dataId = dataIds[0];
          Object data = this.dataSource.getArray(dataId);
          if (data instanceof double[]) {
            double[] closes = (double[]) data;
            int length = closes.length;
            int[] saveIds = new int[]{36881, 36882, 36883};
            double[][] results = new double[saveIds.length][];

            for (int index = 0; index < saveIds.length; ++index) {
              results[index] = this.ensureValueSeries(saveIds[index], length, 0);
            }

            int[] barColors = this.ensureColorSeries(36883, length);
            double dea = 0.0D;
            double shortEma = 0.0D;
            double longEma = 0.0D;

            // Point 0 is seeded with its own close, so its difference, average and bar are 0. E.g.
            // closes 10, 12 with 12, 26, 9: short ≈ 10.3077, long ≈ 10.1481, difference ≈ 0.1595,
            // average ≈ 0.0319 and bar ≈ 0.2553.
            for (int index = 0; index < length; ++index) {
              double diff;
              if (index > 0) {
                shortEma = exponentialSmooth(closes[index], (double) techParams[0], shortEma);
                longEma = exponentialSmooth(closes[index], (double) techParams[1], longEma);
                diff = shortEma - longEma;
                dea = exponentialSmooth(diff, (double) techParams[2], dea);
              } else {
                shortEma = exponentialSmooth(closes[index], (double) techParams[0], closes[index]);
                longEma = exponentialSmooth(closes[index], (double) techParams[1], closes[index]);
                diff = shortEma - longEma;
                dea = exponentialSmooth(diff, (double) techParams[2], diff);
              }

              results[0][index] = diff;
              results[1][index] = dea;
              results[2][index] = (diff - dea) * 2.0D;
              // A bar of exactly 0, as at point 0, takes colors[1].
              barColors[index] = results[2][index] > 0.0D ? colors[0] : colors[1];
            }

          }
        } else {
          Logger.debug("EQCurveObj", "techParam is error when calculateKline_macd");
        }
      } else {
        Logger.debug("EQCurveObj", "colors is error when calculateKline_macd");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is null when calculateKline_macd");
    }
  }

  /**
   * KDJ over the id-8, id-9 and id-11 arrays, with the raw value scaled so that 100 percent is
   * 10000. K smooths it with techParams[1], D smooths K with techParams[2], and J = 3K - 2D. The
   * three lines always go to ids 36884, 36885 and 36886.
   */
  private void calculateKlineKdj(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length >= 3) {
      int[] techParams = param.getTechParams();
      if (techParams != null && techParams.length >= 3) {
        double[] highs = null;
        double[] lows = null;
        double[] closes = null;

        for (int index = 0; index < dataIds.length; ++index) {
          int dataId = dataIds[index];
          Object data = this.dataSource.getArray(dataId);
          if (data instanceof double[]) {
            double[] values = (double[]) data;
            if (dataId == 8) {
              highs = values;
            } else if (dataId == 9) {
              lows = values;
            } else if (dataId == 11) {
              closes = values;
            }
          }
        }

        if (highs != null && lows != null && closes != null) {
          int length = highs.length;
          int[] saveIds = new int[]{36884, 36885, 36886};
          double[][] results = new double[saveIds.length][];

          for (int index = 0; index < saveIds.length; ++index) {
            results[index] = this.ensureValueSeries(saveIds[index], length, 0);
          }

          double highest = 0.0D;
          double lowest = 0.0D;

          for (int index = 0; index < length; ++index) {
            double rsv;
            if (index == 0) {
              // E.g. high 12, low 8 and close 11 give a raw value of 3 × 10000 / 4 = 7500. With
              // both smoothing periods 3, K = 2500, D ≈ 833.33 and J ≈ 5833.33. A flat bar gives
              // 0.
              rsv = highs[index] != lows[index] ? (closes[index] - lows[index]) * 10000.0D / (highs[index] - lows[index]) : 0.0D;
              results[0][index] = weightedSmooth(rsv, (double) techParams[1], 1.0D, 0.0D);
              results[1][index] = weightedSmooth(results[0][index], (double) techParams[2], 1.0D, 0.0D);
              results[2][index] = 3.0D * results[0][index] - 2.0D * results[1][index];
            } else if (index <= techParams[0] - 1) {
              for (int point = 0; point <= index; ++point) {
                if (point == 0) {
                  highest = highs[point];
                  lowest = lows[point];
                } else {
                  highest = Math.max(highest, highs[point]);
                  lowest = Math.min(lowest, lows[point]);
                }
              }

              rsv = highest != lowest ? (closes[index] - lowest) * 10000.0D / (highest - lowest) : 0.0D;
              results[0][index] = weightedSmooth(rsv, (double) techParams[1], 1.0D, results[0][index - 1]);
              results[1][index] = weightedSmooth(results[0][index], (double) techParams[2], 1.0D, results[1][index - 1]);
              results[2][index] = 3.0D * results[0][index] - 2.0D * results[1][index];
            } else {
              for (int point = index + 1 - techParams[0]; point <= index; ++point) {
                if (point == index + 1 - techParams[0]) {
                  highest = highs[point];
                  lowest = lows[point];
                } else {
                  highest = Math.max(highest, highs[point]);
                  lowest = Math.min(lowest, lows[point]);
                }
              }

              rsv = highest != lowest ? (closes[index] - lowest) * 10000.0D / (highest - lowest) : 0.0D;
              results[0][index] = weightedSmooth(rsv, (double) techParams[1], 1.0D, results[0][index - 1]);
              results[1][index] = weightedSmooth(results[0][index], (double) techParams[2], 1.0D, results[1][index - 1]);
              results[2][index] = 3.0D * results[0][index] - 2.0D * results[1][index];
            }

            // Each line is clamped before the next point reads it, so the smoothing carries the
            // clamped K and D. Values above 10000 become 10000 and values below 100 become 0.
            for (int line = 0; line < results.length; ++line) {
              if (results[line][index] > 10000.0D) {
                results[line][index] = 10000.0D;
              } else if (results[line][index] < 100.0D) {
                results[line][index] = 0.0D;
              }
            }
          }

        } else {
          Logger.debug("EQCurveObj", "data is null when calculateKline_kdj");
        }
      } else {
        Logger.debug("EQCurveObj", "techParam is error when calculateKline_kdj");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is null when calculateKline_kdj");
    }
  }

  /**
   * RSI of dataIds[0] over techParams[0] points, scaled so that 100 percent is 10000. Point 0 and
   * every point before the period are marked Integer.MIN_VALUE.
   */
  private void calculateKlineRsi(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        int[] techParams = param.getTechParams();
        if (techParams != null && techParams.length != 0) {
          int period = techParams[0];
          if (period <= 0) {
            Logger.debug("EQCurveObj", "techParam is error when calculateKline_rsi");
          } else {
            int dataId = dataIds[0];
            Object data = this.dataSource.getArray(dataId);
            if (data instanceof double[]) {
              double[] closes = (double[]) data;
              int length = closes.length;
              double[] rsi = this.ensureValueSeries(saveDataIds[0], length, 0);
              rsi[0] = Integer.MIN_VALUE;
              double averageGain = 0.0D;
              double averageLoss = 0.0D;
              double lossSum = 0.0D;
              double gainSum = 0.0D;

              // Before the period, only gains and losses are summed. At the period, the sums give
              // the first value. After it, averages kept ×10 are smoothed with weight 1 / period.
              for (int index = 1; index < length; ++index) {
                if (index < period) {
                  if (closes[index] > closes[index - 1]) {
                    gainSum += closes[index] - closes[index - 1];
                  } else if (closes[index] < closes[index - 1]) {
                    lossSum += closes[index - 1] - closes[index];
                  }

                  rsi[index] = Integer.MIN_VALUE;
                } else if (index == period) {
                  if (closes[index] > closes[index - 1]) {
                    gainSum += closes[index] - closes[index - 1];
                  } else if (closes[index] < closes[index - 1]) {
                    lossSum += closes[index - 1] - closes[index];
                  }

                  averageGain = 10.0D * gainSum / (double) period;
                  averageLoss = 10.0D * lossSum / (double) period;
                  if (averageGain + averageLoss != 0.0D) {
                    // E.g. period 3 and closes 10, 11, 12, 11 give gains 2 and losses 1 at point
                    // 3, so (100000 × 2 / 3 + 5) / 10 ≈ 6667.17. The averages become 20 / 3 and 10
                    // / 3.
                    rsi[index] = (100000.0D * gainSum / (gainSum + lossSum) + 5.0D) / 10.0D;
                  } else {
                    rsi[index] = 0.0D;
                  }
                } else {
                  double gain;
                  double loss;
                  if (closes[index] > closes[index - 1]) {
                    // A rise adds its size ×10 to the gain side only; the other side decays by
                    // (period - 1) / period.
                    gain = averageGain * (double) (period - 1) + (closes[index] - closes[index - 1]) * 10.0D;
                    loss = averageLoss * (double) (period - 1);
                  } else if (closes[index] < closes[index - 1]) {
                    gain = averageGain * (double) (period - 1);
                    loss = averageLoss * (double) (period - 1) + (closes[index - 1] - closes[index]) * 10.0D;
                  } else {
                    gain = averageGain * (double) (period - 1);
                    loss = averageLoss * (double) (period - 1);
                  }

                  averageGain = gain / (double) period;
                  averageLoss = loss / (double) period;
                  if (averageGain + averageLoss != 0.0D) {
                    rsi[index] = (100000.0D * averageGain / (averageGain + averageLoss) + 5.0D) / 10.0D;
                  } else {
                    rsi[index] = 0.0D;
                  }
                }
              }
            }

          }
        } else {
          Logger.debug("EQCurveObj", "techParam is null when calculateKline_rsi");
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateKline_rsi");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is null when calculateKline_rsi");
    }
  }

  /**
   * Williams %R over techParams[0] points from the id-8, id-9 and id-11 arrays, scaled so that 100
   * percent is 10000. The first period - 1 points get Integer.MIN_VALUE.
   */
  private void calculateKlineWr(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length >= 2) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        int[] techParams = param.getTechParams();
        if (techParams != null && techParams.length != 0) {
          int period = techParams[0];
          if (period <= 0) {
            Logger.debug("EQCurveObj", "techParam is error when calculateKline_wr");
          } else {
            double[] highs = null;
            double[] lows = null;
            double[] closes = null;

            for (int index = 0; index < dataIds.length; ++index) {
              int dataId = dataIds[index];
              Object data = this.dataSource.getArray(dataId);
              if (data instanceof double[]) {
                double[] values = (double[]) data;
                if (dataId == 8) {
                  highs = values;
                } else if (dataId == 9) {
                  lows = values;
                } else if (dataId == 11) {
                  closes = values;
                }
              }
            }

            if (highs != null && lows != null && closes != null) {
              int length = highs.length;
              double[] wr = this.ensureValueSeries(saveDataIds[0], length, 0);
              double highest = 0.0D;
              double lowest = 0.0D;

              for (int index = 0; index < length; ++index) {
                if (index < period - 1) {
                  wr[index] = Integer.MIN_VALUE;
                } else {
                  int windowStart = index + 1 - period;

                  for (int point = windowStart; point <= index; ++point) {
                    if (point == windowStart) {
                      highest = highs[point];
                      lowest = lows[point];
                    } else {
                      highest = Math.max(highest, highs[point]);
                      lowest = Math.min(lowest, lows[point]);
                    }
                  }

                  // E.g. window high 12, low 8 and close 11 give (12 - 11) × 10000 / 4 = 2500. A
                  // flat window gives 0.
                  if (highest != lowest) {
                    wr[index] = (highest - closes[index]) * 10000.0D / (highest - lowest);
                  } else {
                    wr[index] = 0.0D;
                  }
                }
              }

            } else {
              Logger.debug("EQCurveObj", "data is null when calculateKline_wr");
            }
          }
        } else {
          Logger.debug("EQCurveObj", "techParam is null when calculateKline_wr");
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateKline_wr");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is null when calculateKline_wr");
    }
  }

  /**
   * Volume ratio over techParams[0] points: values of dataIds[0] on rising, flat and falling
   * closes from the id-11 array, scaled so that 1 is 10000.
   */
  private void calculateKlineVr(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        int[] techParams = param.getTechParams();
        if (techParams != null && techParams.length != 0) {
          int period = techParams[0];
          if (period <= 0) {
            Logger.debug("EQCurveObj", "techParam is error when calculateKline_vr");
          } else {
            Object data = this.dataSource.getArray(11);
            if (data instanceof double[]) {
              double[] closes = (double[]) data;
              data = this.dataSource.getArray(dataIds[0]);
              if (data instanceof double[]) {
                double[] volumes = (double[]) data;
                int length = volumes.length;
                double[] vr = this.ensureValueSeries(saveDataIds[0], length, 0);

                for (int index = 0; index < length; ++index) {
                  // Each window point compares with the close before it, so the first full window
                  // ends at index period and starts at 1.
                  if (index < period) {
                    vr[index] = Integer.MIN_VALUE;
                  } else {
                    double rising = 0.0D;
                    double flat = 0.0D;
                    double falling = 0.0D;

                    for (int point = index + 1 - period; point <= index; ++point) {
                      if (closes[point] > closes[point - 1]) {
                        rising += volumes[point];
                      } else if (closes[point] < closes[point - 1]) {
                        falling += volumes[point];
                      } else {
                        flat += volumes[point];
                      }
                    }

                    // Flat values count half to each side. E.g. rising 300, flat 100 and falling
                    // 150 give (300 + 50) × 10000 / (50 + 150) = 17500. A window with nothing flat
                    // or falling gives 0.
                    if (flat / 2.0D + falling != 0.0D) {
                      vr[index] = (rising + flat / 2.0D) * 10000.0D / (flat / 2.0D + falling);
                    } else {
                      vr[index] = 0.0D;
                    }
                  }
                }

              } else {
                Logger.debug("EQCurveObj", "data is null when calculateKline_vr");
              }
            } else {
              Logger.debug("EQCurveObj", "close data is null when calculateKline_vr");
            }
          }
        } else {
          Logger.debug("EQCurveObj", "techParam is null when calculateKline_vr");
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateKline_vr");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is null when calculateKline_vr");
    }
  }

  /**
   * Bollinger bands over techParams[0] points: the moving average, and the average plus and minus
   * techParams[1] standard deviations of the window (divided by the period). They go to
   * saveDataIds[0], [1] and [2] as far as ids are given. E.g. period 3, width 2 and closes 9, 10,
   * 11 give 10, 11.633 and 8.367. The first period - 1 points get Integer.MIN_VALUE.
   */
  private void calculateKlineBoll(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds == null || saveDataIds.length == 0) {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateKline_boll");
      } else {
        int[] techParams = param.getTechParams();
        Object data = this.dataSource.getArray(dataIds[0]);
        if (techParams == null || techParams.length < 2 || techParams[0] <= 0) {
          Logger.debug("EQCurveObj", "techParam is error when calculateKline_boll");
        } else if (data instanceof double[]) {
          double[] closes = (double[]) data;
          int period = techParams[0];
          int length = closes.length;
          // Up to three save ids are used, and a single id gets only the middle line.
          int lines = Math.min(saveDataIds.length, 3);
          double[][] results = new double[lines][];

          for (int line = 0; line < lines; ++line) {
            results[line] = this.ensureValueSeries(saveDataIds[line], length, 0);
          }

          for (int index = 0; index < length; ++index) {
            double middle = Integer.MIN_VALUE;
            double upper = Integer.MIN_VALUE;
            double lower = Integer.MIN_VALUE;
            // Both passes rescan the whole window for every point.
            if (index >= period - 1) {
              double sum = 0.0D;
              for (int point = index + 1 - period; point <= index; ++point) {
                sum += closes[point];
              }

              middle = sum / (double) period;
              double squares = 0.0D;
              for (int point = index + 1 - period; point <= index; ++point) {
                squares += (closes[point] - middle) * (closes[point] - middle);
              }

              double width = (double) techParams[1] * Math.sqrt(squares / (double) period);
              upper = middle + width;
              lower = middle - width;
            }

            results[0][index] = middle;
            if (lines > 1) {
              results[1][index] = upper;
            }
            if (lines > 2) {
              results[2][index] = lower;
            }
          }
        }
      }

    } else {
      Logger.debug("EQCurveObj", "dataIds is null when calculateKline_boll");
    }
  }

  /**
   * BIAS: how far the close is from its moving average over techParams[0] points, scaled so that
   * 100 percent is 10000. E.g. period 2 and closes 10, 12 give (12 - 11) * 10000 / 11 = 909.09. The
   * first period - 1 points get Integer.MIN_VALUE, and a zero average gives 0.
   */
  private void calculateKlineBias(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds == null || saveDataIds.length == 0) {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateKline_bias");
      } else {
        int[] techParams = param.getTechParams();
        Object data = this.dataSource.getArray(dataIds[0]);
        if (techParams == null || techParams.length == 0 || techParams[0] <= 0) {
          Logger.debug("EQCurveObj", "techParam is error when calculateKline_bias");
        } else if (data instanceof double[]) {
          double[] closes = (double[]) data;
          int period = techParams[0];
          int length = closes.length;
          double[] bias = this.ensureValueSeries(saveDataIds[0], length, 0);
          double sum = 0.0D;

          for (int index = 0; index < length; ++index) {
            sum += closes[index];
            if (index < period - 1) {
              bias[index] = Integer.MIN_VALUE;
            } else {
              double average = sum / (double) period;
              bias[index] = average != 0.0D ? (closes[index] - average) * 10000.0D / average : 0.0D;
              sum -= closes[index + 1 - period];
            }
          }
        }
      }

    } else {
      Logger.debug("EQCurveObj", "dataIds is null when calculateKline_bias");
    }
  }

  /**
   * DMI, scaled so that 100 percent is 10000. Over the last techParams[0] points, PDI and MDI are
   * the summed up and down moves over the summed true range. ADX is the average over techParams[1]
   * points of |PDI - MDI| / (PDI + MDI), and ADXR the mean of ADX and the ADX techParams[1] points
   * before. The lines go to saveDataIds[0] to [3] as far as ids are given. A point whose window is
   * not full gets Integer.MIN_VALUE; every point of a window needs the point before it.
   */
  private void calculateKlineDmi(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds == null || saveDataIds.length == 0) {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateKline_dmi");
      } else {
        int[] techParams = param.getTechParams();
        double[] highs = this.dataSource.getArray(8);
        double[] lows = this.dataSource.getArray(9);
        double[] closes = this.dataSource.getArray(11);
        if (techParams == null || techParams.length < 2 || techParams[0] <= 0 || techParams[1] <= 0) {
          Logger.debug("EQCurveObj", "techParam is error when calculateKline_dmi");
        } else if (highs != null && lows != null && closes != null) {
          int period = techParams[0];
          int average = techParams[1];
          int length = highs.length;
          double[][] results = new double[4][length];
          double[] ranges = new double[length];
          double[] ups = new double[length];
          double[] downs = new double[length];
          double[] dx = new double[length];
          double rangeSum = 0.0D;
          double upSum = 0.0D;
          double downSum = 0.0D;
          double dxSum = 0.0D;

          for (int index = 0; index < length; ++index) {
            if (index > 0) {
              double previousClose = closes[index - 1];
              ranges[index] = Math.max(highs[index] - lows[index], Math.max(Math.abs(highs[index] - previousClose), Math.abs(lows[index] - previousClose)));
              double up = highs[index] - highs[index - 1];
              double down = lows[index - 1] - lows[index];
              ups[index] = up > 0.0D && up > down ? up : 0.0D;
              downs[index] = down > 0.0D && down > up ? down : 0.0D;
              rangeSum += ranges[index];
              upSum += ups[index];
              downSum += downs[index];
              // After this the sums cover only the last period points. At index period they cover
              // points 1 to period, since point 0 contributes nothing.
              if (index > period) {
                rangeSum -= ranges[index - period];
                upSum -= ups[index - period];
                downSum -= downs[index - period];
              }
            }

            for (int line = 0; line < 4; ++line) {
              results[line][index] = Integer.MIN_VALUE;
            }

            if (index >= period) {
              double pdi = rangeSum != 0.0D ? upSum * 10000.0D / rangeSum : 0.0D;
              double mdi = rangeSum != 0.0D ? downSum * 10000.0D / rangeSum : 0.0D;
              results[0][index] = pdi;
              results[1][index] = mdi;
              dx[index] = pdi + mdi != 0.0D ? Math.abs(pdi - mdi) * 10000.0D / (pdi + mdi) : 0.0D;
              dxSum += dx[index];
              // dxSum keeps the last average DX values, so ADX first appears at period + average -
              // 1. ADXR needs another average points, because it reads the ADX that many points
              // earlier.
              if (index >= period + average) {
                dxSum -= dx[index - average];
              }

              if (index >= period + average - 1) {
                results[2][index] = dxSum / (double) average;
              }

              if (index >= period + 2 * average - 1) {
                results[3][index] = (results[2][index] + results[2][index - average]) / 2.0D;
              }
            }
          }

          // Results are built in local arrays and copied to the saved series only at the end, so
          // the saved lines are written in one pass.
          for (int line = 0; line < Math.min(saveDataIds.length, 4); ++line) {
            double[] saved = this.ensureValueSeries(saveDataIds[line], length, 0);
            System.arraycopy(results[line], 0, saved, 0, length);
          }
        } else {
          Logger.debug("EQCurveObj", "data is null when calculateKline_dmi");
        }
      }

    } else {
      Logger.debug("EQCurveObj", "dataIds is null when calculateKline_dmi");
    }
  }

  /**
   * EXPMA: the exponential average of the close over techParams[0] points, seeded with the first
   * close as the MACD averages are. E.g. period 3 and closes 10, 12 give 10 and 11.
   */
  private void calculateKlineExpma(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds == null || saveDataIds.length == 0) {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateKline_expma");
      } else {
        int[] techParams = param.getTechParams();
        Object data = this.dataSource.getArray(dataIds[0]);
        if (techParams == null || techParams.length == 0 || techParams[0] <= 0) {
          Logger.debug("EQCurveObj", "techParam is error when calculateKline_expma");
        } else if (data instanceof double[]) {
          double[] closes = (double[]) data;
          int length = closes.length;
          double[] averages = this.ensureValueSeries(saveDataIds[0], length, 0);

          for (int index = 0; index < length; ++index) {
            // Point 0 is the close itself, and every later point blends the new close into the
            // previous average.
            averages[index] = index > 0 ? exponentialSmooth(closes[index], (double) techParams[0], averages[index - 1]) : closes[index];
          }
        }
      }

    } else {
      Logger.debug("EQCurveObj", "dataIds is null when calculateKline_expma");
    }
  }

  /**
   * Decodes the time array named by dataIds[0] with 8 digits into the series under saveDataIds[0],
   * from the page's first index on.
   */
  private void calculateKlineTime(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        Object data = this.dataSource.getArray(dataIds[0]);
        if (data instanceof double[]) {
          double[] source = (double[]) data;
          int firstIndex = this.dataSource.getFirstIndex();
          int length = source.length;
          double[] saved = this.ensureValueSeries(saveDataIds[0], length, 0);
          this.convertTimeData(source, saved, 8, firstIndex);
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateKline_time");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is error when calculateKline_time");
    }
  }

  /**
   * Percent change of each close from the previous close, coloured up colors[0], down colors[1],
   * unchanged colors[2]. Point 0 and zero closes are marked -1 with colors[2].
   */
  private void calculateKlineZhangfu(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        int[] colors = param.getColors();
        if (colors != null && colors.length >= 3) {
          Object data = this.dataSource.getArray(dataIds[0]);
          if (data instanceof double[]) {
            double[] closes = (double[]) data;
            int length = closes.length;
            SeriesEntry entry = this.ensureSeries(saveDataIds[0], length, 0);
            double[] changes = entry.values;
            int[] changeColors = entry.colors;
            changes[0] = -1.0D;
            changeColors[0] = colors[2];

            for (int index = Math.max(this.dataSource.getFirstIndex(), 1); index < length; ++index) {
              double close = closes[index];
              if (close == 0.0D) {
                changes[index] = -1.0D;
                changeColors[index] = colors[2];
              } else {
                double previousClose = closes[index - 1];
                // E.g. 10 then 11 gives 10.0. A zero previous close next to a non-zero close
                // yields an infinite value in double arithmetic.
                changes[index] = (close - previousClose) / previousClose * 100.0D;
                if (changes[index] > 0.0D) {
                  changeColors[index] = colors[0];
                } else if (changes[index] < 0.0D) {
                  changeColors[index] = colors[1];
                } else {
                  changeColors[index] = colors[2];
                }
              }
            }

          }
        } else {
          Logger.debug("EQCurveObj", "colors is error when calculateKline_zhangfu");
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateKline_zhangfu");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is error when calculateKline_zhangfu");
    }
  }

  /**
   * Turnover from the id-13 array over the id-407 array as a percentage. It runs only when the
   * first id-407 value is non-zero and not a marker.
   */
  private void calculateKlineHuanshou(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        double[] capitals = null;
        double[] volumes = null;

        for (int index = 0; index < dataIds.length; ++index) {
          int dataId = dataIds[index];
          Object data = this.dataSource.getArray(dataId);
          if (data instanceof double[]) {
            double[] values = (double[]) data;
            if (dataId == 407) {
              capitals = values;
            } else if (dataId == 13) {
              volumes = values;
            }
          }
        }

        if (capitals != null && volumes != null) {
          double firstCapital = capitals[0];
          if (firstCapital != 0.0D && !isInvalid(firstCapital)) {
            int firstIndex = this.dataSource.getFirstIndex();
            int length = volumes.length;
            double[] rates = this.ensureValueSeries(saveDataIds[0], length, 0);

            for (int index = firstIndex; index < length; ++index) {
              // E.g. 500 over 100000 gives 0.5. A point whose id-407 value is not positive gets
              // -1.
              rates[index] = capitals[index] > 0.0D ? volumes[index] * 100.0D / capitals[index] : -1.0D;
            }

          } else {
            Logger.debug("EQCurveObj", "data is invalid when calculateKline_huanshou");
          }
        } else {
          Logger.debug("EQCurveObj", "data is null when calculateKline_huanshou");
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateKline_huanshou");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is error when calculateKline_huanshou");
    }
  }

  /**
   * Divides each value of dataIds[0] by 100 from the page's first index on, colouring positive
   * results colors[0] and zero or negative ones colors[1].
   */
  private void calculateFenshiRisetrend(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        int[] colors = param.getColors();
        if (colors != null && colors.length >= 2) {
          Object data = this.dataSource.getArray(dataIds[0]);
          if (data instanceof double[]) {
            double[] source = (double[]) data;
            int firstIndex = this.dataSource.getFirstIndex();
            int length = source.length;
            SeriesEntry entry = this.ensureSeries(saveDataIds[0], length, 0);
            double[] trends = entry.values;
            int[] trendColors = entry.colors;

            for (int index = firstIndex; index < length; ++index) {
              trends[index] = source[index] / 100.0D;
              if (trends[index] > 0.0D) {
                trendColors[index] = colors[0];
              } else {
                trendColors[index] = colors[1];
              }
            }
          }

        } else {
          Logger.debug("EQCurveObj", "colors is error when calculateFenshi_risetrend");
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateFenshi_risetrend");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is null when calculateFenshi_risetrend");
    }
  }

  /**
   * Copies the price array from dataIds[0] with every -1 replaced by the last valid price, and
   * records in allInvalid whether no valid price has been seen. A page whose first index is past
   * its data is rejected.
   */
  private void calculateFenshiNew(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length >= 2) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        Object prevCloseValue = this.dataSource.getValue(6);
        // A full recompute starts from page value 6, or 0 when it is not a Double, so leading -1
        // prices take that value.
        double lastPrice = prevCloseValue instanceof Double ? ((Double) prevCloseValue).doubleValue() : 0.0D;
        double[] prices = this.dataSource.getArray(dataIds[0]);
        if (prices == null) {
          Logger.debug("EQCurveObj", "data is null when calculateFenshi_new");
        } else {
          int index = this.dataSource.getFirstIndex();
          int length = prices.length;
          if (index >= length) {
            Logger.debug("EQCurveObj", "firstIndex is error when calculateFenshi_new");
          } else {
            SeriesEntry entry = this.ensureSeries(saveDataIds[0], length, 0);
            double[] saved = entry.values;
            boolean allInvalid = true;
            double firstPrice = prices[index];
            // An append continues from the last stored point and the stored allInvalid flag
            // instead of restarting.
            if (index > 0) {
              allInvalid = entry.allInvalid;
              lastPrice = saved[index - 1];
            }

            // missing prices repeat the last known one
            for (; index < length; ++index) {
              double price = prices[index];
              if (!isSentinel(price)) {
                lastPrice = price;
                allInvalid = false;
              }

              saved[index] = lastPrice;
            }

            entry.allInvalid = allInvalid;
          }
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateFenshi_new");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is error when calculateFenshi_new");
    }
  }

  /**
   * Converts the id-40 array into prices around page value 6: lead × value 6 / 10000 + value 6.
   * Points with a 0 or -1 lead repeat the previous saved point, or take the id-10 price at point
   * 0.
   */
  private void calculateFenshiLead(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length >= 2) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        Object prevCloseValue = this.dataSource.getValue(6);
        double prevClose;
        if (prevCloseValue instanceof Double) {
          prevClose = (Double) prevCloseValue;
        } else {
          prevClose = 0.0D;
        }

        double[] prices = null;
        double[] leads = null;

        for (int index = 0; index < dataIds.length; ++index) {
          int dataId = dataIds[index];
          Object data = this.dataSource.getArray(dataId);
          if (data instanceof double[]) {
            double[] values = (double[]) data;
            if (dataId == 10) {
              prices = values;
            } else if (dataId == 40) {
              leads = values;
            }
          }
        }

        if (prices != null && leads != null) {
          int firstIndex = this.dataSource.getFirstIndex();
          int length = leads.length;
          double[] saved = this.ensureValueSeries(saveDataIds[0], length, 0);

          for (int index = firstIndex; index < length; ++index) {
            if (leads[index] != 0.0D && leads[index] != -1.0D) {
              // E.g. lead 150 with value 6 of 20 gives 20.3. A missing value 6 counts as 0, so
              // every valid lead maps to 0.
              saved[index] = leads[index] * prevClose / 10000.0D + prevClose;
            } else if (index == 0) {
              saved[index] = prices[index];
            } else {
              saved[index] = saved[index - 1];
            }
          }

        } else {
          Logger.debug("EQCurveObj", "data is null when calculateFenshi_lead");
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateFenshi_lead");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is error when calculateFenshi_lead");
    }
  }

  /**
   * Running average price as the id-19 amount over the id-13 volume at each point. When
   * getPrevClose returns -1, it stops without logging.
   */
  private void calculateFenshiAverage(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length >= 2) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        double prevClose = this.getPrevClose();
        if (!isSentinel(prevClose)) {
          double[] amounts = null;
          double[] volumes = null;

          for (int index = 0; index < dataIds.length; ++index) {
            int dataId = dataIds[index];
            Object data = this.dataSource.getArray(dataId);
            if (data instanceof double[]) {
              double[] values = (double[]) data;
              if (dataId == 19) {
                amounts = values;
              } else if (dataId == 13) {
                volumes = values;
              }
            }
          }

          if (amounts != null && volumes != null) {
            if (amounts.length != volumes.length) {
              Logger.warn("EQCurveObj", "data length is error when calculateFenshi_lead");
            } else {
              int index = this.dataSource.getFirstIndex();
              int length = volumes.length;
              if (index < length && length != 0) {
                SeriesEntry entry = this.ensureSeries(saveDataIds[0], length, 0);
                double[] averages = entry.values;
                boolean allInvalid = true;
                double compareVolume = 0.0D;
                double compareAmount = 0.0D;
                double lastAverage;
                // An append resumes from the previous point's stored average, amount and volume; a
                // full run starts from the previous close.
                if (index > 0) {
                  allInvalid = entry.allInvalid;
                  int previous = index - 1;
                  lastAverage = averages[previous];
                  compareAmount = amounts[previous];
                  compareVolume = volumes[previous];
                } else {
                  lastAverage = prevClose;
                }

                double current = prevClose;

                while (index < length) {
                  double amount = amounts[index];
                  double volume = volumes[index];
                  if (!isSentinel(amount) && !isSentinel(volume) && amount != 0.0D && volume != 0.0D) {
                    // A new average is taken only when both amount and volume changed from the
                    // previous point. E.g. 1000 over 100 gives 10; if either stays the same, the
                    // last average is repeated.
                    if (volume != compareVolume && amount != compareAmount) {
                      allInvalid = false;
                      current = amount / volume;
                      averages[index] = current;
                    } else {
                      averages[index] = lastAverage;
                    }
                  } else {
                    // Missing or zero inputs fall back to the previous close, which later points
                    // then carry as their last average.
                    averages[index] = prevClose;
                    current = prevClose;
                  }

                  ++index;
                  compareAmount = amount;
                  compareVolume = volume;
                  lastAverage = current;
                }

                entry.allInvalid = allInvalid;
              } else {
                Logger.warn("EQCurveObj", "firstIndex is error when calculateFenshi_lead");
              }
            }
          } else {
            Logger.warn("EQCurveObj", "data is null when calculateFenshi_lead");
          }
        }
      } else {
        Logger.warn("EQCurveObj", "saveDataIds is null when calculateFenshi_average");
      }
    } else {
      Logger.warn("EQCurveObj", "dataIds is error when calculateFenshi_average");
    }
  }

  /**
   * Change of each price from page value 6, coloured up colors[0], down colors[1], zero colors[2].
   * Without a Double value 6, nothing is written.
   */
  private void calculateFenshiZhangdie(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        int[] colors = param.getColors();
        if (colors != null && colors.length >= 3) {
          Object value = this.dataSource.getValue(6);
          if (value instanceof Double) {
            double prevClose = (Double) value;
            value = this.dataSource.getArray(dataIds[0]);
            if (value instanceof double[]) {
              double[] prices = (double[]) value;
              int firstIndex = this.dataSource.getFirstIndex();
              int length = prices.length;
              SeriesEntry entry = this.ensureSeries(saveDataIds[0], length, 0);
              double[] changes = entry.values;
              int[] changeColors = entry.colors;

              for (int index = firstIndex; index < length; ++index) {
                // Marker prices are skipped entirely, keeping the value and colour from any
                // earlier call. A price of 0 counts as no change.
                if (!isInvalid(prices[index])) {
                  if (prices[index] == 0.0D) {
                    changes[index] = 0.0D;
                  } else {
                    changes[index] = prices[index] - prevClose;
                  }

                  if (changes[index] > 0.0D) {
                    changeColors[index] = colors[0];
                  } else if (changes[index] < 0.0D) {
                    changeColors[index] = colors[1];
                  } else {
                    changeColors[index] = colors[2];
                  }
                }
              }
            }
          } else {
            Logger.debug("EQCurveObj", "prevClose is null when calculateFenshi_zhangdie");
          }

        } else {
          Logger.debug("EQCurveObj", "color is error when calculateFenshi_zhangdie");
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateFenshi_zhangdie");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is error when calculateFenshi_zhangdie");
    }
  }

  private void calculateFenshiZhangfu(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        int[] colors = param.getColors();
        if (colors != null && colors.length >= 3) {
          Object value = this.dataSource.getValue(6);
          if (value instanceof Double) {
            double prevClose = (Double) value;
            value = this.dataSource.getArray(dataIds[0]);
            if (value instanceof double[]) {
              double[] prices = (double[]) value;
              int firstIndex = this.dataSource.getFirstIndex();
              int length = prices.length;
              SeriesEntry entry = this.ensureSeries(saveDataIds[0], length, 0);
              double[] changes = entry.values;
              int[] changeColors = entry.colors;
              int index;
              // With a zero reference, only the colours are reset to colors[2]; the values stay as
              // they were.
              if (prevClose == 0.0D) {
                for (index = firstIndex; index < length; ++index) {
                  changeColors[index] = colors[2];
                }
              } else {
                for (index = firstIndex; index < length; ++index) {
                  if (!isInvalid(prices[index])) {
                    if (prices[index] == 0.0D) {
                      changes[index] = 0.0D;
                    } else {
                      // E.g. price 10.5 against 10 gives 5.0.
                      changes[index] = 100.0D * (prices[index] - prevClose) / prevClose;
                    }

                    if (changes[index] > 0.0D) {
                      changeColors[index] = colors[0];
                    } else if (changes[index] < 0.0D) {
                      changeColors[index] = colors[1];
                    } else {
                      changeColors[index] = colors[2];
                    }
                  }
                }
              }
            }
          } else {
            Logger.debug("EQCurveObj", "prevClose is null when calculateFenshi_zhangfu");
          }

        } else {
          Logger.debug("EQCurveObj", "color is error when calculateFenshi_zhangfu");
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateFenshi_zhangfu");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is error when calculateFenshi_zhangfu");
    }
  }

  /**
   * Divides each value of dataIds[0] by 100 from the page's first index on and sets fromZero on
   * the entry.
   */
  private void calculateFenshiZongshou(CurveParam param) {
    int[] dataIds = param.getDataIds();
    if (dataIds != null && dataIds.length != 0) {
      int[] saveDataIds = param.getSaveDataIds();
      if (saveDataIds != null && saveDataIds.length != 0) {
        Object data = this.dataSource.getArray(dataIds[0]);
        if (data instanceof double[]) {
          double[] source = (double[]) data;
          int firstIndex = this.dataSource.getFirstIndex();
          int length = source.length;
          double[] volumes = this.ensureValueSeries(saveDataIds[0], length, 0);

          for (int index = firstIndex; index < length; ++index) {
            volumes[index] = source[index] / 100.0D;
          }

          this.getEntry(saveDataIds[0]).fromZero = true;
        }
      } else {
        Logger.debug("EQCurveObj", "saveDataIds is null when calculateFenshi_zongshou");
      }
    } else {
      Logger.debug("EQCurveObj", "dataIds is error when calculateFenshi_zongshou");
    }
  }

  /**
   * Returns null when the map is empty or id is absent.
   */
  public SeriesEntry getEntry(int id) {
    SeriesEntry entry = null;
    if (this.seriesMap != null && !this.seriesMap.isEmpty()) {
      Object value = this.seriesMap.get(id);
      if (value != null) {
        entry = (SeriesEntry) value;
      }

      return entry;
    } else {
      return null;
    }
  }

  public String getStockName() {
    return this.stockName;
  }

  /**
   * Computes the max and min across the entries named by the param's range ids, over start to end,
   * and stores them in the class range. Unless replace is set, the new values are merged with the
   * stored range. Ids without an entry are skipped, and nothing is stored when none exist.
   */
  public void calculateMaxMinValues(int start, int end, CurveParam param, boolean replace) {
    if (this.seriesMap != null && !this.seriesMap.isEmpty() && param != null) {
      int classId = param.getClassId();
      if (classId <= 0) {
        Logger.debug("EQCurveObj", "classId is null when calculateMaxMinValues");
      } else if (!param.isRangeNeeded()) {
        Logger.debug("EQCurveObj", "the line needn't calculateMaxMinValue");
      } else {
        int[] dataIds = param.getRangeDataIds();
        if (dataIds != null && dataIds.length != 0) {
          boolean found = false;
          // These start values are only placeholders; the first entry found overwrites both.
          double max = Integer.MAX_VALUE;
          double min = Integer.MIN_VALUE;

          for (int index = 0; index < dataIds.length; ++index) {
            Object value = this.seriesMap.get(dataIds[index]);
            if (value instanceof SeriesEntry) {
              SeriesEntry entry = (SeriesEntry) value;
              if (!found) {
                max = entry.getMax(start, end);
                min = entry.getMin(start, end);
              } else {
                max = Math.max(entry.getMax(start, end), max);
                min = Math.min(entry.getMin(start, end), min);
              }

              found = true;
            }
          }

          if (!found) {
            Logger.debug("EQCurveObj", "no data need to calculateMaxMinValues");
          } else {
            // A result that is still a marker is treated as 0, so an all-missing span draws around
            // zero.
            if (max == Integer.MAX_VALUE || max == Integer.MIN_VALUE || max == -1.0D) {
              max = 0.0D;
            }

            if (min == Integer.MAX_VALUE || min == Integer.MIN_VALUE || min == -1.0D) {
              min = 0.0D;
            }

            MaxMinRange range = null;
            if (this.maxMinMap.containsKey(classId)) {
              range = (MaxMinRange) this.maxMinMap.get(classId);
            } else {
              // A new range starts from this result with middle 0, so the merge below leaves it
              // unchanged.
              range = new MaxMinRange(max, min, 0.0D);
              this.maxMinMap.put(classId, range);
              if (param.isMainRange()) {
                this.mainMaxMin = range;
              }
            }

            if (!replace) {
              max = Math.max(max, range.max);
              min = Math.min(min, range.min);
            }

            double middle = (max + min) / 2.0D;
            // The range is made symmetric around page value 6. E.g. max 11, min 9.5 and value 6 of
            // 10 give a half range of 1, so 9 to 11 with middle 10.
            if (param.isCenteredOnPrevClose()) {
              Object prevClose = this.dataSource.getValue(6);
              if (prevClose instanceof Double) {
                middle = (Double) prevClose;
                double halfRange = Math.max(max - middle, middle - min);
                min = middle - halfRange;
                max = middle + halfRange;
              }
            }

            range.setRange(max, min);
            range.setMiddle(middle);
          }
        } else {
          Logger.debug("EQCurveObj", "dataIds is null when calculateMaxMinValues");
        }
      }
    } else {
      Logger.debug("EQCurveObj", "param is null when calculateMaxMinValues");
    }
  }

  /**
   * A call that changes only the height does nothing; height is stored only together with a new
   * width.
   */
  public void updateSize(int width, int height, boolean useCount, boolean force) {
    if (this.width != width) {
      this.width = width;
      this.height = height;
      this.recalAxisPos(useCount, force);
    }

  }

  /**
   * The lists are used as given, and a later recalAxisPos may clear and refill this same list
   * object.
   */
  public void setIndexLists(List indexLists) {
    this.indexLists = indexLists;
  }

  public void setAdjustable(boolean adjustable) {
    this.adjustable = adjustable;
  }

  /**
   * Applies the adjustment records under id 36865 to the open, high, low and close arrays of the
   * data source, changing them in place. to - from picks the direction. It returns false when from
   * equals to, the records are missing or empty, an array is missing, or the page has no points.
   */
  public boolean calculateTradeSignal(int from, int to) {
    boolean result;
    if (this.dataSource != null && from != to) {
      SeriesEntry entry = this.getEntry(36865);
      if (entry != null && entry.data instanceof SignalSeries) {
        SignalSeries signals = (SignalSeries) entry.data;
        if (signals.getCount() <= 0) {
          result = false;
        } else {
          Object openData = this.dataSource.getArray(7);
          Object highData = this.dataSource.getArray(8);
          Object lowData = this.dataSource.getArray(9);
          Object closeData = this.dataSource.getArray(11);
          Object timeData = this.dataSource.getArray(1);
          double[] opens = null;
          double[] highs = null;
          double[] lows = null;
          double[] closes = null;
          double[] times = null;
          if (openData instanceof double[]) {
            opens = (double[]) openData;
          }

          if (highData instanceof double[]) {
            highs = (double[]) highData;
          }

          if (lowData instanceof double[]) {
            lows = (double[]) lowData;
          }

          if (closeData instanceof double[]) {
            closes = (double[]) closeData;
          }

          if (timeData instanceof double[]) {
            times = (double[]) timeData;
          }

          if (opens != null && highs != null && lows != null && closes != null && times != null) {
            if (this.dataSource.getCount() <= 0) {
              result = false;
            } else {
              // -10 maps forward filtered, -9 forward filtered then forward, -1 inverse, 1
              // forward, 9 inverse then inverse filtered, and 10 inverse filtered. A -9 or 9 whose
              // first step fails returns false; other differences change nothing.
              switch (to - from) {
                case -10:
                  return this.mapForwardFiltered(signals, opens, highs, lows, closes, times);
                case -9:
                  if (this.mapForwardFiltered(signals, opens, highs, lows, closes, times)) {
                    return this.mapForward(signals, opens, highs, lows, closes, times);
                  }
                  break;
                case -1:
                  return this.mapInverse(signals, opens, highs, lows, closes, times);
                case 1:
                  return this.mapForward(signals, opens, highs, lows, closes, times);
                case 9:
                  if (this.mapInverse(signals, opens, highs, lows, closes, times)) {
                    return this.mapInverseFiltered(signals, opens, highs, lows, closes, times);
                  }
                  break;
                case 10:
                  return this.mapInverseFiltered(signals, opens, highs, lows, closes, times);
                default:
                  return false;
              }

              result = false;
            }
          } else {
            result = false;
          }
        }
      } else {
        result = false;
      }
    } else {
      result = false;
    }

    return result;
  }

  /**
   * Only the intraday kind appends. For the Kline kind and any other kind this returns false and
   * leaves the data untouched.
   */
  public boolean appendData(CvPageData data, ParamList params) {
    boolean changed = false;
    if (data != null && this.dataSource != null) {
      if (this.isIntraday) {
        changed = this.appendFenshiData(data, params);
      } else if (this.isKline) {
      }
    }

    return changed;
  }

  /**
   * Returns the data object of the entry for id, or null when the map is empty or the id is
   * absent.
   */
  public Object getEntryValue(int id) {
    Object result = null;
    if (this.seriesMap != null && !this.seriesMap.isEmpty()) {
      Object value = this.seriesMap.get(id);
      if (value != null) {
        result = ((SeriesEntry) value).getData();
      }

      return result;
    } else {
      return null;
    }
  }

  public String getStockCode() {
    return this.stockCode;
  }

  /**
   * Like calculateTradeSignal but for the pattern records under id 36866. Only the filtered
   * mappings are supported: -10 maps forward filtered and 10 inverse filtered, and any other
   * difference returns false.
   */
  public boolean calculateTradeSignalAlt(int from, int to) {
    boolean result;
    if (this.dataSource != null && from != to) {
      SeriesEntry entry = this.getEntry(36866);
      if (entry != null && entry.data instanceof PatternSeries) {
        PatternSeries patterns = (PatternSeries) entry.data;
        if (patterns.getCount() <= 0) {
          result = false;
        } else {
          Object openData = this.dataSource.getArray(7);
          Object highData = this.dataSource.getArray(8);
          Object lowData = this.dataSource.getArray(9);
          Object closeData = this.dataSource.getArray(11);
          Object timeData = this.dataSource.getArray(1);
          double[] opens = null;
          double[] highs = null;
          double[] lows = null;
          double[] closes = null;
          double[] times = null;
          if (openData instanceof double[]) {
            opens = (double[]) openData;
          }

          if (highData instanceof double[]) {
            highs = (double[]) highData;
          }

          if (lowData instanceof double[]) {
            lows = (double[]) lowData;
          }

          if (closeData instanceof double[]) {
            closes = (double[]) closeData;
          }

          if (timeData instanceof double[]) {
            times = (double[]) timeData;
          }

          if (opens != null && highs != null && lows != null && closes != null && times != null) {
            if (this.dataSource.getCount() <= 0) {
              result = false;
            } else {
              switch (to - from) {
                case -10:
                  result = this.mapForwardFiltered(patterns, opens, highs, lows, closes, times);
                  break;
                case 10:
                  result = this.mapInverseFiltered(patterns, opens, highs, lows, closes, times);
                  break;
                default:
                  result = false;
                  break;
              }
            }
          } else {
            result = false;
          }
        }
      } else {
        result = false;
      }
    } else {
      result = false;
    }

    return result;
  }

  /**
   * Resets the data source, reloads settings and recomputes every param, and returns false only
   * for a null page or param list. The kind and adjustable flag decide whether one line is
   * calculated and mapped before the rest.
   */
  public boolean calculate(CvPageData data, ParamList params) {
    boolean result;
    if (data != null && params != null) {
      this.dataSource = data;
      this.loadSettings();
      int count = params.size();
      int handledIndex = -1;
      if (this.isKline && this.adjustable) {
        // When this is true, the type-102 line is still calculated first, but no mapping is
        // applied.
        boolean skipSignals = ValueChecker.isGreaterThanFive(this.dataType);

        // the line of type 102 is calculated first and adjusted before the others
        for (int index = count - 1; index >= 0; --index) {
          CurveParam param = params.get(index);
          if (param.getLineType() == 102) {
            handledIndex = index;
            this.calculateValue(param);
            if (!skipSignals) {
              // The difference to - from selects the mapping in calculateTradeSignal, so with from
              // 0 the mode values pick the mapping. E.g. signalMode 1 maps forward and
              // signalMode -1 maps inverse.
              this.calculateTradeSignal(0, this.signalMode);
              this.calculateTradeSignalAlt(0, this.patternMode);
            }
            break;
          }
        }
      }

      // The line handled above is skipped so the mapped prices are not overwritten.
      for (int index = 0; index < count; ++index) {
        CurveParam param = params.get(index);
        if (index != handledIndex) {
          this.calculateValue(param);
        }
      }

      // pointCount comes from the page even when a param failed to compute.
      this.pointCount = data.getCount();
      result = true;
    } else {
      Logger.debug("EQCurveObj", "param is null when calculate");
      result = false;
    }

    return result;
  }

  public MaxMinRange getMainMaxMin() {
    return this.mainMaxMin;
  }

  /**
   * Returns null when the map is empty or the class id is absent.
   */
  public MaxMinRange getMaxMin(int classId) {
    MaxMinRange range = null;
    if (this.maxMinMap != null && !this.maxMinMap.isEmpty()) {
      Object value = this.maxMinMap.get(classId);
      if (value != null) {
        range = (MaxMinRange) value;
      }

      return range;
    } else {
      return null;
    }
  }

  public List getIndexLists() {
    return this.indexLists;
  }

  /**
   * Returns null for an index outside the current lists instead of throwing.
   */
  public int[] getIndexList(int index) {
    int[] list = null;
    if (this.indexLists != null && index >= 0 && index < this.indexLists.size()) {
      list = (int[]) this.indexLists.get(index);
    }

    return list;
  }

  public int getPointCount() {
    return this.pointCount;
  }

  /**
   * E.g. width 320 and index 0 give 320 / 4 = 80. An index outside 0 to 6 throws
   * ArrayIndexOutOfBoundsException.
   */
  public int getFitCount(int index) {
    return this.width / evenSteps[index];
  }

  public int getServerDecimal() {
    return this.serverDecimal;
  }

  /**
   * Takes effect on the next calculate of an adjustable Kline curve.
   */
  public void setSignalMode(int signalMode) {
    this.signalMode = signalMode;
  }

  /**
   * Takes effect on the next calculate; only 10 and -10 select a mapping.
   */
  public void setPatternMode(int patternMode) {
    this.patternMode = patternMode;
  }
}
