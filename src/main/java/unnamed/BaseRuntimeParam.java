package unnamed;

/**
 * The value a page component receives through parseRuntimeParam.
 */
public class BaseRuntimeParam {
    protected Object value;

    public BaseRuntimeParam(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
