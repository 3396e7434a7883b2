// Stand-in for the quote server and the news feed of this app, on loopback; see the class comment.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * StandIn: a stand-in for the gpad client's quote server and news feed, written from this
 * project's callers only (CommunicationManager, PackageHeader, DataHeader, MobileDataProcessor,
 * ColumnDragableTable, RegisterRequest, PageClient, NewsListParser); the data is invented.
 * One process, loopback only:
 * - quote server over TCP (default 127.0.0.1:9528, the port in src/main/assets/address.xml):
 *   24-byte little-endian header, request text in UTF-16LE, "tb" table and info replies
 *   (see PackageHeader), each computed from the request and stubs/quotes.csv;
 * - news feed over HTTP (default 127.0.0.1:9529): GET /news?column=KEY&page=N, pages of 20
 *   items from stubs/news.csv, and GET /news/SEQ.html for one item.
 * Start from the project root:  java stubs/StandIn.java [tcpPort [httpPort [dataDir]]]
 * (port 0 picks a free one). It prints "StandIn ready tcp=P http=Q" once both listen and runs
 * until killed. In-process: StandIn.start(tcpPort, httpPort, dataDir) ... stop().
 */
public class StandIn {

	static final int PAGE_SIZE = 20;

	/** Column ids of each table page, as ColumnDragableTable asks for them (its COL_IDS). */
	static final int[] COLS_A = {55, 10, 34818, 34821, 1110, 34312, 34311, 34819, 48, 34304, 34305, 34306, 34307, 19, 13, 49, 4};
	static final int[] COLS_INDEX = {55, 10, 34818, 34821, 34311, 34819, 19, 13, 4};
	static final int[] COLS_RANK = {55, 34818, 10, 34821, 1110, 34312, 34311, 34819, 48, 34304, 34305, 34306, 34307, 19, 13, 49, 4};
	static final int[] COLS_SECTOR = {55, 10, 34818, 34386, 19, 13, 4};
	static final int[] COLS_CODES = {4, 55};

	static final Map<Integer, String> TITLES = new HashMap<>();
	static {
		String[] t = {"55", "名称", "10", "最新", "34818", "涨幅", "34821", "涨跌额", "1110", "星级", "34312", "换手",
				"34311", "量比", "34819", "振幅", "48", "涨速", "34304", "市盈(动)", "34305", "市净率", "34306", "流通市值",
				"34307", "总市值", "19", "金额", "13", "总手", "49", "现手", "4", "代码", "34386", "换手"};
		for (int i = 0; i < t.length; i += 2)
			TITLES.put(Integer.valueOf(t[i]), t[i + 1]);
	}

	/** A stock (A), an index (I) or a sector (S, its figures summed from its stocks). */
	static final class Quote {
		char kind;
		String code, name, sector;
		double price, prev, high = Double.NaN, low = Double.NaN, volume, amount, floatShares = Double.NaN;
	}

	static final class Item {
		String seq, ctime, source, title, digest;
	}

	final List<Quote> stocks = new ArrayList<>();
	final List<Quote> indexes = new ArrayList<>();
	final List<Quote> sectors = new ArrayList<>();
	final Map<String, String> columnNames = new LinkedHashMap<>();
	final Map<String, List<Item>> columns = new HashMap<>();
	final Set<String> users = new HashSet<>();

	private ServerSocket serverSocket;
	private HttpServer http;

	public static void main(String[] args) throws Exception {
		int tcp = args.length > 0 ? Integer.parseInt(args[0]) : 9528;
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 9529;
		File dir = args.length > 2 ? new File(args[2])
				: new File("stubs", "quotes.csv").exists() ? new File("stubs") : new File(".");
		StandIn s = start(tcp, port, dir);
		System.out.println("StandIn ready tcp=" + s.getTcpPort() + " http=" + s.getHttpPort());
		System.out.flush();
		new CountDownLatch(1).await();
	}

	public static StandIn start(int tcpPort, int httpPort, File dataDir) throws IOException {
		StandIn s = new StandIn();
		s.load(dataDir);
		InetAddress lo = InetAddress.getLoopbackAddress();
		s.serverSocket = new ServerSocket();
		s.serverSocket.setReuseAddress(true);
		s.serverSocket.bind(new InetSocketAddress(lo, tcpPort));
		Thread t = new Thread(s::acceptLoop, "StandIn-tcp");
		t.setDaemon(true);
		t.start();
		s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		s.http.createContext("/news", s::news);
		s.http.start();
		return s;
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
		http.stop(0);
	}

