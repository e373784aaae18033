/*
 * Scheduled probe like the single-service detector, but run walks every field of the config's
 * SERVICES section, treating each value as a service registry name. Each front-end service found
 * has its full and ok host lists probed by testCommunication with the same failure counting,
 * retries and ok-list updates. A name with no registered service is logged and skipped. One
 * failure limit and one channel number, read from CONFIG before the loop, apply to every service.
 */
package com.pelritix.baseframe.task;

import com.pelritix.baseframe.communicate.Communication;
import com.pelritix.baseframe.communicate.service.FrontEndComService;
import com.pelritix.baselib.comPkg.ComPackage;
import com.pelritix.baselib.comPkg.DataPackage;
import com.pelritix.baselib.comPkg.ServicePackage;
import com.pelritix.baselib.communicate.Connection;
import com.pelritix.baselib.communicate.socket.SocketFactory;
import com.pelritix.baselib.communicate.socket.SocketHostInfo;
import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.log.CustomLogger;
import com.pelritix.baselib.service.ServiceRegistry;
import com.pelritix.baselib.task.TaskThd;
import com.pelritix.baselib.util.BytesUtil;
import com.pelritix.baselib.xml.XmlDocument;
import com.pelritix.baselib.xml.element.XmlEBStream;
import com.pelritix.baselib.xml.element.XmlField;
import com.pelritix.baselib.xml.element.XmlIni;
import com.pelritix.baselib.xml.element.XmlIniSection;

import java.util.List;
import java.util.Vector;

/**
 * 根据参数文件配置支持多通道的侦测BP的实现类
 */
public class DetectBPServerExt extends TaskThd  {
    
    /**
     * Per-host failure limit shared by all listed services; replaced from CONFIG/ERROR_TIMES each
     * run.
     */
    private int errTimes = 5;
    /**
     * Channel put in every test package; replaced from CONFIG/ChannelID each run.
     */
    private int channelID = 9;
    
    public DetectBPServerExt() {
    }
    
    public void run(){
        CustomLogger logger = (CustomLogger)ServiceRegistry.getInstance().lookup("logger.FrameLog");
        
        //取得检测次数和频道号
        XmlIni ini = XmlDocument.loadXmlIni(cfgFilePath);
        // A non-integer value makes parseInt throw before any service is probed.
        errTimes = Integer.parseInt(ini.getFieldValue("CONFIG","ERROR_TIMES"));
        channelID = Integer.parseInt(ini.getFieldValue("CONFIG","ChannelID"));

        
        //取得SERVICES字段
        XmlIniSection servicesSection = ini.getSection("SERVICES");
        List entryList = servicesSection.listField();
        for (int i = 0; i < entryList.size(); i++){
            // Only the field's value is used; its key plays no part.
            XmlField entry = (XmlField)entryList.get(i);
            String serviceName = entry.getValue();
            
            logger.debug("Begin to detect BP : " + serviceName);
            
            FrontEndComService service = (FrontEndComService)ServiceRegistry.getInstance().
                                            lookup(serviceName);

            //如果服务不存在就打印log
            if(service == null){
               logger.debug("Couldn't find BP : " + serviceName);
            }
            else
            {
               
                Vector okHostAddrs = service.getOkHostAddrs();
                Vector allHostAddrs = service.getAllHostAddrs();
                              
                testCommunication(service,allHostAddrs,okHostAddrs);
                logger.debug("Ending of detect BP : " + serviceName);
            }
            
        }



    }
    
    public void testCommunication(FrontEndComService service,Vector allHostAddrs, Vector okHostAddrs){
        CustomLogger logger = (CustomLogger)ServiceRegistry.getInstance().
                                        lookup("logger.FrameLog");
                                        
        SocketFactory socketFactory = SocketFactory.getInstance();
        Connection con = null;
        SocketHostInfo sockHost;
        
        // Built once per service and sent unchanged to each of its hosts.
        ComPackage comPkg = makePackage();//构造侦测用的通信报文
        
        boolean ifChange = false;
        for (int i=0;i<allHostAddrs.size();i++){
            sockHost = (SocketHostInfo)allHostAddrs.get(i);
            con = null;
        
            try {
                con = socketFactory.getConnection(sockHost);
                byte[] sendBytes = BytesUtil.stringToBytes(comPkg.toString());
                byte[] read = con.communicate(sendBytes);
                
                // A host counts as recovered only when its count is above the limit; with a limit
                // of 5, a host at 6 that answers is reset to 0 and appended to the ok list.
                if (errTimes<sockHost.getErrTimes()){
                    //报文送的成功，重新加入到okHostAddrs中
                    sockHost.setErrTimes(0);
                    ifChange = true;
                    okHostAddrs.add(sockHost);
                }

                // The reply is parsed and thrown away; a parse exception reaches the catch blocks
                // after any re-add above.
                new ComPackage(BytesUtil.getStringFromBytes(read,0,read.length));
            } catch (AppException ex) {
                // Logged only, with no change to the failure count and no retry.
                logger.error(ex.getMessage());
            } catch (Exception ex) {
                logger.error(ex.getMessage());
                int times = sockHost.getErrTimes()+1;
                sockHost.setErrTimes(times);
                // Stepping i back retries this host until its count reaches the limit: with 5 and
                // a start of 0, five attempts are made in one run; once at 5, each later failure
                // is tried once.
                if (times<errTimes) i--;
            } finally {
                socketFactory.returnConnection(con);
            }
        }
        
        logger.debug("Send to BP");
        
        for (int i=0;i<okHostAddrs.size();i++){
            sockHost = (SocketHostInfo)okHostAddrs.get(i);
            //超过错误次数，清空数据
            if (errTimes<sockHost.getErrTimes()){
                logger.debug("Clear the host "+sockHost.getHostIP());
                // Removal shifts later hosts left, so i steps back to check the host now at this
                // slot.
                okHostAddrs.remove(i);
                ifChange = true;
                i--;
            }
            
        }
        // Reset happens per service, and only for one whose ok list was changed in this call.
        if (ifChange) service.resetPolicy();
        
    }
    
    //构造侦测用的通信报文
    private ComPackage makePackage(){
        XmlEBStream ebReqPkg = XmlDocument.createXmlEBStream();
        ServicePackage servicePkg = new ServicePackage();
        servicePkg.setChannelId(channelID);//频道号取自配置文件
        servicePkg.setServiceId("SYDEVTST");
        servicePkg.setPkgFormat(Communication.PKG_FORMAT_XML);
        servicePkg.setService(ebReqPkg.asXmlDoc());
        
        DataPackage reqDataPkg = new DataPackage(0,0,servicePkg.toString());
        
        ComPackage comPkg = new ComPackage();
        comPkg.setSubpkgId("");
        comPkg.setSubpkgFlag(true);
        comPkg.setSubpkgSn((short)0);
        comPkg.setSubpkgTotal((short)1);
        comPkg.setSubpkgBody(reqDataPkg.toString());
        
        return (comPkg);
    } 
}
