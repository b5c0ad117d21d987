package cn.norvanor.imus.dao;

import cn.norvanor.imus.model.OfflineMessage;

import java.util.Collection;
import java.util.Date;

/**
 * Data access object interface for offline messages.
 * 
 */
public interface OfflineMessageDao {

    /**
     * Adds a message to the database.
     * 
     * @param message
     *            an offline message to add to the database.
     */
    public long addMessage(OfflineMessage message);

    /**
     * Returns the offline messages of a user.
     * 
     * @param username
     *            the user to get offline messages for.
     * @return the user's offline messages.
     */
    public Collection<OfflineMessage> getMessages(String username, boolean delete);

    
    /**
     * Finds one message by owner and creation date. This is the same pair that deleteMessage uses
     * to identify a message, so two messages of one user with the same date cannot be told apart.
     */
    public OfflineMessage getMessage(String username, Date creationDate);
    
    /**
     * Deletes all offline messages for a user.
     * 
     * @param username
     *            the user to delete all offline messages for.
     */
    public void deleteMessages(String username);

    /**
     * Deletes one offline message for one user.
     * 
     * @param username
     *            the user to delete the offline message for.
     * @param creationDate
     *            the creation date of the message to remove from offline message storage.
     */
    public void deleteMessage(String username, Date creationDate);

    /**
     * Returns the number of bytes that all offline messages of a user account
     * use.
     * 
     * @param username
     *            the user to check the offline message size.
     * @return the size in bytes of all offline messages.
     */
    public int getSize(String username);

    /**
     * Returns the number of bytes that all offline messages use.
     * 
     * @return the size in bytes of all offline messages for the entire server.
     */
    public int getSize();

    /**
     * Returns the number of offline messages that a user has.
     * 
     * @param username
     *            the user to check the number of offline messages.
     * @return the number of offline messages that a user has.
     */
    public int getCount(String username);
}
