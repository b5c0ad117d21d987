/*
 * Receives changes to a user's data: profile and vCard updates, subscription requests and replies,
 * roster item and group changes, and black or privacy entries. Most methods take the affected
 * userName plus the other party's fromJid.
 */
package cn.norvanor.imus.service;

import cn.norvanor.imus.model.User;

public interface UserDataNotifyHandler {
	public void onUserUpdate(User user);

	public void onVCardUpdate(String userName, String vCard);

	public void onSubscribeReq(String userName, String fromJid, String nick);

	/**
	 * isOnFriends is a boolean here but a String in onRosterItemUpdate.
	 */
	public void onSubscribeResp(String userName, String fromJid,
			boolean isOnFriends);

	public void onRosterItemDelete(String userName, String fromJid,
			boolean groupHadChanged);

	public void onRosterItemUpdate(String userName, String fromJid,
			String nick, String groupName, String isOnFriends);

	public void onSetBlack(String userName, String fromJid);

	public void onVikaPrivacyAdd(String userName, String fromJid, byte isBlack);

	public void onVikaPrivacyRemove(String userName, String fromJid);

	/**
	 * The group names come first and the user name last, the reverse of the other methods here.
	 */
	public void onGroupRename(String oldGroupName, String newGroupName,
			String userName);

	public void onGroupDelete(String groupNameToDelete, String username);
}
