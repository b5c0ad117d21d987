package cn.norvanor.imus.dao;

import cn.norvanor.imus.exception.AlreadyExistsException;
import cn.norvanor.imus.model.LightRosterItem;
import cn.norvanor.imus.model.Privacy;
import cn.norvanor.imus.model.RosterTs;
import cn.norvanor.imus.model.User;
import cn.norvanor.imus.model.VikaPrivacy;
import cn.norvanor.imus.model.offlinePresence;

import java.util.Collection;
import java.util.List;

/**
 * Interface to manage persistence of user data.
 * 
 */
public interface UserDao {
	// users
	// ------------------------------------------------------------------------------

	/**
	 * Creates a new user in the data store.
	 * 
	 * @param user
	 *            the user to add to the data store.
	 */
	public long createUser(User user);

	/**
	 * Returns a user from the data store with the given username or null if not
	 * found.
	 * 
	 * @param username
	 *            the user to look up.
	 * @return the user.
	 */
	public User getUser(String username);

	/**
	 * Updates a user in the data store.
	 * 
	 * @param user
	 *            the user to update in the data store.
	 */
	public void updateUser(User user);

	/**
	 * Deletes a user from the data store.
	 * 
	 * @param username
	 *            the user to delete.
	 */
	public void deleteUser(String username);

	/**
	 * Returns the total number of users that exist.
	 * 
	 * @return the total number of users that exist.
	 */
	public int getUserCount();

	/**
	 * Returns a list of all users.
	 * 
	 * @param startIndex
	 *            the beginning index to start the list at.
	 * @param numResults
	 *            the maximum number of results to return.
	 * @return all users.
	 */
	public Collection<User> getUsers(int startIndex, int numResults);

	// passwords
	// ------------------------------------------------------------------------------

	/**
	 * Returns the password for a given username.
	 * 
	 * @param username
	 *            the username.
	 * @return the password for a given username.
	 */
	public String getPassword(String username);

	/**
	 * Sets the password for a given username.
	 * 
	 * @param username
	 *            the username.
	 * @param password
	 *            the password.
	 */
	public void setPassword(String username, String password);

	// vcard
	// -----------------------------------------------------------------------------------
	public String getVCard(String username);

	/**
	 * Stores the whole vCard as one string for the user.
	 */
	public void setVCard(String username, String vcard);

	public void deleteVCard(String username);

	// private
	// -----------------------------------------------------------------------------------
	public String getPrivate(String username, String element, String namespace);

	/**
	 * A private entry is keyed by username, element and namespace. getPrivate takes the same three
	 * values.
	 */
	public void setPrivate(String username, String element, String namespace,
			String content);

	/**
	 * Takes only the username, so it removes all of that user's private entries.
	 */
	public void deletePrivate(String username);

	// ////////////////////////////////////////////////////////////////////////////////////////
	// roster
	// ///////////////////////////////////////////////////////////////////////////////////////////
	public long createRosterItem(String username, LightRosterItem item)
			throws AlreadyExistsException;

	public void updateRosterItem(String username, LightRosterItem i);

	/**
	 * Groups are passed as a single string, not a list.
	 */
	public void updateRosterItemGroups(String username, long itemId,
			String groups);

	/**
	 * Overloaded: this one deletes by item id, the next one by jid.
	 */
	public void deleteRosterItem(String username, long itemId);

	public void deleteRosterItem(String username, String jid);

	public List<LightRosterItem> getRosterItems(String username);

	public LightRosterItem getRosterItem(String username, long itemId);

	public LightRosterItem getRosterItem(String username, String jid);

	public RosterTs getRosterTs(String username);

	/**
	 * Stores the roster version that getRosterTs reads back.
	 */
	public void setRosterTs(String username, long rosterVersion);

	public void clearRoster(String username);

	/**
	 * Subscription, ask and recv states are passed as byte codes.
	 */
	public void updateRosterItemStatus(String username, String jid,
			byte subscription, byte ask, byte recv);

	public void setRosterItemGroup(String username, String jid, String groups);

	public void updateRosterItemName(String username, String jid, String nick);

	// offline presence
	public offlinePresence getOfflinePresence(String username);

	/**
	 * Saves the presence kept for a user who is offline. deleteOfflinePresence removes it.
	 */
	public void updateOfflinePresence(String username,
			offlinePresence offlinePresence);

	public void deleteOfflinePresence(String username);

	// privacy
	public int getPrivacyCount();

	public List<Privacy> getPrivacyNames(String username);

	public Privacy getPrivacy(String username, String name);

	public Privacy getDefaultPrivacy(String username);

	/**
	 * Deletes one named list. The overload below deletes all lists of the user.
	 */
	public void deletePrivacy(String username, String name);

	public void deletePrivacy(String username);

	public void updatePrivacy(String username, Privacy privacy);

	public void createPrivacy(String username, Privacy privacy);

	// vikaPrivacy
	public List<VikaPrivacy> getVikaPrivacy(String username);

	/**
	 * Takes all of the user's entries in one call.
	 */
	public void updateVikaPrivacy(String username,
			List<VikaPrivacy> vikaPrivacies);

	/**
	 * Removes only the entries for the given jids.
	 */
	public void deleteVikaPrivacy(String username, List<String> jids);

	// subscriberecvmsg
	public String getSubscribeRecvMsg(String srcUsername, String desJid);

	/**
	 * Stored per source user and destination jid. removeSubscribeRecvMsg clears the same pair.
	 */
	public void setSubscribeRecvMsg(String srcUsername, String desJid,
			String recvMsg);

	public void removeSubscribeRecvMsg(String srcUsername, String desJid);

}
