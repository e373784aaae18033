/*
 * Scheduled task that rebuilds its list of parameter-file synchronizers from the task config on
 * every run, then calls synchronizeFile on each in config order. Any AppException during parsing
 * or synchronizing is printed and ends the run, so later files are skipped.
 */
package com.pelritix.baseframe.task;

import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.task.TaskThd;
import com.pelritix.baselib.xml.XmlDocument;
import com.pelritix.baselib.xml.element.XmlIni;
import com.pelritix.baselib.xml.element.XmlIniSection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ParaFileSynTask extends TaskThd {

    /**
     * Computed from cfgFilePath on the first parse and kept afterwards.
     */
    private String paraFileDirectory = null;
    /**
     * Cleared and refilled by each parse, so runs do not accumulate entries.
     */
    ArrayList synchronizers = new ArrayList();

    public void run(){
        //解析配置文件
        try{
            this.parseCfgFile();
        }
        catch (AppException pe){
            pe.printStackTrace();
            return;
        }

        //synchronize files
        ParaFileSynchronizer syner;
        try{
            for (int i=0; i < synchronizers.size(); i++){
                syner = (ParaFileSynchronizer)synchronizers.get(i);
                syner.synchronizeFile();
            }
        }
        catch (AppException sne){
            sne.printStackTrace();
            return;
        }
    }

    //解析配置文件,配置文件的路径在TaskThd.cfgFilePath中
    private void parseCfgFile() throws AppException{
               //setup the paraFileDirectory
               if (paraFileDirectory == null && cfgFilePath != null) {
                    // cfgFilePath must contain SYSDATA: e.g. /app/SYSDATA/syn.xml gives
                    // /app/PUBLIC/; without it indexOf returns -1 and substring throws.
                    String temp=cfgFilePath.substring(0, cfgFilePath.indexOf("SYSDATA"));
                    paraFileDirectory = temp + "PUBLIC" + File.separator;
                }
        //解析配置文件
        if ((cfgFilePath == null) || (cfgFilePath.length() == 0))
            throw new AppException("Config file path is empty.");
        XmlIni ini = XmlDocument.loadXmlIni(cfgFilePath);

            //每一个section代表一个参数文件
        List sections = ini.listSection();
        synchronizers.clear();
        for (int i=0; i<sections.size();i++){
            XmlIniSection sec = (XmlIniSection)sections.get(i);
            //file类型
            ParaFileSynchronizer syner = SynchronizerFactory.createSynchronizer(sec.getFieldValue("filetype"));
            // A null from the factory aborts the whole parse, naming the filetype.
            if (syner == null)
                throw new AppException("File type error :"+sec.getFieldValue("filetype"));
            //file路径和文件名
            String fileID = sec.getAttribute("name");
            String filePath = sec.getFieldValue("filepath");
            // The pool name is passed on unchecked.
            String dbPoolName = sec.getFieldValue("dbpoolname");
            if ((filePath == null) || (filePath.trim().length() == 0))
                throw new AppException("FilePath is empty.");
            if ((fileID == null) || (fileID.trim().length() == 0))
                throw new AppException("FileID is empty.");

                //相对路径--> 绝对路径
            syner.setParaFilePath(paraFileDirectory + filePath);
            syner.setParaFileID(fileID);
            syner.setDBPoolName(dbPoolName);
                //根据不同的文件类型，解析其独有的标签项目
            syner.parseConfig(sec);
            // Added only after parseConfig succeeds; a failure leaves the list holding just the
            // earlier sections, and run then stops.
            synchronizers.add(syner);
        }
    }
}
