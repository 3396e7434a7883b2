/*
 * Decodes binary response payloads into Frame objects. stuffData wraps the byte range in a
 * BinaryDataInput and dispatches on the frame's runtime type. ControlPackage and InfoRecord are
 * read straight through. CvPageData and TableResponse first go through DataHeader.parse, which may
 * swap in a decompressed stream, then read a property section that ends at the header's
 * sectionLength, followed by the row data. Typed values carry a 16-bit code: bits 0x7000 give the
 * kind and mask 0x8fff gives the map key, and each stored entry records its full code in the
 * frame's codes table. Read errors are logged rather than thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;

public final class MobileDataProcessor {

    // --- Code lookup table ---
    private static final HashMap unitNames = new HashMap();

    static {
        // Suffixes are keyed by the high-nibble unit group of a cell code. Group 0 maps to an
        // empty string, and unlisted groups give null, so nothing is appended for them.
        unitNames.put(new Integer(16), "\u4e07\u624b");
        unitNames.put(new Integer(32), "%");
        unitNames.put(new Integer(48), "\u4ebf");
        unitNames.put(new Integer(64), "\u4e07");
        unitNames.put(new Integer(0), "");
    }

    /**
     * Maps the high nibble to a 1-based index: groups 0x00, 0x10, 0x20, 0x30 and 0x40 give 1 to 5,
     * e.g. code 0x25 gives 3; any other group gives 0.
     */
    public static final int unitIndex(int code) {
        int groupCode = code & 0xf0;
        int result = 0;
        switch (groupCode) {
        case 0:
            result = 1;
            break;
        case 16:
            result = 2;
            break;
        case 32:
            result = 3;
            break;
        case 48:
            result = 4;
            break;
        case 64:
            result = 5;
            break;
        default:
        }
        return result;
    }

    /**
     * Decodes a blob into a DataBlock of arrays. Only type 1 with flag 0 (two passes) and types 4
     * or 5 with flag 0 (one pass) are read; other combinations, and null or empty data, give null.
     * In each pass, entryCount keys share one arrayLength, and later passes add to the same maps.
     * keys maps the masked id to the store key, and values maps the store key to its array.
     */
    private static DataBlock readAdaptedPush(ByteValue data) {
        if (data != null && data.getData() != null && data.getData().length > 0) {
            BinaryReader adapter = new BinaryReader(new ByteArrayInputStream(data.getData()));
            DataBlock result = null;
            try {
                try {
                    int msgType = data.type;
                    int subType = data.flag;
                    DoubleCodec codec = new DoubleCodec();
                    boolean isNewVersion = false;
                    boolean isOldVersion = false;
                    switch (msgType) {
                    case 1:
                        isNewVersion = (subType == 0);
                        break;
                    case 4:
                    case 5:
                        isOldVersion = (subType == 0);
                        break;
                    default:
                    }
                    if (isNewVersion || isOldVersion) {
                        int passCount;
                        if (isNewVersion) {
                            passCount = 2;
                        } else {
                            passCount = 1;
                        }
                        for (int pass = 0; pass < passCount; pass++) {
                            int entryCount = adapter.readShort();
                            int arrayLength = adapter.readShort();
                            // A zero entryCount reads nothing more; a zero arrayLength still
                            // consumes the entry keys but stores nothing.
                            if (entryCount != 0) {
                                if (arrayLength == 0) {
                                    for (int j = 0; j < entryCount; j++) {
                                        adapter.readShort();
                                    }
                                    continue;
                                }
                                Hashtable keyMap;
                                Hashtable valueMap;
                                if (result == null) {
                                    keyMap = new Hashtable(entryCount);
                                    valueMap = new Hashtable(entryCount);
                                    result = new DataBlock();
                                    result.values = valueMap;
                                    result.keys = keyMap;
                                    result.type = msgType;
                                } else {
                                    keyMap = result.keys;
                                    valueMap = result.values;
                                }
                                for (int i = 0; i < entryCount; i++) {
                                    int typeKey = adapter.readShort();
                                    int indexKey = typeKey & 0x8fff;
                                    int flagKey = typeKey & 0x7000;
                                    int storeKey;
                                    // In one-pass data, id 1 is renamed 0x321 while keeping its
                                    // kind bits, e.g. key 0x1001 is stored under 0x1321 and
                                    // indexed as 0x321.
                                    if (passCount == 1 && indexKey == 1) {
                                        storeKey = 0x321 | flagKey;
                                        indexKey = 0x321;
                                    } else {
                                        storeKey = typeKey;
                                    }
                                    switch (flagKey) {
                                    case 0x1000: {
                                        // double array
                                        double[] dataArray = new double[arrayLength];
                                        for (int k = 0; k < arrayLength; k++) {
                                            long longValue = adapter.readRawLong();
                                            // A zero raw long is left as 0.0 without going through
                                            // the codec.
                                            if (longValue != 0L) {
                                                codec.set(longValue);
                                                dataArray[k] = codec.toDouble();
                                            }
                                        }
                                        valueMap.put(storeKey, dataArray);
                                        keyMap.put(indexKey, new Integer(storeKey));
                                    }
                                    break;
                                    case 0x2000: {
                                        // int array
                                        int[] intArray = new int[arrayLength];
                                        for (int k = 0; k < arrayLength; k++) {
                                            intArray[k] = adapter.readInt();
                                        }
                                        valueMap.put(storeKey, intArray);
                                        keyMap.put(indexKey, new Integer(storeKey));
                                    }
                                    break;
                                    // Other kinds store nothing and read no array values.
                                    default:
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // The DataBlock built so far is still returned after a logged failure, and the
                    // reader is closed in finally either way.
                    Logger.log("MobileDataProcessor", "Exception e = " + e.getMessage());
                }
            } finally {
                try {
                    adapter.close();
                } catch (IOException e) {
                    Logger.log("MobileDataProcessor", "Exception e = " + e.getMessage());
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Looks up the suffix by the high nibble only, e.g. 0x25 becomes 0x20, which maps to "%".
     */
    private static final void appendUnit(int rawCode, StringBuffer sb) {
        String unitStr = unitText(rawCode & 0xf0);
        if (unitStr != null) {
            sb.append(unitStr);
        }
    }

    /**
     * Reads a signed count byte and an unsigned item type. Each item then has an unsigned short
     * id, an int value, an unsigned unit byte and a UTF name, stored in three maps under the same
     * Integer id. A count of zero or less leaves the maps null and reads no items.
     */
    private static final void readControl(BinaryDataInput in, ControlPackage pkg) throws IOException {
        Hashtable intValues = null;
        Hashtable unitFlags = null;
        Hashtable names = null;
        byte count = in.readByte();
        pkg.itemCount = count;
        pkg.itemType = in.readUnsignedByte();
        if (count > 0) {
            intValues = new Hashtable(count);
            unitFlags = new Hashtable(count);
            names = new Hashtable(count);
            pkg.intValues = intValues;
            pkg.byteValues = unitFlags;
            pkg.names = names;
        }
        for (int i = 0; i < count; i++) {
            int id = in.readUnsignedShort();
            int value = in.readInt();
            int unitFlag = in.readUnsignedByte();
            String name = in.readUTF();
            Integer keyObj = new Integer(id);
            intValues.put(keyObj, new Integer(value));
            unitFlags.put(keyObj, new Integer(unitFlag));
            names.put(keyObj, name);
        }
    }

    /**
     * Reads title and content. value is read only when at least 6 bytes remain (2 skipped, then a
     * 4-byte int); otherwise it keeps its prior value.
     */
    private static final void readInfo(BinaryDataInput in, InfoRecord rec) throws IOException {
        rec.title = in.readUTF();
        rec.content = in.readUTF();
        if (in.available() >= 6) {
            in.skipBytes(2);
            rec.value = in.readInt();
        }
    }

    /**
     * Properties must come first: readProperties ends by skipping to sectionLength, which is where
     * the row data begins.
     */
    private static final void readRecord(DataHeader hdr, BinaryDataInput in, CvPageData page) throws IOException {
        if (in != null) {
            readProperties(hdr, in, page);
            readMatrix(hdr, in, page);
        }
    }

    /**
     * The title UTF precedes the property section and counts toward the bytes consumed there.
     */
    private static final void readTextRecord(DataHeader hdr, BinaryDataInput in, TableResponse resp) throws IOException {
        if (in != null) {
            resp.title = in.readUTF();
            readTextProperties(hdr, in, resp);
            readTable(hdr, in, resp);
        }
    }

    /**
     * An empty decimal prints "--" with no unit; otherwise the number is formatted at its own
     * precision and followed by the unit suffix.
     */
    private static final void appendValue(PackedDecimal codec, int rawCode, StringBuffer sb) {
        if (codec.isEmpty()) {
            sb.append("--");
        } else {
            NumberFormatter.format(codec.getValue(), codec.getPrecision(), sb, true);
            appendUnit(rawCode, sb);
        }
    }

    /**
     * Fills frame from a byte range according to the frame's runtime type. Null arguments or a bad
     * range are logged and leave frame untouched. An exception while reading is logged and leaves
     * frame partly filled, and the stream is closed in finally.
     */
    public static final void stuffData(byte[] data, int offset, int length, Frame frame) {
        BinaryDataInput in = null;
        if (frame != null && data != null) {
            // The OR is non-negative only when both values are. Comparing length with data.length
            // - offset avoids overflow in offset + length, e.g. offset 2 and length 5 on 10 bytes
            // pass, since 5 <= 8.
            if ((offset | length) >= 0 && length <= data.length - offset) {
                in = new BinaryDataInput(new ByteArrayInputStream(data, offset, length));
                try {
                    if (frame instanceof ControlPackage) {
                        readControl(in, (ControlPackage) frame);
                    } else if (frame instanceof CvPageData) {
                        CvPageData page = (CvPageData) frame;
                        int remaining = in.available();
                        // Payloads of 25 to 27 bytes pass here, but parse reads no header for
                        // them, so readRecord fills nothing.
                        if (remaining > 24) {
                            // parse may return a new, decompressed stream. Reassigning in lets
                            // finally close that stream, and unwrapPayload closes the one it
                            // replaces.
                            DataHeader hdr = new DataHeader();
                            in = hdr.parse(in);
                            readRecord(hdr, in, page);
                            // The copy holds the bytes as received, before any decompression.
                            if (page.keepRaw) {
                                byte[] copy = new byte[length];
                                System.arraycopy(data, offset, copy, 0, length);
                                page.rawData = copy;
                            }
                        }
                    } else if (frame instanceof TableResponse) {
                        TableResponse resp = (TableResponse) frame;
                        int remaining = in.available();
                        if (remaining > 24) {
                            DataHeader hdr = new DataHeader();
                            in = hdr.parse(in);
                            readTextRecord(hdr, in, resp);
                            if (resp.keepRaw) {
                                byte[] copy = new byte[length];
                                System.arraycopy(data, offset, copy, 0, length);
                                resp.rawData = copy;
                            }
                        }
                    } else if (frame instanceof InfoRecord) {
                        readInfo(in, (InfoRecord) frame);
                    }
                } catch (Exception e) {
                    Logger.log("MobileDataProcessor", "Exception happened when stuffData()");
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Logger.log("MobileDataProcessor", "close HXDataInputStream Exception when stuffData()");
                        }
                    }
                }
            } else {
                Logger.log("MobileDataProcessor", "param's check is false when stuffData()");
            }
        } else {
            Logger.log("MobileDataProcessor", "param is null when stuffData()");
        }
    }

    /**
     * Passes only the low four bits of a cell code to CommunicationHub.getCodeColor, e.g. 0x21
     * passes 1.
     */
    private static final int lowNibbleCode(int rawCode) {
        int group = rawCode & 0x0f;
        return CommunicationHub.getCodeColor(group);
    }

    /**
     * Reads a signed count of typed entries into page.properties. Each entry is keyed by its id
     * under mask 0x8fff, with the kind in bits 0x7000, e.g. code 0x9005 is kind 0x1000 under id
     * 0x8005. Entries are read only while the header section still has bytes left, and a count of
     * zero or less sets properties to null. Reading ends by skipping to sectionLength.
     */
    private static final void readProperties(DataHeader hdr, BinaryDataInput in, CvPageData page) throws IOException {
        int bytesRead = hdr.sectionEnd - in.available();
        Hashtable propsMap = null;
        if (hdr.sectionLength > bytesRead) {
            int entryCount = in.readShort();
            if (entryCount > 0) {
                propsMap = new Hashtable(entryCount);
            }
            Hashtable metaMap = page.codes;
            PackedDecimal codec = new PackedDecimal();
            for (int i = 0; i < entryCount; i++) {
                int typeCode = in.readUnsignedShort();
                int fieldId = typeCode & 0x8fff;
                Integer keyId = new Integer(fieldId);
                int valueKind = typeCode & 0x7000;
                boolean registered = true;
                switch (valueKind) {
                case 0x0000: {
                    // string
                    String strVal = in.readUTF();
                    if (strVal != null) {
                        propsMap.put(keyId, strVal);
                        break;
                    }
                    registered = false;
                    break;
                }
                case 0x1000: {
                    // double
                    codec.set(in.readRawLong());
                    propsMap.put(keyId, new Double(codec.getValue()));
                    break;
                }
                case 0x2000: {
                    // int
                    propsMap.put(keyId, new Integer(in.readInt()));
                    break;
                }
                case 0x3000: {
                    // short
                    propsMap.put(keyId, new Integer(in.readShort()));
                    break;
                }
                case 0x6000: {
                    // int array
                    int arrLen = in.readShort();
                    // Arrays of 1 to 100 ints are stored; any other length is dropped.
                    if (arrLen > 0 && arrLen <= 100) {
                        int[] intArr = new int[arrLen];
                        for (int k = 0; k < arrLen; k++) {
                            intArr[k] = in.readInt();
                        }
                        propsMap.put(keyId, intArr);
                        break;
                    }
                    registered = false;
                    break;
                }
                case 0x5000: {
                    // 8 bytes, skipped
                    in.skip(8L);
                    // This kind's 8 bytes are skipped and never stored or registered in codes.
                    registered = false;
                    break;
                }
                case 0x7000: {
                    // byte blob
                    int dataTotal = in.readShort();
                    if (dataTotal > 0) {
                        int blobType = in.readUnsignedShort();
                        short blobFlag = in.readShort();
                        // The length counts its own 2 bytes plus the type and flag shorts, hence
                        // minus 6, e.g. 16 leaves 10 data bytes.
                        dataTotal -= 6;
                        byte[] blobData = new byte[dataTotal];
                        in.readFully(blobData);
                        ByteValue bv = new ByteValue();
                        bv.type = blobType;
                        bv.flag = blobFlag;
                        bv.data = blobData;
                        // Type-1 blobs are decoded to a DataBlock and dropped if that gives null;
                        // other types are kept raw as ByteValue.
                        if (blobType == 1) {
                            DataBlock dataBlock = readAdaptedPush(bv);
                            if (dataBlock != null) {
                                propsMap.put(keyId, dataBlock);
                                break;
                            }
                            registered = false;
                        } else {
                            propsMap.put(keyId, bv);
                            break;
                        }
                    } else {
                        registered = false;
                    }
                    break;
                }
                default:
                    registered = false;
                }
                // Only values that were stored get their full code in page.codes.
                if (registered) {
                    metaMap.put(keyId, new Integer(typeCode));
                }
            }
            page.properties = propsMap;
        }
        // Skips whatever remains of the header section so readMatrix starts at the row data.
        bytesRead = hdr.sectionEnd - in.available();
        if (hdr.sectionLength > bytesRead) {
            in.skip(hdr.sectionLength - bytesRead);
        }
    }

    /**
     * Reads the TableResponse header section in two parts, each only while bytes remain before
     * sectionLength. First comes one UTF column name per field descriptor, kept only if any is
     * non-null. Then come typed entries as in readProperties, limited to strings, ints and the int
     * array under id 0x8008, which readTable uses as a column order. It finishes at sectionLength.
     */
    private static final void readTextProperties(DataHeader hdr, BinaryDataInput in, TableResponse resp) throws IOException {
        boolean hasColName = false;
        Hashtable dataMap = null;
        int sectionEnd = hdr.sectionEnd;
        int bytesRead = sectionEnd - in.available();
        if (hdr.sectionLength > bytesRead) {
            String[] colNames = new String[hdr.fieldCount];
            for (int j = 0; j < hdr.fieldCount; j++) {
                String colName = in.readUTF();
                if (colName != null) {
                    hasColName = true;
                    colNames[j] = colName;
                }
            }
            if (hasColName) {
                resp.columnNames = colNames;
            }
        }
        bytesRead = sectionEnd - in.available();
        if (hdr.sectionLength > bytesRead) {
            int entryCount = in.readShort();
            // Counts outside 0..100 skip the rest of the section and leave properties unset.
            if (entryCount < 0 || entryCount > 100) {
                in.skip(hdr.sectionLength - (sectionEnd - in.available()));
                return;
            }
            dataMap = new Hashtable(entryCount);
            Hashtable metaMap = resp.codes;
            for (int i = 0; i < entryCount; i++) {
                int typeCode = in.readUnsignedShort();
                int fieldId = typeCode & 0x8fff;
                Integer keyId = new Integer(fieldId);
                int valueKind = typeCode & 0x7000;
                boolean registered = true;
                switch (valueKind) {
                case 0x0000: {
                    // string
                    String strVal = in.readUTF();
                    if (strVal != null) {
                        dataMap.put(keyId, strVal);
                        break;
                    }
                    registered = false;
                    break;
                }
                case 0x2000: {
                    // int
                    dataMap.put(keyId, new Integer(in.readInt()));
                    break;
                }
                case 0x6000: {
                    // int array
                    switch (fieldId) {
                    // Only id 0x8008 is kept here (code 0xE008), and only when its length is
                    // positive.
                    case 0x8008: {
                        int arrLen = in.readShort();
                        if (arrLen > 0) {
                            int[] intArr = new int[arrLen];
                            for (int k = 0; k < arrLen; k++) {
                                intArr[k] = in.readInt();
                            }
                            dataMap.put(keyId, intArr);
                        } else {
                            registered = false;
                        }
                        break;
                    }
                    default:
                        registered = false;
                    }
                    break;
                }
                default:
                    registered = false;
                }
                if (registered) {
                    metaMap.put(keyId, new Integer(typeCode));
                }
            }
            resp.properties = dataMap;
        }
        bytesRead = sectionEnd - in.available();
        if (hdr.sectionLength > bytesRead) {
            in.skip(hdr.sectionLength - bytesRead);
        }
    }

    /**
     * Exact-key lookup; callers pass the code already masked to its high nibble.
     */
    private static String unitText(int rawCode) {
        return (String) unitNames.get(new Integer(rawCode));
    }

    /**
     * Reads rowCount rows, each holding one value per field descriptor in order, into
     * page.columns. Each id (columnId masked with 0x8fff) gets one double[rowCount], created on
     * row 0, when the full columnId is also recorded in page.codes. Nothing is set unless rowCount
     * and fieldCount are positive and interval is not negative; interval becomes firstIndex.
     */
    private static final void readMatrix(DataHeader hdr, BinaryDataInput in, CvPageData page) throws IOException {
        int rowCount = hdr.rowCount;
        int fieldCount = hdr.fieldCount;
        int interval = hdr.interval;
        if (rowCount > 0 && fieldCount > 0 && interval >= 0) {
            Hashtable columnMap = new Hashtable(fieldCount);
            Hashtable metaMap = page.codes;
            PackedDecimal codec = new PackedDecimal();
            for (int row = 0; row < rowCount; row++) {
                for (int field = 0; field < fieldCount; field++) {
                    int fieldType = hdr.fields[field].columnId;
                    Integer fieldKey = new Integer(fieldType & 0x8fff);
                    double[] colData;
                    if (row == 0) {
                        metaMap.put(fieldKey, new Integer(fieldType));
                        colData = new double[rowCount];
                        columnMap.put(fieldKey, colData);
                    } else {
                        colData = (double[]) columnMap.get(fieldKey);
                    }
                    // Empty decimals become -1.0 and ints and shorts are widened; other kinds read
                    // no bytes and leave 0.0. E.g. fields 0x1001 and 0x2002 over 2 rows read long,
                    // int, long, int into ids 1 and 2.
                    switch (fieldType & 0x7000) {
                    case 0x1000:
                        codec.set(in.readRawLong());
                        double dblVal;
                        if (codec.isEmpty()) {
                            dblVal = -1.0;
                        } else {
                            dblVal = codec.getValue();
                        }
                        colData[row] = dblVal;
                        break;
                    case 0x2000:
                        colData[row] = in.readInt();
                        break;
                    case 0x3000:
                        colData[row] = in.readShort();
                        break;
                    default:
                        break;
                    }
                }
            }
            page.columns = columnMap;
            page.rowCount = rowCount;
            page.firstIndex = interval;
        }
    }

    /**
     * Formats every cell of a TableResponse as text plus a code taken from its low nibble.
     * Normally rows and cols come from the header, and column keys from the descriptors. If
     * properties hold 0x8008, the grid is transposed: rows follow the field descriptors, cols
     * follow the header rowCount, and each column key comes from that int array. Each cell value
     * is followed by one signed code byte whose high nibble picks the unit suffix.
     */
    private static final void readTable(DataHeader hdr, BinaryDataInput in, TableResponse resp) throws IOException {
        int rows;
        int cols;
        int[] fieldOrder = null;
        rows = hdr.rowCount;
        cols = hdr.fieldCount;
        Logger.log("AM_Speed", "MobileDataProcessor readTableData() rows = " + rows + " cols =" + cols);
        boolean swapped = resp.contains(0x8008);
        if (swapped) {
            Object orderObj = resp.getValue(0x8008);
            // A 0x8008 value that is not an int[] leaves the response unfilled.
            if (orderObj instanceof int[]) {
                fieldOrder = (int[]) orderObj;
            } else {
                return;
            }
            rows = hdr.fieldCount;
            cols = hdr.rowCount;
        }
        if (rows > 0 && cols > 0) {
            Hashtable stringMap = new Hashtable(cols);
            Hashtable unitMap = new Hashtable(cols);
            Hashtable metaMap = resp.codes;
            PackedDecimal codec = new PackedDecimal();
            int lastCode = 0;
            StringBuffer sb = new StringBuffer();
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    sb.setLength(0);
                    int fieldType = 0;
                    int fieldKeyInt = 0;
                    if (swapped) {
                        fieldKeyInt = fieldOrder[col];
                        // Combines the key from the order array with the kind bits of this row's
                        // descriptor.
                        fieldType = fieldKeyInt | hdr.fields[row].columnId;
                    } else {
                        fieldType = hdr.fields[col].columnId;
                        fieldKeyInt = fieldType & 0x8fff;
                    }
                    Integer fieldKey = new Integer(fieldKeyInt);
                    String[] rowStrings;
                    int[] rowCodes;
                    // Arrays for each key are created on the first row and looked up on later rows
                    // by the same key.
                    if (row == 0) {
                        metaMap.put(fieldKey, new Integer(fieldType));
                        rowStrings = new String[rows];
                        rowCodes = new int[rows];
                        stringMap.put(fieldKey, rowStrings);
                        unitMap.put(fieldKey, rowCodes);
                    } else {
                        rowStrings = (String[]) stringMap.get(fieldKey);
                        rowCodes = (int[]) unitMap.get(fieldKey);
                    }
                    boolean registered = true;
                    switch (fieldType & 0x7000) {
                    case 0x0000: {
                        String raw;
                        if (swapped) {
                            // Half of columnType is passed as the string length.
                            raw = in.readString(hdr.fields[row].columnType / 2);
                        } else {
                            raw = in.readString(hdr.fields[col].columnType / 2);
                        }
                        // The code byte is read even when the string is null.
                        int code = in.readByte();
                        lastCode = code;
                        if (raw != null) {
                            sb.append(raw.trim());
                            appendUnit(code, sb);
                        } else {
                            registered = false;
                        }
                        break;
                    }
                    case 0x1000: {
                        codec.set(in.readRawLong());
                        int code = in.readByte();
                        lastCode = code;
                        // An empty decimal gives "--"; otherwise the formatted digits plus the
                        // unit suffix.
                        appendValue(codec, code, sb);
                        break;
                    }
                    case 0x2000: {
                        int intVal = in.readInt();
                        int code = in.readByte();
                        lastCode = code;
                        // E.g. 1500 with code 0x21 gives "1500%" and stores lowNibbleCode(0x21).
                        sb.append(intVal);
                        appendUnit(code, sb);
                        break;
                    }
                    case 0x3000: {
                        int shortVal = in.readShort();
                        short code = in.readByte();
                        lastCode = code;
                        sb.append(shortVal);
                        appendUnit(code, sb);
                        break;
                    }
                    default:
                        registered = false;
                        break;
                    }
                    // Cells of unknown kind or with a null string keep null text and code 0.
                    if (registered) {
                        rowStrings[row] = sb.toString();
                        rowCodes[row] = lowNibbleCode(lastCode);
                    }
                }
            }
            // rows and cols are stored after any transposition.
            resp.rowCount = rows;
            resp.columnCount = cols;
            resp.cellTexts = stringMap;
            resp.cellCodes = unitMap;
        }
    }

}
