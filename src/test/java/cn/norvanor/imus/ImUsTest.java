/*
 * Starts the server in this JVM, then exports its UserService and OfflineMessageService a second
 * time, into an RMI registry on port 1201, through a proxy that counts every call. Both URLs go
 * into imus.server.urls, so the ImUs client sees two nodes. The tests check that calls are routed
 * by username, that InitForWeibo makes ImUs hand out the local beans, and that unknown bean names
 * throw. They share the static call counter and the server state, so their order matters.
 */
package cn.norvanor.imus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.norvanor.imus.model.OfflineMessage;
import cn.norvanor.imus.model.User;
import cn.norvanor.imus.service.OfflineMessageService;
import cn.norvanor.imus.service.UserService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.remoting.rmi.RmiServiceExporter;

/**
 * Name order runs a_ before b_. After b_ calls InitForWeibo, ImUs returns the bare beans, so a_
 * could no longer see calls routed to the second node.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImUsTest {

	/**
	 * Counts calls that reached the 1201 exports. It is static because the proxies are built in
	 * the static setup, and the tests compare differences of it rather than its value.
	 */
	private static AtomicInteger secondNodeCalls = new AtomicInteger();

	/**
	 * The client sees two servers: this JVM's on 1199, and on 1201 one that counts each call it
	 * gets before handing it to the same services.
	 */
	@BeforeClass
	public static void start() throws Exception {
		ImUsStarter.start();
		export("userService", UserService.class, ImUsStarter.getInstance().getUserService());
		export("offlineMessageService", OfflineMessageService.class, ImUsStarter.getInstance().getOfflineMessageService());
		// 1199 is listed first, so it serves usernames whose (n / 10) % 2 is 0, which a_ relies
		// on.
		System.setProperty("imus.server.urls", "rmi://127.0.0.1:1199,rmi://127.0.0.1:1201");
	}

	/**
	 * Wraps the service in a JDK proxy that implements only the given interface. Each call bumps
	 * the counter and then reaches the same object the 1199 node uses.
	 */
	private static void export(String name, Class<?> type, Object service) throws Exception {
		RmiServiceExporter exporter = new RmiServiceExporter();
		exporter.setServiceName(name);
		exporter.setServiceInterface(type);
		exporter.setService(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			secondNodeCalls.incrementAndGet();
			try {
				return m.invoke(service, args);
			} catch (InvocationTargetException e) {
				// Rethrows the service's own exception instead of the reflective wrapper, so a
				// remote caller sees the same exception type as from the first node.
				throw e.getTargetException();
			}
		}));
		exporter.setRegistryPort(1201);
		// Spring's exporter creates a registry on 1201 if none answers there, so the second export
		// binds into the registry the first one made.
		exporter.afterPropertiesSet();
	}

	@Test
	public void a_callsAreRoutedByUsername() {
		// "k" goes to the first server ((k / 10) % 2 == 0), "k + 10" to the second
		long k = 20 * (1 + System.nanoTime() % 100000000L);
		String first = String.valueOf(k), second = String.valueOf(k + 10);
		UserService us = ImUs.getUserService();
		OfflineMessageService oms = ImUs.getOfflineMessageService();
		int calls = secondNodeCalls.get();
		for (int i = 0; i < 10; i++) {
			us.isRegisteredUser(first);
			oms.getCount(first);
		}
		// Twenty calls for the first name left the 1201 counter unchanged.
		assertEquals(calls, secondNodeCalls.get());

		User user = new User();
		user.setUsername(second);
		us.createUser(user);
		OfflineMessage m = new OfflineMessage();
		m.setUsername(second);
		m.setCreationDate(new Date());
		m.setMessage("hello");
		oms.addMessage(m);
		assertEquals(second, us.getUser(second).getUsername());
		assertEquals(1, oms.getCount(second));
		// createUser, addMessage, getUser and getCount for the second name each reached 1201 once,
		// which adds 4.
		assertEquals(calls + 4, secondNodeCalls.get());
	}

	@Test
	public void b_initForWeiboGivesBareBeans() {
		// Before InitForWeibo, the client returns something other than the Spring bean.
		assertNotSame(ImUs.getBean("userService"), ImUs.getUserService());
		ImUs.InitForWeibo();
		assertSame(ImUs.getBean("userService"), ImUs.getUserService());
		assertSame(ImUs.getBean("offlineMessageService"), ImUs.getOfflineMessageService());
		// Counts on users already stored, such as the one a_ created.
		assertTrue(ImUs.getUserService().getUserCount() > 0);
		assertTrue(ImUs.getOfflineMessageService().getSize() >= 0);
	}

	@Test(expected = NoSuchBeanDefinitionException.class)
	public void c_unknownBeanThrows() {
		ImUs.getBean("noSuchBean");
	}
}
