/*
 * Reads the stream with an XmlPullParser as UTF-8 and walks its events once. Element text is
 * sorted by tag name into the column map or the per-tag lists, and the lists are then packed into
 * arrays in a ColumnTable. Any failure returns null instead of a partial table, and the stream is
 * closed in every case.
 */
package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Turns a news-list XML stream into a ColumnTable. Column-level values go into columnInfo, and
 * per-item values go into one string array per tag.
 */
public class NewsListParser implements NewsStreamParser {

	@Override
	public NewsData parse(InputStream response) {
		ColumnTable table = null;
		// A null stream returns null at once, before the try, so the finally block never runs for
		// it.
		if (response == null) {
			return null;
		}
		String tag = "NewDataZiXunProcessor";

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(response, "UTF-8");

			int event;
			table = null;

			ArrayList<String> seqs = null;
			ArrayList<String> titles = null;
			ArrayList<String> ctimes = null;
			ArrayList<String> sources = null;
			ArrayList<String> urls = null;
			ArrayList<String> digests = null;
			Hashtable columnInfo = null;
			event = parser.getEventType();

			String eName = null;
			while (event != XmlPullParser.END_DOCUMENT) {

				eName = parser.getName();

				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// All collections are created at START_DOCUMENT, the first event the parser
					// reports, so START_TAG can add to them.
					columnInfo = new Hashtable();
					seqs = new ArrayList<String>();
					titles = new ArrayList<String>();
					ctimes = new ArrayList<String>();
					sources = new ArrayList<String>();
					urls = new ArrayList<String>();
					digests = new ArrayList<String>();
					break;
				case XmlPullParser.START_TAG:
					// Tags are matched by name at any depth, and nextText consumes the element
					// text; e.g. <total>25</total> stores "total" -> "25" as a string, and each
					// <title> adds one entry to titles.
					if ("columnName".equals(eName)) {
						columnInfo.put("columnName", parser.nextText());
					} else if ("total".equals(eName)) {
						columnInfo.put("total", parser.nextText());
					} else if ("pages".equals(eName)) {
						columnInfo.put("pages", parser.nextText());
					} else if ("currentPage".equals(eName)) {
						columnInfo.put("currentPage", parser.nextText());
					}
					else if ("seq".equals(eName)) {
						seqs.add(parser.nextText());
					} else if ("title".equals(eName)) {
						titles.add(parser.nextText());
					} else if ("ctime".equals(eName)) {
						ctimes.add(parser.nextText());
					} else if ("source".equals(eName)) {
						sources.add(parser.nextText());
					} else if ("url".equals(eName)) {
						urls.add(parser.nextText());
					} else if ("digest".equals(eName)) {
						digests.add(parser.nextText());
					}

					break;
				case XmlPullParser.END_TAG:

					break;
				}

				event = parser.next();
			}

			table = new ColumnTable();
			Hashtable<String, String[]> resultMap = new Hashtable<String, String[]>();
			// Lists become arrays in document order, so index i of each array belongs to the i-th
			// element with that tag; the arrays line up only if every item has every tag.
			String[] seqsStrings = seqs.toArray(new String[0]);
			String[] titleStrings = titles.toArray(new String[0]);
			String[] ctimeStrings = ctimes.toArray(new String[0]);
			String[] sourcesStrings = sources.toArray(new String[0]);
			String[] urlStrings = urls.toArray(new String[0]);
			String[] digestStrings = digests.toArray(new String[0]);

			resultMap.put("seq", seqsStrings);
			resultMap.put("title", titleStrings);
			resultMap.put("ctime", ctimeStrings);
			resultMap.put("source", sourcesStrings);
			resultMap.put("url", urlStrings);
			resultMap.put("digest", digestStrings);

			table.columnInfo = columnInfo;
			table.columns = resultMap;
			// rowCount is the number of seq tags. columnCount is always 6, one per array put
			// above.
			table.rowCount = seqs.size();
			table.columnCount = resultMap.size();
		} catch (XmlPullParserException e) {
			Logger.log(tag, "parserFileListFromXml", e);
			return null;
		} catch (IOException e) {
			Logger.log(tag, "parserFileListFromXml", e);
			return null;
		} catch (Exception e) {
			Logger.log(tag, "parserFileListFromXml", e);
			return null;
		} finally {
			try {
				if (response != null) {
					response.close();
				}
			} catch (IOException e) {
				Logger.log(tag, "close InputStream Exception", e);
			}
		}
		return table;
	}

}
