/*
 * Read access to named configuration values as strings, ints, longs or booleans, with overloads
 * that take a default, plus registration of listeners whose afterConfigReload receives this
 * Config.
 */
package cn.norvanor.imus.util.cfg;

/**
 * 配置文件接口
 * 
 * 
 */
public interface Config {

  public String get(String cfgName);

  public String get(String cfgName, String defaultVal);

  public int getInt(String cfgName);

  public int getInt(String cfgName, int defaultVal);

  public long getLong(String cfgName);

  public long getLong(String cfgName, long defaultVal);

  public boolean getBool(String cfgName);

  public boolean getBool(String cfgName, boolean defaultVal);

  public void registerListener(ConfigListener listener);

  public void unregisterListener(ConfigListener listener);
}
