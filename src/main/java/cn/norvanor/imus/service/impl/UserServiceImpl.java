/*
 * Serves user, roster, privacy, vCard and anonymous-user operations over a UserDao, local ehcache
 * caches, a shared CacheClient and an ExternalDataService. Fast reads (fastGetUser, fastRoster and
 * the methods built on them) try the local cache and load from the DAO on a miss. getUser and
 * loadRoster always read the DAO and refresh the cache. User and roster writes go to the DAO first
 * and then call changed, which evicts the local entry and publishes a CommInfo that onCommDataRecv
 * on other nodes turns into their own eviction. Every collaborator comes in through a setter and
 * must be set before use.
 */
package cn.norvanor.imus.service.impl;

import cn.norvanor.imus.comm.Comm;
import cn.norvanor.imus.comm.CommHandler;
import cn.norvanor.imus.comm.CommInfo;
import cn.norvanor.imus.dao.UserDao;
import cn.norvanor.imus.exception.AlreadyExistsException;
import cn.norvanor.imus.exception.PwdInvalidException;
import cn.norvanor.imus.exception.UserNotExistException;
import cn.norvanor.imus.model.AnonymousUser;
import cn.norvanor.imus.model.FindUserInfo;
import cn.norvanor.imus.model.LightRosterItem;
import cn.norvanor.imus.model.Privacy;
import cn.norvanor.imus.model.RosterItem;
import cn.norvanor.imus.model.SimpleRosterItem;
import cn.norvanor.imus.model.StatusItem;
import cn.norvanor.imus.model.SubscribeItem;
import cn.norvanor.imus.model.User;
import cn.norvanor.imus.model.VikaPrivacy;
import cn.norvanor.imus.model.offlinePresence;
import cn.norvanor.imus.service.UserService;
import cn.norvanor.imus.util.CacheClient;
import cn.norvanor.imus.util.LightArrayMap;
import cn.norvanor.imus.util.cfg.Config;
import cn.norvanor.imus.util.cfg.ConfigListener;
import cn.norvanor.imus.util.cfg.ConfigManager;
import cn.norvanor.imusx.ExternalDataService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import com.thoughtworks.xstream.XStream;

/**
 * Users and rosters are cached per username in ehcache. After a write the local entry is dropped
 * and the other nodes are told through comm to drop theirs.
 */
public class UserServiceImpl implements UserService, CommHandler, ConfigListener {

	/**
	 * Key prefix in the shared CacheClient for a ticket mapped to a username. It starts with a
	 * different character from the au_ prefix, so the two kinds of key never collide.
	 */
	private static final String TGT_KEY_PREFIX = "tgt_";
	private static final String ANONYMOUSUSER_KEY_PREFIX = "au_";
	/**
	 * Config key for the anonymous username length, read with a default of 8.
	 */
	private static final String ANONYMOUS_USERNAME_MINLEN = "anonymous.username.minlen";
	/**
	 * 36 symbols. With the default length 8 this gives 36^8, about 2.8 trillion, possible names.
	 */
	private static final String ANONYMOUS_USERNAME_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

	private UserDao userDao;
	private ExternalDataService externalDataService;
	private Comm comm;
	private CacheClient cacheClient;
	/**
	 * userCache and rosterCache are keyed by username, anonymousUserCache by jid; cacheOf maps
	 * each CommInfo type to one of them.
	 */
	private Cache userCache;
	private Cache rosterCache;
	private Cache anonymousUserCache;

	/**
	 * SecureRandom picks the anonymous username characters, so names are hard to predict from ones
	 * already issued.
	 */
	private Random random = new SecureRandom();
	/**
	 * volatile because afterConfigReload can run on a config reload thread while request threads
	 * read the length.
	 */
	private volatile int minAnonymousUsernameLen;

	/**
	 * The length is read once before registering, so it is set even if no reload ever fires.
	 */
	public UserServiceImpl() {
		Config cfg = ConfigManager.getDefaultConfig();
		afterConfigReload(cfg);
		cfg.registerListener(this);
	}

	public void afterConfigReload(Config cfg) {
		minAnonymousUsernameLen = cfg.getInt(ANONYMOUS_USERNAME_MINLEN, 8);
	}

