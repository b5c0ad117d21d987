package cn.norvanor.memcached;

import java.util.Date;
import java.util.Map;

/**
 * Stand-in for the maker's own memcached client, which no registry serves. Each member that
 * CacheClient calls hands on to com.whalin.MemCached.MemCachedClient over the pool of the same name.
 */
public class MemCachedClient {

	private com.whalin.MemCached.MemCachedClient client;

	public MemCachedClient(String poolName) {
		client = new com.whalin.MemCached.MemCachedClient(poolName);
	}

	/**
	 * Whalin never compresses and throws on this call, so it stays here.
	 */
	public void setCompressEnable(boolean compressEnable) {
	}

	/**
	 * Whalin with this flag on stores every value as its toString, objects included, so it stays
	 * here: Strings and numbers are stored as they are, any other value serialized.
	 */
	public void setPrimitiveAsString(boolean primitiveAsString) {
	}

	public void setSanitizeKeys(boolean sanitizeKeys) {
		client.setSanitizeKeys(sanitizeKeys);
	}

	public boolean set(String key, Object value) {
		return client.set(key, value);
	}

	public boolean set(String key, Object value, Date expdate) {
		return client.set(key, value, expdate);
	}

	public boolean add(String key, Object value) {
		return client.add(key, value);
	}

	public boolean delete(String key) {
		return client.delete(key);
	}

	public Object get(String key) {
		return client.get(key);
	}

	public Map<String, Object> getMulti(String[] keys) {
		return client.getMulti(keys);
	}

	public boolean flushAll() {
		return client.flushAll();
	}

	public Map<String, Map<String, String>> stats() {
		return client.stats();
	}
}
