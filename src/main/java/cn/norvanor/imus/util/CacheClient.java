package cn.norvanor.imus.util;

import cn.norvanor.memcached.MemCachedClient;
import cn.norvanor.memcached.SockIOPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Wraps one MemCachedClient bound to its own SockIOPool, counts operations and logs calls slower
 * than slowMs. The pool is configured and initialized only when setServerPorts runs.
 */
public class CacheClient {

	private static Logger log = Logger.getLogger("comm");

	/**
	 * Shared by all instances, so each instance gets a distinct pool name.
	 */
	private static AtomicInteger cacheIndex = new AtomicInteger(0);
	private MemCachedClient client = null;
	private List<String> serverPorts = new ArrayList<String>();

	private String poolName;
	private int initialConnections = 3;
	private int minSpareConnections = 3;
	private int maxSpareConnections = 10;

	private AtomicLong statsGet = new AtomicLong(0);
	private AtomicLong statsSet = new AtomicLong(0);
	private AtomicLong statsDel = new AtomicLong(0);

	private long slowMs = 200; // slow 200 ms
	private SockIOPool pool;

	/**
	 * Pool sizes are read from the fields at call time, so any size change must come before
	 * setServerPorts.
	 */
	private void init() {
		// server list
		String[] serverlist = serverPorts.toArray(new String[serverPorts.size()]);

		// set the max age for connections
		long maxIdleTime = 1000 * 60 * 30L;

		// set the max time to wait on the socket
		long maxBusyTime = 20000;
		// set the maintenance sleep in ms
		long maintThreadSleep = 5000;

		// set the socket timeout
		int socketTimeOut = 3000;

		// set the socket connect timeout to 3 seconds
		int socketConnectTO = 3000;

		// fail over to the next server if one goes dead
		boolean failover = true;

		// disable nagle algorithm
		boolean nagleAlg = false;

		// get client pool instance with a unique identifier
		pool = SockIOPool.getInstance(poolName);
		// set servers
		pool.setServers(serverlist);
		// set the initial number of connections per host
		pool.setInitConn(initialConnections);
		// set the min number of connections to have in the pool
		pool.setMinConn(minSpareConnections);
		// set the max number of connections to have in the pool
		pool.setMaxConn(maxSpareConnections);
		// set the max time per socket in milliseconds
		pool.setMaxIdle(maxIdleTime);
		// set the maximum number of milliseconds the pool
		// maintenance thread will wait on a socket response
		pool.setMaxBusyTime(maxBusyTime);
		// set maint thread's sleep time in ms
		pool.setMaintSleep(maintThreadSleep);
		// set the socket timeout
		pool.setSocketTO(socketTimeOut);
		// set the socket connect timeout
		pool.setSocketConnectTO(socketConnectTO);
		// set to true to enable nagle's algorithm during socket creation
		pool.setNagle(nagleAlg);
		// set the hashing algorithm
		pool.setHashingAlg(2);
		// set to true to failover the next server if a particular one goes dead
		pool.setFailover(failover);

		// A failed initialize is only logged, and setServerPorts still returns normally.
		try {
			pool.initialize();
		} catch (Exception e) {
			// check config
			e.printStackTrace();
			log.fatal("memcached init exception, have not started? " + e.getMessage());
		}
	}

	public CacheClient() {
		// For example, the first instance uses pool "cn.norvanor.imus.util.CacheClient1". A subclass
		// uses its own class name instead.
		poolName = this.getClass().getName() + cacheIndex.addAndGet(1);
		client = new MemCachedClient(poolName);
		client.setCompressEnable(false);
		client.setPrimitiveAsString(true);
		client.setSanitizeKeys(false);
	}

	/**
	 * These sizes replace the defaults 3, 3 and 10, and take effect only when setServerPorts calls
	 * init.
	 */
	public CacheClient(int initialConnections, int minSpareConnections, int maxSpareConnections) {
		this();
		this.initialConnections = initialConnections;
		this.minSpareConnections = minSpareConnections;
		this.maxSpareConnections = maxSpareConnections;
	}

