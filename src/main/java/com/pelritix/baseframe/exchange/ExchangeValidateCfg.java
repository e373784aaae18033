/*
 * Holds the transaction validation config as a lazily built singleton. The path is set through
 * setFileName, and the first getInstance call reads the XML ini file. A "ctrlMapping" section
 * supplies a control table and data source for each prefix. A "tranInfo" section names a table
 * whose rows are loaded from the database into the transaction map. Because instance is assigned
 * only after a complete load, a failed load leaves it null and the next getInstance call tries
 * again.
 */
package com.pelritix.baseframe.exchange;

import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.xml.XmlDocument;
import com.pelritix.baselib.xml.element.XmlField;
import com.pelritix.baselib.xml.element.XmlIni;
import com.pelritix.baselib.xml.element.XmlIniSection;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;

/**
 * 类ExchangeValidateCfg的功能说明：
 * 
 * 加载交易验证配置文件
 */
public class ExchangeValidateCfg {
	private Map<String, ExchangeTranInfo> tranMap;
	private Map<String, ExchangeCtrlInfo> ctrlMap;
	
	private static ExchangeValidateCfg instance = null;
	/**
	 * Changing the path after a successful load has no effect, because getInstance loads only
	 * while instance is null.
	 */
	private static String fullPath = null;
	
	static synchronized void setFileName(String fileName) {
		fullPath = fileName;
	}
		
	/**
	 * @return ExchangeValidateCfg 配置实例
	 * @throws ExchangeValidateException
	 */
	public static synchronized ExchangeValidateCfg getInstance() 
			throws ExchangeValidateException {
		if (instance == null) {
			load();
		}
		return instance;
	}
	
	/**
	 * 加载配置
	 * @throws ExchangeValidateException
	 */
	private static void load() throws ExchangeValidateException {
		// Any failure other than ExchangeValidateException, whether from parsing or the database,
		// is wrapped as LOAD_CONFIG_ERR, with the cause's message appended.
		try {
			readConfig();
		} catch (ExchangeValidateException ve) {
			throw ve;
		} catch (Throwable t) {
			throw new ExchangeValidateException(
					ExchangeConstant.LOAD_CONFIG_ERR,
					"load config file error:" + t.getMessage(), t);
		}
	}
	
	private static void readConfig()
			throws ExchangeValidateException, DocumentException {
		// An unset or empty path fails before any file access.
		if (fullPath == null || "".equals(fullPath))
			throw new ExchangeValidateException(
					ExchangeConstant.LOAD_CONFIG_ERR,
					"config file cannot be empty");
		ExchangeValidateCfg config = new ExchangeValidateCfg();
		XmlIni xmlIni = XmlDocument.loadXmlIni(fullPath);		
		List sectionList = xmlIni.listSection();
		// Sections with other names are skipped. If a name appears twice, the later section
		// replaces the map set by the earlier one.
		for (int i = 0; i < sectionList.size(); i++) {
		    XmlIniSection section = (XmlIniSection)sectionList.get(i);
		    if ("ctrlMapping".equals(section.getAttribute("name"))) {
		        readCtrlMapping(config, section);
		    } else if ("tranInfo".equals(section.getAttribute("name"))) {
		        try {
		            // The tranInfo section is read as a single field: its text is the table name
		            // and its dbsource attribute is the data source.
		            XmlField field = new XmlField(section.getElement());
		            String tranInfoTable = field.getValue();
		            if (tranInfoTable == null || "".equals(tranInfoTable)) {
		                throw new ExchangeValidateException(
		                        ExchangeConstant.LOAD_TRAN_INF_ERR,
		                        "transaction information table name cannot be empty");
		            }
		            readTranInfo(config, field.getAttribute("dbsource"), tranInfoTable);
			    } catch (ExchangeValidateException ve) {
			        throw ve;
			    } catch (Throwable t) {
			        throw new ExchangeValidateException(ExchangeConstant.LOAD_TRAN_INF_ERR,
			                "load transaction information error:" + t.getMessage(), t);
			    }			    
		    }
		}
		// queryTranInfo returns a map or throws, so tranMap is null here only when no tranInfo
		// section exists; that section is therefore required, while a missing ctrlMapping section
		// is not checked and leaves ctrlMap null.
		if (config.getTranMap() == null) {
		    throw new ExchangeValidateException(
		            ExchangeConstant.LOAD_TRAN_INF_ERR,
		            "load transaction information error");		    
		}
		// Published last, so callers never see a partly built config.
		instance = config;
	}
	
	/**
	 * 加载交易控表映射配置信息
	 * @param config
	 * @param section
	 */
	private static void readCtrlMapping(ExchangeValidateCfg config, XmlIniSection section) {
        // Entries sharing a prefix overwrite each other, so the last one wins. A prefix attribute
        // returned as null is stored under the null key, which HashMap accepts.
        Map<String, ExchangeCtrlInfo> tranCtrlMap = new HashMap<String, ExchangeCtrlInfo>();
        List entryList = section.listField();
        for (int i = 0; i < entryList.size(); i++) {
            XmlField entry = (XmlField)entryList.get(i);
            String prefix = entry.getAttribute("prefix");
            String dbSource = entry.getAttribute("dbsource");
            String table = entry.getValue();
        
            ExchangeCtrlInfo ctrlInfo = new ExchangeCtrlInfo();
            ctrlInfo.setPrefix(prefix);
            ctrlInfo.setDBSource(dbSource);
            ctrlInfo.setTable(table);
            tranCtrlMap.put(prefix, ctrlInfo);
        }
	    config.setCtrlMap(tranCtrlMap);
	}
	
	/**
	 * 加载需要验证的交易代码表
	 * @param config
	 * @param dbSource
	 * @param table
	 * @throws AppException
	 * @throws SQLException
	 */
	private static void readTranInfo(ExchangeValidateCfg config,
			String dbSource, String table) throws AppException, SQLException {
		 Map<String, ExchangeTranInfo> tranInfoMap = ExchangeValidateDAO
		 .queryTranInfo(dbSource, table);
		 config.setTranMap(tranInfoMap);
	}
	
	/**
	 * 根据交易前缀获取对应的交易控制信息
	 * @param prefix
	 * @return
	 */
	ExchangeCtrlInfo getCtrlInfo(String prefix) {
		return ctrlMap.get(prefix);		
	}
	
	void setCtrlMap(Map<String, ExchangeCtrlInfo> ctrlMap) {
		this.ctrlMap = ctrlMap;
	}
	
	/**
	 * 判断交易代码是否需要验证
	 * @param tranCode
	 * @return
	 */
	boolean isValidation(String tranCode) {
		// Returns true only for codes whose row had VAL_SWITCH "1", since queryTranInfo selects
		// only those rows.
		return tranMap.containsKey(tranCode);
	}
	
	void setTranMap(Map<String, ExchangeTranInfo> tranMap) {
		this.tranMap = tranMap;
	}
	
	Map<String, ExchangeTranInfo> getTranMap() {
		return tranMap;
	}
}
