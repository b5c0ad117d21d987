/*
 * Works on the DAO beans of the started server, against its database and memcached. It covers user
 * index creation with its cached copy, reads for unknown users, roster items, subscribe messages,
 * offline message sizes, and user paging over several dbids through a hand-built DaoSupportImpl.
 * Each test instance gets a fresh username u from nanoTime, so every test starts from a user with
 * no data.
 */
package cn.norvanor.imus.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.norvanor.imus.ImUsStarter;
import cn.norvanor.imus.dao.DaoSupport;
import cn.norvanor.imus.dao.OfflineMessageDao;
import cn.norvanor.imus.dao.UserDao;
import cn.norvanor.imus.exception.AlreadyExistsException;
import cn.norvanor.imus.model.LightRosterItem;
import cn.norvanor.imus.model.OfflineMessage;
import cn.norvanor.imus.model.User;
import cn.norvanor.imus.model.UserIndex;
import cn.norvanor.imus.service.IdService;
import cn.norvanor.imus.util.CacheClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

public class DaoTest {

	/**
	 * Filled once in start() and shared by all tests.
	 */
	private static ImUsStarter imus;
	private static UserDao userDao;
	private static DaoSupport daoSupport;
	private static CacheClient cacheClient;
	private String u = "dao" + System.nanoTime();

	@BeforeClass
	public static void start() {
		ImUsStarter.start();
		imus = ImUsStarter.getInstance();
		userDao = (UserDao) imus.getBean("userDao");
		daoSupport = (DaoSupport) imus.getBean("daoSupport");
		cacheClient = (CacheClient) imus.getBean("cacheClient");
	}

	private static User user(String username) {
		User user = new User();
		user.setUsername(username);
		return user;
	}

	@Test
	public void newUserGetsOneIndex() {
		// An unknown name gives the shared INVALID_USERINDEX object, not null.
		assertSame(UserIndex.INVALID_USERINDEX, daoSupport.getUserIndex(u));
		// The new index must take this value plus one. That holds only while nothing else creates
		// an index in between.
		long before = ((IdService) imus.getBean("idService")).getNextUid();
		UserIndex index = daoSupport.getOrCreateUserIndex(u);
		assertEquals(before + 1, index.getUid());
		assertTrue(daoSupport.getAllDbid().contains(index.getDbId()));
		// A second call returns the same index and uses no new uid.
		assertEquals(index.toString(), daoSupport.getOrCreateUserIndex(u).toString());
		// Creation also stores the index in the cache under ui_ plus the username. The two are
		// compared through toString because the cached copy is another object.
		assertEquals(index.toString(), cacheClient.get("ui_" + u).toString());
		// With the cache entry gone, getUserIndex reads the database and puts the index back in
		// the cache, as the next two lines check.
		cacheClient.delete("ui_" + u);
		assertEquals(index.toString(), daoSupport.getUserIndex(u).toString());
		assertEquals(index.toString(), cacheClient.get("ui_" + u).toString());
		// Asking for a known name and an unknown name must give exactly the full dbid set.
		assertEquals(daoSupport.getAllDbid(), daoSupport.getDbids(Arrays.asList(u, "nobody" + u)));
	}

	@Test
	public void unknownUserReadsNothing() {
		// Reading an unknown user gives null for single items, empty collections for lists and 0
		// for the count. The last line checks that these reads created no user index.
		assertNull(userDao.getUser(u));
		assertNull(userDao.getVCard(u));
		assertNull(userDao.getRosterItem(u, "a@b"));
		assertTrue(userDao.getRosterItems(u).isEmpty());
		assertTrue(userDao.getPrivacyNames(u).isEmpty());
		OfflineMessageDao dao = (OfflineMessageDao) imus.getBean("offlineMessageDao");
		assertTrue(dao.getMessages(u, true).isEmpty());
		assertEquals(0, dao.getCount(u));
		assertSame(UserIndex.INVALID_USERINDEX, daoSupport.getUserIndex(u));
	}