	/**
	 * Another node wrote this user's data: the local entry is dropped.
	 */
	public void onCommDataRecv(Object data) {
		// Other payload types are ignored. A CommInfo with an unknown type maps to no cache and is
		// dropped as well.
		if (data instanceof CommInfo) {
			CommInfo info = (CommInfo) data;
			Cache cache = cacheOf(info.getType());
			if (cache != null) {
				cache.remove(info.getUsername());
			}
		}
	}

	private Cache cacheOf(byte type) {
		switch (type) {
		case CommInfo.USER:
			return userCache;
		case CommInfo.ROSTER:
			return rosterCache;
		case CommInfo.ANONYMOUSUSER:
			return anonymousUserCache;
		default:
			return null;
		}
	}

	/**
	 * type must be one of the three that cacheOf knows; any other gives null and the remove throws
	 * NullPointerException. Local eviction happens before publishing, so this node never serves
	 * the old entry after the write returns.
	 */
	private void changed(byte type, String username) {
		cacheOf(type).remove(username);
		comm.pubsub(new CommInfo(type, username));
	}

	/**
	 * Every roster write stamps the DAO's roster timestamp with the current time before the caches
	 * are evicted.
	 */
	private void rosterChanged(String username) {
		userDao.setRosterTs(username, System.currentTimeMillis());
		changed(CommInfo.ROSTER, username);
	}

	// users

	public long createUser(User user) {
		long uid = userDao.createUser(user);
		changed(CommInfo.USER, user.getUsername());
		return uid;
	}

	/**
	 * Usernames with no user are left out instead of being mapped to null. Duplicate names
	 * collapse into one key.
	 */
	public Map<String, User> getSimpleUserInfos(List<String> usernames) {
		Map<String, User> users = new HashMap<String, User>();
		for (String username : usernames) {
			User user = getSimpleUserInfo(username);
			if (user != null) {
				users.put(username, user);
			}
		}
		return users;
	}

	/**
	 * Returns a fresh User holding only the four display fields, so a caller changing it does not
	 * alter the cached object.
	 */
	public User getSimpleUserInfo(String username) {
		User user = fastGetUser(username);
		if (user == null) {
			return null;
		}
		User simple = new User();
		simple.setUsername(user.getUsername());
		simple.setNickname(user.getNickname());
		simple.setAvatar(user.getAvatar());
		simple.setMood(user.getMood());
		return simple;
	}

	/**
	 * A missing user is not cached, so each lookup of an unknown name goes back to the DAO.
	 */
	public User getUser(String username) {
		User user = userDao.getUser(username);
		if (user != null) {
			userCache.put(new Element(username, user));
		}
		return user;
	}

	public User fastGetUser(String username) {
		Element e = userCache.get(username);
		return e != null ? (User) e.getObjectValue() : getUser(username);
	}

	public void updateUser(User user) {
		userDao.updateUser(user);
		changed(CommInfo.USER, user.getUsername());
	}

	public void deleteUser(String username) {
		userDao.deleteUser(username);
		changed(CommInfo.USER, username);
	}

	public int getUserCount() {
		return userDao.getUserCount();
	}

	public Collection<User> getUsers(int startIndex, int numResults) {
		return userDao.getUsers(startIndex, numResults);
	}

	/**
	 * Existence is checked through the cache, and on a miss the DAO is read and the result cached.
	 */
	public boolean isRegisteredUser(String username) {
		return fastGetUser(username) != null;
	}

	public void updateUserInfo(String username, Map<String, String> properties, boolean isPatch) {
		updateUserInfo(username, properties, isPatch, false);
	}

