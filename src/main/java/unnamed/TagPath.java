/*
 * Pairs a repeated child tag with its parent element's tag.
 */
package unnamed;

class TagPath {
	/**
	 * 重复出现的子标签.
	 */
	String childTag;

	/**
	 * 父标签.
	 */
	String parentTag;

	TagPath(String childTag, String parentTag) {
		this.childTag = childTag;
		this.parentTag = parentTag;
	}
}
