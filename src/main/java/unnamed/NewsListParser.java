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
		ColumnTable map = null;
		if (response == null) {
			return null;
		}
		String tag = "NewDataZiXunProcessor";

		try {
			XmlPullParser parse = Xml.newPullParser();
			parse.setInput(response, "UTF-8");

			int event;
			map = null;

			ArrayList<String> seqs = null;
			ArrayList<String> titiles = null;
			ArrayList<String> citimes = null;
			ArrayList<String> sources = null;
			ArrayList<String> urls = null;
			ArrayList<String> digests = null;
			Hashtable columnInfo = null;
			event = parse.getEventType();

			String eName = null;
			while (event != XmlPullParser.END_DOCUMENT) {

				eName = parse.getName();

				switch (event) {
				// The collections are created only here. A fresh input reports START_DOCUMENT
				// first, so START_TAG can rely on them.
				case XmlPullParser.START_DOCUMENT:
					columnInfo = new Hashtable();
					seqs = new ArrayList<String>();
					titiles = new ArrayList<String>();
					citimes = new ArrayList<String>();
					sources = new ArrayList<String>();
					urls = new ArrayList<String>();
					digests = new ArrayList<String>();
					break;
				case XmlPullParser.START_TAG:
					// nextText reads the element text and leaves the parser on its end tag. The
					// next() below then moves past it.
					if ("columnName".equals(eName)) {
						columnInfo.put("columnName", parse.nextText());
					} else if ("total".equals(eName)) {
						columnInfo.put("total", parse.nextText());
					} else if ("pages".equals(eName)) {
						columnInfo.put("pages", parse.nextText());
					} else if ("currentPage".equals(eName)) {
						columnInfo.put("currentPage", parse.nextText());
					}
					else if ("seq".equals(eName)) {
						seqs.add(parse.nextText());
					} else if ("title".equals(eName)) {
						titiles.add(parse.nextText());
					} else if ("ctime".equals(eName)) {
						citimes.add(parse.nextText());
					} else if ("source".equals(eName)) {
						sources.add(parse.nextText());
					} else if ("url".equals(eName)) {
						urls.add(parse.nextText());
					} else if ("digest".equals(eName)) {
						digests.add(parse.nextText());
					}

					break;
				case XmlPullParser.END_TAG:

					break;
				}

				event = parse.next();
			}

			map = new ColumnTable();
			Hashtable<String, String[]> resultMap = new Hashtable<String, String[]>();
			String[] seqsStrings = seqs.toArray(new String[0]);
			String[] titialStrings = titiles.toArray(new String[0]);
			String[] citimeStrings = citimes.toArray(new String[0]);
			String[] sourcesStrings = sources.toArray(new String[0]);
			String[] urlStrings = urls.toArray(new String[0]);
			String[] digestStrings = digests.toArray(new String[0]);

			resultMap.put("seq", seqsStrings);
			resultMap.put("title", titialStrings);
			resultMap.put("ctime", citimeStrings);
			resultMap.put("source", sourcesStrings);
			resultMap.put("url", urlStrings);
			resultMap.put("digest", digestStrings);

			map.columnInfo = columnInfo;
			map.columns = resultMap;
			// rowCount is the number of seq tags. columnCount is always 6, one per array put
			// above.
			map.rowCount = seqs.size();
			map.columnCount = resultMap.size();
		} catch (XmlPullParserException e1) {
			Logger.log(tag, "parserFileListFromXml", e1);
			return null;
		} catch (IOException e2) {
			Logger.log(tag, "parserFileListFromXml", e2);
			return null;
		} catch (Exception e) {
			Logger.log(tag, "parserFileListFromXml", e);
			return null;
		} finally {
			// Runs both after success and after the error returns above.
			try {
				if (response != null) {
					response.close();
				}
			} catch (IOException e) {
				Logger.log(tag, "close InputStream Exception", e);
			}
		}
		return map;
	}

}
