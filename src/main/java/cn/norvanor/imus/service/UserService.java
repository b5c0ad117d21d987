/*
 * Defines the user data operations: accounts and passwords, vCards and private values, roster
 * items and groups, offline presence, privacy lists, subscription request messages,
 * authentication, anonymous users and profile edits. Most methods take a username; the other party
 * is usually given as a jid. Roster entries come in three shapes, SimpleRosterItem,
 * LightRosterItem and RosterItem, plus a SubscribeItem view. Several reads come in paired forms,
 * such as getUser and fastGetUser.
 */
package cn.norvanor.imus.service;

import cn.norvanor.imus.exception.AlreadyExistsException;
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

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface UserService {
	@Deprecated
	long createUser(User user);

	/**
	 * Batch form of getSimpleUserInfo: takes a list of usernames and returns a Map from String to
	 * User.
	 */
	Map<String, User> getSimpleUserInfos(List<String> usernames);

	User getSimpleUserInfo(String username);

	User getUser(String username);
	
	User fastGetUser(String username);

	@Deprecated
	void updateUser(User user);

	void deleteUser(String username);

	int getUserCount();

	Collection<User> getUsers(int startIndex, int numResults);

	String getPassword(String userName);

	void setPassword(String userName, String password);

	String getVCard(String userName);

	void setVCard(String userName, String vCard);

	void deleteVCard(String userName);

	/**
	 * Private values are addressed by userName, name and namespace together, while deletePrivate
	 * takes only userName.
	 */
	String getPrivate(String userName, String name, String namespace);

	void setPrivate(String userName, String name, String namespace, String value);

	void deletePrivate(String userName);

	/**
	 * createRosterItem and updateRosterItem take the same RosterItem and List of Strings. Only
	 * create returns a long and declares AlreadyExistsException.
	 */
	public long createRosterItem(String username, RosterItem rosterItem,
			List<String> items) throws AlreadyExistsException;

	public void updateRosterItem(String username, RosterItem rosterItem,
			List<String> items);

	/**
	 * A roster item can be removed by its long itemID or by the friend's jid. getRosterItem offers
	 * the same two lookups, each with a needPresence flag.
	 */
	public void deleteRosterItem(String username, long itemID);

	public void deleteRosterItem(String username, String friendsJid);

	public List<SimpleRosterItem> getSimpleRosterItems(String username);
	
	public List<SimpleRosterItem> fastGetSimpleRosterItems(String username);
	
	/**
	 * Unlike the get/fastGet method pairs around it, this read takes the choice as a boolean fast
	 * argument.
	 */
	public List<LightRosterItem> getLightRosterItems(String username, boolean fast);

	public List<RosterItem> getRosterItems(String username);
	
	public List<RosterItem> fastGetRosterItems(String username);

	public RosterItem getRosterItem(String username, long rosterItemID,
			boolean needPresence);

	public RosterItem getRosterItem(String username, String friendsJID,
			boolean needPresence);

	public Set<String> getRosterGroups(String username);

	/**
	 * The returned items expose only jid, sub, ask and recv, which LightRosterItem also
	 * implements.
	 */
	public List<SubscribeItem> getSubscribeItems(String username);

	/**
	 * Applies one update to a whole list of users. isOnFriends is a String here, as in
	 * UserDataNotifyHandler.onRosterItemUpdate.
	 */
	@Deprecated
	public void updateRosterInfo(List<String> users, String fromJid,
			String nick, String groups, String isOnFriends);
	
	/**
	 * Renaming and deleting groups is per user; the handler's onGroupRename and onGroupDelete take
	 * the same values with the user name last.
	 */
	public void updateGroup(String userName, String oldGroupName, String newGroupName);
	
	public void deleteGroup(String userName, String groupName);

	/**
	 * One offlinePresence record per userName is read, replaced or deleted by these three methods.
	 */
	public offlinePresence getOfflinePresence(String userName);

	public void updateOfflinePresence(String userName, offlinePresence presence);

	public void deleteOfflinePresence(String userName);

	public int getPrivacyCount();

	public List<Privacy> getPrivacyNames(String username);

	public Privacy getPrivacy(String username, String name);

	public Privacy getDefaultPrivacy(String userName);

	/**
	 * This form deletes the named list; the one-argument form deletes all lists of the user.
	 */
	public void deletePrivacy(String username, String name);

	public void deletePrivacy(String username);

	public void updatePrivacy(String username, Privacy privacy);

	public void createPrivacy(String username, Privacy privacy);

	/**
	 * updateVikaPrivacy takes a whole List of VikaPrivacy entries. deleteVikaPrivacy takes a list
	 * of jid strings, and deleteVikaPrivacyBlack takes a single address.
	 */
	public List<VikaPrivacy> getVikaPrivacy(String username);

	public void updateVikaPrivacy(String username, List<VikaPrivacy> allList);

	public void deleteVikaPrivacy(String username, List<String> jids);

	public void deleteVikaPrivacyBlack(String username, String blackAddr);

	/**
	 * 此用户名是否已经被用作注册用户使用.<br>
	 * 
	 * 此帐号是否已经注册.包括注册用户和罩着的用户,限于同一TENANT下的用户
	 * 
	 * @return 已经注册返回true
	 */
	public boolean isRegisteredUser(String username);

	/**
	 * 获取添加好友的请求验证消息
	 */
	public String getSubscribeRecvMsg(String fromJid, String toJid);

	/**
	 * 保存请求添加消息
	 */
	public void setSubscribeRecvMsg(String fromJid, String toJid, String msg);

	/**
	 * 删除消息
	 * 
	 * @param isAll
	 *            是否删除同用户名的结果(包括不同TENANT下的记录)
	 */
	public void removeSubscribeRecvMsg(String fromJid, String toJid,
			boolean isAll);

	public String authSso(String ticket, String service);

	/**
	 * 用户登录认证所需api.<br>
	 * 
	 * 此方法是用户登录验证身份所需的api方法,会返回给登录用户的个人信息
	 * 
	 * @return 如果认证失败将会抛出 UserNotExistException或PwdInvalidException,
	 *         否则返回的用户信息以XStream序列化的XML格式
	 */
	public String authUser(String username, String pwd, String ip);

	/**
	 * 用户好友列表TerminalType
	 */
	public Map<String, String> getContactProductType(String username, Set<String> contacts);

	/**
	 * 查找用户,包括手机，email，sid搜索
	 */
	public FindUserInfo findUser(String keyword);

	/**
	 * One int status applies to every StatusItem in the collection.
	 */
	void statusReport(Collection<StatusItem> items , int status);

	public Map<String, String> getCookieEncryptKey();

	public String createTgt(String tgt, String username);

	/**
	 * 修改个人信息
	 */
	public void updateUserInfo(String username,Map<String,String> properties,boolean isPatch);

	/**
	 * 修改个人信息
	 */
	public void updateUserInfo(String username,Map<String,String> properties,boolean isPatch,boolean filter);

	/**
	 * 创建匿名用户
	 * 
	 * @param productType
	 *            匿名用户的产品类型
	 */
	public AnonymousUser createAnonymousUser(String productType);

	/**
	 * 获取匿名用户信息
	 * 
	 * @return 及时有记录,username为null也是没有有效的信息
	 */
	public AnonymousUser getAnonymousUser(String jid);

	/**
	 * This check takes a username, while getAnonymousUser and removeAnonymousUser take a jid.
	 */
	public boolean isAnonymousUser(String username);

	/**
	 * 删除种子用户
	 * 
	 * @param jid
	 *            匿名用户的检查用户名
	 */
	public void removeAnonymousUser(String jid);
	
	public int getMinAnonymousUsernameLen();

	/**
	 * 通过用户名获取用户的额外信息,主要是获取用户的邮箱地址和手机,以及mood sina vcard email
	 */
	public Map<String, String> getUserExtInfos(String username);
}
