/*
 * Parameter-file synchronizer for the plain ini format. For each name returned by
 * parseSectionNames, parseConfig reads an SQL query, a key column and a value column from the
 * task's config section. writeParaFileContent then runs each query through the database pool and
 * writes a bracketed header followed by one key=value line per row, in section order. parseConfig
 * must run first, or the write produces nothing because the section list starts empty.
 */
package com.pelritix.baseframe.task;

import com.pelritix.baselib.component.PreparedDBComponent;
import com.pelritix.baselib.database.DBResultSet;
import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.xml.element.XmlIniSection;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class IniFileSynchronizer extends ParaFileSynchronizer{

       /**
        * Empty until parseConfig succeeds; replaced only as a whole.
        */
       private SectionCfg[] sections = new SectionCfg[0];

       //解析各section的配置
       public void parseConfig(XmlIniSection sec) throws AppException{
              parseSections(parseSectionNames(sec),sec);
       }

       //写入section的值和key的值
       public void writeParaFileContent(FileWriter writer) throws AppException{
              DBResultSet rs = null;
              // One component is reused, re-prepared for each section's query.
              PreparedDBComponent dbc = new PreparedDBComponent(DBPoolName); //在父类中定义
              
              try{
                     for (int i=0; i < sections.length; i++){
                            // Lines end in CRLF regardless of platform.
                            writer.write("["+sections[i].getSectionName()+"]\r\n");
                            // Closes the previous section's result set before the component is
                            // prepared again.
                            if (rs != null) rs.close();
                            dbc.prepare(sections[i].getSectionSQL());
                            rs = dbc.executeQuery();
                            while (rs.next()){
                                   writer.write(rs.getString(sections[i].getSectionKeyColumn())+"="
                                                 +rs.getString(sections[i].getSectionValueColumn()));
                                   writer.write("\r\n");
                            }
                     }
              }
              catch (SQLException ex){
                     // SQL and I/O failures are both rethrown as AppException carrying the cause;
                     // lines already written stay in the writer.
                     throw new AppException(ex.getMessage(),ex);
              }
              catch (IOException ex){
                     throw new AppException(ex.getMessage(),ex);
              }
              finally{
                     // Runs on every path, closing the last result set and the component.
                     if (rs != null) rs.close();
                     if (dbc != null) dbc.close();

              }
       }

       private void parseSections(String[] secNames, XmlIniSection sec) throws AppException{
              // No section names leaves an empty list, so nothing is written later.
              if ((secNames == null) || (secNames.length == 0)) {
                     sections = new SectionCfg[0];
                     return;
              }
              ArrayList cfgList = new ArrayList();
              for (int i=0; i < secNames.length; i++){
                     SectionCfg cfg = new SectionCfg();
                     cfg.setSectionName(secNames[i]);
                     // Config keys are built from the name, e.g. section RATE reads ini_RATE_sql,
                     // ini_RATE_keycol and ini_RATE_valuecol.
                     cfg.setSectionSQL(sec.getFieldValue("ini_" + secNames[i] + "_sql"));
                     cfg.setSectionKeyColumn(sec.getFieldValue("ini_" + secNames[i] + "_keycol"));
                     cfg.setSectionValueColumn(sec.getFieldValue("ini_" + secNames[i] + "_valuecol"));
                     //有效性检查
                     cfg.validProperty();
                     // Reached only after validation; a bad section throws before this, and since
                     // sections is assigned only after the loop, the earlier list stays in place.
                     cfgList.add(cfg);
              }
              sections = new SectionCfg[cfgList.size()];
              for (int i=0; i< cfgList.size(); i++){
                     sections[i] = (SectionCfg)cfgList.get(i);
              }
       }

       /**
        * Holds one section's settings; validProperty rejects any null or blank field.
        */
       private class SectionCfg{
              private String sectionName;
              private String sectionSQL;
              private String sectionKeyColumn;
              private String sectionValueColumn;

              public void setSectionName(String name){
                     sectionName = name;
              }

              public String getSectionName(){
                     return sectionName;
              }

              public void setSectionSQL(String sql){
                     sectionSQL = sql;
              }

              public String getSectionSQL(){
                     return sectionSQL;
              }

              public void setSectionKeyColumn(String key){
                     sectionKeyColumn = key;
              }

              public String getSectionKeyColumn(){
                     return sectionKeyColumn;
              }

              public void setSectionValueColumn(String value){
                     sectionValueColumn = value;
              }
              public String getSectionValueColumn(){
                     return sectionValueColumn;
              }

              /**
               * Checks run in field order, so only the first missing setting is reported.
               */
              private void validProperty() throws AppException{
                     if ((sectionName == null) || (sectionName.trim().length() == 0))
                            throw new AppException("section name mis.");
                     if ((sectionSQL == null) || (sectionSQL.trim().length() == 0))
                            throw new AppException("section sql mis.");
                     if ((sectionKeyColumn == null) || (sectionKeyColumn.trim().length() == 0))
                            throw new AppException("section key column mis.");
                     if ((sectionValueColumn == null) || (sectionValueColumn.trim().length() == 0))
                            throw new AppException("section value column mis.");
              }
       }
}
