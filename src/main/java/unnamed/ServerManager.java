/*
 * Loads the server list from the address.xml asset and picks a server to connect to.
 * parseAddresses turns each child element of the root into a ServerAddress, filling defaults for
 * missing attributes. fillAllGroups then sorts the list into groups: group 0 gets every server,
 * and groups 1 to 4 get those whose net value matches. pickServer prefers group 4 whenever it has
 * entries, otherwise uses the requested group, and chooses one entry at random. Removal edits only
 * the group lists, so refreshGroups brings removed servers back by rebuilding every group from the
 * full list.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

public final class ServerManager {

	private static String TAG = "ServerManager";
	/**
	 * Full parsed list; the group lists hold the same ServerAddress objects.
	 */
	private List servers;
	private List group1Servers;
	private List group3Servers;
	private List group2Servers;
	private List group0Servers;
	private List group4Servers;
	private int serverCount;
	private int defaultType;

	public ServerManager() {
		this.servers = new ArrayList(4);
		this.group1Servers = new ArrayList(4);
		this.group3Servers = new ArrayList(4);
		this.group2Servers = new ArrayList(4);
		this.group0Servers = new ArrayList(4);
		this.group4Servers = new ArrayList(4);
	}

	/**
	 * A missing attribute keeps its default: tcp_port 9528, http_port 80, enable and visible true,
	 * vip false, net 0. Any exception, such as a non-numeric port, is logged and ends parsing,
	 * leaving the servers read so far in the list; serverCount is then not updated.
	 */
	private void parseAddresses(InputStream in) {
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(in, null);
			Document doc = new Document();
			doc.parse(parser);

			Element rootEle = doc.getRootElement();
			String value = rootEle.getAttributeValue(null, "default");
			if (value != null) {
				this.defaultType = Integer.parseInt(value);
			}

			int childCount = rootEle.getChildCount();
			// The previous list is replaced only when the root has children, and non-element
			// children such as whitespace text are skipped by the instanceof check.
			if (childCount > 0) {
				this.servers = new ArrayList(4);
				for (int count = 0; count < childCount; count++) {
					Object next = rootEle.getChild(count);
					if ((next instanceof Element)) {
						Element e = (Element) next;
						String name = e.getAttributeValue(null, "name");
						String address = e.getAttributeValue(null, "ip");

						value = e.getAttributeValue(null, "tcp_port");
						int port = 9528;
						if (value != null)
							port = Integer.parseInt(value);

						value = e.getAttributeValue(null, "http_port");
						int httpPort = 80;
						if (value != null)
							httpPort = Integer.parseInt(value);

						value = e.getAttributeValue(null, "enable");
						boolean enable = true;
						if (value != null)
							enable = Boolean.parseBoolean(value);

						value = e.getAttributeValue(null, "visible");
						boolean visible = true;
						if (value != null)
							visible = Boolean.parseBoolean(value);

						value = e.getAttributeValue(null, "vip");
						boolean vip = false;
						if (value != null)
							vip = Boolean.parseBoolean(value);

						value = e.getAttributeValue(null, "net");
						int net = 0;
						if (value != null)
							net = Integer.parseInt(value);

						ServerAddress server = new ServerAddress(name, address, port, httpPort, enable, visible, vip,
								net);

						this.servers.add(server);
					}

				}

				this.serverCount = this.servers.size();
			}
		} catch (XmlPullParserException e) {
			Logger.info(TAG, "parseXml() " + e.toString());
		} catch (IOException e) {
			Logger.info(TAG, "parseXml() " + e.toString());
		} catch (Exception e) {
			Logger.info(TAG, "parseXml() " + e.toString());
		}
	}

	/**
	 * Clears the group's list and refills it from servers in file order, with group 0 taking every
	 * server; a group number without a list changes nothing.
	 */
	private void fillGroup(int group) {
		if (this.servers == null) {
			return;
		}
		List targetList = getGroupList(group);
		if (targetList == null) {
			return;
		}

		targetList.clear();

		int count = this.servers.size();
		for (int i = 0; i < count; i++) {
			if ((group == 0) || (group == ((ServerAddress) this.servers.get(i)).getNet())) {

				targetList.add(this.servers.get(i));
			}
		}
	}

	/**
	 * Maps a group number to its list; any number outside 0 to 4 gives null, which callers treat
	 * as an empty group.
	 */
	private List getGroupList(int group) {
		switch (group) {
			case 1:
				return this.group1Servers;
			case 2:
				return this.group2Servers;
			case 3:
				return this.group3Servers;
		}
		switch (group) {
			case 0:
				return this.group0Servers;
			case 4:
				return this.group4Servers;
		}

		return null;
	}

	private void fillAllGroups() {
		fillGroup(1);
		fillGroup(2);
		fillGroup(3);
		fillGroup(0);
		fillGroup(4);
	}

	/**
	 * Example: if group 4 is empty and group 2 holds three servers, pickServer(2) returns one of
	 * the three at random. A lone server is returned directly, and null is returned when both
	 * groups are empty.
	 */
	public ServerAddress pickServer(int netType) {
		ServerAddress selectedServer = null;
		List pickedGroup = getGroupList(4);
		if ((pickedGroup == null) || (pickedGroup.size() == 0)) {
			pickedGroup = getGroupList(netType);
		}

		if ((pickedGroup == null) || (pickedGroup.size() == 0)) {
			return null;
		}
		int groupSize = pickedGroup.size();

		if (groupSize > 1) {
			selectedServer = (ServerAddress) pickedGroup.get(new Random().nextInt(groupSize));
		} else if (groupSize == 1) {
			selectedServer = (ServerAddress) pickedGroup.get(0);
		}
		return selectedServer;
	}

	public void refreshGroups() {
		fillAllGroups();
	}

	/**
	 * Group 0 holds every server, so unless group 4 has entries this removes the server from the
	 * all-servers group; the full list keeps it.
	 */
	public void removeServer(ServerAddress server) {
		removeServerFromGroup(server, 0);
	}

	/**
	 * Chooses the group by the same rule as pickServer, so the server is removed from the group
	 * that pickServer would draw from.
	 */
	public void removeServerFromGroup(ServerAddress removed, int specifiedType) {
		List groupServers = getGroupList(4);
		if ((groupServers == null) || (groupServers.size() == 0)) {
			groupServers = getGroupList(specifiedType);
		}

		if ((groupServers == null) || (groupServers.size() == 0)) {
			return;
		}

		groupServers.remove(removed);
	}

	/**
	 * An IOException from opening the asset propagates. The groups are rebuilt even when parsing
	 * failed, from whatever list servers then holds.
	 */
	public void loadAddresses(Context context) throws IOException {
		InputStream stream = context.getAssets().open("address.xml");

		if (stream != null) {
			parseAddresses(stream);
			stream.close();
		}

		fillAllGroups();
	}

	/**
	 * Group 0 holds every server, so this picks among all of them unless group 4 has entries.
	 */
	public ServerAddress pickDefaultServer() {
		return pickServer(0);
	}
}