	/**
	 * A patch sets only the keys given; otherwise the keys not given are cleared. Unless filter is
	 * set, the same map goes to the external user centre.
	 */
	public void updateUserInfo(String username, Map<String, String> properties, boolean isPatch, boolean filter) {
		// The DAO is read instead of the cache, so the update starts from the stored row. If there
		// is no such user, nothing is stored here, but the external call below still runs unless
		// filter is set.
		User user = userDao.getUser(username);
		if (user != null) {
			// Example: with only nick=Bob in the map, a patch sets only the nickname. A full
			// update with the same map also sets avatar, mood, gender and product status to null,
			// because get returns null for absent keys.
			if (!isPatch || properties.containsKey(ExternalDataService.UINFO_NICK)) {
				user.setNickname(properties.get(ExternalDataService.UINFO_NICK));
			}
			if (!isPatch || properties.containsKey(ExternalDataService.UINFO_AVATAR)) {
				user.setAvatar(properties.get(ExternalDataService.UINFO_AVATAR));
			}
			if (!isPatch || properties.containsKey(ExternalDataService.UINFO_MOOD)) {
				user.setMood(properties.get(ExternalDataService.UINFO_MOOD));
			}
			if (!isPatch || properties.containsKey(ExternalDataService.UINFO_GENDER)) {
				user.setGender(properties.get(ExternalDataService.UINFO_GENDER));
			}
			if (!isPatch || properties.containsKey(ExternalDataService.UINFO_PRODUCTSTATUS)) {
				user.setProductStatus(properties.get(ExternalDataService.UINFO_PRODUCTSTATUS));
			}
			// updateUser evicts and broadcasts, so every node reloads the changed profile on its
			// next fast read.
			updateUser(user);
		}
		if (!filter) {
			externalDataService.updateUserInfo(username, properties);
		}
	}

	public Map<String, String> getUserExtInfos(String username) {
		return externalDataService.getUserInfo(username);
	}

	// passwords and sign-in

	public String getPassword(String userName) {
		return userDao.getPassword(userName);
	}

	public void setPassword(String userName, String password) {
		userDao.setPassword(userName, password);
	}

	/**
	 * Existence comes from the cache, but the password is always read from the DAO, so a new
	 * password applies at once. A missing user and a wrong password raise different exceptions. On
	 * success the User is returned as XStream XML.
	 */
	public String authUser(String username, String pwd, String ip) {
		User user = fastGetUser(username);
		if (user == null) {
			throw new UserNotExistException(username);
		}
		String password = userDao.getPassword(username);
		// A null stored password never matches, even when pwd is also null.
		if (password == null || !password.equals(pwd)) {
			throw new PwdInvalidException(username);
		}
		return new XStream().toXML(user);
	}

	/**
	 * The ticket is kept in the shared cache under tgt_, so authSso on any node can resolve it.
	 * The given ticket is returned unchanged.
	 */
	public String createTgt(String tgt, String username) {
		cacheClient.set(TGT_KEY_PREFIX + tgt, username);
		return tgt;
	}

	/**
	 * A ticket stored by createTgt wins, and service is ignored for it. Otherwise the external
	 * service resolves both ticket and service.
	 */
	public String authSso(String ticket, String service) {
		Object user = cacheClient.get(TGT_KEY_PREFIX + ticket);
		return user != null ? (String) user : externalDataService.authSso(ticket, service);
	}

	public FindUserInfo findUser(String keyword) {
		return externalDataService.findUser(keyword);
	}

	public Map<String, String> getContactProductType(String username, Set<String> contacts) {
		return externalDataService.getContactProductType(username, contacts);
	}

	public void statusReport(Collection<StatusItem> items, int status) {
		externalDataService.statusReport(items, status);
	}

	public Map<String, String> getCookieEncryptKey() {
		return externalDataService.getCookieEncryptKey();
	}

	// vcard and private

	public String getVCard(String userName) {
		return userDao.getVCard(userName);
	}

	public void setVCard(String userName, String vCard) {
		userDao.setVCard(userName, vCard);
	}

	public void deleteVCard(String userName) {
		userDao.deleteVCard(userName);
	}

	public String getPrivate(String userName, String name, String namespace) {
		return userDao.getPrivate(userName, name, namespace);
	}

	public void setPrivate(String userName, String name, String namespace, String value) {
		userDao.setPrivate(userName, name, namespace, value);
	}

	public void deletePrivate(String userName) {
		userDao.deletePrivate(userName);
	}

	// roster

	private LightArrayMap<LightRosterItem> loadRoster(String username) {
		// The cache holds this LightArrayMap itself. The public roster readers convert or clone
		// its items rather than returning the map.
		LightArrayMap<LightRosterItem> roster = new LightArrayMap<LightRosterItem>(userDao.getRosterItems(username));
		rosterCache.put(new Element(username, roster));
		return roster;
	}

	@SuppressWarnings("unchecked")
	private LightArrayMap<LightRosterItem> fastRoster(String username) {
		Element e = rosterCache.get(username);
		return e != null ? (LightArrayMap<LightRosterItem>) e.getObjectValue() : loadRoster(username);
	}

