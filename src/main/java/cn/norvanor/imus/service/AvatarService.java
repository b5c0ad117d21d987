/*
 * Saves image bytes under the given names and returns a String.
 */
package cn.norvanor.imus.service;

public interface AvatarService {
	String saveImg(String imName, String fileName, byte[] bytes);
}
