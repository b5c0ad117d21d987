/*
 * Static helpers: lenient string-to-long parsing, and null-tolerant UTF string writing and reading
 * whose writer and reader must stay in step.
 */
package cn.norvanor.imus.util;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class Util {

	/**
	 * Any failure returns def. Example: null or "12x" gives def, "12" gives 12.
	 */
	public static long str2long(String s, long def) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Reads what writeSafeUtf8 wrote: a presence flag, then the string.
	 */
	public static String readSafeUtf8(ObjectInput in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}

	public static void writeSafeUtf8(ObjectOutput out, String s) throws IOException {
		out.writeBoolean(s != null);
		if (s != null) {
			out.writeUTF(s);
		}
	}
}
