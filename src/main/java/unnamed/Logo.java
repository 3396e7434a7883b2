package unnamed;

import android.graphics.Bitmap;

/**
 * A splash logo row of LogosProvider: the image and the dates it is shown between.
 */
public class Logo {
	private final Bitmap bitmap;
	private final String name;
	private final String beginDate;
	private final String endDate;

	public Logo(Bitmap bitmap, String name, String beginDate, String endDate) {
		this.bitmap = bitmap;
		this.name = name;
		this.beginDate = beginDate;
		this.endDate = endDate;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
