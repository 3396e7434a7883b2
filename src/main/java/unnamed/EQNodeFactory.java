/*
 * Turns a binary configuration stream into node objects. readNode reads a flag word and an id, and
 * createNode picks EQPageNode, EQMenuNode or a plain EQBaseNode from the flag bits. The matching
 * parse method then fills the node from the bytes that follow. A node is returned only when its
 * parse method reports success, so plain base nodes, unknown types, short input and an IOException
 * all give null. The ByteReader is consumed in place, so each parse must read fields in exactly
 * the order they were written.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;

/*
解析引擎核心类
*/
public class EQNodeFactory {

	/** ***构造方法*** */
	private EQNodeFactory() {
	}

	/** ***获得工厂单例*** */
	public static EQNodeFactory getInstance() {
		// The single instance is created on the first call and shared after that.
		if (null == instance) {
			instance = new EQNodeFactory();
		}

		return instance;
	}

	/** ***解析菜单*** */
	private boolean parseMenuNode(ByteReader reader, EQMenuNode menuNode) throws IOException {
		boolean result = false;
		if (null == reader || null == menuNode) {
			Logger.error("EQNodeFactory", "serializeMenuNode()---null point");
			return result;
		}

		switch (menuNode.getNodeType()) {
		case 7: // 菜单节点
			// Menu layout: a UTF title, a short extra value and a short extension length. These
			// are followed by a count byte, a style byte and one record per item.
			menuNode.title = reader.readUTF();

			menuNode.extraValue = reader.readShort();

			int extendLen = 0;
			extendLen = reader.readShort();
			if (0 < extendLen) {
				if (reader.available() < 2) {
					Logger.info("EQNodeFactory", "serializeMenuNode() buffer error!---extendLen");
					return result;
				}

				int ctrlCount = 0;
				ctrlCount = reader.readByte();
				menuNode.ctrlStyle = reader.readByte();

				// The buffer must hold at least 14 bytes per declared item. If it holds fewer, the
				// whole node is rejected before any item is read.
				if (reader.available() < 14 * ctrlCount) {
					Logger.info("EQNodeFactory", "serializeMenuNode() buffer error!---ctrlCount");
					return result;
				}

				if (0 < ctrlCount && null == menuNode.menuItems) {
					menuNode.menuItems = new ArrayList(4);
				}

				for (int i = 0; i < ctrlCount; ++i) {
					int x; // 坐标
					int id; // 控件id
					int width; // 宽
					int menuType; // 菜单子类型
					int extraData; // 扩展数据
					String text; // 提示文字
					String condition; // 决策条件
					EQMenuItem menuItem = null;

					x = reader.readShort();
					id = reader.readInt();
					width = reader.readShort();
					menuType = reader.readShort();
					extraData = reader.readShort() & 0xFFFF;
					text = reader.readUTF();
					condition = reader.readUTF();
					menuItem = menuNode.createItem(id, x);
					if (null != menuItem) {
						menuItem.setY(i);
						menuItem.setLabel(text);
						menuItem.setWidth(width);
						menuItem.setSubType(menuType);
						// Only items of menu type 8 keep the last string as the condition used by
						// isVisibleFor; every other type stores it as hint text.
						if (menuItem.getMenuType() == 8) {
							menuItem.setCondition(condition);
						} else {
							menuItem.setHintText(condition);
						}
						menuItem.setExtraData(extraData);
						menuNode.menuItems.add(menuItem);
					}
				}
			} else {
				// An extension length of zero or less leaves result false, so readNode discards
				// the node.
				break;
			}

			Logger.info("EQNodeFactory", "serializeMenuNode() done!");
			result = true;
			break;
		default:
			Logger.error("EQNodeFactory", "serializeMenuNode()---else done!");
			break;
		}

		return result;
	}

