/*
 * Boots a Spring context for the avatar service and keeps the process alive. The context comes
 * from ../conf/AvatarService.xml when that file exists, and from the classpath copy otherwise.
 * log4j is configured from ../conf only when its file exists. The constructor checks that an
 * avatarService bean resolves before it publishes the instance, and getBean reads from that
 * context.
 */
package cn.norvanor.imus;

import java.io.File;
import java.util.Date;

import org.apache.log4j.PropertyConfigurator;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class AvatarServiceStarter {
	
	private static AvatarServiceStarter instance = null;
	private  ApplicationContext ctx;
	private static String configFileName = "AvatarService.xml";
	private static String log4jConfigFileName = "log4j.properties";
	
	static {
		//初始化log4j
		String  log4jConfigFile = ".." + File.separator + "conf" + File.separator + log4jConfigFileName;
		File f = new File(log4jConfigFile);
		if(f.exists()){
			//使用外部配置文件
			PropertyConfigurator.configure(log4jConfigFile);
		}
	}

	
	private AvatarServiceStarter() {
		//初始化spring
		String  configFile = ".." + File.separator + "conf" + File.separator + configFileName;
		File f = new File(configFile);
		if(f.exists()){
			//使用外部配置文件
			ctx = new FileSystemXmlApplicationContext(configFile);
		}else{
			//使用jar包中的配置文件
			ctx = new ClassPathXmlApplicationContext(new String[] {configFileName});
		}
		//检查conf
		try {
			ctx.getBean("avatarService");
		} catch (RuntimeException e) {
			((ConfigurableApplicationContext) ctx).close();
			throw e;
		}
		// Reached only once the context is built and the avatarService bean resolves, so a bad
		// config closes the context, throws here and getInstance() stays null.
		instance = this;
	}
	
	
	public static AvatarServiceStarter getInstance(){
		return instance;
	}
	
	public static void start(){
		System.out.println(new Date() + " AvatarService start...");
		// Nothing stops a second call and nothing is caught, so each call builds another context
		// and a failed check propagates out of start().
		new AvatarServiceStarter();
		System.out.println(new Date() + " AvatarService is ready!!");
	}
	
	public Object getBean(String name){
		return ctx.getBean(name);
	}

	public static void main(String[] args) {
		start();
		//等待结束
		try {
			// Joining the current thread never returns, so main blocks and the JVM stays up.
			Thread.currentThread().join();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
