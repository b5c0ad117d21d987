package cn.norvanor.common.util;

/**
 * Stand-in for the maker's common library, which no registry serves: the heap figures that Stat
 * logs, read from Runtime.
 */
public class MemCpuLogUtil {

	private static final long MB = 1024 * 1024;

	public static String memoryReport() {
		Runtime rt = Runtime.getRuntime();
		return "used:" + (rt.totalMemory() - rt.freeMemory()) / MB + "MB,total:" + rt.totalMemory() / MB
				+ "MB,max:" + rt.maxMemory() / MB + "MB";
	}
}
