/*
 * Each getInstance call builds a new wrapper object, but every wrapper of one name hands on to the
 * single whalin pool of that name.
 */
package cn.norvanor.memcached;

/**
 * Stand-in for the maker's own memcached pool, which no registry serves. Each member that
 * CacheClient calls hands on to com.whalin.MemCached.SockIOPool of the same name.
 */
public class SockIOPool {

	private com.whalin.MemCached.SockIOPool pool;

	private SockIOPool(com.whalin.MemCached.SockIOPool pool) {
		this.pool = pool;
	}

	public static SockIOPool getInstance(String poolName) {
		return new SockIOPool(com.whalin.MemCached.SockIOPool.getInstance(poolName));
	}

	public void setServers(String[] servers) {
		pool.setServers(servers);
	}

	public void setInitConn(int initConn) {
		pool.setInitConn(initConn);
	}

	public void setMinConn(int minConn) {
		pool.setMinConn(minConn);
	}

	public void setMaxConn(int maxConn) {
		pool.setMaxConn(maxConn);
	}

	public void setMaxIdle(long maxIdle) {
		pool.setMaxIdle((int) maxIdle);
	}

	public void setMaxBusyTime(long maxBusyTime) {
		pool.setMaxBusyTime(maxBusyTime);
	}

	public void setMaintSleep(long maintSleep) {
		pool.setMaintSleep(maintSleep);
	}

	public void setSocketTO(int socketTO) {
		pool.setSocketTO(socketTO);
	}

	public void setSocketConnectTO(int socketConnectTO) {
		pool.setSocketConnectTO(socketConnectTO);
	}

	public void setNagle(boolean nagle) {
		pool.setNagle(nagle);
	}

	public void setHashingAlg(int alg) {
		pool.setHashingAlg(alg);
	}

	public void setFailover(boolean failover) {
		pool.setFailover(failover);
	}

	public void initialize() {
		pool.initialize();
	}
}
