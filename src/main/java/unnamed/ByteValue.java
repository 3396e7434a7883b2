/*
 * Holds one blob property: its type and flag codes plus its raw bytes.
 */
package unnamed;

public class ByteValue {
    int type;
    int flag;
    byte[] data;

    public byte[] getData() {
        return data;
    }
}
