/*
 * Callbacks for user events: profile updates, friend requests and replies, friend removal,
 * blacklisting, group add, rename and delete, and friend changes that carry a group name.
 */
package cn.norvanor.imusx;

import java.util.Map;

public interface UserNotifyHandler {

  static final byte UNSUBSCRIBE_TYPE_ONE = 1;// 删除单向好友
  static final byte UNSUBSCRIBE_TYPE_BOTH = 2;// 删除双向好友
  static final byte UNSUBSCRIBE_TYPE_REQ = 3;// 好友请求

  public void onUserInfoUpdate(String strUser, Map<String, String> userInfo);

  public void onSubscribeReq(String strFrom, String strRemoteName, String strTo);

  public void onSubscribeResp(String strFrom, String strTo, boolean bAgree, boolean bIsMobile);

  /**
   * The type argument is one of the UNSUBSCRIBE_TYPE_ bytes 1 to 3 declared above.
   */
  public void onUnsubscribe(String strFrom, String strTo, byte type);

  public void onSetBlack(String strFrom, String strTo);

  public void onGroupAdd(String strUser, String strGroup);

  /**
   * The new name comes before the old one here, the reverse of the order in
   * ExternalDataService.updateGroup.
   */
  public void onGroupRename(String strUser, String strNewName, String strOldName);

  public void onGroupDelete(String strUser, String strGroup);

  public void onFriChange(String strFrom, String strTo, String target, String oldTarget,
    String groupName);
}
