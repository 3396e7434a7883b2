package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One shown frame: its content view and the components found in it (the views that are a
 * ComponentLifecycle or a MessageChannel, in layout order).
 */
public class PageView {
	private int frameId;
	private View contentView;
	/** The orientation its views were built for. */
	private int orientation;
	private List components = new ArrayList();

	public PageView(int frameId, View contentView) {
		this.frameId = frameId;
		this.contentView = contentView;
		this.orientation = contentView.getResources().getConfiguration().orientation;
		collect(contentView);
	}

	private void collect(View view) {
		if (view instanceof ComponentLifecycle || view instanceof MessageChannel) {
			components.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i));
			}
		}
	}

	public int getFrameId() {
		return frameId;
	}

	public int getOrientation() {
		return orientation;
	}

	public View getContentView() {
		return contentView;
	}

	public List getComponents() {
		return components;
	}
}
