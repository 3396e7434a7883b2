/*
 * One entry of a configuration menu, created through EQMenuNode.createItem while EQNodeFactory
 * reads a menu. The top four bits of the id fix its menu type; for the 0xF group, bits 16 to 23
 * also give a level. The factory stores the item's trailing string either as a condition, which
 * isVisibleFor tests ids against, or as hint text, depending on that type.
 */
package unnamed;

/**
 * @brief 配置菜单项
 */
public class EQMenuItem extends EQControl {
	// 级别
	private int level;
	// 提示文字
	private String text;
	// 条件
	private String condition;
	// 子类型
	private int subType;
	// 扩展数据
	private int extraData;
	// 类型
	private int cachedType;

	// ***构造器***
	public EQMenuItem(int id) {
		super(id);
		// Example: id 0xF0030000 gives level 3. Ids outside the 0xF group keep level 0.
		if ((id & 0xF0000000) == 0xF0000000) {
			level = (id & 0x00FF0000) >> 16;
		}
		// -1 marks the type as not yet computed; getMenuType fills it on its first call.
		cachedType = -1;
	}

	// ***判断是否符合条件***
	private boolean matchesCondition(int id, String condition) {
		boolean result = false;
		// An item without a condition never matches, so isVisibleFor returns false for it.
		if (condition == null || condition.length() == 0) {
			return result;
		}

		if (condition != null && condition.length() != 0) {
			String firstSeparator = null;
			String lastSeparator = null;
			String[] parts = null;
			String[] range = null;
			String text = null;
			int len = 0;
			int low = 0;
			int high = 0;
			// Two separators are read: "102" splits the condition into parts, and "103" splits a
			// part into a low and a high bound. Writing them as A and B, "5A10B20" matches id 5
			// and ids 10 to 20 inclusive. A missing bound counts as 0.
			firstSeparator = CommunicationHub.readFile("102");
			lastSeparator = CommunicationHub.readFile("103");
			if ((firstSeparator == null) || (lastSeparator == null) || (firstSeparator.length() == 0) || (lastSeparator.length() == 0)) {
				return result;
			}

			parts = StringUtil.split(condition, firstSeparator);
			len = ((parts != null) ? parts.length : 0);
			for (int i = 0; i < len; i++) {
				text = parts[i];

				if (text.indexOf(lastSeparator) < 0) {
					low = Integer.parseInt(text);
					if (id == low) {
						result = true;
						break;
					}
				} else {
					range = StringUtil.split(text, lastSeparator);
					if (range == null) {
						continue;
					}
					low = range.length > 0 ? Integer.parseInt(range[0]) : 0;
					high = range.length > 1 ? Integer.parseInt(range[1]) : 0;
					if ((id >= low) && (id <= high)) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	public int getMenuType() {
		if (cachedType < 0) {
			cachedType = 1;
			// The top nibble picks the type; for example id 0x70000012 gives 8, the only type
			// whose condition the factory keeps. Nibbles 0 and 0xA to 0xE fall through to 1.
			switch (id & 0xF0000000) {
			case 0x80000000:
				cachedType = 10;
				break;
			case 0x90000000:
				cachedType = 11;
				break;
			case 0xF0000000:
				cachedType = 9;
				break;
			case 0x10000000:
				cachedType = 5;
				break;
			case 0x20000000:
				cachedType = 3;
				break;
			case 0x30000000:
				cachedType = 2;
				break;
			case 0x40000000:
				cachedType = 4;
				break;
			case 0x50000000:
				cachedType = 6;
				break;
			case 0x60000000:
				cachedType = 7;
				break;
			case 0x70000000:
				cachedType = 8;
				break;
			default:
				break;
			}
		}
		return cachedType;
	}

	// ***设置提示文字***
	public void setHintText(final String text) {
		this.text = text;
	}

	// ***设置条件***
	public void setCondition(final String condition) {
		this.condition = condition;
	}

	// ***设置子类型***
	public void setSubType(int subType) {
		this.subType = subType;
	}

	// ***返回决策结果***
	public boolean isVisibleFor(int id) {
		return this.matchesCondition(id, condition);
	}

	// ***设置扩展数据***
	public void setExtraData(final int extraData) {
		this.extraData = extraData;
	}
}
