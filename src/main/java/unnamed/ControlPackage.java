package unnamed;

import java.util.Hashtable;

/**
 * A control reply: per item id its int value, its unit flag and its name.
 */
public class ControlPackage extends Frame {
	int itemCount;
	int itemType;
	Hashtable intValues;
	Hashtable byteValues;
	Hashtable names;
}