	/** ***解析列表*** */
	private boolean parsePageNode(ByteReader reader, EQPageNode pageNode) throws IOException {
		boolean result = false;
		if (null == reader || null == pageNode) {
			Logger.error("EQNodeFactory", "serializePageNode()---null point");
			return result;
		}

		// Every masked flag value that createNode turns into EQPageNode gives one of types 2, 3,
		// 4, 5, 6 or 8 under EQBaseNode.getNodeType.
		switch (pageNode.getNodeType()) {
		case 1: // 未知节点
			Logger.info("EQNodeFactory", "serializePageNode()---[nodeType == EQBaseNode.EQNode_unknown]!");
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 8:

			int extendLen = 0;
			int controlCount = 0;
			int ctrlId;
			int userData;
			short x; // 坐标
			short width; // 宽
			short height; // 高
			String label; // 控件标题
			String items; // 控件元素
			String codes; // 控件代码
			int attributes;
			EQControl control = null;

			// The fixed page header is read first: an int of page flags, six shorts for position,
			// size, style and extra value, two UTF strings for title and hint, and a short
			// subtype.
			pageNode.pageFlags = reader.readInt();
			pageNode.x = reader.readShort();
			pageNode.y = reader.readShort();
			pageNode.width = reader.readShort();
			pageNode.height = reader.readShort();
			pageNode.style = reader.readShort();
			pageNode.extraValue = reader.readShort();
			pageNode.title = reader.readUTF();
			pageNode.hint = reader.readUTF();
			pageNode.subType = reader.readShort();

			extendLen = reader.readShort();

			// 如果扩展长度大于0，读取控件数据
			if (0 < extendLen) {
				if (reader.available() < 2) {
					Logger.info("EQNodeFactory", "serializePageNode() buffer error!---extendLen");
					return result;
				}

				controlCount = reader.readByte();
				pageNode.ctrlStyle = reader.readByte();

				if (0 < controlCount && null == pageNode.controls) {
					pageNode.controls = new ArrayList(5);
				}

				// 循环读取所有控件
				for (int i = 0; i < controlCount; ++i) {
					// 获取控件id
					ctrlId = reader.readInt();
					// 获取用户数据
					userData = reader.readInt();
					// 获取x坐标
					x = reader.readShort();
					// 获取宽
					width = reader.readShort();
					// 获取高
					height = reader.readShort();
					// 获取标题
					label = reader.readUTF();
					// 获取元素
					items = reader.readUTF();
					// 获取代码
					codes = reader.readUTF();
					// 获取配置属性
					attributes = reader.readInt();
					// 控件工厂，构造产品
					control = pageNode.createControl(ctrlId, userData, x);
					// 获取产品
					if (null != control) {
						// 设置y坐标
						control.setY(i);
						// 设置宽
						control.setWidth(width);
						// 设置高
						control.setHeight(height);
						// 设置标题
						control.setLabel(label);
						// 解析元素
						control.parseItems(items);
						// 解析代码
						control.parseCodes(codes);
						// 设置配置属性
						control.setAttributes(attributes);

						// These reads depend on the attributes just set. A checked control is
						// followed by a style int and a special one by a short, and leaving them
						// unread would shift every later field.
						if (control.hasCheckedFlag()) {
							int style = reader.readInt();
							control.setStyle(style);
						}

						if (control.hasSpecialFlag()) {
							int extra = reader.readShort();
							control.setExtra(extra);
						}
						// 将控件加入页面List对象
						pageNode.controls.add(control);
					}
				}
			} else {
				// As in the menu parser, having no extension makes the parse fail.
				break;
			}

			Logger.info("EQNodeFactory", "serializePageNode() done!");
			result = true;
			break;
		default:
			Logger.error("EQNodeFactory", "serializePageNode()---else done!");
			break;
		}

		return result;
	}

	/** ***节点工厂，构造产品*** */
	public EQBaseNode createNode(int flags) {
		EQBaseNode node = null;
		// Bit 0x8000000 overrides the type bits and always yields a plain EQBaseNode, which
		// readNode then rejects because no parse method handles it.
		if ((flags & 0x8000000) == 0x8000000) {
			node = new EQBaseNode(flags);
			return node;
		}

		// The page values here are exactly those for which getNodeType returns 2 to 6 or 8, and
		// 25165824, type 7, is the menu.
		switch (flags & 0x3F00000) {
		case 0:
		case 8388608:
		case 16777216:
		case 26214400:
		case 27262976:
		case 28311552:
		case 29360128:
		case 30408704:
		case 31457280:
		case 32505856:
		case 41943040:
			node = new EQPageNode(flags);
			break;
		case 25165824:
			node = new EQMenuNode(flags);
			break;
		default:
			node = new EQBaseNode(flags);
			break;
		}

		return node;
	}

	/** ***读节点，组装产品*** */
	public EQBaseNode readNode(ByteReader reader) {
		EQBaseNode node = null;
		if (null == reader) {
			return node;
		}

		try {
			boolean result = false;
			int avail = reader.available();
			int flags = 0;
			short nodeId = 0;

			// At least 8 bytes must be available up front. This same count, taken before the
			// header is read, is what getMinDataSize is compared with.
			if (8 > avail) {
				return node;
			}

			flags = reader.readInt();
			nodeId = reader.readShort();
			// A negative id ends reading with null, with the reader already past the header.
			if (0 > nodeId) {
				Logger.warn("EQNodeFactory", "this node's id is smaller than zero!");
				return node;
			}
			node = createNode(flags);

			if (null != node && node.getMinDataSize() <= avail) {
				node.nodeId = nodeId;

				if (node instanceof EQPageNode) {
					result = parsePageNode(reader, (EQPageNode) node);
				} else if (node instanceof EQMenuNode) {
					result = parseMenuNode(reader, (EQMenuNode) node);
				}
			}

			// Any node that was not parsed successfully, including a plain EQBaseNode, becomes
			// null here.
			if (!result) {
				node = null;
			}
		} catch (IOException e) {
			Logger.error("EQNodeFactory", e.toString());
			// 出现异常视为解析失败
			node = null;
		}
		return node;
	}

	private static EQNodeFactory instance;
}