	/**
	 * The long id is narrowed to int for the light item, and groups becomes its group list.
	 */
	private static LightRosterItem toLightRosterItem(RosterItem item, List<String> groups) {
		LightRosterItem light = new LightRosterItem(item.getJid());
		light.setId((int) item.getId());
		light.setNick(item.getNick());
		light.setSub(item.getSub());
		light.setAsk(item.getAsk());
		light.setRecv(item.getRecv());
		light.setGroupsList(groups);
		return light;
	}

	private static RosterItem toRosterItem(LightRosterItem light) {
		RosterItem item = new RosterItem();
		item.setId(light.getId());
		item.setJid(light.getJid());
		item.setNick(light.getNick());
		item.setSub(light.getSub());
		item.setAsk(light.getAsk());
		item.setRecv(light.getRecv());
		item.setGroups(light.getGroupsList());
		return item;
	}

	private static List<RosterItem> toRosterItems(LightArrayMap<LightRosterItem> roster) {
		List<RosterItem> items = new ArrayList<RosterItem>(roster.size());
		for (LightRosterItem light : roster.values()) {
			items.add(toRosterItem(light));
		}
		return items;
	}

	private static List<SimpleRosterItem> toSimpleRosterItems(LightArrayMap<LightRosterItem> roster) {
		List<SimpleRosterItem> items = new ArrayList<SimpleRosterItem>(roster.size());
		for (LightRosterItem light : roster.values()) {
			SimpleRosterItem item = new SimpleRosterItem();
			item.setJid(light.getJid());
			item.setNick(light.getNick());
			item.setGroups(light.getGroupsList());
			items.add(item);
		}
		return items;
	}

	public long createRosterItem(String username, RosterItem rosterItem, List<String> items)
			throws AlreadyExistsException {
		// rosterChanged is reached only when the DAO call returns. If it throws, for example
		// AlreadyExistsException, the timestamp and caches are left alone.
		long id = userDao.createRosterItem(username, toLightRosterItem(rosterItem, items));
		rosterChanged(username);
		return id;
	}

	public void updateRosterItem(String username, RosterItem rosterItem, List<String> items) {
		userDao.updateRosterItem(username, toLightRosterItem(rosterItem, items));
		rosterChanged(username);
	}

	public void deleteRosterItem(String username, long itemID) {
		userDao.deleteRosterItem(username, itemID);
		rosterChanged(username);
	}

	public void deleteRosterItem(String username, String friendsJid) {
		userDao.deleteRosterItem(username, friendsJid);
		rosterChanged(username);
	}

	/**
	 * Reloads from the DAO on every call and refreshes the cache. The fast variant below reuses
	 * the cached roster.
	 */
	public List<SimpleRosterItem> getSimpleRosterItems(String username) {
		return toSimpleRosterItems(loadRoster(username));
	}

	public List<SimpleRosterItem> fastGetSimpleRosterItems(String username) {
		return toSimpleRosterItems(fastRoster(username));
	}

	/**
	 * Each item is cloned before it is handed out, so the cached roster map is never returned to
	 * the caller.
	 */
	public List<LightRosterItem> getLightRosterItems(String username, boolean fast) {
		List<LightRosterItem> items = new ArrayList<LightRosterItem>();
		for (LightRosterItem item : (fast ? fastRoster(username) : loadRoster(username)).values()) {
			items.add((LightRosterItem) item.clone());
		}
		return items;
	}

	public List<RosterItem> getRosterItems(String username) {
		return toRosterItems(loadRoster(username));
	}

	public List<RosterItem> fastGetRosterItems(String username) {
		return toRosterItems(fastRoster(username));
	}

	/**
	 * Both getRosterItem overloads read the DAO directly, bypassing the roster cache, and return
	 * null when there is no such item.
	 */
	public RosterItem getRosterItem(String username, long rosterItemID, boolean needPresence) {
		return withPresence(userDao.getRosterItem(username, rosterItemID), needPresence);
	}

	public RosterItem getRosterItem(String username, String friendsJID, boolean needPresence) {
		return withPresence(userDao.getRosterItem(username, friendsJID), needPresence);
	}

	/**
	 * The presence is the offline presence of the jid's user, the part before '@'.
	 */
	private RosterItem withPresence(LightRosterItem light, boolean needPresence) {
		if (light == null) {
			return null;
		}
		RosterItem item = toRosterItem(light);
		if (needPresence) {
			// Example: jid u1@host looks up the offline presence of u1. A jid without '@' is used
			// whole.
			item.setPresence(userDao.getOfflinePresence(light.getJid().split("@")[0]));
		}
		return item;
	}

