/*
 * Writes image bytes under a configured directory and returns the matching URL. avatarDir and
 * avatarUrl must both be set through the setters before saveImg is called.
 */
package cn.norvanor.imus.service.impl;

import cn.norvanor.imus.service.AvatarService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Saves each image as avatarDir/imName/fileName and answers avatarUrl/imName/fileName.
 */
public class AvatarServiceImpl implements AvatarService {

	private static Logger log = Logger.getLogger(AvatarServiceImpl.class);

	private String avatarDir;
	private String avatarUrl;

	public String saveImg(String imName, String fileName, byte[] bytes) {
		File file = new File(new File(avatarDir, imName), fileName);
		try {
			// The mkdirs result is not checked. If the directory is still missing, opening the
			// stream throws, and saveImg returns null. An existing file of that name is
			// overwritten.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			log.error("saveImg error! file:" + file, e);
			return null;
		}
		return avatarUrl + "/" + imName + "/" + fileName;
	}

	public void setAvatarDir(String avatarDir) {
		this.avatarDir = avatarDir;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
}
