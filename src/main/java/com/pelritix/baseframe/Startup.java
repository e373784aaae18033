/*
 * Boots the program from one XML ini file in two passes over its sections. First it loads system
 * parameters from the file named in the SETTINGS section. It then creates, registers and
 * initialises every section that has a class but no period, in file order, and gives timer
 * monitors to any MonitorManager. After ExchangeManager.initialize, a second pass schedules every
 * section that has a period as a repeating task on one shared pool, so tasks start only after all
 * registered objects exist. The pool is returned so that a caller can shut it down.
 */
package com.pelritix.baseframe;

import com.pelritix.baseframe.exchange.ExchangeManager;
import com.pelritix.baselib.log.CustomLogger;
import com.pelritix.baselib.monitor.Monitor;
import com.pelritix.baselib.monitor.MonitorManager;
import com.pelritix.baselib.service.Service;
import com.pelritix.baselib.service.ServiceRegistry;
import com.pelritix.baselib.task.TaskThd;
import com.pelritix.baselib.util.SystemProperties;
import com.pelritix.baselib.xml.XmlDocument;
import com.pelritix.baselib.xml.element.XmlField;
import com.pelritix.baselib.xml.element.XmlIni;
import com.pelritix.baselib.xml.element.XmlIniSection;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 启动程序：读入系统参数，按配置文件中各节的顺序登记日志、服务和对象并初始化服务，
 * 初始化交易验证参数，然后按周期执行各定时任务，直到进程停止
 */
public class Startup {

	public static void main(String[] args) throws Exception {
		// The first argument must be the ini path; with no arguments this throws
		// ArrayIndexOutOfBoundsException.
		start(args[0]);
	}

	/**
	 * 每节：name为登记名，class为类名，config为服务或任务的配置文件，period为任务周期(毫秒)
	 */
	public static ScheduledExecutorService start(String cfgFilePath) throws Exception {
		XmlIni ini = XmlDocument.loadXmlIni(cfgFilePath);
		SystemProperties.load(ini.getFieldValue("SETTINGS", "file"));
		ServiceRegistry registry = ServiceRegistry.getInstance();
		// The pool gets one thread per section, including non-task sections, so it is never
		// smaller than the number of tasks.
		ScheduledExecutorService tasks = Executors.newScheduledThreadPool(ini.size());
		List sections = ini.listSection();
		for (int i = 0; i < sections.size(); i++) {
			XmlIniSection sec = (XmlIniSection) sections.get(i);
			String name = sec.getAttribute("name");
			String className = sec.getAttribute("class");
			// SETTINGS节和任务节不在此登记
			if (className == null || sec.getAttribute("period") != null) {
				continue;
			}
			// A logger needs its registration name as its log4j logger name, so it is built
			// directly; every other class needs a public no-argument constructor.
			Object obj = CustomLogger.class.getName().equals(className) ? new CustomLogger(name)
					: Class.forName(className).getDeclaredConstructor().newInstance();
			// Registration comes before init, so a service can look up objects from earlier
			// sections while it initialises, but not those from later sections.
			registry.register(name, obj);
			if (obj instanceof Service) {
				((Service) obj).init(sec.getAttribute("config"));
			}
			// 配置的定时监控器交给监控管理器
			if (obj instanceof MonitorManager) {
				// The text of each child field is a timer name, and the manager is seeded with one
				// borrowable Monitor per name.
				List timers = sec.listField();
				for (int j = 0; j < timers.size(); j++) {
					String timer = ((XmlField) timers.get(j)).getValue();
					((MonitorManager) obj).returnTimerMonitor(timer, new Monitor(timer));
				}
			}
		}
		ExchangeManager.initialize();

		// 任务在服务都就绪后才开始
		for (int i = 0; i < sections.size(); i++) {
			XmlIniSection sec = (XmlIniSection) sections.get(i);
			String period = sec.getAttribute("period");
			if (period != null) {
				// A bad class name throws here and stops startup before later tasks are scheduled.
				final Class taskClass = Class.forName(sec.getAttribute("class"));
				final String taskCfg = sec.getAttribute("config");
				// 每次执行用一个新的任务对象，任务对象只执行一次
				tasks.scheduleWithFixedDelay(new Runnable() {
					public void run() {
						try {
							// A fresh instance per run means no task state carries over between
							// runs. Catching the exception keeps the schedule alive, because an
							// exception escaping run would suppress all later runs. Logging needs
							// a logger registered as logger.FrameLog.
							TaskThd task = (TaskThd) taskClass.getDeclaredConstructor().newInstance();
							task.setCfgFilePath(taskCfg);
							task.run();
						} catch (Exception e) {
							((CustomLogger) ServiceRegistry.getInstance().lookup("logger.FrameLog"))
									.error(taskClass.getName(), e);
						}
					}
				}, 0, Long.parseLong(period), TimeUnit.MILLISECONDS);
			}
		}
		// The first run of each task is immediate; each later run starts period milliseconds after
		// the previous run ends.
		return tasks;
	}
}