	/**
	 * Fresh load from the DAO. Each group name appears once, in the order it is first met across
	 * the items.
	 */
	public Set<String> getRosterGroups(String username) {
		Set<String> groups = new LinkedHashSet<String>();
		for (LightRosterItem item : loadRoster(username).values()) {
			if (item.getGroupsList() != null) {
				groups.addAll(item.getGroupsList());
			}
		}
		return groups;
	}

	public List<SubscribeItem> getSubscribeItems(String username) {
		List<SubscribeItem> items = new ArrayList<SubscribeItem>();
		for (LightRosterItem item : loadRoster(username).values()) {
			// Items with both ask and recv at -1 are skipped. The clone is cast to SubscribeItem,
			// so LightRosterItem's clone must yield one.
			if (item.getAsk() != -1 || item.getRecv() != -1) {
				items.add((SubscribeItem) item.clone());
			}
		}
		return items;
	}

	/**
	 * In each user's roster, isOnFriends "false" removes fromJid's item; otherwise nick and groups
	 * are set where not null.
	 */
	public void updateRosterInfo(List<String> users, String fromJid, String nick, String groups, String isOnFriends) {
		// Any isOnFriends other than exactly "false", including null, takes the update branch.
		// With nick and groups both null, that user's roster only gets a new timestamp and an
		// eviction.
		for (String user : users) {
			if ("false".equals(isOnFriends)) {
				userDao.deleteRosterItem(user, fromJid);
			} else {
				if (nick != null) {
					userDao.updateRosterItemName(user, fromJid, nick);
				}
				if (groups != null) {
					userDao.setRosterItemGroup(user, fromJid, groups);
				}
			}
			rosterChanged(user);
		}
	}

	public void updateGroup(String userName, String oldGroupName, String newGroupName) {
		replaceGroup(userName, oldGroupName, newGroupName);
	}

	public void deleteGroup(String userName, String groupName) {
		replaceGroup(userName, groupName, null);
	}

	/**
	 * Rewrites the group lists of the items that hold group: it becomes newGroup, or is removed
	 * when newGroup is null.
	 */
	private void replaceGroup(String username, String group, String newGroup) {
		// Works on fresh DAO items, not the cache, and writes back only the items whose list held
		// group.
		for (LightRosterItem item : userDao.getRosterItems(username)) {
			List<String> groups = item.getGroupsList();
			// remove drops only the first occurrence. Example: [a, b] with group a and newGroup b
			// becomes [b], not [b, b], because of the contains check.
			if (groups != null && groups.remove(group)) {
				if (newGroup != null && !groups.contains(newGroup)) {
					groups.add(newGroup);
				}
				item.setGroupsList(groups);
				userDao.updateRosterItemGroups(username, item.getId(), item.getGroups());
			}
		}
		// Runs even when no item held the group, so the timestamp still moves and the caches are
		// still evicted.
		rosterChanged(username);
	}

	// offline presence

	public offlinePresence getOfflinePresence(String userName) {
		return userDao.getOfflinePresence(userName);
	}

	public void updateOfflinePresence(String userName, offlinePresence presence) {
		userDao.updateOfflinePresence(userName, presence);
	}

	public void deleteOfflinePresence(String userName) {
		userDao.deleteOfflinePresence(userName);
	}

	// privacy

	public int getPrivacyCount() {
		return userDao.getPrivacyCount();
	}

	public List<Privacy> getPrivacyNames(String username) {
		return userDao.getPrivacyNames(username);
	}

	public Privacy getPrivacy(String username, String name) {
		return userDao.getPrivacy(username, name);
	}

	public Privacy getDefaultPrivacy(String userName) {
		return userDao.getDefaultPrivacy(userName);
	}

	public void deletePrivacy(String username, String name) {
		userDao.deletePrivacy(username, name);
	}

	public void deletePrivacy(String username) {
		userDao.deletePrivacy(username);
	}

	public void updatePrivacy(String username, Privacy privacy) {
		userDao.updatePrivacy(username, privacy);
	}

	public void createPrivacy(String username, Privacy privacy) {
		userDao.createPrivacy(username, privacy);
	}

