package cn.norvanor.common.util;

import java.lang.management.ManagementFactory;

/**
 * Stand-in for the maker's common library, which no registry serves: the system CPU load in
 * percent, from the JDK's OperatingSystemMXBean.
 */
public class LinuxCpuCounter {

	public static double cpuCount() {
		com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory
				.getOperatingSystemMXBean();
		return os.getSystemCpuLoad() * 100;
	}
}
