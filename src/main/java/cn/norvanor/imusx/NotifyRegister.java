/*
 * Single hook through which a UserNotifyHandler is handed over to receive user notifications.
 */
package cn.norvanor.imusx;

public interface NotifyRegister {
  public void registerUserNotifyHandler(UserNotifyHandler handler);
}
