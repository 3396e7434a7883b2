/*
 * Base configuration node that carries an id and a flag word. getNodeType maps the bits under mask
 * 0x3F00000 to a small type code, and EQNodeFactory switches on the same masked values to choose a
 * subclass.
 */
package unnamed;

/**
 * @brief 配置节点基类
 */
public class EQBaseNode {
	// 节点id
	protected int nodeId;
	// 节点标记
	protected int flags;

	/** ***构造方法*** */
	public EQBaseNode(int flags) {
		this.nodeId = 0;
		this.flags = flags;
	}

	public int getNodeId() {
		return nodeId;
	}

	/** ***得到节点类型（1 为未知，7 为菜单）*** */
	public int getNodeType() {
		int nodeType = 1;
		// Example: flags 25165824 stay 25165824 after masking and give type 7; any masked value
		// not listed gives 1.
		switch (flags & 0x3F00000) {
		case 0:
		case 8388608:
		case 16777216:
		case 31457280:
		case 32505856:
		case 41943040:
			nodeType = 3;
			break;
		case 25165824:
			nodeType = 7;
			break;
		case 26214400:
			nodeType = 2;
			break;
		case 27262976:
			nodeType = 4;
			break;
		case 28311552:
			nodeType = 5;
			break;
		case 29360128:
			nodeType = 6;
			break;
		case 30408704:
			nodeType = 8;
			break;
		default:
			nodeType = 1;
		}

		return nodeType;
	}

	protected int getMinDataSize() {
		return 8;
	}
}
