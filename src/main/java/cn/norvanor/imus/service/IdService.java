/*
 * Supplies uids as longs, one per call.
 */
package cn.norvanor.imus.service;

public interface IdService {
	long getNextUid();
}
