/*
 * Scheduled task that asks the subpackage manager, found in the service registry under its comm
 * key, to clear its timed-out entries, with debug lines before and after.
 */
package com.pelritix.baseframe.task;

import com.pelritix.baseframe.SubpkgManager;
import com.pelritix.baselib.log.CustomLogger;
import com.pelritix.baselib.service.ServiceRegistry;
import com.pelritix.baselib.task.TaskThd;

//自己处理定时任务的例子
public class ClearSubpkgData extends TaskThd{
    public ClearSubpkgData() {
    }
    
    public void run(){
        CustomLogger logger = (CustomLogger)ServiceRegistry.getInstance().lookup("logger.FrameLog");
        logger.debug("Begin to clear subpkg info.....");

        // Looked up fresh on every run; nothing is kept in fields.
        SubpkgManager subpkgMan = (SubpkgManager)ServiceRegistry.getInstance().lookup("comm.SubpkgManager");
        subpkgMan.clearTimeout();

        logger.debug("Ending of clear subpkg.....");
    }
}
