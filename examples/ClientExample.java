import cn.norvanor.imus.ImUs;
import cn.norvanor.imus.exception.AlreadyExistsException;
import cn.norvanor.imus.model.OfflineMessage;
import cn.norvanor.imus.model.RosterItem;
import cn.norvanor.imus.model.User;
import cn.norvanor.imus.service.OfflineMessageService;
import cn.norvanor.imus.service.UserService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

/**
 * Calls the imus servers through ImUs: java -cp CLASSPATH examples/ClientExample.java [username...]
 */
public class ClientExample {

	public static void main(String[] args) throws Exception {
		UserService us = ImUs.getUserService();
		OfflineMessageService oms = ImUs.getOfflineMessageService();
		for (String username : args.length > 0 ? args : new String[] { "alice" }) {
			if (!us.isRegisteredUser(username)) {
				User user = new User();
				user.setUsername(username);
				user.setNickname("nick of " + username);
				System.out.println(username + " created, uid: " + us.createUser(user));
			}
			// The password is set on every run, so the authUser call below checks against the same
			// value whether the user was just created or already existed.
			us.setPassword(username, "secret");
			System.out.println(username + " authUser: " + us.authUser(username, "secret", "127.0.0.1"));

			RosterItem item = new RosterItem();
			item.setJid("bob@example.com");
			item.setNick("Bob");
			// createRosterItem declares AlreadyExistsException; catching it keeps the loop going
			// when this user already has the item, as on a repeated run.
			try {
				System.out.println("roster item id: " + us.createRosterItem(username, item, Arrays.asList("friends")));
			} catch (AlreadyExistsException e) {
				System.out.println("roster item exists: " + e.getMessage());
			}
			for (RosterItem i : us.getRosterItems(username)) {
				System.out.println("roster: " + i.getJid() + " " + i.getNick() + " " + i.getGroups());
			}

			OfflineMessage message = new OfflineMessage();
			message.setUsername(username);
			message.setCreationDate(new Date());
			message.setMessage("<message to='" + username + "'><body>hello</body></message>");
			oms.addMessage(message);
			System.out.println("offline messages: " + oms.getCount(username) + ", bytes: " + oms.getSize(username));

			System.out.println("avatar url: " + ImUs.getAvatarService().saveImg(username, "avatar.png",
					("avatar of " + username).getBytes(StandardCharsets.UTF_8)));
		}
		// System.exit ends the process at once instead of waiting for any other threads that are
		// still running.
		System.exit(0);
	}
}
