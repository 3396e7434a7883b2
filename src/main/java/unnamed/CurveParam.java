package unnamed;

/**
 * How one curve line is computed: its calc type, the source ids it reads, the ids it saves to, its
 * colors and indicator periods, and which class range it belongs to.
 */
public class CurveParam {
  int calcType;
  int classId;
  int lineType;
  int[] dataIds;
  int[] saveDataIds;
  int[] rangeDataIds;
  int[] colors;
  int fallColor;
  int[] techParams;
  int divisor;
  boolean valueNeeded;
  boolean rangeNeeded;
  boolean mainRange;
  boolean singleValue;
  boolean centeredOnPrevClose;

  public int getCalcType() {
    return this.calcType;
  }

  public int getClassId() {
    return this.classId;
  }

  public int getLineType() {
    return this.lineType;
  }

  public int[] getDataIds() {
    return this.dataIds;
  }

  public int[] getSaveDataIds() {
    return this.saveDataIds;
  }

  public int[] getRangeDataIds() {
    return this.rangeDataIds;
  }

  public int[] getColors() {
    return this.colors;
  }

  public int getFallColor() {
    return this.fallColor;
  }

  public int[] getTechParams() {
    return this.techParams;
  }

  public int getDivisor() {
    return this.divisor;
  }

  public boolean isValueNeeded() {
    return this.valueNeeded;
  }

  public boolean isRangeNeeded() {
    return this.rangeNeeded;
  }

  public boolean isMainRange() {
    return this.mainRange;
  }

  public boolean isSingleValue() {
    return this.singleValue;
  }

  public boolean isCenteredOnPrevClose() {
    return this.centeredOnPrevClose;
  }
}
