/*
 * Menu node that holds a title and the EQMenuItem list EQNodeFactory reads from the stream.
 * createItem gives each new item its x position, and the factory sets everything else.
 */
package unnamed;

import java.util.List;

/**
 * @brief 配置菜单
 */
public class EQMenuNode extends EQBaseNode {
	// 标题
	protected String title;
	protected int extraValue;
	// 项目
	protected List menuItems;
	private int selectedIndex = -1;
	// 控件风格
	protected int ctrlStyle;

	// ***构造器***
	public EQMenuNode(int flags) {
		super(flags);
	}

	public EQMenuItem getItem(int index) {
		EQMenuItem menuItem = null;
		if (null != menuItems) {
			// The index goes straight to List.get, so it must lie between 0 and getItemCount()
			// minus 1. A node without items returns null.
			Object item = menuItems.get(index);
			if (null != item) {
				menuItem = (EQMenuItem) item;
			}
		}
		return menuItem;
	}

	protected EQMenuItem createItem(int id, int xPos) {
		EQMenuItem menuItem = null;
		menuItem = new EQMenuItem(id);
		menuItem.setX(xPos);
		return menuItem;
	}

	@Override
	protected int getMinDataSize() {
		return 8;
	}

	// ***得到所有子元素数量***
	public int getItemCount() {
		int itemCount = 0;
		if (null != menuItems) {
			itemCount = menuItems.size();
		}
		return itemCount;
	}

	@Override
	public String toString() {
		return "EQMenuNode";
	}
}
