package cn.norvanor.imus.service.impl;

import cn.norvanor.imus.dao.impl.BaseDao;
import cn.norvanor.imus.service.IdService;

/**
 * Each uid is the key generated for a new row of uid_seq in the index database.
 */
public class IdServiceImpl extends BaseDao implements IdService {

	private static final String NEXT_UID = "INSERT INTO ${db}.uid_seq (id) VALUES (NULL)";

	public long getNextUid() {
		return executeDb(0, NEXT_UID);
	}
}
