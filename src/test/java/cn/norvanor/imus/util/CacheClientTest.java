/*
 * Runs a CacheClient against the local memcached it is pointed at, and checks the results of set,
 * add, get, getMulti and delete and the operation counters.
 */
package cn.norvanor.imus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class CacheClientTest {

	@Test
	public void operationsReachMemcachedAndAreCounted() {
		CacheClient c = new CacheClient();
		c.setServerPorts(Arrays.asList("127.0.0.1:11211"));
		String k = "cct_" + System.nanoTime();

		assertTrue(c.set(k + "a", "1"));
		// add on an existing key fails and keeps the old value.
		assertFalse(c.add(k + "a", "2"));
		assertTrue(c.add(k + "b", 2));
		assertEquals("1", c.get(k + "a"));
		Map<String, Object> m = c.getMulti(new String[] { k + "a", k + "b", k + "c" });
		assertEquals("1", m.get(k + "a"));
		// Compared as text because the number 2 may come back boxed rather than as a string.
		assertEquals("2", String.valueOf(m.get(k + "b")));
		assertNull(m.get(k + "c"));
		assertTrue(c.delete(k + "a"));
		assertNull(c.get(k + "a"));
		// A null key array gives an empty map.
		assertTrue(c.getMulti(null).isEmpty());

		// A failed add still counts as a set, so set, add a and add b make 3. Gets count per key:
		// get, the three keys of getMulti and the second get make 5, and the null getMulti adds
		// none.
		assertEquals(3, c.getStatsSet());
		assertEquals(5, c.getStatsGet());
		assertEquals(1, c.getStatsDel());
		assertTrue(c.stat().contains("127.0.0.1:11211"));
	}
}
