/*
 * A Frame with no content of its own, which parseSegment returns when no parser produced a frame.
 */
package unnamed;

final class EmptyPackage extends Frame {
}
