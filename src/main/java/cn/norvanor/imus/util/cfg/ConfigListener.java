/*
 * Callback handed the Config instance, for code that reacts after a configuration reload.
 */
package cn.norvanor.imus.util.cfg;

/**
 * 配置重新加载监听器
 * 
 * 
 */
public interface ConfigListener {
    public void afterConfigReload(Config cfg);
}
