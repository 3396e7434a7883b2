/*
 * Contract for objects that can report an int resource id on request.
 */
package unnamed;

public interface ResIdProvider {
	/**
	 * 功能：获取资源id
	 */
	int getResId();	
}
