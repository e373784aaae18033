/*
 * Parameter-file synchronizer for a multi-value ini format. Each section's config gives an SQL
 * query, a list of output keys and a matching list of result columns, both separated by
 * space-semicolon. writeParaFileContent runs each query through the database pool and writes one
 * line per row that joins key=value pairs, under a bracketed section header. parseConfig must run
 * first; the section list starts empty.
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

public class IniplusFileSynchronizer extends ParaFileSynchronizer {
    
        /**
         * One section's settings; validateProperty requires a non-blank name and SQL, two
         * non-empty lists with no blank entries, and equal list lengths.
         */
        private class SectionCfg {

            private String sectionName;
            private String sectionSQL;
            private String[] sectionKeyList;
            private String[] sectionColumnList;

            public void setSectionName(String name){
                sectionName = name;
            }

            public String getSectionName(){
                return (sectionName);
            }

            public void setSectionSQL(String sql){
                sectionSQL = sql;
            }

            public String getSectionSQL(){
                return (sectionSQL);
            }

            public void setSectionKeyList(String[] key){
                sectionKeyList = key;
            }

            public String[] getSectionKeyList(){
                return (sectionKeyList);
            }

            public void setSectionColumnList(String[] column){
                sectionColumnList = column;
            }

            public String[] getSectionColumnList(){
                return (sectionColumnList);
            }

            /**
             * Null, empty and whitespace-only strings all fail.
             */
            private void validateString(String value, String errorMsg)
                throws AppException {
                if ((value == null) || (value.trim().length() == 0))
                    throw new AppException(errorMsg);
            }

            private void validateStringArray(String[] value, String error1, String error2)
                throws AppException {
                // A null or zero-length array fails with error1; otherwise the first blank element
                // fails with error2.
                if ((value == null) || (value.length == 0))
                    throw new AppException(error1);

                for (int i = 0; i < value.length; i++)
                    validateString(value[i], error2);
            }

            private void validateProperty() throws AppException {
                validateString(sectionName, "Section name mis.");
                validateString(sectionSQL, "Section sql mis.");
                validateStringArray(sectionKeyList, "section key list is empty,",
                                    "section key is empty.");
                validateStringArray(sectionColumnList,
                                    "section column list is empty",
                                    "section column is empty");

                // Keys and columns pair up by index at write time, so the counts must match.
                if (sectionKeyList.length != sectionColumnList.length)
                    throw new AppException(
                        "Count of section key list and count of section column list do not match.");
            }
        }

        /**
         * Empty until parseConfig succeeds, then replaced as a whole.
         */
        SectionCfg[] sections = new SectionCfg[0];

        /**
         * config字段的解析
         */
        public void parseConfig(XmlIniSection sec) throws AppException {
            parseSections(parseSectionNames(sec), sec);
        }

        /**
         * 参数文件section内容写入文件
         */
        public void writeParaFileContent(FileWriter writer) throws AppException {
            DBResultSet rs = null;
            // One component serves all sections, re-prepared per query; DBPoolName is inherited.
            PreparedDBComponent dbc = new PreparedDBComponent(DBPoolName);

            try {
                for (int i = 0; i < sections.length; i++) {
                    writer.write("[" + sections[i].getSectionName() + "]\r\n");

                    // Closes the previous section's result set before the next query.
                    if (rs != null)
                        rs.close();

                    dbc.prepare(sections[i].getSectionSQL());

                    rs = dbc.executeQuery();

                    while (rs.next()) {
                        // Keys are written from the config, not from the row; only values come
                        // from the result columns.
                        for (int j = 0; j < sections[i].getSectionKeyList().length;
                                     j++) {
                            writer.write(sections[i].getSectionKeyList()[j] +
                                         "=" +
                                         rs.getString(sections[i].getSectionColumnList()[j]));

                            // The separator goes between pairs only. Example: keys ID ;NAME with
                            // columns C1 ;C2 and a row where C1 is 7 and C2 is abc gives the line
                            // ID=7 ;NAME=abc.
                            if (j < (sections[i].getSectionKeyList().length - 1))
                                writer.write(" ;");
                        }

                        writer.write("\r\n");
                    }
                }
            } catch (SQLException ex) {
                // Both SQL and I/O failures become AppException with the cause kept; lines already
                // written stay in the writer.
                throw new AppException(ex.getMessage(), ex);
            } catch (IOException ex) {
                throw new AppException(ex.getMessage(), ex);
            } finally {
                // Runs on every path to release the last result set and the component.
                if (rs != null)
                    rs.close();

                if (dbc != null)
                    dbc.close();
            }
        }

        private void parseSections(String[] secNames, XmlIniSection sec) throws AppException {
            // No names means an empty list, so nothing is written later.
            if ((secNames == null) || (secNames.length == 0)) {
                sections = new SectionCfg[0];
                return;
            }
            ArrayList sectionList = new ArrayList();

            for (int i = 0; i < secNames.length; i++) {
                SectionCfg cfg = new SectionCfg();

                cfg.setSectionName(secNames[i]);
                // Keys read are iniplus_<name>_sql, iniplus_<name>_keylist and
                // iniplus_<name>_collist.
                cfg.setSectionSQL(sec.getFieldValue("iniplus_" + secNames[i] +
                                                    "_sql"));

                String keylist = sec.getFieldValue("iniplus_" + secNames[i] +
                                                   "_keylist");

                // A missing list stays null so validation reports it as empty; a present one is
                // split on space-semicolon, and an empty string yields one blank element that
                // fails validation.
                if (keylist == null)
                    cfg.setSectionKeyList(null);
                else
                    cfg.setSectionKeyList(keylist.split(" ;"));

                String columnlist = sec.getFieldValue("iniplus_" + secNames[i] +
                                                      "_collist");

                if (columnlist == null)
                    cfg.setSectionColumnList(null);
                else
                    cfg.setSectionColumnList(columnlist.split(" ;"));

                // A bad section throws here, before sections is reassigned, so the earlier list
                // stays.
                cfg.validateProperty();
                sectionList.add(cfg);
            }

            sections = new SectionCfg[sectionList.size()];

            for (int i = 0; i < sectionList.size(); i++)
                sections[i] = (SectionCfg) sectionList.get(i);
        }

    }