	public int getTcpPort() {
		return serverSocket.getLocalPort();
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	static void log(String s) {
		System.err.println("StandIn: " + s);
	}

	// ---------------------------------------------------------------- data

	void load(File dir) throws IOException {
		Map<String, Quote> bySector = new LinkedHashMap<>();
		for (String line : Files.readAllLines(new File(dir, "quotes.csv").toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split(",");
			Quote q = new Quote();
			q.kind = f[0].charAt(0);
			q.code = f[1];
			q.name = f[2];
			q.prev = Double.parseDouble(f[3]);
			if (q.kind == 'S') {
				bySector.put(q.code, q);
				sectors.add(q);
				continue;
			}
			q.price = q.prev;
			q.prev = Double.parseDouble(f[4]);
			q.high = Double.parseDouble(f[5]);
			q.low = Double.parseDouble(f[6]);
			q.volume = Double.parseDouble(f[7]);
			q.amount = Double.parseDouble(f[8]);
			if (q.kind == 'I') {
				indexes.add(q);
				continue;
			}
			q.floatShares = Double.parseDouble(f[9]);
			q.sector = f[10];
			stocks.add(q);
		}
		// A sector moves as the float-weighted value of its stocks: latest = previous close *
		// sum(price * float) / sum(previous close * float); volume, amount and float are sums.
		for (Quote s : sectors) {
			double now = 0, before = 0;
			s.floatShares = 0;
			for (Quote q : stocks) {
				if (!s.code.equals(q.sector))
					continue;
				now += q.price * q.floatShares;
				before += q.prev * q.floatShares;
				s.volume += q.volume;
				s.amount += q.amount;
				s.floatShares += q.floatShares;
			}
			s.price = before > 0 ? s.prev * now / before : s.prev;
		}
		for (String line : Files.readAllLines(new File(dir, "news.csv").toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|");
			if (f.length == 2) {
				columnNames.put(f[0], f[1]);
				columns.put(f[0], new ArrayList<>());
				continue;
			}
			Item it = new Item();
			it.seq = f[1];
			it.ctime = f[2];
			it.source = f[3];
			it.title = f[4];
			it.digest = f[5];
			columns.get(f[0]).add(it);
		}
	}

	/** The value of a column for q: a String for name and code, else a Double (NaN = none). */
	static Object value(int id, Quote q) {
		switch (id) {
		case 55: // 名称
			return q.name;
		case 4: // 代码
			return q.code;
		case 10: // 最新
			return q.price;
		case 34818: // 涨幅 %
			return 100 * (q.price - q.prev) / q.prev;
		case 34821: // 涨跌额
			return q.price - q.prev;
		case 34312: // 换手 % = volume (lots of 100 shares) / float (10k shares)
		case 34386:
			return q.volume * 100 / (q.floatShares * 10000) * 100;
		case 34819: // 振幅 %
			return 100 * (q.high - q.low) / q.prev;
		case 34306: // 流通市值 in yuan
			return q.price * q.floatShares * 10000;
		case 19: // 金额
			return q.amount;
		case 13: // 总手
			return q.volume;
		default: // 星级, 量比, 涨速, 市盈, 市净率, 总市值, 现手: not in the data
			return Double.NaN;
		}
	}

	// ---------------------------------------------------------------- quote server

	void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket s = serverSocket.accept();
				Thread t = new Thread(() -> serve(s), "StandIn-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	void serve(Socket socket) {
		log("client connected from port " + socket.getPort());
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] h = new byte[24];
			while (true) {
				in.readFully(h);
				int flags = le32(h, 0), packageId = le32(h, 4), id = le32(h, 8);
				int frameId = le16(h, 12), textLength = le16(h, 18), bodyLength = le32(h, 20);
				boolean crypted = (flags & 0xF0000000) != 0;
				byte[] body = new byte[bodyLength + (crypted ? 0 : textLength)];
				in.readFully(body);
				if (crypted || textLength == 0) {
					log("frame " + frameId + ": " + (crypted ? "encrypted" : "binary") + " request of "
							+ body.length + " bytes not answered");
					continue;
				}
				String text = new String(body, bodyLength, textLength, StandardCharsets.UTF_16LE);
				for (byte[] reply : answer(text, packageId, id, frameId))
					out.write(reply);
				out.flush();
			}
		} catch (EOFException e) {
			log("client closed");
		} catch (IOException e) {
			log("client dropped: " + e);
		}
	}

	/** One reply per page the request asks for (reqPage lists the [N] sections). */
	List<byte[]> answer(String text, int packageId, int id, int frameId) throws IOException {
		Map<String, Map<String, String>> sections = new LinkedHashMap<>();
		Map<String, String> current = new HashMap<>();
		sections.put("frame", current);
		for (String line : text.split("\r\n|\n")) {
			if (line.startsWith("[") && line.endsWith("]")) {
				current = new HashMap<>();
				sections.put(line.substring(1, line.length() - 1), current);
			} else if (line.indexOf('=') > 0) {
				current.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
			}
		}
		List<byte[]> replies = new ArrayList<>();
		String reqPage = sections.get("frame").getOrDefault("reqPage", "");
		for (String n : reqPage.split(",")) {
			Map<String, String> p = sections.get(n);
			if (n.isEmpty() || p == null || !p.containsKey("id"))
				continue;
			int pageId = Integer.parseInt(p.get("id"));
			int instanceId = Integer.parseInt(n);
			byte[] body;
			int type;
			if (p.containsKey("reqctrl")) {
				type = 1;
				body = control(p);
			} else {
				type = 0;
				body = table(pageId, p);
			}
			Out o = new Out();
			o.int32(type);
			o.int32(packageId);
			o.int32(id);
			o.int16(frameId);
			o.int16(pageId);
			o.int16(instanceId);
			o.int16(0);
			o.int32(body.length);
			o.writeBytes(body);
			replies.add(o.toByteArray());
		}
		return replies;
	}

	/** Control requests (ctrlid_i / ctrlvalue_i and reqctrl): 4007 registers a user. */
	byte[] control(Map<String, String> p) {
		String answer;
		if ("4007".equals(p.get("reqctrl"))) {
			String name = p.get("ctrlvalue_0");
			if (name == null || name.isEmpty() || "null".equals(name)) {
				answer = "注册失败：用户名不能为空。";
			} else if (!String.valueOf(p.get("ctrlvalue_1")).equals(p.get("ctrlvalue_2"))) {
				answer = "注册失败：两次输入的密码不一致。";
			} else {
				synchronized (users) {
					answer = users.add(name) ? "注册成功，您的用户名是" + name + "。"
							: "注册失败：用户名" + name + "已被注册，请换一个。";
				}
			}
		} else {
			answer = "不支持的请求 " + p.get("reqctrl") + "。";
		}
		log("reqctrl " + p.get("reqctrl") + ": " + answer);
		Out o = new Out();
		o.utf("注册");
		o.utf(answer);
		return o.toByteArray();
	}

	/**
	 * A "tb" table page: the rows of the page, sorted by sortid/sortorder (0 descending,
	 * 1 ascending), cut to startrow/rowcount, with the int properties 34055 (first row) and
	 * 34056 (all rows of the page).
	 */
	byte[] table(int pageId, Map<String, String> p) {
		List<Quote> rows = new ArrayList<>();
		int[] cols;
		String title;
		switch (pageId) {
		case 1264:
			rows.addAll(stocks);
			cols = COLS_A;
			title = "沪深A股";
			break;
		case 1265:
			rows.addAll(indexes);
			cols = COLS_INDEX;
			title = "指数";
			break;
		case 1282: // marketId 1 = Shanghai (codes 6...), 2 = Shenzhen, else all
			String market = p.getOrDefault("marketId", "0");
			for (Quote q : stocks)
				if (!market.equals("1") && !market.equals("2") || market.equals("1") == q.code.startsWith("6"))
					rows.add(q);
			cols = COLS_RANK;
			title = "市场排行";
			break;
		case 1283:
			rows.addAll(sectors);
			cols = COLS_SECTOR;
			title = "板块";
			break;
		case 1290:
			String code = p.getOrDefault("stockcode", "");
			title = code;
			for (Quote s : sectors)
				if (s.code.equals(code))
					title = s.name;
			for (Quote q : stocks)
				if (code.equals(q.sector))
					rows.add(q);
			cols = COLS_RANK;
			break;
		case 1254:
			rows.addAll(indexes);
			rows.addAll(stocks);
			cols = COLS_CODES;
			title = "代码表";
			break;
		default:
			cols = new int[0];
			title = "";
		}
		sort(rows, p.get("sortid"), p.get("sortorder"));
		int total = rows.size();
		int start = Math.min(Math.max(number(p.get("startrow"), 0), 0), total);
		int end = Math.min(total, start + Math.max(number(p.get("rowcount"), total), 0));
		rows = rows.subList(start, end);
		log("page " + pageId + ": rows " + start + ".." + end + " of " + total);

		// widths (bytes) of the text columns: the longest text of the window, 2 bytes a char
		int[] width = new int[cols.length];
		for (int c = 0; c < cols.length; c++) {
			if (cols[c] != 55 && cols[c] != 4)
				continue; // numbers go as packed decimals
			width[c] = 2;
			for (Quote q : rows)
				width[c] = Math.max(width[c], 2 * ((String) value(cols[c], q)).length());
		}
		Out o = new Out();
		o.writeBytes("tb1.0\0".getBytes(StandardCharsets.US_ASCII));
		o.int32(rows.size());
		o.int64(System.currentTimeMillis());
		o.int32(0); // interval
		int sectionAt = o.size();
		o.int16(0); // section length, set below
		int stride = 0; // bytes of one row
		for (int w : width)
			stride += (w > 0 ? w : 8) + 1;
		o.int16(stride);
		o.int16(cols.length);
		for (int c = 0; c < cols.length; c++) {
			o.int16(cols[c] | (width[c] > 0 ? 0 : 0x1000)); // 0x1000: packed decimal
			o.write(width[c]);
			o.write(0);
		}
		o.utf(title);
		for (int id : cols)
			o.utf(TITLES.getOrDefault(id, ""));
		o.int16(2);
		o.int16(0x2000 | 34055);
		o.int32(start);
		o.int16(0x2000 | 34056);
		o.int32(total);
		o.set16(sectionAt, o.size());
		for (Quote q : rows) {
			for (int c = 0; c < cols.length; c++) {
				Object v = value(cols[c], q);
				if (v instanceof String) {
					StringBuilder sb = new StringBuilder((String) v);
					while (sb.length() < width[c] / 2)
						sb.append(' ');
					o.writeBytes(sb.toString().getBytes(StandardCharsets.UTF_16LE));
					o.write(0);
				} else {
					cell(o, cols[c], (Double) v, q);
				}
			}
		}
		return o.toByteArray();
	}

	/**
	 * A packed decimal (mantissa in bits 0..55, decimal places in bits 56..59, bit 63 = no
	 * value) and its code byte: high nibble the unit (0x20 %, 0x30 亿, 0x40 万), low nibble the
	 * colour (1 up, 2 down, 3 unchanged; 0 plain).
	 */
	static void cell(Out o, int id, double v, Quote q) {
		int unit = 0;
		int places = 2;
		if (id == 34818 || id == 34312 || id == 34386 || id == 34819) {
			unit = 0x20;
		} else if (id == 19 || id == 34306 || id == 13) {
			if (Math.abs(v) >= 1e8) {
				v /= 1e8;
				unit = 0x30;
			} else if (Math.abs(v) >= 1e4) {
				v /= 1e4;
				unit = 0x40;
			} else {
				places = 0;
			}
		}
		int colour = 0;
		if (id == 10 || id == 34818 || id == 34821)
			colour = q.price > q.prev ? 1 : q.price < q.prev ? 2 : 3;
		if (Double.isNaN(v) || Double.isInfinite(v)) {
			o.int64(1L << 63);
			o.write(0);
			return;
		}
		long mantissa = Math.round(v * Math.pow(10, places));
		o.int64((mantissa & 0x00FFFFFFFFFFFFFFL) | ((long) places << 56));
		o.write(unit | colour);
	}

	static void sort(List<Quote> rows, String sortId, String sortOrder) {
		int id = number(sortId, -1);
		if (id < 0 || rows.isEmpty())
			return;
		Object probe = value(id, rows.get(0));
		if (probe instanceof Double && ((Double) probe).isNaN())
			return; // a column the data has no figures for: keep the data order
		Comparator<Quote> cmp;
		if (probe instanceof String)
			cmp = Comparator.comparing(q -> (String) value(id, q));
		else
			cmp = Comparator.comparingDouble(q -> (Double) value(id, q));
		rows.sort("1".equals(sortOrder) ? cmp : cmp.reversed());
	}

	static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	static int le16(byte[] b, int i) {
		return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
	}

	static int le32(byte[] b, int i) {
		return le16(b, i) | le16(b, i + 2) << 16;
	}

	/** Little-endian writer, the counterpart of the client's BinaryDataInput. */
	static final class Out extends ByteArrayOutputStream {
		void int16(int v) {
			write(v);
			write(v >> 8);
		}

		void int32(int v) {
			int16(v);
			int16(v >> 16);
		}

		void int64(long v) {
			int32((int) v);
			int32((int) (v >> 32));
		}

		void set16(int at, int v) {
			buf[at] = (byte) v;
			buf[at + 1] = (byte) (v >> 8);
		}

		/** As CountingDataOutput.writeUTF: byte count, then modified UTF-8 with each multi-byte sequence stored last byte first. */
		void utf(String s) {
			Out u = new Out();
			for (char c : s.toCharArray()) {
				if (c > 0 && c <= 127) {
					u.write(c);
				} else if (c <= 2047) {
					u.write(0x80 | (c & 0x3f));
					u.write(0xc0 | (c >> 6 & 0x1f));
				} else {
					u.write(0x80 | (c & 0x3f));
					u.write(0x80 | (c >> 6 & 0x3f));
					u.write(0xe0 | (c >> 12 & 0x0f));
				}
			}
			int16(u.size());
			writeBytes(u.toByteArray());
		}
	}

	// ---------------------------------------------------------------- news feed

	void news(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			for (String kv : query.split("&"))
				if (kv.indexOf('=') > 0)
					q.put(kv.substring(0, kv.indexOf('=')),
							URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
		String host = "http://" + ex.getRequestHeaders().getFirst("Host");
		String body = null;
		String type = "text/xml; charset=UTF-8";
		if (path.equals("/news") && columns.containsKey(q.get("column"))) {
			List<Item> items = columns.get(q.get("column"));
			int page = Math.max(number(q.get("page"), 1), 1);
			int pages = (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<news>\n");
			sb.append("<columnName>").append(xml(columnNames.get(q.get("column")))).append("</columnName>\n");
			sb.append("<total>").append(items.size()).append("</total>\n");
			sb.append("<pages>").append(pages).append("</pages>\n");
			sb.append("<currentPage>").append(page).append("</currentPage>\n");
			for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
				Item it = items.get(i);
				sb.append("<item><seq>").append(it.seq).append("</seq><title>").append(xml(it.title))
						.append("</title><ctime>").append(it.ctime).append("</ctime><source>").append(xml(it.source))
						.append("</source><url>").append(xml(host + "/news/" + it.seq + ".html"))
						.append("</url><digest>").append(xml(it.digest)).append("</digest></item>\n");
			}
			body = sb.append("</news>\n").toString();
			log("news " + q.get("column") + " page " + page + " of " + pages);
		} else if (path.startsWith("/news/") && path.endsWith(".html")) {
			String seq = path.substring(6, path.length() - 5);
			for (List<Item> items : columns.values())
				for (Item it : items)
					if (it.seq.equals(seq))
						body = "<html><head><meta charset=\"UTF-8\"><title>" + xml(it.title) + "</title></head><body><h3>"
								+ xml(it.title) + "</h3><p>" + xml(it.source) + " " + it.ctime + "</p><p>"
								+ xml(it.digest) + "</p></body></html>\n";
			type = "text/html; charset=UTF-8";
		}
		byte[] bytes = (body != null ? body : "not found\n").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", body != null ? type : "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(body != null ? 200 : 404, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
