/*
 * Lazily builds one shared Config, a PropertiesConfig, from the first file that exists among a
 * fixed list of candidate locations. setDefaultConfig only changes the file name that this search
 * uses, so it must be called before the first getDefaultConfig; after that the cached instance is
 * returned and the name is ignored.
 */
package cn.norvanor.imus.util.cfg;

import java.io.File;
import java.net.URL;

/**
 * 配置管理类
 * 
 * 
 */
public class ConfigManager {
  private static Config defaultConfig;
  private static String defaultConfigFile = "config.properties";
  
  /**
   * 设置配置文件名
   * @param configFileName 配置文件名
   */
  public static void setDefaultConfig(String configFileName) {
    // A null name keeps the current default.
    if (configFileName != null) {
      defaultConfigFile = configFileName;
    }
  }
  
  /**
   * 加载默认配置
   */
  private static void loadDefaultConfig() {
    String configFile = null;
  
    // A name containing a path separator is tried as given first; a bare name such as
    // config.properties skips this step and goes straight to ../conf/config.properties.
    if (defaultConfigFile.indexOf('/') >= 0 || defaultConfigFile.indexOf('\\') >= 0) {
      configFile = checkFileExists(defaultConfigFile);
    }
  
    if (configFile == null) {
      configFile = checkFileExists(".." + File.separator + "conf" + File.separator +
        defaultConfigFile);
    }
  
    if (configFile == null) {
      configFile = checkFileExists("." + File.separator + defaultConfigFile);
    }
  
    if (configFile == null) {
      configFile = checkFileExists(defaultConfigFile);
    }
  
    if (configFile == null) {
      configFile = checkFileExists(getClassPathCfgFile());
    }
    
    // If no candidate exists, the ../conf path is still used, so the Config is built over a
    // missing file rather than staying null.
    if (configFile == null) {
      configFile = ".." + File.separator + "conf" + File.separator + defaultConfigFile;
    }
    
    defaultConfig = new PropertiesConfig(configFile, 10000L);
  }

  private static final String checkFileExists(String file) {
    return file != null && new File(file).exists() ? file : null;
  }

  private static final String getClassPathCfgFile() {
    try {
      URL url = ConfigManager.class.getClassLoader()
        .getResource(defaultConfigFile);
      if (url == null) {
        return null;
      }
      // Going through the URI decodes escapes such as %20; a resource inside a jar gives a
      // non-file URI, which fails here and ends in the catch, returning null.
      return new File(url.toURI()).getPath();
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * 获取配置
   * @return
   */
  public synchronized static Config getDefaultConfig() {
    // The null check runs under the class lock, so concurrent first callers load only once.
    if (defaultConfig == null) {
      loadDefaultConfig();
    }
    return defaultConfig;
  }
}
