package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.evtanix.plat.android.gpad.Hexin;
import com.evtanix.plat.android.gpad.HexinApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The main activity's side of the frame: it builds the pages of the frames asked for, shows them
 * through Hexin (the PageListener), keeps the pages shown before (back stack) and drives their
 * components.
 */
public class ActivityController implements ActivityHolder, AppListener {
	private Hexin activity;
	private Handler handler;
	/** The frame shown first (2238, the main frame). */
	private int frameId;
	/** Pages shown so far; the current page is the last. */
	private List pages = new ArrayList();
	/** True while the current page is inflated again after a rotation. */
	private boolean active = false;

	public ActivityController(Hexin activity, Handler handler, int frameId) {
		this.activity = activity;
		this.handler = handler;
		this.frameId = frameId;
		// The controller is the environment before any page inflates, since components ask
		// CommunicationHub.isActive() while they inflate.
		AndroidAppFrame.getInstance().setEnvironment(this);
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	/**
	 * A page whose load was given up on is left for the one before it.
	 */
	@Override
	public void onCancel() {
		goBack();
	}

	/**
	 * What components read while they inflate: true when the inflation rebuilds the current page
	 * after a rotation.
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Shows the first frame in the given activity.
	 */
	public void setActivity(Hexin activity) {
		this.activity = activity;
		showFrame(frameId);
		activity.markInitialized();
	}

	/**
	 * Builds the page of the frame and shows it over the current one. A frame with no page is
	 * not shown.
	 */
	public void showFrame(int id) {
		PageView page = CommunicationHub.buildPage(id);
		if (page == null) {
			Logger.info("ActivityController", "no page for frame " + id);
			return;
		}
		if (!pages.isEmpty()) {
			List components = currentPage().getComponents();
			for (int i = 0; i < components.size(); i++) {
				if (components.get(i) instanceof ComponentLifecycle) {
					((ComponentLifecycle) components.get(i)).onBackground();
				}
			}
		}
		pages.add(page);
		pageInflated(page);
		show(page);
	}

	/**
	 * Removes the current page and shows the one before it again. With one page there is nothing
	 * to go back to.
	 */
	public void goBack() {
		if (pages.size() < 2) {
			return;
		}
		PageView page = (PageView) pages.remove(pages.size() - 1);
		List components = page.getComponents();
		for (int i = 0; i < components.size(); i++) {
			if (components.get(i) instanceof ComponentLifecycle) {
				((ComponentLifecycle) components.get(i)).onRemove();
			}
		}
		// A page covered during a rotation is built again for the orientation now shown.
		if (currentPage().getOrientation() != activity.getResources().getConfiguration().orientation) {
			onOrientationChanged(currentPage().getFrameId());
		} else {
			show(currentPage());
		}
	}

	/**
	 * Hands the data to each component of the current page whose id is one of its ids.
	 */
	public void deliver(RequestData data) {
		int[] ids = data.getIds();
		List components = currentPage().getComponents();
		for (int i = 0; i < components.size(); i++) {
			Object component = components.get(i);
			if (component instanceof ComponentLifecycle) {
				int id = getComponentId(component);
				for (int j = 0; j < ids.length; j++) {
					if (ids[j] == id) {
						((ComponentLifecycle) component).parseRuntimeParam(data);
						break;
					}
				}
			}
		}
	}

	/**
	 * Lets the current page's components save their state, then inflates the frame again for
	 * the new orientation (isActive() is true meanwhile) and shows it in place of the old page.
	 */
	public void onOrientationChanged(int id) {
		activity.updateOrientation();
		List components = currentPage().getComponents();
		for (int i = 0; i < components.size(); i++) {
			if (components.get(i) instanceof ComponentLifecycle) {
				((ComponentLifecycle) components.get(i)).screenChange();
			}
		}
		for (int i = 0; i < components.size(); i++) {
			if (components.get(i) instanceof ComponentLifecycle) {
				((ComponentLifecycle) components.get(i)).onRemove();
			}
		}
		active = true;
		PageView page = CommunicationHub.buildPage(id);
		pages.set(pages.size() - 1, page);
		pageInflated(page);
		show(page);
		active = false;
	}

	private PageView currentPage() {
		return (PageView) pages.get(pages.size() - 1);
	}

	private void pageInflated(PageView page) {
		List components = page.getComponents();
		for (int i = 0; i < components.size(); i++) {
			if (components.get(i) instanceof ComponentLifecycle) {
				((ComponentLifecycle) components.get(i)).onPageFinishInflate();
			}
		}
	}

	/**
	 * Puts the page on screen, lets its components record their page requests and sends them,
	 * then brings the components to the foreground. The frame shown is kept as the
	 * application's current frame id, which Hexin hands back on rotation.
	 */
	private void show(PageView page) {
		((HexinApplication) activity.getApplication()).setCurrentFrameId(page.getFrameId());
		activity.showPage(page);
		if (page instanceof PopupContainer) {
			activity.positionPopup(page);
		}
		List components = page.getComponents();
		boolean requested = false;
		for (int i = 0; i < components.size(); i++) {
			if (components.get(i) instanceof MessageChannel) {
				((MessageChannel) components.get(i)).request();
				requested = true;
			}
		}
		// Only a page that recorded requests sends them.
		if (requested) {
			CommunicationHub.flushRequests(true);
		}
		for (int i = 0; i < components.size(); i++) {
			if (components.get(i) instanceof ComponentLifecycle) {
				((ComponentLifecycle) components.get(i)).onForeground();
			}
		}
	}

	/**
	 * A component's id is the number in its android:tag (1399 the quote table); -1 when it has
	 * none.
	 */
	private static int getComponentId(Object component) {
		Object tag = ((View) component).getTag();
		if (tag instanceof String) {
			try {
				return Integer.parseInt((String) tag);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}
}
