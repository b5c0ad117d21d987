/*
 * Boots the server-side Spring context and exposes its userService and offlineMessageService beans
 * through one shared instance. Config and log4j lookup mirror the avatar starter: ../conf first,
 * with the classpath as fallback for the Spring file. getInstance() returns null until a start
 * succeeds.
 */
package cn.norvanor.imus;

import cn.norvanor.imus.service.OfflineMessageService;
import cn.norvanor.imus.service.UserService;

import java.io.File;
import java.util.Date;

import org.apache.log4j.PropertyConfigurator;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class ImUsStarter {

	private static ImUsStarter imUs = null;
	private ApplicationContext ctx;
	private UserService userService;
	private OfflineMessageService offlineMessageService;

	private static String configFileName = "ImUsServer.xml";
	private static String log4jConfigFileName = "log4j.properties";

	static {
		// 初始化log4j
		String log4jConfigFile = ".." + File.separator + "conf" + File.separator
				+ log4jConfigFileName;
		File f = new File(log4jConfigFile);
		if (f.exists()) {
			// 使用外部配置文件
			PropertyConfigurator.configure(log4jConfigFile);
		}
	}

	/**
	 * The instance is published only after both beans resolve. If a lookup throws, the context is
	 * closed, imUs stays null and start() may be called again.
	 */
	private ImUsStarter() {
		// 初始化spring
		String configFile = ".." + File.separator + "conf" + File.separator + configFileName;
		File f = new File(configFile);
		if (f.exists()) {
			// 使用外部配置文件
			ctx = new FileSystemXmlApplicationContext(configFile);
		} else {
			// 使用jar包中的配置文件
			ctx = new ClassPathXmlApplicationContext(new String[] { configFileName });
		}
		try {
			userService = (UserService) ctx.getBean("userService");
			offlineMessageService = (OfflineMessageService) ctx.getBean("offlineMessageService");
		} catch (RuntimeException e) {
			((ConfigurableApplicationContext) ctx).close();
			throw e;
		}
		imUs = this;
	}

	public UserService getUserService() {
		return userService;
	}

	public static ImUsStarter getInstance() {
		return imUs;
	}

	public static void start() {
		// Once an instance is published, later calls return here without touching the context.
		if(imUs != null)return;
		System.out.println(new Date() + " imus start...");
		// Construction errors are printed and swallowed, so main still reaches the join below,
		// with getInstance() returning null.
		try {
			new ImUsStarter();
		} catch (Exception e) {
			System.out.println(new Date() + " imus start error!!");
			e.printStackTrace();
			return;
		}
		System.out.println(new Date() + " imus is ready!!");
	}

	public static void main(String[] args) {
		start();

		// 等待结束
		try {
			// Joining itself blocks forever and keeps the process alive.
			Thread.currentThread().join();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads from the same context as the two cached services, and works only after a successful
	 * start.
	 */
	public Object getBean(String name) {
		return ctx.getBean(name);
	}

	public OfflineMessageService getOfflineMessageService(){
		return offlineMessageService;
	}
}
