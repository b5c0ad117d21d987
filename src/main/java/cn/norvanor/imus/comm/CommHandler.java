/*
 * Callback that receives each ordinary payload delivered over the cluster channel.
 */
package cn.norvanor.imus.comm;

public interface CommHandler {
	void onCommDataRecv(Object data);
}
