/*
 * Drives the UserService of the server started in this JVM. It covers accounts, passwords, vCards
 * and private XML, profile updates, roster items and groups, offline presence, privacy lists,
 * status reports, tickets, anonymous users and offline messages. The last test joins a second
 * JGroups member to see cache entries announced and dropped across nodes. Each test instance gets
 * a fresh username u from nanoTime, so tests do not see each other's data. The count assertions
 * assume no other writer meanwhile.
 */
package cn.norvanor.imus.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.norvanor.imus.ImUsStarter;
import cn.norvanor.imus.comm.CommHandler;
import cn.norvanor.imus.comm.CommInfo;
import cn.norvanor.imus.comm.CommJGroupImpl;
import cn.norvanor.imus.dao.UserDao;
import cn.norvanor.imus.exception.AlreadyExistsException;
import cn.norvanor.imus.exception.PwdInvalidException;
import cn.norvanor.imus.exception.UserNotExistException;
import cn.norvanor.imus.model.AnonymousUser;
import cn.norvanor.imus.model.OfflineMessage;
import cn.norvanor.imus.model.Privacy;
import cn.norvanor.imus.model.RosterItem;
import cn.norvanor.imus.model.StatusItem;
import cn.norvanor.imus.model.User;
import cn.norvanor.imus.model.VikaPrivacy;
import cn.norvanor.imus.model.offlinePresence;
import cn.norvanor.imus.service.OfflineMessageService;
import cn.norvanor.imus.service.UserService;
import cn.norvanor.imusx.ExternalDataService;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class UserServiceTest {

	/**
	 * Set once after the server starts and shared by every test.
	 */
	private static UserService us;
	private String u = "svc" + System.nanoTime();

	@BeforeClass
	public static void start() {
		ImUsStarter.start();
		us = ImUsStarter.getInstance().getUserService();
	}

	/**
	 * Sets nickname and gender so tests can see which fields a read keeps, and returns the new
	 * uid.
	 */
	private long createUser(String username) {
		User user = new User();
		user.setUsername(username);
		user.setNickname("nick");
		user.setGender("f");
		return us.createUser(user);
	}

	/**
	 * The nick is the jid itself and ask comes from the caller. In roster(), ask 1 marks the one
	 * item getSubscribeItems lists.
	 */
	private static RosterItem item(String jid, byte ask) {
		RosterItem item = new RosterItem();
		item.setJid(jid);
		item.setNick(jid);
		item.setAsk(ask);
		return item;
	}

	@Test
	public void accounts() {
		int count = us.getUserCount();
		long uid = createUser(u);
		assertTrue(uid > 0);
		// getUser gives back the uid that createUser returned.
		assertEquals(uid, us.getUser(u).getUid());
		assertEquals("nick", us.fastGetUser(u).getNickname());
		User simple = us.getSimpleUserInfo(u);
		assertEquals("nick", simple.getNickname());
		// The simple info keeps the nickname but not the gender.
		assertNull(simple.getGender());
		// The unregistered name is left out of the map rather than mapped to null.
		assertEquals(Collections.singleton(u), us.getSimpleUserInfos(Arrays.asList(u, "no" + u)).keySet());
		User user = us.getUser(u);
		user.setMood("happy");
		us.updateUser(user);
		// fastGetUser already shows the update, so updateUser leaves no stale cached user.
		assertEquals("happy", us.fastGetUser(u).getMood());
		assertEquals(count + 1, us.getUserCount());
		// Five more than needed are asked for, and only the count + 1 that exist come back.
		assertEquals(count + 1, us.getUsers(0, count + 5).size());
		assertTrue(us.isRegisteredUser(u));
		us.deleteUser(u);
		assertFalse(us.isRegisteredUser(u));
		// Deletion removes both the registration and the user record.
		assertNull(us.getUser(u));
	}

	@Test
	public void passwordsAndAuthUser() {
		createUser(u);
		us.setPassword(u, "pw");
		assertEquals("pw", us.getPassword(u));
		// A successful login returns text that holds the username in a username element.
		assertTrue(us.authUser(u, "pw", "127.0.0.1").contains("<username>" + u + "</username>"));
		try {
			// A wrong password and an unknown user give different exceptions, so callers can tell
			// them apart.
			us.authUser(u, "wrong", "127.0.0.1");
			fail();
		} catch (PwdInvalidException e) {
		}
		try {
			us.authUser("no" + u, "pw", "127.0.0.1");
			fail();
		} catch (UserNotExistException e) {
		}
	}

	@Test
	public void vCardAndPrivateData() {
		// No user was created, so vCard and private data here are stored by username alone.
		us.setVCard(u, "<vCard/>");
		assertEquals("<vCard/>", us.getVCard(u));
		us.deleteVCard(u);
		assertNull(us.getVCard(u));
		us.setPrivate(u, "storage", "storage:bookmarks", "<x/>");
		// Private data is keyed by element name and namespace. The same element in another
		// namespace gives null.
		assertEquals("<x/>", us.getPrivate(u, "storage", "storage:bookmarks"));
		assertNull(us.getPrivate(u, "storage", "other"));
		// Deletes every private entry of the user, not just one namespace.
		us.deletePrivate(u);
		assertNull(us.getPrivate(u, "storage", "storage:bookmarks"));
	}

	@Test
	public void updateUserInfoPatchesOrReplaces() {
		createUser(u);
		Map<String, String> props = new HashMap<String, String>();
		props.put(ExternalDataService.UINFO_MOOD, "busy");
		props.put("x-mobile", "555" + u);
		// With these flags the map is merged. Mood is set, the nickname from creation stays, and
		// the unknown key x-mobile goes to the extended infos.
		us.updateUserInfo(u, props, true);
		assertEquals("nick", us.fastGetUser(u).getNickname());
		assertEquals("busy", us.fastGetUser(u).getMood());
		assertEquals("555" + u, us.getUserExtInfos(u).get("x-mobile"));
		// findUser matches the stored x-mobile value. Making that value unique with u keeps other
		// users from matching.
		assertEquals(u, us.findUser("555" + u).getUsername());
		assertNull(us.findUser("none" + u));

		// With these flags the profile is replaced. The nickname is set, the mood from the earlier
		// call is cleared, and UINFO_NICK lands in the nickname field rather than the extended
		// infos.
		us.updateUserInfo(u, Collections.singletonMap(ExternalDataService.UINFO_NICK, "new"), false, true);
		assertEquals("new", us.getUser(u).getNickname());
		assertNull(us.getUser(u).getMood());
		assertNull(us.getUserExtInfos(u).get(ExternalDataService.UINFO_NICK));
	}

	@Test
	public void roster() throws Exception {
		// The returned id is used later to read and delete bob's item.
		long id = us.createRosterItem(u, item("bob@a.com", (byte) -1), Arrays.asList("friends", "work"));
		us.createRosterItem(u, item("carol@a.com", (byte) 1), Arrays.asList("work"));
		try {
			// A duplicate jid is refused even with null groups.
			us.createRosterItem(u, item("bob@a.com", (byte) -1), null);
			fail();
		} catch (AlreadyExistsException e) {
		}
		offlinePresence presence = new offlinePresence();
		presence.setPresence("<presence/>");
		us.updateOfflinePresence("bob", presence);
		assertEquals("<presence/>", us.getRosterItem(u, id, true).getPresence().getPresence());
		assertNull(us.getRosterItem(u, "bob@a.com", false).getPresence());
		assertEquals(2, us.fastGetRosterItems(u).size());
		assertEquals(2, us.getSimpleRosterItems(u).size());
		// Lists the groups of all items, each once.
		assertEquals(new HashSet<String>(Arrays.asList("friends", "work")), us.getRosterGroups(u));
		// Only carol, created with ask 1, counts as a subscribe item.
		assertEquals(1, us.getSubscribeItems(u).size());
		assertEquals("carol@a.com", us.getSubscribeItems(u).get(0).getJid());

		RosterItem bob = us.getRosterItem(u, "bob@a.com", false);
		bob.setNick("Bobby");
		// Groups passed to updateRosterItem replace the item's own, so bob keeps friends and loses
		// work.
		us.updateRosterItem(u, bob, Arrays.asList("friends"));
		// Index 0 is bob, the first item created.
		assertEquals("Bobby", us.fastGetSimpleRosterItems(u).get(0).getNick());
		// Renaming work to job and deleting friends leaves job as the only group.
		us.updateGroup(u, "work", "job");
		us.deleteGroup(u, "friends");
		assertEquals(Collections.singleton("job"), us.getRosterGroups(u));
		// Deleting a group drops it from bob's item but keeps the item.
		assertEquals(Collections.emptyList(), us.getLightRosterItems(u, true).get(0).getGroupsList());
		assertTrue(us.getRosterItems(u).get(0).getGroups().isEmpty());

		us.setSubscribeRecvMsg(u, "dave@a.com", "hi");
		assertEquals("hi", us.getSubscribeRecvMsg(u, "dave@a.com"));
		us.removeSubscribeRecvMsg(u, "dave@b.com", true);
		assertNull(us.getSubscribeRecvMsg(u, "dave@a.com"));

		us.updateRosterInfo(Arrays.asList(u), "carol@a.com", "Caro", null, "true");
		assertEquals("Caro", us.getRosterItem(u, "carol@a.com", false).getNick());
		// The null groups argument left carol's groups as they were, already renamed from work to
		// job by updateGroup.
		assertEquals(Arrays.asList("job"), us.getRosterItem(u, "carol@a.com", false).getGroups());
		us.updateRosterInfo(Arrays.asList(u), "carol@a.com", null, null, "false");
		us.deleteRosterItem(u, id);
		assertTrue(us.getLightRosterItems(u, true).isEmpty());
		us.createRosterItem(u, item("eve@a.com", (byte) -1), null);
		// Items can be deleted by jid as well as by id.
		us.deleteRosterItem(u, "eve@a.com");
		assertTrue(us.getRosterItems(u).isEmpty());
	}

	@Test
	public void offlinePresence() {
		offlinePresence presence = new offlinePresence();
		presence.setPresence("<presence type='unavailable'/>");
		presence.setOfflineDate("2026-12-16");
		us.updateOfflinePresence(u, presence);
		// The offline date comes back exactly as written.
		assertEquals("2026-12-16", us.getOfflinePresence(u).getOfflineDate());
		us.deleteOfflinePresence(u);
		assertNull(us.getOfflinePresence(u));
	}

	@Test
	public void privacyLists() {
		// This count covers all users, so only its change is checked.
		int count = us.getPrivacyCount();
		Privacy privacy = new Privacy();
		privacy.setName("block");
		privacy.setList("<list/>");
		us.createPrivacy(u, privacy);
		// The same Privacy object is reused. After the first create, it is renamed and made
		// default for a second list.
		privacy.setName("open");
		privacy.setDefault(true);
		us.createPrivacy(u, privacy);
		assertEquals(count + 2, us.getPrivacyCount());
		assertEquals("open", us.getDefaultPrivacy(u).getName());
		privacy.setList("<list2/>");
		us.updatePrivacy(u, privacy);
		assertEquals("<list2/>", us.getPrivacy(u, "open").getList());
		us.deletePrivacy(u, "open");
		// Deleting the default list leaves the user with no default, and only block remains.
		assertNull(us.getDefaultPrivacy(u));
		assertEquals(1, us.getPrivacyNames(u).size());
		// The call without a name removes all of the user's lists.
		us.deletePrivacy(u);
		assertTrue(us.getPrivacyNames(u).isEmpty());
	}

	@Test
	public void vikaPrivacy() {
		VikaPrivacy black = new VikaPrivacy();
		black.setJid("b@a.com");
		black.setIsBlack((byte) 1);
		VikaPrivacy white = new VikaPrivacy();
		white.setJid("w@a.com");
		VikaPrivacy other = new VikaPrivacy();
		other.setJid("x@a.com");
		us.updateVikaPrivacy(u, Arrays.asList(black, white, other));
		us.deleteVikaPrivacy(u, Arrays.asList("x@a.com"));
		us.deleteVikaPrivacyBlack(u, "w@a.com");
		assertEquals(2, us.getVikaPrivacy(u).size());
		// Removing the black entry leaves only the white one.
		us.deleteVikaPrivacyBlack(u, "b@a.com");
		List<VikaPrivacy> left = us.getVikaPrivacy(u);
		assertEquals(1, left.size());
		assertEquals("w@a.com", left.get(0).getJid());
	}

	@Test
	public void statusReportAndProductTypes() {
		StatusItem item = new StatusItem();
		item.setUsername("c" + u);
		item.setProductType("mobile");
		// A nonzero status records each item's product type, and status 0 below removes it.
		us.statusReport(Arrays.asList(item), 1);
		Map<String, String> types = us.getContactProductType(u, new HashSet<String>(Arrays.asList("c" + u, "d" + u)));
		// The unreported contact is absent from the map, not mapped to null.
		assertEquals(Collections.singletonMap("c" + u, "mobile"), types);
		us.statusReport(Arrays.asList(item), 0);
		assertTrue(us.getContactProductType(u, Collections.singleton("c" + u)).isEmpty());
		// The cookie key stays the same between calls.
		assertEquals(us.getCookieEncryptKey(), us.getCookieEncryptKey());
	}

	@Test
	public void tgtAndSso() {
		// createTgt returns the ticket it was given, and authSso maps it back to the username. An
		// unknown ticket gives null.
		assertEquals("t" + u, us.createTgt("t" + u, u));
		assertEquals(u, us.authSso("t" + u, "service"));
		assertNull(us.authSso("none" + u, "service"));
	}

	@Test
	public void anonymousUsers() {
		// 10 is the anonymous.username.minlen set in config.properties, which ConfigTest also
		// expects. Generated names have exactly that length.
		assertEquals(10, us.getMinAnonymousUsernameLen());
		AnonymousUser user = us.createAnonymousUser("web");
		assertEquals(10, user.getUsername().length());
		assertEquals("web", us.getAnonymousUser(user.getUsername()).getProductType());
		assertTrue(us.isAnonymousUser(user.getUsername()));
		((CommHandler) us).onCommDataRecv(new CommInfo(CommInfo.ANONYMOUSUSER, user.getUsername()));
		// The line above hands the service an ANONYMOUSUSER notice as if from another node,
		// through the service's CommHandler side. This lookup must still return the same name and
		// product type.
		AnonymousUser cached = us.getAnonymousUser(user.getUsername());
		assertEquals(user.getUsername(), cached.getUsername());
		assertEquals("web", cached.getProductType());
		us.removeAnonymousUser(user.getUsername());
		assertFalse(us.isAnonymousUser(user.getUsername()));
		// Removal ends both the anonymous check and the lookup.
		assertNull(us.getAnonymousUser(user.getUsername()));
	}

	/**
	 * Each message body is the ten-character message element, so the sizes below are multiples of
	 * 10.
	 */
	private void addMessage(Date date) {
		OfflineMessage m = new OfflineMessage();
		m.setUsername(u);
		m.setCreationDate(date);
		m.setMessage("<message/>");
		ImUsStarter.getInstance().getOfflineMessageService().addMessage(m);
	}

	@Test
	public void offlineMessages() {
		OfflineMessageService oms = ImUsStarter.getInstance().getOfflineMessageService();
		// Three distinct times, one second apart, because a message is looked up and deleted by
		// username and date.
		Date first = new Date(System.currentTimeMillis() - 1000);
		addMessage(first);
		addMessage(new Date());
		addMessage(new Date(first.getTime() - 1000));
		assertEquals(3, oms.getCount(u));
		// Three ten-byte bodies make 30.
		assertEquals(30, oms.getSize(u));
		assertTrue(oms.getSize() >= 30);
		assertEquals("<message/>", oms.getMessage(u, first).getMessage());
		// Reading with false keeps the messages. Reading with true below returns them and then
		// removes them, so the count drops to 0.
		assertEquals(3, oms.getMessages(u, false).size());
		oms.deleteMessage(u, first);
		assertNull(oms.getMessage(u, first));
		assertEquals(2, oms.getMessages(u, true).size());
		assertEquals(0, oms.getCount(u));
		addMessage(first);
		oms.deleteMessages(u);
		assertTrue(oms.getMessages(u, false).isEmpty());
	}

	@Test
	public void cacheEntriesAreDroppedAcrossNodes() throws Exception {
		// A second JGroups member, with the same prefix as the server, its own name, and a handler
		// that queues every CommInfo it receives.
		BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
		CommJGroupImpl other = new CommJGroupImpl();
		other.setServerNamePrefix("imus");
		other.setServerName("imustest");
		other.setHandler(received::add);
		other.init();
		try {
			createUser(u);
			// Reading the user through the cache announces it to the other member. A USER notice
			// for u must arrive within 10 seconds; otherwise poll gives null and the next line
			// fails.
			us.fastGetUser(u);
			CommInfo info = (CommInfo) received.poll(10, TimeUnit.SECONDS);
			assertEquals(CommInfo.USER, info.getType());
			assertEquals(u, info.getUsername());

			// Changes the nickname straight through the userDao bean, not the service. The
			// service's cached copy is not told, and still says nick on the next line.
			User user = new User();
			user.setUsername(u);
			user.setNickname("changed elsewhere");
			((UserDao) ImUsStarter.getInstance().getBean("userDao")).updateUser(user);
			assertEquals("nick", us.fastGetUser(u).getNickname());
			// A USER notice from the other member makes the service drop its cached copy. The loop
			// waits up to 100 times 100 ms for the new nickname to show.
			other.pubsub(new CommInfo(CommInfo.USER, u));
			for (int i = 0; i < 100 && "nick".equals(us.fastGetUser(u).getNickname()); i++) {
				Thread.sleep(100);
			}
			assertEquals("changed elsewhere", us.fastGetUser(u).getNickname());
		} finally {
			// Leaves the group even if an assertion failed.
			other.destroy();
		}
	}
}
