package unnamed;

import java.util.List;

/**
 * @brief 配置页面
 */
public class EQPageNode extends EQBaseNode {
	// 页面标记
	protected int pageFlags;
	// 坐标
	protected int x;
	protected int y;
	// 宽
	protected int width;
	// 高
	protected int height;
	// 风格
	protected int style;
	protected int extraValue;
	// 标题
	protected String title;
	// 提示
	protected String hint;
	// 子类型
	protected int subType;
	// 控件风格
	protected int ctrlStyle;
	// 控件
	protected List controls;

	// ***构造器***
	public EQPageNode(int flags) {
		super(flags);
	}

	/**
	 * The caller sets y; the factory uses the control's row index. userData is not kept: the
	 * control has no field for it.
	 */
	protected EQControl createControl(int id, int userData, int xPos) {
		EQControl control = new EQControl(id);
		control.setX(xPos);
		return control;
	}
}
