/*
 * Keeps user infos and contact product types in memory and answers from those maps. Updates merge
 * into a user's map, findUser matches a username or any stored value, and the cookie key is random
 * for each instance.
 */
package cn.norvanor.imusx;

import cn.norvanor.imus.model.FindUserInfo;
import cn.norvanor.imus.model.StatusItem;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the external user centre, which cannot be had here: it keeps in memory what it is
 * told and answers from that. Sign-in stays the adapter's: authSso and authUser answer null.
 */
public class StandInExternalDataService extends ExternalDataServiceAdapter {

  private final Map<String, Map<String, String>> userInfos = new ConcurrentHashMap<String, Map<String, String>>();
  private final Map<String, String> productTypes = new ConcurrentHashMap<String, String>();
  private final Map<String, String> cookieEncryptKey;

  public StandInExternalDataService() {
    byte[] key = new byte[16];
    new SecureRandom().nextBytes(key);
    cookieEncryptKey = Collections.singletonMap("key", new BigInteger(1, key).toString(16));
  }

  @Override
  public Map<String, String> getUserInfo(String strUser) {
    return userInfos.get(strUser);
  }

  @Override
  public int updateUserInfo(String strUser, Map<String, String> map) {
    Map<String, String> info = userInfos.get(strUser);
    if (info == null) {
      info = new HashMap<String, String>();
      userInfos.put(strUser, info);
    }
    info.putAll(map);
    return RET_OK;
  }

  @Override
  public FindUserInfo findUser(String account) {
    for (Map.Entry<String, Map<String, String>> entry : userInfos.entrySet()) {
      if (entry.getKey().equals(account) || entry.getValue().containsValue(account)) {
        FindUserInfo info = new FindUserInfo();
        info.setAccount(account);
        info.setUsername(entry.getKey());
        return info;
      }
    }
    return null;
  }

  /**
   * Each item's productType is kept while status is not 0, and forgotten at 0.
   */
  @Override
  public int statusReport(Collection<StatusItem> statusList, int protocol) {
    for (StatusItem item : statusList) {
      if (protocol != 0) {
        productTypes.put(item.getUsername(), item.getProductType());
      } else {
        productTypes.remove(item.getUsername());
      }
    }
    return RET_OK;
  }

  @Override
  public Map<String, String> getContactProductType(String username, Set<String> contacts) {
    Map<String, String> types = new HashMap<String, String>();
    for (String contact : contacts) {
      String type = productTypes.get(contact);
      if (type != null) {
        types.put(contact, type);
      }
    }
    return types;
  }

  @Override
  public Map<String, String> getCookieEncryptKey() {
    return cookieEncryptKey;
  }
}
