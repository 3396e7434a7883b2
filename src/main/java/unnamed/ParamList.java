package unnamed;

/**
 * The curve params of one chart, in drawing order.
 */
public class ParamList {
  private final CurveParam[] params;

  public ParamList(CurveParam... params) {
    this.params = params;
  }

  public CurveParam get(int index) {
    return this.params[index];
  }

  public int size() {
    return this.params.length;
  }
}