	public boolean set(String key, Object value) {
		long t = System.currentTimeMillis();
		// The counter is raised before the call, so a call that throws is still counted. Both set
		// and add feed this counter.
		statsSet.incrementAndGet();
		boolean b = client.set(key, value);
		t = System.currentTimeMillis() - t;
		if (t > slowMs) {
			log.warn("CacheClient set slow! key:" + key + ", serverPorts:" + serverPorts);
		}
		return b;
	}

	public boolean set(String key, Object value, Date expdate) {
		long t = System.currentTimeMillis();
		statsSet.incrementAndGet();
		boolean b = client.set(key, value, expdate);
		t = System.currentTimeMillis() - t;
		if (t > slowMs) {
			log.warn("CacheClient set slow! key:" + key + ", serverPorts:" + serverPorts);
		}
		return b;
	}

	public boolean add(String key, Object value) {
		long t = System.currentTimeMillis();
		statsSet.incrementAndGet();
		boolean b = client.add(key, value);
		t = System.currentTimeMillis() - t;
		if (t > slowMs) {
			log.warn("CacheClient add slow! key:" + key + ", serverPorts:" + serverPorts);
		}
		return b;
	}

	public boolean delete(String key) {
		long t = System.currentTimeMillis();
		statsDel.incrementAndGet();
		boolean b = client.delete(key);
		t = System.currentTimeMillis() - t;
		if (t > slowMs) {
			log.warn("CacheClient delete slow! key:" + key + ", serverPorts:" + serverPorts);
		}
		return b;
	}

	public Object get(String key) {
		long t = System.currentTimeMillis();
		statsGet.incrementAndGet();
		Object obj = client.get(key);
		t = System.currentTimeMillis() - t;
		if (t > slowMs) {
			log.warn("CacheClient get slow! key:" + key + ", serverPorts:" + serverPorts);
		}
		return obj;
	}

	/**
	 * Null or empty input returns an immutable empty map without touching the client or the
	 * counters. Each key counts as one get.
	 */
	public Map<String, Object> getMulti(String[] keys) {
		if (keys == null || keys.length == 0) {
			return Collections.emptyMap();
		}
		long t = System.currentTimeMillis();
		statsGet.addAndGet(keys.length);
		Map<String, Object> map = client.getMulti(keys);
		t = System.currentTimeMillis() - t;
		// The threshold is twice the single-key one, for example 400 ms with the default 200.
		if (t > slowMs + slowMs) { // may be very slow
			log.warn("CacheClient getMulti slow! key len:" + keys.length + ", serverPorts:" + serverPorts);
		}
		return map;
	}

	public void flushAll() {
		client.flushAll();
	}

	public String stat() {
		return String.valueOf(client.stats());
	}

	public Map getStats() {
		return client.stats();
	}

	/**
	 * This is a read-only view and reflects later calls to setServerPorts.
	 */
	public List<String> getServerPorts() {
		return Collections.unmodifiableList(serverPorts);
	}

	/**
	 * Copies the given entries, then rebuilds the pool settings. Later changes to the caller's
	 * list have no effect.
	 */
	public void setServerPorts(List<String> serverPorts) {
		this.serverPorts.clear();
		this.serverPorts.addAll(serverPorts);
		init();
	}

	/**
	 * These counters are cumulative since construction and are never reset.
	 */
	public long getStatsGet() {
		return statsGet.get();
	}

	public long getStatsSet() {
		return statsSet.get();
	}

	public long getStatsDel() {
		return statsDel.get();
	}

	public long getSlowMs() {
		return slowMs;
	}

	public void setSlowMs(long slowMs) {
		this.slowMs = slowMs;
	}

	public static void main(String[] args) {
		CacheClient c = new CacheClient();

		List<String> serverPorts = new ArrayList<String>();
		serverPorts.add("127.0.0.1:11211");
		c.setServerPorts(serverPorts);
		System.out.println(c.getStats());
	}

	public SockIOPool getPool() {
		return pool;
	}

}
