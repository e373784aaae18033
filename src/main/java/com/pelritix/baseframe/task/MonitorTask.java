/*
 * Scheduled task that borrows the SysInfo timer monitor from the registry's monitor manager, adds
 * a SYSINFO node tagged with this task's class, and hands the monitor back.
 */
package com.pelritix.baseframe.task;

import com.pelritix.baselib.log.CustomLogger;
import com.pelritix.baselib.monitor.Monitor;
import com.pelritix.baselib.monitor.MonitorManager;
import com.pelritix.baselib.service.ServiceRegistry;
import com.pelritix.baselib.task.TaskThd;

public class MonitorTask extends TaskThd {
    public MonitorTask() {
    }
    
    public void run(){
        CustomLogger logger = (CustomLogger)ServiceRegistry.getInstance().lookup("logger.FrameLog");
        logger.debug("Begin to get monitor info.....");
    
        ServiceRegistry registry = ServiceRegistry.getInstance();
    
        MonitorManager mmgr = (MonitorManager)
            registry.lookup("monitor.monitormanager");
        /**
         * 设置定时监控节点
         */
        Monitor mt = mmgr.getTimerMonitor("SysInfo");
        // The monitor is returned only when one was got; a null means none was available and only
        // a log line is written.
        if (mt != null){
            mt.addNode(this.getClass(),"SYSINFO");
            mmgr.returnTimerMonitor("SysInfo",mt);

            logger.debug("Ending of get monitor info");
        }
        else{
            logger.debug("No monitor can be got");
        }
    }
}