	public List<VikaPrivacy> getVikaPrivacy(String username) {
		return userDao.getVikaPrivacy(username);
	}

	public void updateVikaPrivacy(String username, List<VikaPrivacy> allList) {
		userDao.updateVikaPrivacy(username, allList);
	}

	public void deleteVikaPrivacy(String username, List<String> jids) {
		userDao.deleteVikaPrivacy(username, jids);
	}

	/**
	 * Removes the entry only when it is black.
	 */
	public void deleteVikaPrivacyBlack(String username, String blackAddr) {
		// Scans every entry. A black entry for blackAddr triggers the delete, while a non-black
		// entry for the same jid is kept.
		for (VikaPrivacy privacy : userDao.getVikaPrivacy(username)) {
			if (privacy.getJid().equals(blackAddr) && privacy.getIsBlack() == 1) {
				userDao.deleteVikaPrivacy(username, Collections.singletonList(blackAddr));
			}
		}
	}

	// subscribe messages

	public String getSubscribeRecvMsg(String fromJid, String toJid) {
		return userDao.getSubscribeRecvMsg(fromJid, toJid);
	}

	public void setSubscribeRecvMsg(String fromJid, String toJid, String msg) {
		userDao.setSubscribeRecvMsg(fromJid, toJid, msg);
	}

	public void removeSubscribeRecvMsg(String fromJid, String toJid, boolean isAll) {
		// With isAll, only the part of toJid before '@' is passed, so u2@host becomes u2.
		userDao.removeSubscribeRecvMsg(fromJid, isAll ? toJid.split("@")[0] : toJid);
	}

	// anonymous users

	public AnonymousUser createAnonymousUser(String productType) {
		// Each of minAnonymousUsernameLen positions takes one of the 36 characters with equal
		// chance.
		StringBuilder sb = new StringBuilder(minAnonymousUsernameLen);
		for (int i = 0; i < minAnonymousUsernameLen; i++) {
			sb.append(ANONYMOUS_USERNAME_CHARS.charAt(random.nextInt(ANONYMOUS_USERNAME_CHARS.length())));
		}
		AnonymousUser user = new AnonymousUser();
		user.setUsername(sb.toString());
		user.setProductType(productType);
		// The user is stored in the shared cache under au_ so every node can find it, and in the
		// local cache for fast lookups.
		cacheClient.set(ANONYMOUSUSER_KEY_PREFIX + user.getUsername(), user);
		anonymousUserCache.put(new Element(user.getUsername(), user));
		return user;
	}

	/**
	 * Looks in the local cache, then in the shared one, copying a shared hit into the local cache.
	 * Anything under the key that is not an AnonymousUser counts as absent.
	 */
	public AnonymousUser getAnonymousUser(String jid) {
		Element e = anonymousUserCache.get(jid);
		if (e != null) {
			return (AnonymousUser) e.getObjectValue();
		}
		Object user = cacheClient.get(ANONYMOUSUSER_KEY_PREFIX + jid);
		if (user instanceof AnonymousUser) {
			anonymousUserCache.put(new Element(jid, user));
			return (AnonymousUser) user;
		}
		return null;
	}

	public boolean isAnonymousUser(String username) {
		return getAnonymousUser(username) != null;
	}

	/**
	 * Deletes the shared entry first, then evicts locally and broadcasts, so no node keeps serving
	 * the user from its own cache.
	 */
	public void removeAnonymousUser(String jid) {
		cacheClient.delete(ANONYMOUSUSER_KEY_PREFIX + jid);
		changed(CommInfo.ANONYMOUSUSER, jid);
	}

	public int getMinAnonymousUsernameLen() {
		return minAnonymousUsernameLen;
	}

	/**
	 * The methods use the collaborators without null checks, so every setter below must run before
	 * the service is used.
	 */
	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

	public void setExternalDataService(ExternalDataService externalDataService) {
		this.externalDataService = externalDataService;
	}

	public void setComm(Comm comm) {
		this.comm = comm;
	}

	public void setCacheClient(CacheClient cacheClient) {
		this.cacheClient = cacheClient;
	}

	public void setUserCache(Cache userCache) {
		this.userCache = userCache;
	}

	public void setRosterCache(Cache rosterCache) {
		this.rosterCache = rosterCache;
	}

	public void setAnonymousUserCache(Cache anonymousUserCache) {
		this.anonymousUserCache = anonymousUserCache;
	}
}
