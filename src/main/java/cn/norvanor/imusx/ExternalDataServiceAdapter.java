/*
 * Do-nothing implementation of ExternalDataService: each query returns null and each update
 * returns 0, which equals RET_OK. A subclass overrides just the calls it backs with real data, and
 * the rest keep these defaults.
 */
package cn.norvanor.imusx;

import cn.norvanor.imus.model.FindUserInfo;
import cn.norvanor.imus.model.StatusItem;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ExternalDataServiceAdapter implements ExternalDataService {

  /**
   * This returns null rather than an empty map, so any caller that iterates the result must check
   * for null first.
   */
  @Override
  public Map<String, String> getUcUserInfo(String strUser) {
    return null;
  }

  @Override
  public Map<String, String> getUserInfo(String strUser) {
    return null;
  }

  @Override
  public UserBasicInfo getUserBasicInfo(String strUser) {
    return null;
  }

  @Override
  public Map<String, UserBasicInfo> getUserBasicInfo(Collection<String> strUserList) {
    return null;
  }

  /**
   * Returning 0 means RET_OK, so callers treat the update as successful even though nothing is
   * stored.
   */
  @Override
  public int updateUserInfo(String strUser, Map<String, String> map) {
    return 0;
  }

  @Override
  public int updateUserBasicInfo(UserBasicInfo info) {
    return 0;
  }

  @Override
  public RosterInfo getRoster(String strUser, long version) {
    return null;
  }

  @Override
  public int updateRosterItem(String strUser, RosterItemInfo info) {
    return 0;
  }

  @Override
  public int deleteRosterItem(String strUser, String strContact) {
    return 0;
  }

  @Override
  public int addGroup(String strUser, String strGroup) {
    return 0;
  }

  @Override
  public int updateGroup(String strUser, String strOldName, String strNewName) {
    return 0;
  }

  @Override
  public int deleteGroup(String strUser, String strName) {
    return 0;
  }

  /**
   * This reports RET_OK without reading the status list or the protocol.
   */
  @Override
  public int statusReport(Collection<StatusItem> statusList, int protocol) {
    return 0;
  }

  @Override
  public int subscribeRequest(String strSubscribe, String strName, String strPublish,
    String strContent) {
    return 0;
  }

  @Override
  public int subscribeResponse(String strPublish, String strSubscribe, boolean bAccept) {
    return 0;
  }

  @Override
  public int addMessage(String uid, int iServer, int mType, String strContent) {
    return 0;
  }

  /**
   * This returns null for any ticket and service, so no user name ever comes back from SSO through
   * this class.
   */
  @Override
  public String authSso(String strTgc, String service) {
    return null;
  }

  /**
   * This returns null for every account, password and IP, so login through this class yields no
   * user name.
   */
  @Override
  public String authUser(String strUser, String strPwd, String strLoginIp) {
    return null;
  }

  @Override
  public Map<String, String> getContactProductType(String username, Set<String> contacts) {
    return null;
  }

  @Override
  public FindUserInfo findUser(String account) {
    return null;
  }

  @Override
  public FindUserInfo findUser(String account, String ag) {
    return null;
  }

  /**
   * There is no key map here, only null.
   */
  @Override
  public Map<String, String> getCookieEncryptKey() {
    return null;
  }

  @Override
  public SsoUserInfo getSsoUserInfo(String username) {
    return null;
  }

  /**
   * The migration is reported as RET_OK although the SsoUserInfo argument is never read.
   */
  @Override
  public int updateSsoUserInfo(SsoUserInfo ssoUserInfo) {
    return 0;
  }
  
}
