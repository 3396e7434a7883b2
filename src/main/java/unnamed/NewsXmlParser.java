/*
 * Turns an XML document into table-shaped NewsData by DOM-parsing it, measuring its depth and
 * locating repeated element paths, then picking a shape: a one-row ColumnTable, an m-row
 * ColumnTable, or a TableList of tables. parseNews and parseNewsCharset parse the stream and hand
 * the root to parseNewsElement or parseNewsDocument. Those two share the depth and path scans and
 * differ only in the one-row builder. The TagPath vector filled by collectMaxDepth or
 * collectRepeatPaths is passed on and read from its last entry, so its order drives readEntryList
 * and readEntry. parseResponse separately pull-parses a GBK response stream into ResponseData.
 */
package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 资讯数据处理器
 */
public final class NewsXmlParser {
	/**
	 * 处理资讯文件
	 * 
	 * @return 资讯文件内容，null：文件读取错误
	 */
	public static NewsData parseNews(InputStream is) {
		Element docuElement;
		NewsData newsFile = null;
		// A null stream returns null at once; every parse or I/O failure below is caught without
		// logging and also leaves the result null.
		if (is == null) {
			return newsFile;
		}
		try {
			// 创建DocumentBuilderFactory实例
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// 创建DocumentBuilder实例
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 解析输入流，得到Document实例
			Document doc = builder.parse(is);
			docuElement = doc.getDocumentElement();
			// A root with no child nodes, such as <a/>, leaves newsFile null.
			if (docuElement != null && docuElement.hasChildNodes()) {
				// Document有一层或多层.
				newsFile = parseNewsElement(docuElement);
			}
		} catch (ParserConfigurationException pce) {
		} catch (SAXException se) {
		} catch (IOException ioe) {
		} finally {
			// The stream is closed here whether parsing succeeded or not, so the caller cannot
			// read it again afterwards.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return newsFile;
	}

	/**
	 * 解析资讯XML，parser为null时使用默认解析.
	 */
	public static NewsData parseNewsWithParser(InputStream is,
			NewsStreamParser parser) {
		Logger.debug("NewsDataProcessor", "开始解析资讯XML");
		Logger.info("NewsDataProcessor",
				"start stuffNews time" + System.currentTimeMillis());
		long start = System.currentTimeMillis();
		NewsData info = null;
		if (is != null) {
			try {
				// parseNews also closes the stream, so in this branch the finally block closes it
				// a second time.
				if (parser == null) {
					info = parseNews(is);
				} else {
					info = parser.parse(is);
				}
			} catch (Exception e) {
				Logger.error("NewsDataProcessor", "stuffNews Error", e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
			// Timing is logged only for a non-null stream; a null stream skips all logging and
			// returns null.
			long end = System.currentTimeMillis();
			Logger.info("NewsDataProcessor", "end openConnection time" + end);
			Logger.info("NewsDataProcessor", "解析每日精选XML格式数据时间ms：" + (end - start));
			Logger.debug("NewsDataProcessor", "结束解析资讯XML");
		}

		return info;
	}

	/**
	 * 解析资讯文件.
	 * 
	 * @param charset
	 *            文件的编码.
	 * @param is
	 *            资讯流.
	 * @return 资讯文件内容，null：文件读取错误.
	 */
	public static NewsData parseNewsCharset(Charset charset, InputStream is) {
		 
		NewsData newsFile = null;
		Element docuElement;
		Document doc;
		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		if (is == null ) {
			return newsFile;
		}
		try {
			// 创建DocumentBuilderFactory实例
			factory = DocumentBuilderFactory.newInstance();
			// 创建DocumentBuilder实例
			builder = factory.newDocumentBuilder();
 
			// 解析输入流，得到Document实例
			if (charset != null) {
				// With a charset, the reader does the decoding, so an encoding declared in the XML
				// prolog does not choose it; with null, the parser works out the encoding from the
				// bytes.
				doc = builder.parse(new InputSource(new InputStreamReader(is, charset)));
			} else {
				doc = builder.parse(is);
			}
			docuElement = doc.getDocumentElement();
			
			// Unlike parseNews, this routes to parseNewsDocument, whose one-row case also needs
			// the Document.
			if (docuElement != null && docuElement.hasChildNodes()) {
				// Document有一层或多层.
				newsFile = parseNewsDocument(docuElement, doc);
			}
			
		} catch (ParserConfigurationException pce) {
			// Parser with specified options can't be built
		} catch (SAXException se) {
			// Error generated during parsing
			se.printStackTrace();
		} catch (IOException ioe) {
			// I/O error
			ioe.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return newsFile;
	}

	/**
	 * 解析资讯子节点.
	 * 
	 * @param docuElement
	 *            根节点.
	 * @return 资信节点.
	 */
	private static NewsData parseNewsElement(Element docuElement) {
		// Receives the TagPath entries found by the scans; its size selects the result shape.
		Vector tagPaths = new Vector(2);
		NewsData newsFile = null;
		// Document有一层或多层.
		int maxDepth = collectMaxDepth(docuElement, 1, tagPaths);
		// collectMaxDepth returns -1 past four levels, so only trees of depth 1 to 4 are handled
		// and deeper ones give null.
		if (maxDepth > 0 && maxDepth <= 4) {
			// The second scan runs only when no adjacent repeated siblings were found and the tree
			// has at least three levels; e.g. <a><a2><b>10</b><c>9</c></a2></a> has depth 3 and
			// yields the path (a2, a).
			if (tagPaths.size() == 0 && maxDepth >= 3) {
				// 查找重复节点的路径.
				collectRepeatPaths(docuElement, null, maxDepth - 1, tagPaths);
			}
			// Any size other than 0, 1 or 2 matches no case and returns null.
			switch (tagPaths.size()) {
			case 0:
				// 无重复节点：1行n列的表格数据.
				newsFile = buildColumns(docuElement);
				break;
			case 1:
				// 一层重复路径：m行n列的表格数据.
				newsFile = readEntry(docuElement, tagPaths);
				break;
			case 2:
				// 两层重复路径：表格列表.
				newsFile = readEntryList(docuElement, tagPaths);
				break;
			}
		}
		return newsFile;
	}

	/**
	 * 解析资讯子节点.
	 * 
	 * @param docuElement
	 *            根节点.
	 * @param doc
	 *            文档.
	 * @return 资信节点.
	 */
	private static NewsData parseNewsDocument(Element docuElement, Document doc) {
		Vector tagPaths = new Vector(2);
		NewsData newsFile = null;
		// Document有一层或多层.
		int maxDepth = collectMaxDepth(docuElement, 1, tagPaths);
		// Same depth and path scan as parseNewsElement; only the no-repeat case uses a different
		// builder.
		if (maxDepth > 0 && maxDepth <= 4) {
			if (tagPaths.size() == 0 && maxDepth >= 3) {
				// 查找重复节点的路径.
				collectRepeatPaths(docuElement, null, maxDepth - 1, tagPaths);
			}
			switch (tagPaths.size()) {
			case 0:
				// 无重复节点：1行n列的表格数据.
				newsFile = buildColumnsFromDocument(docuElement, doc);
				break;
			case 1:
				// 一层重复路径：m行n列的表格数据.
				newsFile = readEntry(docuElement, tagPaths);
				break;
			case 2:
				// 两层重复路径：表格列表.
				newsFile = readEntryList(docuElement, tagPaths);
				break;
			}
		}
		return newsFile;
	}

	/**
	 * 按最后一条路径读取m行n列的表格数据.
	 * <a>
	 * <f>7</f><g>8</g><h>9</h>
	 * <b>0</b><c>0</c><d>0</d>
	 * <b>8</b><c>8</c><d>8</d>
	 * </a>
	 * tagPaths: b, a.
	 * 
	 * @param entryNode
	 *            表格节点.
	 * @param tagPaths
	 *            重复节点的路径.
	 * @return 表格数据，null：无数据.
	 */
	private static ColumnTable readEntry(Element entryNode, Vector tagPaths) {
		// An entry with no child nodes yields null, which readEntryList leaves out of its list.
		if (!entryNode.hasChildNodes()) {
			return null;
		}

		// Uses the last remaining path; when called from readEntryList the outer path has already
		// been removed, so this is the path found inside each entry.
		TagPath tagPath = (TagPath) tagPaths.lastElement();

		// 添加列.
		String childTag = tagPath.childTag;
		String parentTag = tagPath.parentTag;

		ColumnTable columnFile = new ColumnTable();
		// 添加行记录.
		NodeList childsRecord = null;
		int childNum = 1;
		// When the entry itself carries the parent tag, every descendant named childTag is a row,
		// and childNum counts those rows for the text count below.
		if (parentTag.equals(entryNode.getTagName())) {
			childsRecord = entryNode.getElementsByTagName(childTag);
			childNum = childsRecord.getLength();
		} else {
			// Otherwise the first descendant with the parent tag holds the rows; its attributes
			// and non-row child texts become single values of the table, and it counts as one
			// child of the entry.
			Node node = entryNode.getElementsByTagName(parentTag).item(0);
			if (node == null) {
				return null;
			}
			Element entryChildNode = (Element) node;
			// 添加行记录属性.
			childsRecord = entryChildNode.getElementsByTagName(childTag);
			childNum = 1;
			copyAttributes(entryChildNode, columnFile);

			NodeList childNodeList = entryChildNode.getChildNodes();

			int childLen = childNodeList.getLength();
			// Estimates the non-row element children by assuming a whitespace text node around
			// each element: 11 child nodes with 3 rows give (11 - 6) / 2 = 2; with no whitespace,
			// 5 elements and 3 rows give (5 - 6) / 2 = 0 and nothing is copied.
			int recordNum = (childLen - 2 * childsRecord.getLength()) / 2;
			if (recordNum > 0) {
				copyChildTexts(childNodeList, columnFile, childTag, recordNum);
			}
		}
		// rowCount must be set before fillColumns, because row 0 sizes every column array by it.
		columnFile.rowCount = childsRecord.getLength();
		for (int i = 0, len = columnFile.rowCount; i < len; i++) {
			fillColumns((Element) childsRecord.item(i), columnFile, i);
		}

		// Attributes and leftover texts of the entry itself are added after the rows, using the
		// same count estimate with childNum as the number of children that hold rows.
		copyAttributes(entryNode, columnFile);
		NodeList entryChildsNodeList = entryNode.getChildNodes();
		int entryChildLen = entryChildsNodeList.getLength();
		int entryRecordNum = (entryChildLen - 2 * childNum) / 2;
		if (entryRecordNum > 0) {
			copyChildTexts(entryChildsNodeList, columnFile, parentTag,
					entryRecordNum);
		}
		return columnFile;
	}

	/**
	 * 把一条行记录的属性和子节点文本填入表格的第i行，第0行时创建列.
	 * 
	 * @param recordEntryNode
	 *            行记录节点.
	 * @param columnFile
	 *            表格.
	 * @param i
	 *            行号.
	 */
	private static void fillColumns(Element recordEntryNode,
			ColumnTable columnFile, int i) {
		NamedNodeMap attributes = recordEntryNode.getAttributes();
		// Includes every descendant element at any depth, so nested elements become columns too,
		// and elements with element children get a null value from getElementText.
		NodeList sub = recordEntryNode.getElementsByTagName("*");

		int attrLen = attributes.getLength();
		int subLen = sub.getLength();
		Hashtable columns = null;
		// Row 0 defines the columns: their number is attributes plus descendant elements, and
		// their names are collected in document order.
		if (i == 0) {
			columnFile.columnCount = attrLen + subLen;
			columns = new Hashtable(attrLen + subLen);
			columnFile.columns = columns;
		}
		columns = columnFile.columns;
		String colsNames[] = null;
		String colsValues[] = null;
		if (i == 0) {
			colsNames = new String[columnFile.columnCount];
			colsValues = new String[columnFile.columnCount];
		}
		String colName, colValue;
		int colIndex = 0;
		// 添加行记录属性.
		for (int k = 0; k < attrLen; k++) {
			Attr attr = (Attr) attributes.item(k);
			colName = attr.getName();
			colValue = attr.getValue();
			// For later rows a value is written only into a column created by row 0; names first
			// seen in a later row are dropped, and a name missing from a row leaves null in that
			// slot.
			if (colsNames != null) {
				colsNames[colIndex] = colName;
				colsValues[colIndex] = colValue;
			} else if (columns.get(colName) != null) {
				((String[]) columns.get(colName))[i] = colValue;
			}
			colIndex++;
		}
		// 添加节点数值: getElementsByTagName("*") holds the descendants only, not the record itself.
		for (int k = 0; k < subLen; k++) {
			Element element = (Element) sub.item(k);
			colValue = getElementText(element);
			colName = element.getTagName();
			if (colsNames != null) {
				colsNames[colIndex] = colName;
				colsValues[colIndex] = colValue;
			} else if (columns.get(colName) != null) {
				((String[]) columns.get(colName))[i] = colValue;
			}
			colIndex++;
		}
		// Each column gets an array of rowCount slots holding row 0's value; a name repeated
		// within row 0 keeps only its last value while columnCount still counts it.
		if (colsNames != null) {
			for (int k = 0; k < colsNames.length; k++) {
				String vs[] = new String[columnFile.rowCount];
				vs[0] = colsValues[k];
				columns.put(colsNames[k], vs);
			}
		}
	}

	/**
	 * 计算节点的最大深度，并记录第一个相邻重复的子节点路径.
	 * 
	 * @param docuElement
	 *            节点.
	 * @param depth
	 *            当前深度.
	 * @param tagPaths
	 *            重复节点的路径.
	 * @return 最大深度，-1：深度超过4层.
	 */
	private static int collectMaxDepth(Element docuElement, int depth,
			Vector tagPaths) {
		// Depth is 1 at the root; a fifth level returns -1, which every caller passes straight up.
		if (depth > 4) {
			return -1;
		}
		int maxDepth = depth;
		NodeList children = null;
		if (!docuElement.hasChildNodes()) {
			// 节点无子节点.
		} else {
			String prevChildTagName = null;
			String currTagName = docuElement.getTagName();
			children = docuElement.getChildNodes();
			int childNum = children.getLength();
			for (int i = 0; i < childNum; i++) {
				Node child = children.item(i);

				// Only element children count, so whitespace text between them neither breaks
				// adjacency nor adds depth.
				if (child.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element childElement = (Element) child;
				String childName = childElement.getTagName();
				// 与前一个子节点同名：找到重复节点.
				if (childName.equals(prevChildTagName)) {
					// A child named like the previous element sibling records (child, parent) and
					// stops scanning this element, so the repeated child's subtree is not
					// measured; a repeat nested in the first sibling is added before this outer
					// one, e.g. <a><b><c/><c/></b><b/></a> gives [(c, b), (b, a)].
					tagPaths
							.addElement(new TagPath(childName, currTagName));
					break;
				}
				prevChildTagName = childElement.getNodeName();

				int childDepth = collectMaxDepth(childElement, depth + 1, tagPaths);
				if (childDepth == -1) {
					return -1;
				}
				maxDepth = Math.max(maxDepth, childDepth);
			}
			return maxDepth;
		}
		return maxDepth;
	}

	/**
	 * 在指定深度查找有多个子节点的节点，记录其路径.
	 * <a>
	 * <a2 width="100" height="100">
	 * <b>10</b> <c>9</c> <d>8</d>
	 * </a2>
	 * </a>
	 * tagPaths：a2, a.
	 * 
	 * @param docuElement
	 *            节点.
	 * @param parentName
	 *            父节点的标签.
	 * @param depth
	 *            剩余深度.
	 * @param tagPaths
	 *            重复节点的路径.
	 */
	private static void collectRepeatPaths(Element docuElement,
			String parentName, int depth, Vector tagPaths) {
		if (!docuElement.hasChildNodes()) {
			// 节点无子节点.
		} else {
			// At remaining depth 1, any node with at least two child nodes is recorded, text nodes
			// included; callers start at maxDepth - 1 >= 2, so the root is never the recorded node
			// and parentName is set.
			if (depth == 1 && docuElement.hasChildNodes()
					&& docuElement.getChildNodes().getLength() >= 2) {
				tagPaths.addElement(new TagPath(docuElement
						.getTagName(), parentName));
			} else {
				NodeList children = docuElement.getChildNodes();
				int childNum = children.getLength();
				depth--;
				for (int i = 0; i < childNum; i++) {
					Node child = children.item(i);
					if (child.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}

					collectRepeatPaths((Element) child, docuElement.getTagName(), depth, tagPaths);
					// Stops at the first recorded path, so this scan adds at most one entry.
					if (tagPaths.size() > 0) {
						return;
					}
				}
			}
		}
	}

	/**
	 * 复制子节点的文本到一维表格，跳过指定标签的子节点.
	 * 
	 * @param entryNodeList
	 *            子节点列表.
	 * @param data
	 *            一维表格.
	 * @param childTag
	 *            跳过的标签.
	 * @param copyNum
	 *            最多复制的个数.
	 */
	private static void copyChildTexts(NodeList entryNodeList,
			NewsData data, String childTag, int copyNum) {
		int count = 0;
		int entryTagNum = entryNodeList.getLength();
		// copyNum caps how many texts are copied; elements whose text is null, such as ones with
		// element children, are skipped without counting.
		for (int j = 0; j < entryTagNum && count < copyNum; j++) {
			Node subChild = entryNodeList.item(j);
			if (subChild.getNodeType() == Node.ELEMENT_NODE
					&& !childTag.equals(subChild.getNodeName())) {
				// 添加列.
				Element entryElement = (Element) subChild;
				String colValue = getElementText(entryElement);
				if (colValue != null) {
					data
							.put(entryElement.getTagName(), colValue);
					count++;
				}
			}
		}
	}

	private static String getElementText(Element entryElement) {
		NodeList textNLs = entryElement.getChildNodes();
		String colValue = null;
		// Text is read only from an element with one or two child nodes whose first is a text or
		// CDATA node, e.g. <b>10</b> gives "10"; an empty element or one with more children gives
		// null.
		switch (textNLs.getLength()) {
		case 1:
		case 2:
			Node textNode = textNLs.item(0);
			if (!textNode.hasChildNodes()) {
				switch (textNode.getNodeType()) {
				case Node.CDATA_SECTION_NODE:
				case Node.TEXT_NODE:
					Text text = (Text) textNode;
					colValue = text.getData();
				}
			}
			break;
		default:
			colValue = null;
			break;
		}
		if (colValue == null) {
			System.out.println("debug");
		}
		return colValue;
	}

	/**
	 * 复制节点属性的值到一维表格.
	 * 
	 * @param entryNode
	 * @param data
	 */
	private static void copyAttributes(Element entryNode, NewsData data) {
		// Each attribute is stored under its bare name, so same-named attributes on different
		// elements use the same key.
		if (entryNode.hasAttributes()) {
			NamedNodeMap attrs = entryNode.getAttributes();
			int attrNum = attrs.getLength();
			for (int i = 0; i < attrNum; i++) {
				Attr attr = (Attr) attrs.item(i);
				String colName = attr.getName();
				String colValue = attr.getValue();
				data.put(colName, colValue);
			}
		}
	}

	/**
	 * 读取表格列表：取出最后一条路径，每个重复节点生成一张表格.
	 * 
	 * @param docuElement
	 *            根节点.
	 * @param tagPaths
	 *            重复节点的路径.
	 * @return 表格列表.
	 */
	private static TableList readEntryList(Element docuElement, Vector tagPaths) {
		TagPath tagPath = (TagPath) tagPaths
				.lastElement();
		// The outer path is removed from the shared vector before the loop, so readEntry sees the
		// inner path as the last element; the caller's vector is left one shorter.
		tagPaths.removeElement(tagPath);

		String entryName = tagPath.childTag;

		TableList list = new TableList();
		// 添加行记录.
		NodeList entryNodeList = docuElement
				.getElementsByTagName(entryName);

		// Every descendant with the entry tag becomes one table, including ones nested deeper;
		// entries giving null are left out, and with no entries the tables field is not set.
		int entryNum = entryNodeList.getLength();
		Vector items = null;
		// 添加行记录.
		if (entryNum > 0) {
			items = new Vector(entryNum);
			int i = 0;
			while (i < entryNum) {
				Element entryNode = (Element) entryNodeList.item(i);
				ColumnTable item = readEntry(entryNode, tagPaths);
				if (item != null) {
					items.addElement(item);
				}
				i++;
			}
			list.tables = items;
		}
		copyAttributes(docuElement, list);
		NodeList entryChildsNodeList = docuElement.getChildNodes();
		int entryChildLen = entryChildsNodeList.getLength();
		// Estimates the root's non-entry element children as readEntry does, e.g. 9 child nodes
		// around 4 entries give (9 - 8) / 2 = 0.
		int entryRecordNum = (entryChildLen - 2 * entryNum) / 2;
		if (entryRecordNum > 0) {
			copyChildTexts(entryChildsNodeList, list, entryName, entryRecordNum);
		}
		return list;
	}

	/**
	 * 生成1行n列的表格：子节点的属性和文本是列.
	 * <a width="100" height="100"><b>10</b><c>9</c><d>8</d></a>
	 */
	private static ColumnTable buildColumns(Element docuElement) {
		// Collects every descendant element in document order; the root itself is not in the list.
		NodeList children = docuElement.getElementsByTagName("*");
		ColumnTable columnsFile = null;
		int fieldCount = children.getLength();
		if (fieldCount > 0) {
			columnsFile = new ColumnTable();
			Hashtable columns = new Hashtable(fieldCount);
			// The element's getElementsByTagName("*") holds its descendants only.
			for (int i = 0; i < fieldCount; i++) {
				Element field = (Element) children.item(i);

				// Each attribute and text becomes a one-value column keyed by name, so a later
				// node with the same name replaces an earlier one.
				if (field.hasAttributes()) {
					NamedNodeMap attrs = field.getAttributes();
					int attrNum = attrs.getLength();
					for (int j = 0; j < attrNum; j++) {
						Attr fieldAttr = (Attr) attrs.item(j);
						columns
								.put(fieldAttr.getName(), new String[] { fieldAttr.getValue() });
					}
				}
				String colValue = getElementText(field);
				if (colValue != null) {
					columns.put(field.getTagName(), new String[] { colValue });
				}
			}
			copyAttributes(docuElement, columnsFile);
			columnsFile.columns = columns;
			columnsFile.rowCount = 1;
			// columnCount counts distinct names, so it can be smaller than the number of fields
			// read.
			columnsFile.columnCount = columns.size();
		}
		return columnsFile;
	}

	/**
	 * 生成1行n列的表格：文档中所有节点的属性和文本是列.
	 * 
	 * @param docuElement
	 *            根节点.
	 * @param doc
	 *            文档.
	 * @return 表格数据，null：无节点.
	 */
	private static ColumnTable buildColumnsFromDocument(Element docuElement,
			Document doc) {
		// The document-wide list starts with the root element, so the loop begins at index 1 to
		// skip it and otherwise matches buildColumns.
		NodeList children = doc.getElementsByTagName("*");
		ColumnTable columnsFile = null;
		int fieldCount = children.getLength();
		if (fieldCount > 0) {
			columnsFile = new ColumnTable();
			Hashtable columns = new Hashtable(fieldCount);
			// 根节点不用处理.
			for (int i = 1; i < fieldCount; i++) {
				Element field = (Element) children.item(i);

				if (field.hasAttributes()) {
					NamedNodeMap attrs = field.getAttributes();
					int attrNum = attrs.getLength();
					for (int j = 0; j < attrNum; j++) {
						Attr fieldAttr = (Attr) attrs.item(j);
						columns.put(fieldAttr.getName(), new String[] { fieldAttr
								.getValue() });
					}
				}
				String colValue = getElementText(field);
				if (colValue != null) {
					columns.put(field.getTagName(), new String[] { colValue });
				}
			}
			copyAttributes(docuElement, columnsFile);
			columnsFile.columns = columns;
			columnsFile.rowCount = 1;
			columnsFile.columnCount = columns.size();
		}
		return columnsFile;
	}

	/**
	 * 解析响应文件.
	 * 
	 * @param is
	 *            响应流.
	 * @param resData
	 *            响应数据.
	 */
	public static void parseResponse(InputStream is, ResponseData resData) {
		// Nothing is read or closed when either argument is null; otherwise resultItems is reset
		// before parsing.
		if (is == null || resData == null) {
			return;
		}
		resData.resultItems = new Vector();
		XmlPullParser parser = null;
		Reader rd = null;
		try {
			parser = Xml.newPullParser();
			// The stream is always decoded as GBK, whatever the XML prolog declares.
			rd = new InputStreamReader(is, "GBK");
			parser.setInput(rd);

			String name = null;
			int eventType = parser.getEventType();
			// 当前是否在item标签内
			boolean bItem = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				name = parser.getName();
				switch (eventType) {
				// START_DOCUMENT falls through to the start-tag handling, where name is null, so
				// neither the ret nor the item branch can match.
				case XmlPullParser.START_DOCUMENT: // 文档开始事件.
				case XmlPullParser.START_TAG: // 标签开始事件.
					// Any start tag without attributes overwrites rootTag, so it ends up holding
					// the last such tag, not only the root.
					if (parser.getAttributeCount() == 0) {
						// Response文件的根标签.
						resData.rootTag = name;
					} else if ("ret".equals(name)) {
						resData.resultCode =
								parser.getAttributeValue(null, "code");
						resData.resultMsg =
								parser.getAttributeValue(null, "msg");
					} else if ("item".equals(name)) {
						// Each item start tag adds one attribute map and marks the following text
						// as item text until the next end tag.
						bItem = true;
						int attrCount = parser.getAttributeCount();
						HashMap resDataItem = new HashMap();
						for (int i = 0; i < attrCount; i++) {
							resDataItem.put(parser.getAttributeName(i), parser
									.getAttributeValue(i));

						}
						resData.resultItems.add(resDataItem);
					}
					if (bItem && parser.getText() != null) {
						resData.resultInfo =
								parser.getText();
					}
					break;
				case XmlPullParser.END_TAG: // 标签结束事件.
					// Any end tag, including that of a child nested in an item, ends item text
					// capture.
					bItem = false;
					break;
				case XmlPullParser.TEXT: // 文本事件.
					// resultInfo keeps only the last text seen inside an item, so an earlier
					// item's text is overwritten.
					if (bItem && parser.getText() != null) {
						resData.resultInfo =
								parser.getText();
					}
					break;
				}
				eventType = parser.next();
			} // End while
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// When the reader was created, closing it and then the stream closes the stream twice.
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
