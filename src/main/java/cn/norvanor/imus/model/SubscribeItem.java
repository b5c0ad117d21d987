package cn.norvanor.imus.model;

/*
 * 正常情况下roster中只有一条记录，或者有一条记录并且有一记录主动为recv的记录。
 * this info is only useful when subscribe/subscribed/unsubscribe/unsubscribed  happens
 * subscription: u receive this item means u have a record in a certain rosters' item table with a from direction
 * askstatus: u receive this item means I have a record in a certain rosters' item table with a to direction but not yet a record with from direction
 * 每一个user.rosteritem中id为jid的记录应该只有一个，当发生subscribe/subscribed方向或notify时来查看是否有recv标志来判断发生的动作类型
 * this notice info is to reflect  subscribe/subscribed action
 * it is sufficient for server remember is there a recv item in rosteritem,the subscription action can be deduced ...
 *
 */
public interface SubscribeItem {
	/**
	 * Read-only subscription view of one roster entry. Per the notes above, getRecv tells which
	 * subscribe action took place.
	 */
	String getJid();

	byte getSub();

	byte getAsk();

	byte getRecv();
}
