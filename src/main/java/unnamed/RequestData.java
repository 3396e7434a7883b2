/*
 * Bundles a request kind (one of the constants 0 to 5), a value kind and the ids of the target
 * components with the value kept by the base class. Only the kind and the ids can be read back
 * here.
 */
package unnamed;

/**
 * A runtime parameter for the page components whose ids are listed, carried by a DataMessage.
 */
public class RequestData extends BaseRuntimeParam {
    public static final int DEFAULT_TYPE = 0;
    public static final int OPEN_PAGE = 1;
    public static final int OPEN_STOCK_DETAIL = 2;
    public static final int TYPE_TOOLBAR_SELECT = 3;
    public static final int TYPE_TOOLBAR_NAVI = 4;
    public static final int TYPE_ORDER_SORT = 5;

    private int type;
    private int valueType;
    private int[] ids;

    public RequestData(int type, int valueType, Object value, int[] ids) {
        super(value);
        this.type = type;
        this.valueType = valueType;
        // The array is kept as passed, so later changes by the caller show through getIds.
        this.ids = ids;
    }

    public int getType() {
        return type;
    }

    public int[] getIds() {
        return ids;
    }
}
