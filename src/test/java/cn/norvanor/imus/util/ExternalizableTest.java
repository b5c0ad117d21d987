/*
 * Writes objects through Java serialization into memory and reads them back. It checks that
 * LightRosterItem, CommInfo and UserIndex keep their fields, non-ASCII text and null values.
 */
package cn.norvanor.imus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.norvanor.imus.comm.CommInfo;
import cn.norvanor.imus.model.LightRosterItem;
import cn.norvanor.imus.model.UserIndex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class ExternalizableTest {

	@SuppressWarnings("unchecked")
	private static <T> T roundTrip(T o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	@Test
	public void roundTripsKeepFieldsAndNulls() throws Exception {
		LightRosterItem item = new LightRosterItem("bob@example.com");
		item.setId(7);
		item.setSub((byte) 3);
		item.setRecv((byte) 1);
		item.setGroupsList(Arrays.asList("friends", "网友"));
		LightRosterItem copy = roundTrip(item);
		// Compared through toString, so everything it prints must survive the trip.
		assertEquals(item.toString(), copy.toString());
		assertEquals(Arrays.asList("friends", "网友"), copy.getGroupsList());
		// A null jid must stay null after the trip, as must the nick and groups.
		LightRosterItem empty = roundTrip(new LightRosterItem(null));
		assertNull(empty.getJid());
		assertNull(empty.getNick());
		assertNull(empty.getGroups());

		CommInfo info = roundTrip(new CommInfo(CommInfo.ROSTER, "alice"));
		assertEquals(CommInfo.ROSTER, info.getType());
		assertEquals("alice", info.getUsername());
		assertNull(roundTrip(new CommInfo(CommInfo.USER, null)).getUsername());

		UserIndex index = new UserIndex();
		index.setUid(1L << 40);
		index.setDbId(200);
		// 1L << 40 is 1099511627776, beyond the int range, so the uid must travel as a long.
		// toString joins uid and dbid with a comma.
		assertEquals("1099511627776,200", roundTrip(index).toString());
	}
}
