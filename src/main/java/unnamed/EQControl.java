/*
 * One on-screen control read from configuration data. EQNodeFactory gets it from a page node and
 * sets position, size and label through the setters. It then passes the raw item and code strings
 * to parseItems and parseCodes and sets the attributes last. The attribute bits tested by
 * hasCheckedFlag and hasSpecialFlag decide whether the factory reads a further style int or extra
 * short, so setAttributes must run before those checks.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class EQControl {
	protected int id;
	// x坐标
	protected int x;
	// y坐标
	protected int y;
	// 宽
	protected int width;
	// 高
	protected int height;
	// 风格
	protected int style;
	// 标题
	protected String label;
	// 属性
	protected int attributes;
	protected int extra;
	// 代码
	protected IdList codeSet;
	/**
	 * Created lazily by addItem, so it stays null for a control that has no non-empty items.
	 */
	protected List itemList;
	private int shortStyle;

	// ***构造方法***
	public EQControl(int id) {
		this.id = id;
	}

	// ***设置x坐标***
	public void setX(final int x) {
		this.x = x;
	}

	// ***设置控件标题***
	public void setLabel(final String label) {
		this.label = label;
	}

	// ***是否拥有特殊标志***
	public boolean hasSpecialFlag() {
		boolean hasSpecialFlag = false;

		if ((attributes & 0x400000) == 0x400000) {
			hasSpecialFlag = true;
		}

		return hasSpecialFlag;
	}

	// ***设置y坐标***
	public void setY(final int y) {
		this.y = y;
	}

	// ***解析配置代码***
	public void parseCodes(String code) {
		if (code != null && code.length() != 0) {
			// The separator comes from CommunicationHub.readFile("102"). When it is null or empty,
			// nothing is parsed and codeSet keeps whatever it held before.
			String secondSeperator = CommunicationHub.readFile("102");
			if (null != secondSeperator && secondSeperator.length() != 0) {
				// codeSet is cleared on each call that gets this far, so the parsed ids replace
				// earlier ones rather than adding to them.
				if (null != codeSet) {
					codeSet.clear();
				} else {
					codeSet = new IdList();
				}
				String[] codes = null;
				// A code without the separator is a single id, so "12" gives {12}. Any non-numeric
				// piece makes Integer.parseInt throw NumberFormatException out of this method.
				if (code.indexOf(secondSeperator) >= 0) {
					codes = StringUtil.split(code, secondSeperator);
					if ((codes != null) && (codes.length > 0)) {
						for (int i = 0; i < codes.length; i++) {
							int cmdId = Integer.parseInt(codes[i]);
							codeSet.add(cmdId);
						}
					}
				} else {
					int cmdId = Integer.parseInt(code);
					codeSet.add(cmdId);
				}
			}
		}
	}

	// ***是否拥有被选中标志***
	public boolean hasCheckedFlag() {
		boolean hasCheckedFlag = false;
		if ((attributes & 0x40000000) == 0x40000000) {
			hasCheckedFlag = true;
		}

		return hasCheckedFlag;
	}

	// ***设置宽度***
	public void setWidth(final int width) {
		this.width = width;
	}

	// ***解析元素***
	public void parseItems(String value) {
		// The format is a four-character item count from 1 to 64, followed by pairs of a
		// four-character length and that many characters of text. For example "   2   3abc   2de"
		// yields "abc" and "de". Parsing stops at the first length that would run past the end,
		// and addItem drops items that are blank after trimming.
		if (null != value && value.length() >= 8) {
			String length = null;
			String text = null;
			int count = 0;

			length = value.substring(0, 4);
			length = length.trim();
			count = Integer.parseInt(length);
			if (count <= 0 || count > 64) {
				return;
			}

			int totalLen = value.length();
			int index = 4;
			int end = 8;
			for (int i = 0; i < count && end <= totalLen; i++) {
				length = value.substring(index, end);
				length = length.trim();
				index = end;
				end = index + Integer.parseInt(length);
				if (end <= totalLen) {
					text = value.substring(index, end);
					text = text.trim();
					addItem(text);
					index = end;
					end = index + 4;
				}
			}
		}
	}

	// ***设置高度***
	public void setHeight(final int height) {
		this.height = height;
	}

	// ***添加元素***
	public void addItem(String item) {
		if (null != item && item.length() != 0) {
			if (null == itemList) {
				itemList = new ArrayList();
			}
			itemList.add(item);
		}
	}

	// ***设置配置属性***
	public void setAttributes(int attr) {
		attributes = attr;
	}

	public void setExtra(int extra) {
		this.extra = extra;
	}

	public void setStyle(int style) {
		this.style = style;
		// shortStyle keeps only the low 16 bits, so style 0x12345 gives 0x2345.
		this.shortStyle = 0xFFFF & style;
	}
}
