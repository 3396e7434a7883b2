/*
 * Appends parts of a text request to a caller's StringBuffer: [section] headers and key=value
 * lines, each ended by CRLF. The page writers list the requested instance ids, then add a section
 * per instance holding its page id and request text. writeRequestPages also records each page id
 * in ClientRegistry, so responses can be routed back by page id.
 */
package unnamed;

import java.util.Vector;

public class RequestFormatter {

	static void writeFrameHeader(StringBuffer sb, int frameId) {
		sb.append("[").append("frame").append("]").append("\r\n");
		sb.append("id").append("=").append(frameId).append("\r\n");
	}

	static void writeRequestPage(StringBuffer sb, int pageId, int instanceId, String data) {
		if (-1 != pageId) {
			sb.append("reqPage").append("=");

			sb.append(instanceId);
			sb.append("\r\n");

			sb.append("reqPageCount").append("=").append(1).append("\r\n");

			sb.append("[").append(instanceId).append("]").append("\r\n");
			sb.append("id").append("=").append(pageId).append("\r\n");
			sb.append(data).append("\r\n");
		}
	}

	/**
	 * Entries whose page id is -1 or -2 are left out. A comma goes in only when the buffer no
	 * longer ends with '=', so skipped leading entries leave no stray comma; for example, pages 5,
	 * -1 and 7 for ids a, b and c give pageList=a,c.
	 */
	static void writePageList(StringBuffer sb, Vector pageList) {
		sb.append("pageList").append("=");
		int count = pageList.size();
		for (int i = 0; i < count; i++) {
			int pageId = ((PageRequest) pageList.get(i)).pageId;
			int instanceId = ((PageRequest) pageList.get(i)).instanceId;
			if ((pageId != -2) && (pageId != -1)) {
				if (sb.charAt(sb.length() - 1) != '=') {
					sb.append(",");
				}
				sb.append(instanceId);
			}
		}
		sb.append("\r\n");
	}

	static int writeRequestPages(StringBuffer sb, Vector pageList) {
		int count = pageList.size();
		sb.append("reqPage").append("=");
		for (int i = 0; i < count; i++) {
			int instanceId = ((PageRequest) pageList.get(i)).instanceId;
			sb.append(instanceId);

			if (i < count - 1) {
				sb.append(",");
			}
		}
		sb.append("\r\n");
		sb.append("reqPageCount").append("=").append(count).append("\r\n");

		for (int i = 0; i < count; i++) {
			int pageId = ((PageRequest) pageList.get(i)).pageId;
			int instanceId = ((PageRequest) pageList.get(i)).instanceId;
			String data = ((PageRequest) pageList.get(i)).requestText;

			sb.append("[").append(instanceId).append("]").append("\r\n");
			sb.append("id").append("=").append(pageId).append("\r\n");

			sb.append(data).append("\r\n");

			ClientRegistry.setPageId(instanceId, pageId);

		}

		return count;
	}
}