	@Test
	public void rosterJidIsUniqueAndKeepsGroups() throws Exception {
		LightRosterItem item = new LightRosterItem("bob@example.com");
		// A space and non-ASCII text in group names must come back unchanged and in order.
		item.setGroupsList(Arrays.asList("a", "b c", "朋友"));
		long id = userDao.createRosterItem(u, item);
		try {
			// The same jid for the same user must throw AlreadyExistsException. fail() runs only
			// if it does not.
			userDao.createRosterItem(u, new LightRosterItem("bob@example.com"));
			fail();
		} catch (AlreadyExistsException e) {
		}
		LightRosterItem read = userDao.getRosterItem(u, id);
		assertEquals(Arrays.asList("a", "b c", "朋友"), read.getGroupsList());
		// Ask was never set, and it reads back as -1.
		assertEquals(-1, read.getAsk());
		// The refused duplicate left one item.
		assertEquals(1, userDao.getRosterItems(u).size());
	}

	@Test
	public void bareNameRemovesSubscribeMessagesOfEveryDomain() {
		userDao.setSubscribeRecvMsg(u, "bob@a.com", "1");
		userDao.setSubscribeRecvMsg(u, "bob@b.com", "2");
		userDao.setSubscribeRecvMsg(u, "bobby@a.com", "3");
		// A full jid removes only that entry.
		userDao.removeSubscribeRecvMsg(u, "bob@a.com");
		assertNull(userDao.getSubscribeRecvMsg(u, "bob@a.com"));
		assertEquals("2", userDao.getSubscribeRecvMsg(u, "bob@b.com"));
		userDao.setSubscribeRecvMsg(u, "bob@a.com", "1");
		// A bare name removes that name's messages in every domain. It leaves bobby, whose name
		// only begins with bob.
		userDao.removeSubscribeRecvMsg(u, "bob");
		assertNull(userDao.getSubscribeRecvMsg(u, "bob@a.com"));
		assertNull(userDao.getSubscribeRecvMsg(u, "bob@b.com"));
		assertEquals("3", userDao.getSubscribeRecvMsg(u, "bobby@a.com"));
	}

	@Test
	public void offlineMessageSizesAndCounts() {
		OfflineMessageDao dao = (OfflineMessageDao) imus.getBean("offlineMessageDao");
		int total = dao.getSize();
		for (String text : new String[] { "abc", "中文" }) {
			OfflineMessage m = new OfflineMessage();
			m.setUsername(u);
			m.setCreationDate(new Date());
			m.setMessage(text);
			dao.addMessage(m);
		}
		// Sizes count UTF-8 bytes. abc is 3, and the two Chinese characters take 3 bytes each, 6,
		// so the total is 9.
		assertEquals(9, dao.getSize(u));
		assertEquals(2, dao.getCount(u));
		// The total over all users grows by the same 9, provided nothing else adds messages
		// meanwhile.
		assertEquals(total + 9, dao.getSize());
	}

	@Test
	public void usersArePagedAcrossDbids() {
		// Two more users guarantee at least two, which the paging checks below need.
		userDao.createUser(user(u + "a"));
		userDao.createUser(user(u + "b"));
		int count = userDao.getUserCount();
		List<User> all = new ArrayList<User>(userDao.getUsers(0, count));
		assertEquals(count, all.size());

		// dbids 1 and 2 on the one database: every user stands twice, once per dbid
		DaoSupportImpl twoDbs = new DaoSupportImpl();
		Map<Integer, DataSource> dataSources = new HashMap<Integer, DataSource>();
		for (int dbid = 0; dbid <= 2; dbid++) {
			// The same dataSource bean goes under keys 0 to 2.
			dataSources.put(dbid, (DataSource) imus.getBean("dataSource"));
		}
		twoDbs.setDataSources(dataSources);
		// Matches db.name in config.properties, which ConfigTest expects to be imus.
		twoDbs.setDbName("imus");
		UserDaoImpl dao = new UserDaoImpl();
		dao.setDaoSupport(twoDbs);
		assertEquals(2 * count, dao.getUserCount());
		// A page from count - 1 of length 2 crosses the dbid boundary. It holds the last user of
		// the first dbid, then the first user of the second, each in the order of the
		// single-database listing.
		List<User> page = new ArrayList<User>(dao.getUsers(count - 1, 2));
		assertEquals(all.get(count - 1).getUsername(), page.get(0).getUsername());
		assertEquals(all.get(0).getUsername(), page.get(1).getUsername());
		// Starting at the last position, 2 * count - 1, five are asked for but only one is left.
		assertEquals(1, dao.getUsers(2 * count - 1, 5).size());
	}
}
