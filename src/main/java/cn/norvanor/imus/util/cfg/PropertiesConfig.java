/*
 * Config read from a properties file. A daemon timer reloads the file whenever its modification
 * time changes and then notifies the registered listeners. Each load builds a new Properties and
 * swaps it into a volatile field, so readers see either the old set or the new one, never a
 * half-filled one. The typed getters all parse the trimmed string value and fall back to the
 * default given.
 */
package cn.norvanor.imus.util.cfg;

import cn.norvanor.imus.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * properties文件配置，文件修改后自动重新加载
 * 
 * 
 */
public class PropertiesConfig implements Config {

  private static final Logger log = Logger.getLogger(PropertiesConfig.class);

  private final File file;
  /**
   * Replaced whole by load and never changed in place.
   */
  private volatile Properties props = new Properties();
  /**
   * Set only by load. After construction, only the timer task reads it.
   */
  private long lastModified;
  /**
   * Copy-on-write, so the timer can iterate over the listeners while others register or unregister
   * on other threads.
   */
  private final List<ConfigListener> listeners = new CopyOnWriteArrayList<ConfigListener>();

  /**
   * A missing file gives an empty config; the file is checked again every reloadMs.
   */
  public PropertiesConfig(String file, long reloadMs) {
    this.file = new File(file);
    load();
    // Daemon thread, so it does not keep the JVM alive. The first check runs reloadMs after
    // construction, and reloadMs must be positive or schedule throws IllegalArgumentException.
    Timer timer = new Timer("PropertiesConfig-" + this.file.getName(), true);
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        // Any change counts, not only a newer time. A deleted file reports 0, which also triggers
        // a reload, to an empty config.
        if (PropertiesConfig.this.file.lastModified() != lastModified) {
          load();
          for (ConfigListener listener : listeners) {
            listener.afterConfigReload(PropertiesConfig.this);
          }
        }
      }
    }, reloadMs, reloadMs);
  }

  private void load() {
    // The time is recorded before reading, so a failed read is not retried until the file changes
    // again.
    lastModified = file.lastModified();
    Properties p = new Properties();
    if (file.exists()) {
      try {
        InputStream in = new FileInputStream(file);
        try {
          p.load(in);
        } finally {
          in.close();
        }
      } catch (Exception e) {
        // After a read error, the partly filled or empty set still replaces the old one.
        log.warn("load config error! file:" + file, e);
      }
    }
    props = p;
  }

  public String get(String cfgName) {
    return get(cfgName, null);
  }

  public String get(String cfgName, String defaultVal) {
    String v = props.getProperty(cfgName);
    // Values are trimmed; keys are not.
    return v == null ? defaultVal : v.trim();
  }

  public int getInt(String cfgName) {
    return getInt(cfgName, 0);
  }

  /**
   * Example: "8 " trims to 8. "8.0", a missing key or an empty value gives defaultVal.
   */
  public int getInt(String cfgName, int defaultVal) {
    try {
      return Integer.parseInt(get(cfgName));
    } catch (Exception e) {
      return defaultVal;
    }
  }

  public long getLong(String cfgName) {
    return getLong(cfgName, 0L);
  }

  public long getLong(String cfgName, long defaultVal) {
    return Util.str2long(get(cfgName), defaultVal);
  }

  public boolean getBool(String cfgName) {
    return getBool(cfgName, false);
  }

  /**
   * Case-insensitive. Example: "TRUE" gives true, "False" gives false, and "no" or a missing key
   * gives defaultVal.
   */
  public boolean getBool(String cfgName, boolean defaultVal) {
    String v = get(cfgName);
    if ("true".equalsIgnoreCase(v)) {
      return true;
    }
    return "false".equalsIgnoreCase(v) ? false : defaultVal;
  }

  public void registerListener(ConfigListener listener) {
    listeners.add(listener);
  }

  public void unregisterListener(ConfigListener listener) {
    listeners.remove(listener);
  }
}
