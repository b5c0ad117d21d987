/*
 * Client-side entry point that loads a Spring context once, in the class's static initializer, and
 * hands out the user and offline-message services from it. Each service is wrapped in a proxy. For
 * a call tied to one user, the proxy stores that username in UsernameEndpointSelectionPolicy's
 * thread-local before delegating, and the policy reads and clears it while choosing an endpoint.
 * Calls with no single owning user delegate untouched and get a random endpoint. InitForWeibo
 * swaps the proxies for the raw beans, and the avatar service is fetched lazily and never wrapped.
 */
package cn.norvanor.imus;

import cn.norvanor.imus.exception.AlreadyExistsException;
import cn.norvanor.imus.model.AnonymousUser;
import cn.norvanor.imus.model.FindUserInfo;
import cn.norvanor.imus.model.LightRosterItem;
import cn.norvanor.imus.model.OfflineMessage;
import cn.norvanor.imus.model.Privacy;
import cn.norvanor.imus.model.RosterItem;
import cn.norvanor.imus.model.SimpleRosterItem;
import cn.norvanor.imus.model.StatusItem;
import cn.norvanor.imus.model.SubscribeItem;
import cn.norvanor.imus.model.User;
import cn.norvanor.imus.model.VikaPrivacy;
import cn.norvanor.imus.model.offlinePresence;
import cn.norvanor.imus.service.AvatarService;
import cn.norvanor.imus.service.OfflineMessageService;
import cn.norvanor.imus.service.UserService;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class ImUs {
	
	/**
	 * Shared by every accessor, set once by init() and never replaced.
	 */
	private static ApplicationContext ctx;
	private static UserService userService;
	private static OfflineMessageService offlineMessageService;
	private static AvatarService avatarService;
	
	/**
	 * Looked up first as ../conf/ImUsClient.xml, relative to the working directory, and then on
	 * the classpath.
	 */
	private static final String CONFIG_FILENAME = "ImUsClient.xml";
	
	static {
		// Runs on first use of the class. If the context fails to load, class initialization
		// fails, and later uses of ImUs get NoClassDefFoundError.
		init();
	}
	
	private static void init(){
		System.out.println("ImUsClient init...");
		String  configFile = ".." + File.separator + "conf" + File.separator + CONFIG_FILENAME;
		File f = new File(configFile);
		// An external file takes precedence over the copy packaged in the jar.
		if(f.exists()){
			//使用外部配置文件
			ctx = new FileSystemXmlApplicationContext(configFile);
		}else{
			//使用jar包中的配置文件
			ctx = new ClassPathXmlApplicationContext(CONFIG_FILENAME);
		}
		// Both services go through a proxy. The proxy binds each call's username before
		// delegating, so UsernameEndpointSelectionPolicy can pick that user's endpoint.
		userService = new UserServiceProxy((UserService) ctx.getBean("userService"));
		// Both fields are assigned before the ready message, so once init() returns without
		// throwing, neither getter returns null.
		offlineMessageService = new OfflineMessageServiceProxy((OfflineMessageService) ctx.getBean("offlineMessageService"));
		System.out.println("ImUsClient is ready.");
	}
	
	/**
	 * Reuses the context from init(); nothing is reloaded. Both services are replaced by the bare
	 * beans, so their calls no longer bind a username.
	 */
	public static void InitForWeibo() {	
		// Unless a caller binds a username itself, calls on these raw beans reach a randomly
		// chosen endpoint.
		userService = (UserService) ctx.getBean("userService");
		offlineMessageService = (OfflineMessageService) ctx.getBean("offlineMessageService");	
	}
	
	/**
	 * Beans fetched here come straight from the context, without the username binding of the two
	 * proxies.
	 */
	public static Object getBean(String name){
		return ctx.getBean(name);
	}

	/**
	 * Returns the proxy set by init(), or the raw bean after InitForWeibo().
	 */
	public static UserService getUserService(){
		return userService;
    }

	public static OfflineMessageService getOfflineMessageService(){
		return offlineMessageService;
	}
	
	
	public static AvatarService getAvatarService(){ 
		// The first call fetches and caches the bean. It is returned unwrapped, so avatar calls
		// bind no username.
		if (avatarService == null) {
			avatarService = (AvatarService) ctx.getBean("avatarService");
		}
		return avatarService;
	}


	/**
	 * Each method that names one user binds that name and then delegates. Methods with no such
	 * user, or with several users, delegate directly. The delegate gets the caller's own
	 * arguments, and its return value or exception passes back unchanged.
	 */
	private static class UserServiceProxy implements UserService {

		/**
		 * The context's userService bean; every call ends on it after any binding.
		 */
		private UserService us;
		
		public UserServiceProxy(UserService us){
			this.us = us;
		}

		@Override
		public String authSso(String ticket, String service) {
			// A ticket carries no username, so nothing is bound, and the endpoint is random unless
			// a name is still bound on this thread.
			return us.authSso(ticket, service);
		}

		@Override
		public String authUser(String username, String password, String ip) {
			// Binding must come before delegation, since the endpoint is chosen during the
			// delegated call. The policy turns the name into a number n with Util.str2long. It
			// uses the hashCode when that yields 0, negates a negative n, and takes endpoint n/10
			// % size. If the conversion yields 12345 and there are three endpoints, 1234 % 3 = 1,
			// so that user lands on endpoint 1 while the list stays the same.
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return us.authUser(username, password, ip);
		}

		@Override
		public AnonymousUser createAnonymousUser(String productType) {
			// No username exists yet, so this call is not pinned to any user's endpoint.
			return us.createAnonymousUser(productType);
		}

		@Override
		public void createPrivacy(String username, Privacy privacy) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			// The binding is a ThreadLocal, so concurrent callers on other threads keep their own
			// names.
			us.createPrivacy(username, privacy);
		}

		@Override
		public long createRosterItem(String username, RosterItem item,
				List<String> groups) throws AlreadyExistsException{
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			// AlreadyExistsException from the delegate passes straight through to the caller.
			return us.createRosterItem(username, item, groups);
		}

		@Override
		public String createTgt(String tgt, String username) {
			// Nothing is bound even though a username is passed, so, as with authSso, the endpoint
			// is picked at random.
			return us.createTgt(tgt, username);
		}

		@Override
		public long createUser(User user) {
			// The name comes from the User object, so a null user fails here with
			// NullPointerException before any remote call.
			UsernameEndpointSelectionPolicy.setLocalUsername(user.getUsername());
			return us.createUser(user);
		}

		@Override
		public void deleteGroup(String username, String groupName) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.deleteGroup(username, groupName);
		}

		@Override
		public void deleteOfflinePresence(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.deleteOfflinePresence(username);
		}

		@Override
		public void deletePrivacy(String username, String name) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.deletePrivacy(username, name);
		}

		@Override
		public void deletePrivacy(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.deletePrivacy(username);
		}

		@Override
		public void deletePrivate(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.deletePrivate(username);
		}

		@Override
		public void deleteRosterItem(String username, long rosterItemID) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			// Both deleteRosterItem overloads route by the owner's name, not by the item ID or the
			// contact JID.
			us.deleteRosterItem(username, rosterItemID);
		}

		@Override
		public void deleteRosterItem(String username, String jid) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.deleteRosterItem(username, jid);
		}

		@Override
		public void deleteUser(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.deleteUser(username);
		}

		@Override
		public void deleteVCard(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.deleteVCard(username);
		}

		@Override
		public void deleteVikaPrivacy(String username, List<String> jids) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.deleteVikaPrivacy(username, jids);
		}

		@Override
		public void deleteVikaPrivacyBlack(String username, String jid) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.deleteVikaPrivacyBlack(username, jid);
		}

		@Override
		public List<RosterItem> fastGetRosterItems(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			// The fast and plain variants of a lookup route the same way, so for a given user and
			// endpoint list both reach the same endpoint.
			return us.fastGetRosterItems(username);
		}

		@Override
		public List<SimpleRosterItem> fastGetSimpleRosterItems(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return us.fastGetSimpleRosterItems(username);
		}

		@Override
		public User fastGetUser(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return us.fastGetUser(username);
		}

		@Override
		public FindUserInfo findUser(String account) {
			// The account is not bound, so a lookup may reach any endpoint.
			return us.findUser(account);
		}

		@Override
		public AnonymousUser getAnonymousUser(String username) {
			// Takes a username but binds nothing, like createTgt.
			return us.getAnonymousUser(username);
		}

		@Override
		public Map<String, String> getContactProductType(String username,
				Set<String> contacts) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			// Routing uses only the owner; the contacts in the set play no part in endpoint
			// choice.
			return us.getContactProductType(username, contacts);
		}

		@Override
		public Map<String, String> getCookieEncryptKey() {
			// getCookieEncryptKey, getMinAnonymousUsernameLen, getPrivacyCount and getUserCount
			// take no user and go to whichever endpoint the policy picks.
			return us.getCookieEncryptKey();
		}

		@Override
		public Privacy getDefaultPrivacy(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return us.getDefaultPrivacy(username);
		}

		@Override
		public int getMinAnonymousUsernameLen() {
			return us.getMinAnonymousUsernameLen();
		}

		@Override
		public offlinePresence getOfflinePresence(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return us.getOfflinePresence(username);
		}

		@Override
		public String getPassword(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return us.getPassword(username);
		}

		@Override
		public Privacy getPrivacy(String username, String name) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return us.getPrivacy(username, name);
		}

		@Override
		public int getPrivacyCount() {
			return us.getPrivacyCount();
		}

		@Override
		public List<Privacy> getPrivacyNames(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return us.getPrivacyNames(username);
		}

		@Override
		public String getPrivate(String username, String name, String namespace) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return us.getPrivate(username, name, namespace);
		}

		@Override
		public Set<String> getRosterGroups(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return us.getRosterGroups(username);
		}

		@Override
		public RosterItem getRosterItem(String username, long rosterId,
				boolean needPresence) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			// Both getRosterItem overloads pass needPresence through untouched; it has no effect
			// on routing.
			return us.getRosterItem(username, rosterId, needPresence);
		}

		@Override
		public RosterItem getRosterItem(String username, String jid,
				boolean needPresence) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return us.getRosterItem(username, jid, needPresence);
		}

		@Override
		public List<SubscribeItem> getSubscribeItems(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return us.getSubscribeItems(username);
		}

		@Override
		public List<RosterItem> getRosterItems(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return us.getRosterItems(username);
		}

		@Override
		public List<SimpleRosterItem> getSimpleRosterItems(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return us.getSimpleRosterItems(username);
		}

		@Override
		public List<LightRosterItem> getLightRosterItems(String username,
				boolean fast) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			// The fast flag is forwarded as is and plays no part in endpoint choice.
			return us.getLightRosterItems(username, fast);
		}

		@Override
		public String getSubscribeRecvMsg(String username, String jid) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return us.getSubscribeRecvMsg(username, jid);
		}

		@Override
		public User getUser(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return us.getUser(username);
		}

		@Override
		public int getUserCount() {
			return us.getUserCount();
		}

		@Override
		public Collection<User> getUsers(int start, int num) {
			// A page request of num users from start goes to one endpoint chosen without a
			// username.
			return us.getUsers(start, num);
		}

		@Override
		public String getVCard(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return us.getVCard(username);
		}

		@Override
		public List<VikaPrivacy> getVikaPrivacy(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return us.getVikaPrivacy(username);
		}

		@Override
		public boolean isAnonymousUser(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			// Checks such as isAnonymousUser bind the name, even though getAnonymousUser does not.
			return us.isAnonymousUser(username);
		}

		@Override
		public boolean isRegisteredUser(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return us.isRegisteredUser(username);
		}

		@Override
		public void removeAnonymousUser(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.removeAnonymousUser(username);
		}

		@Override
		public void removeSubscribeRecvMsg(String username, String jid, boolean isAll) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			// isAll is forwarded unchanged; routing still uses only the username.
			us.removeSubscribeRecvMsg(username, jid, isAll);
		}

		@Override
		public void setPassword(String username, String password) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.setPassword(username, password);
		}

		@Override
		public void setPrivate(String username, String name, String namespace,
				String privateData) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.setPrivate(username, name, namespace, privateData);
		}

		@Override
		public void setSubscribeRecvMsg(String username, String jid, String msg) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.setSubscribeRecvMsg(username, jid, msg);
		}

		@Override
		public void setVCard(String username, String vcard) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.setVCard(username, vcard);
		}

		@Override
		public void statusReport(Collection<StatusItem> items, int status) {
			// The items may belong to many users, so no single name is bound.
			us.statusReport(items, status);
		}

		@Override
		public void updateGroup(String username, String groupName, String groupNewName) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.updateGroup(username, groupName, groupNewName);
		}

		@Override
		public void updateOfflinePresence(String username,
				offlinePresence presence) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.updateOfflinePresence(username, presence);
		}

		@Override
		public void updatePrivacy(String username, Privacy privacy) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.updatePrivacy(username, privacy);
		}

		@Override
		public void updateRosterInfo(List<String> usernames, String fromJid,
				String nick, String groups, String isOnFriends) {
			// The usernames list can span several users, so none is bound and one endpoint
			// receives the whole batch.
			us.updateRosterInfo(usernames, fromJid, nick, groups, isOnFriends);
		}

		@Override
		public void updateRosterItem(String username, RosterItem item,
				List<String> newGroups) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.updateRosterItem(username, item, newGroups);
		}

		@Override
		public void updateUser(User user) {
			// As with createUser, a null user throws here before delegation.
			UsernameEndpointSelectionPolicy.setLocalUsername(user.getUsername());
			us.updateUser(user);
		}

		@Override
		public void updateUserInfo(String username, Map<String, String> properties, boolean isPatch) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.updateUserInfo(username, properties, isPatch);
		}

		@Override
		public void updateUserInfo(String username, Map<String, String> properties, boolean isPatch,
				boolean filter) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			// Both updateUserInfo overloads bind the same name; isPatch and filter only travel on
			// to the delegate.
			us.updateUserInfo(username, properties, isPatch, filter);
		}

		@Override
		public void updateVikaPrivacy(String username, List<VikaPrivacy> privacy) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			us.updateVikaPrivacy(username, privacy);
		}

		@Override
		public User getSimpleUserInfo(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			// The single-user lookup binds its name, while the batch form below does not.
			return us.getSimpleUserInfo(username);
		}

		@Override
		public Map<String, User> getSimpleUserInfos(List<String> usernames) {
			// One call carries every name in the list to a single endpoint chosen without a
			// username.
			return us.getSimpleUserInfos(usernames);
		}

		@Override
		public Map<String, String> getUserExtInfos(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return us.getUserExtInfos(username);
		}
		
	}
	
	
	/**
	 * Same binding rule as UserServiceProxy, applied to offline messages. init() installs both.
	 */
	private static class OfflineMessageServiceProxy implements OfflineMessageService {
		
		/**
		 * The context's offlineMessageService bean; every call ends on it.
		 */
		private OfflineMessageService oms;
		
		public OfflineMessageServiceProxy(OfflineMessageService oms){
			this.oms = oms;
		}

		@Override
		public long addMessage(OfflineMessage message) {
			// The owner comes from the message itself, so a null message throws
			// NullPointerException before delegation.
			UsernameEndpointSelectionPolicy.setLocalUsername(message.getUsername());
			return oms.addMessage(message);
		}

		@Override
		public void deleteMessage(String username, Date creationDate) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			// Messages are routed by mailbox owner, so adding, reading and deleting one user's
			// messages reach the same endpoint while the endpoint list is unchanged.
			oms.deleteMessage(username, creationDate);
		}

		@Override
		public void deleteMessages(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			oms.deleteMessages(username);
		}

		@Override
		public int getCount(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return oms.getCount(username);
		}

		@Override
		public OfflineMessage getMessage(String username, Date creationDate) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			return oms.getMessage(username, creationDate);
		}

		@Override
		public Collection<OfflineMessage> getMessages(String username,
				boolean delete) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			// The delete flag only reaches the delegate; the name is bound here like every other
			// per-user call.
			return oms.getMessages(username, delete);
		}

		@Override
		public int getSize(String username) {
			UsernameEndpointSelectionPolicy.setLocalUsername(username);
			// The per-user size binds the name; the no-argument overload below reports without
			// one.
			return oms.getSize(username);
		}

		@Override
		public int getSize() {
			// No username is bound, so this global size goes to a randomly chosen endpoint unless
			// a name is still bound on the thread.
			return oms.getSize();
		}
		
	}

}
