/*
 * Joins a JGroups channel and keeps a map from server name to cluster address for the members of
 * this deployment. The setters should run before init, because init gives the channel the
 * serverName as its member name and receive passes payloads to the handler without a null check.
 * On each view change, members whose address text starts with the prefix are recorded at once. A
 * background thread sends an identify request to every other member, and receive records their
 * replies. Any message that is not a CommJGroupIdentify goes to the handler.
 */
package cn.norvanor.imus.comm;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jgroups.Address;
import org.jgroups.Channel;
import org.jgroups.ExtendedReceiverAdapter;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.View;

public class CommJGroupImpl extends ExtendedReceiverAdapter implements Comm {

	private static final Log log = LogFactory.getLog(CommJGroupImpl.class);

	private JChannel channel;

	private String channelName = "CommJGroup";

	private String confFileName = "jgroups.xml";

	private CommHandler handler;

	/**
	 * Replaced as a whole on each view change rather than edited; identify replies handled in
	 * receive are put into whichever map is current at that moment.
	 */
	private Map<String, Address> availableServers = new ConcurrentHashMap<String, Address>();

	private String serverNamePrefix;
	private String serverName;

	public boolean isServerAvailable(String server) {
		return availableServers.containsKey(server);
	}

	public String getServerName() {
		return serverName;
	}

	public List<String> getAvailableServers() {
		// Returns a copy of the names, so later view changes do not alter the caller's list.
		return new ArrayList<String>(availableServers.keySet());
	}

	public void pubsub(Serializable data) {
		try {
			// A null destination sends to every member; init turns off Channel.LOCAL, so this node
			// does not receive its own broadcast.
			channel.send(new Message(null, null, data));
		} catch (Exception e) {
			log.warn("CommJGroupImpl pubsub error!!", e);
		}
	}

	public void setHandler(CommHandler handler) {
		this.handler = handler;
	}

	@Override
	public void receive(Message msg) {
		if (log.isDebugEnabled()) {
			log.debug("CommJGroupImpl receive:" + msg.getObject());
		}
		// 首次连接时，相互获取ServerName
		Object obj = msg.getObject();
		// Identify messages are handled here and never reach the handler.
		if (obj instanceof CommJGroupIdentify) {
			CommJGroupIdentify i = (CommJGroupIdentify) obj;
			if (i.isGet()) {
				log.info("receive Identify get, from:" + msg.getSrc());
				// With no name configured there is nothing to answer, so the requesting member
				// never records this node.
				if (serverName != null) {
					try {
						channel.send(new Message(msg.getSrc(), null,
								new CommJGroupIdentify(false, serverName)));
					} catch (Exception e) {
						log.warn("viewAccepted send identify error!");
					}
				} else {
					log.warn("server not set! please check your config!");
				}
			} else {
				// Null or empty names are rejected, so the map is never keyed by a blank name; a
				// name reported again replaces the earlier address.
				if (i.getName() != null && !i.getName().isEmpty()) {
					log.info("receive Identify get return, from:"
							+ msg.getSrc() + ", servername:" + i.getName());
					availableServers.put(i.getName(), msg.getSrc());
					log.info("server members:" + availableServers);
					System.out.println("server members:" + availableServers);
				} else {
					log.warn("receive invalid Identify!");
				}
			}
		} else {
			handler.onCommDataRecv(msg.getObject());
		}
	}

	public void viewAccepted(View new_view) {
		log.info("viewAccepted, jgroup members:" + new_view.getMembers());
		System.out.println("viewAccepted, jgroup members:"
				+ new_view.getMembers());
		// Without both a prefix and its own name, the node leaves the server map unchanged.
		if (serverNamePrefix != null && serverName != null) {
			final List<Address> unknownServers = new ArrayList<Address>();
			Map<String, Address> servers = new ConcurrentHashMap<String, Address>();

			for (final Address address : new_view.getMembers()) {
				String server = address.toString();
				// With prefix "imus", a member whose address prints as "imus-2" is recorded
				// directly, while one printing some other name is queried.
				if (server.startsWith(this.serverNamePrefix)) {
					servers.put(server, address);
				} else {
					// Skips its own address so it never asks itself for a name.
					if (!address.equals(channel.getAddress())) {
						unknownServers.add(address);
					}
				}
			}

			if (!unknownServers.isEmpty()) {
				// 等待连接建立后，向未知成员索取ServerName
				new Thread() {
					public void run() {
						log.info("unknowServers process thread start...");
						int count = 0;
						// Polls every 100 ms up to 300 times, about 30 seconds; if the channel is
						// still not connected, no request is sent.
						while (!channel.isConnected() && count < 300) {
							try {
								sleep(100);
							} catch (Exception e) {
							}
							count++;
						}
						log.info("unknowServers process thread, channel.isConnected:"
								+ channel.isConnected());
						if (channel.isConnected()) {
							for (Address address : unknownServers) {
								try {
									if (channel.isConnected()) {
										channel.send(new Message(address, null,
												new CommJGroupIdentify(true,
														null)));
									}
								} catch (Exception e) {
									log
											.warn(
													"unknowServers process thread send identify error!",
													e);
								}
							}
						}
					};
				}.start();
			}
			// Replaces the map, so servers that left the view drop out; members without the prefix
			// come back only once their identify reply arrives.
			availableServers = servers;
		}
		log.info("viewAccepted:" + new_view.getMembers());
		System.out.println("viewAccepted:" + new_view.getMembers());
	}

	/**
	 * Loads ../conf/jgroups.xml, a path relative to the working directory, and falls back to the
	 * same name on the classpath. An error is logged and rethrown, so the start fails.
	 */
	public void init() {
		try {
			String filename = ".." + File.separator + "conf" + File.separator + confFileName;
			File file = new File(filename);
			log.info("CommJGroupImpl init, config filename:" + filename);
			if (file.exists()) {
				this.channel = new JChannel(file);
			} else {
				log.info("CommJGroupImpl init, config file not found!! filename:" + filename);
				this.channel = new JChannel(this.getClass()
						.getClassLoader().getResource(confFileName));
			}
			this.channel.setReceiver(this);
			// Stops delivery of this node's own messages, so pubsub does not loop back into its
			// own handler.
			this.channel.setOpt(Channel.LOCAL, false);
			if (serverName != null) {
				this.channel.setName(serverName);
			}
			this.channel.connect(this.channelName);
			// Asks the coordinator, the null target, for the group state, waiting up to 10000 ms.
			this.channel.getState(null, 10000);
			log.info("CommJGroupImpl init success!" + filename);
		} catch (Exception e) {
			log.warn("CommJGroupImpl init error!!", e);
			throw new IllegalStateException("CommJGroupImpl init error!!", e);
		}
	}

	public void destroy() {
		// Requires a successful init first; before that, channel is still null.
		this.channel.close();
	}

	public void setServerNamePrefix(String serverNamePrefix) {
		this.serverNamePrefix = serverNamePrefix;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

}
