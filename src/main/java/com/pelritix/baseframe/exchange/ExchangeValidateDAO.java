/*
 * Database access for validation. queryTranInfo loads the transactions whose switch is on into a
 * map keyed by transaction code. insertTranCtrl writes one transaction sequence and code into a
 * control table. Each method opens its own PreparedDBComponent on the given data source and closes
 * it in finally. Close failures are logged through "logger.FrameLog" but not rethrown.
 */
package com.pelritix.baseframe.exchange;

import com.pelritix.baselib.component.PreparedDBComponent;
import com.pelritix.baselib.database.DBResultSet;
import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.log.CustomLogger;
import com.pelritix.baselib.service.ServiceRegistry;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ExchangeValidateDAO {
	private static final String VAL_SWITCH_ON = "1";

	
	/**
	 * 根据table配置，从相应的数据库中获取需要验证的交易代码
	 * @return Map  key 交易代码，value ExchangeTranInfo
	 */
	static Map<String, ExchangeTranInfo> queryTranInfo(String dbSource, String table) 
			throws AppException, SQLException {
		Map<String, ExchangeTranInfo> tranInfoMap = new HashMap<String, ExchangeTranInfo>();
		
		PreparedDBComponent dbc = null;
		DBResultSet rs = null;
		
		try {
		    dbc = new PreparedDBComponent(dbSource);
		    /** 从数据库中获取打开开关的交易 **/
		    String sql = "select * from " + table + " where VAL_SWITCH = ?";
		    dbc.prepare(sql);
		    dbc.setString(1, VAL_SWITCH_ON);
		    
		    rs = dbc.executeQuery();
		    while (rs.next()) {
		        String tranCode = rs.getString("TRAN_CODE");
		        String valSwitch = rs.getString("VAL_SWITCH");
		        String tranDesp = rs.getString("TRAN_DESP");
		        ExchangeTranInfo tranInfo = new ExchangeTranInfo();
		        tranInfo.setCode(tranCode);
		        if (VAL_SWITCH_ON.equals(valSwitch)) {
		            tranInfo.setValidation(true);
		        } else {
		            tranInfo.setValidation(false);
		        }
		        tranInfo.setDescription(tranDesp);
		        // Rows with the same TRAN_CODE overwrite each other. A query with no rows returns
		        // an empty map, not null, which passes the config's null check.
		        tranInfoMap.put(tranCode, tranInfo);
		    }
		    return tranInfoMap;
		} finally {
		    // The result set is closed before the component, each in its own try, so a failed
		    // result-set close still lets the component close. A failure while logging is
		    // swallowed, so the finally block never replaces the query's result or exception.
		    try {
		        if (rs != null) {
		            rs.close();
		        }
		    } catch (Throwable re) {
		        try{
		            CustomLogger logger = 
		            (CustomLogger)ServiceRegistry.getInstance().lookup("logger.FrameLog");
		            logger.error(re.getMessage(), re);
		        } catch(Throwable e) {}
		    }
		    try {
		        if (dbc != null) {
		            dbc.close();
		        }
		    } catch (Throwable de) {
		        try{
		            CustomLogger logger = 
		            (CustomLogger)ServiceRegistry.getInstance().lookup("logger.FrameLog");
		            logger.error(de.getMessage(), de);
		        } catch(Throwable e) {}
		    }
		}
	}
	
	/**
	 * 向交易控表中插入交易记录，便于进行控制
	 * @param ctrlDBSource
	 * @param ctrlTable
	 * @param tranSeq
	 * @param tranCode
	 * @throws ExchangeValidateException
	 * @throws AppException
	 */
	static void insertTranCtrl(String ctrlDBSource, String ctrlTable,
	        String tranSeq, String tranCode) throws ExchangeValidateException, AppException {
		PreparedDBComponent dbc = null;
		// Stays 0 only when executeUpdate is not reached; in that case its exception propagates
		// and the check below is not run.
		int rowNo = 0;
		
		try{
			dbc = new PreparedDBComponent(ctrlDBSource);
			String sql = "insert into " + ctrlTable +
			"(TRAN_SEQ, TRAN_CODE) values(?, ?)";
			dbc.prepare(sql);
			dbc.setString(1, tranSeq);
			dbc.setString(2, tranCode);
			rowNo = dbc.executeUpdate();
		} finally {
			try {
				if (dbc != null) {
					dbc.close();
				}
			} catch (Throwable ce) {
				try{
					CustomLogger logger = 
						(CustomLogger)ServiceRegistry.getInstance().lookup("logger.FrameLog");
					logger.error(ce.getMessage(), ce);
				} catch(Throwable e) {}
			}
		}		
		// Any count other than exactly one is reported as TRAN_CTL_ERR after the component has
		// been closed. For example, 0 rows inserted fails.
		if (1 != rowNo) {			
			throw new ExchangeValidateException(
					ExchangeConstant.TRAN_CTL_ERR,
					"insert transaction control record error");
		}
	}
}
