package cn.norvanor.imusx;

import cn.norvanor.imus.model.FindUserInfo;
import cn.norvanor.imus.model.StatusItem;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Interface to the external user, roster, group, status and sign-in data;
 * ExternalDataServiceAdapter is a do-nothing base.
 */
public interface ExternalDataService {
  /**
   * Methods returning int report one of these two codes; RET_OK is 0, the same value the adapter
   * returns everywhere.
   */
  public static final int RET_OK = 0;
  public static final int RET_ERROR = 1;

  /**
   * String keys for user-info maps; NICKNAME and PHOTO have no x- prefix, the others do.
   */
  public static final String UINFO_NICK = "NICKNAME";
  public static final String UINFO_AVATAR = "PHOTO";
  public static final String UINFO_MOOD = "x-mood";
  public static final String UINFO_GENDER = "x-gender";
  public static final String UINFO_PRODUCTSTATUS = "x-productstatus";

  /**
   * 各ag类型
   */
  public static final String AG_SMSUSER = "1";
  /**
   * ag values are strings, not numbers, and no constant uses "6"; compare them with equals.
   */
  public static final String AG_FREEUSER = "2";
  public static final String AG_VIPMAIL = "3";
  public static final String AG_LLBUSER = "4";
  public static final String AG_UC = "5";
  public static final String AG_08MAIL = "7";
  public static final String AG_DOTCNMAIL = "8";


  /**
   * 获取所有用户信息
   * @param strUser
   * @return 用户资料
   */
  public Map<String, String> getUcUserInfo(String strUser);

  /**
   * 获取用户扩展资料
   * @param strUser
   * @return 用户资料
   */
  public Map<String, String> getUserInfo(String strUser);

  /**
   * 获取用户基本资料
   * @param strUser
   * @return 用户基本资料
   */
  public UserBasicInfo getUserBasicInfo(String strUser);

  /**
   * 获取多个用户基本资料
   * @param strUserList
   * @return 用户基本资料
   */
  public Map<String, UserBasicInfo> getUserBasicInfo(Collection<String> strUserList);

  /**
   * 更新用户扩展属性
   * @param strUser
   * @param map
   * @return RET_OK - 更新成功 RET_ERROR - 更新失败
   */
  public int updateUserInfo(String strUser, Map<String, String> map);

  /**
   * 更新用户基本属性
   * @param info
   * @return RET_OK - 更新成功 RET_ERROR - 更新失败
   */
  public int updateUserBasicInfo(UserBasicInfo info);

  /**
   * 获取联系人列表
   * @param strUser
   * @param version 联系人版本
   * @return 联系人列表
   */
  public RosterInfo getRoster(String strUser, long version);

  /**
   * 更新联系人
   * @param strUser
   * @param info
   * @return RET_OK - 更新成功 RET_ERROR - 更新失败
   */
  public int updateRosterItem(String strUser, RosterItemInfo info);

  /**
   * 删除联系人
   * @param strUser
   * @param strContact
   * @return RET_OK - 删除成功 RET_ERROR - 删除失败
   */
  public int deleteRosterItem(String strUser, String strContact);

  /**
   * 添加分组
   * @param strUser
   * @param strGroup
   * @return RET_OK - 添加成功 RET_ERROR - 添加失败
   */
  public int addGroup(String strUser, String strGroup);

  /**
   * 更新分组名称
   * @param strUser
   * @param strOldName
   * @param strNewName
   * @return RET_OK - 更新成功 RET_ERROR - 更新失败
   */
  public int updateGroup(String strUser, String strOldName, String strNewName);

  /**
   * 删除分组
   * @param strUser
   * @param strName
   * @return RET_OK - 删除成功 RET_ERROR - 删除失败
   */
  public int deleteGroup(String strUser, String strName);

  /**
   * 状态上报
   * @param statusList
   * @param protocol
   * @return RET_OK - 调用成功 RET_ERROR - 调用失败
   */
  public int statusReport(Collection<StatusItem> statusList, int protocol);

  /**
   * 添加好友请求
   * @param strSubscribe 申请者
   * @param strName 申请者名称
   * @param strPublish 接受者
   * @param strContent 验证信息
   * @return RET_OK - 调用成功 RET_ERROR - 调用失败
   */
  public int subscribeRequest(String strSubscribe, String strName, String strPublish,
    String strContent);

  /**
   * 添加好友回应
   * @param strPublish 申请者
   * @param strSubscribe 被加好友者
   * @param bAccept 是否同意 true 同意添加好友 false 拒绝添加好友
   * @return RET_OK - 调用成功 RET_ERROR - 调用失败
   */
  public int subscribeResponse(String strPublish, String strSubscribe, boolean bAccept);

  /**
   * 添加消息
   * @param uid 接收用户
   * @param iServer 消息中接收用户
   * @param mType 消息类型
   * @param strContent 消息类容
   * @return RET_OK - 调用成功 RET_ERROR - 调用失败
   */
  public int addMessage(String uid, int iServer, int mType, String strContent);

  /**
   * Open Sso调用
   * @param strTgc 临时凭证
   * @param service open sso的service
   * @return 用户名
   */
  public String authSso(String strTgc, String service);

  /**
   * 用户身份验证
   * @param strUser 帐号
   * @param strPwd 密码
   * @param strLoginIp 用户登录ip
   * @return 用户名
   */
  public String authUser(String strUser, String strPwd, String strLoginIp);

  /**
   * 获取联系人 登陆产品类型
   * @param username
   * @return contact ->loginProduct
   */
  public Map<String, String> getContactProductType(String username, Set<String> contacts);

  /**
   * 查找用户帐号所有者
   * @param account 帐号
   * @return
   */
  public FindUserInfo findUser(String account);

  /**
   * 查找用户帐号所有者
   * @param account 帐号
   * @param ag 用户ag
   * @return
   */
  public FindUserInfo findUser(String account, String ag);

  /**
   * Takes no user argument and has no documented contract; the adapter returns null, so callers
   * must allow for that.
   */
  public Map<String, String> getCookieEncryptKey();

  /**
   * sso接口 获取某个用户的sso服务器
   * @param username
   * @return
   */
  public SsoUserInfo getSsoUserInfo(String username);

  /**
   * sso接口 迁移用户到sso服务器
   */
  public int updateSsoUserInfo(SsoUserInfo ssoUserInfo);

}
