/*
 * Starts the avatar service with avatar.dir set to a new temporary directory, saves four bytes for
 * alice, and checks the returned URL and the file written. A file name with a slash gets null.
 */
package cn.norvanor.imus.service.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.norvanor.imus.AvatarServiceStarter;
import cn.norvanor.imus.service.AvatarService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class AvatarServiceTest {

	@Test
	public void saveImgWritesTheFileOrGivesNull() throws Exception {
		File dir = Files.createTempDirectory("avatar").toFile();
		// Set before start(), and the file checks below expect the service to write under this
		// directory.
		System.setProperty("avatar.dir", dir.getPath());
		AvatarServiceStarter.start();
		AvatarService avatarService = (AvatarService) AvatarServiceStarter.getInstance().getBean("avatarService");
		// 0xff is a negative byte, so this checks that values over 127 are kept.
		byte[] bytes = { 1, 2, 3, (byte) 0xff };

		// The returned URL ends in the user and file name, and the file lands at that same
		// relative path under avatar.dir.
		assertEquals("http://127.0.0.1/avatar/alice/a.png", avatarService.saveImg("alice", "a.png", bytes));
		assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "alice/a.png").toPath()));
		assertNull(avatarService.saveImg("alice", "a.png/b.png", bytes));
	}
}
