/*
 * Validates an exchange request against the loaded config and, for transaction codes flagged for
 * validation, records the request in a control table. The transaction code must be non-empty. Only
 * when the code is in the config's map is the 14-character sequence read, its first two characters
 * taken as a prefix, and that prefix's control table and data source used for the insert. Every
 * failure surfaces as ExchangeValidateException with a code from ExchangeConstant.
 */
package com.pelritix.baseframe.exchange;

import com.pelritix.baselib.xml.element.XmlExchange;

/**
 * 类ExchangeValidation的功能说明：
 * 
 * 交易验证(利用控表)
 */
public class ExchangeValidation {
	/**
	 * Names of the request fields that hold the transaction code and the transaction sequence.
	 */
	private static String TRAN_CODE_LABEL = "std400trcd";
	private static String TRAN_SEQ_LABEL = "std400trno";
	
	/**
	 * 对输入参数进行验证
	 * @param request
	 * @throws ExchangeValidateException
	 */
	static void validate(XmlExchange request) throws ExchangeValidateException {
		// Loads the config on first use; a load failure stops validation before the request is
		// read.
		ExchangeValidateCfg config = ExchangeValidateCfg.getInstance();
		
		String tranCode = validateTranCode(request);
		
		// Codes not in the map pass without reading the sequence or touching the database.
		if (config.isValidation(tranCode)) {
			String tranSeq = validateTranSeq(request);
			/** 获取交易的前缀 **/
	        String prefix = tranSeq.substring(0, 2);
			// For example, sequence "AB123456789012" gives prefix "AB", which selects the
			// ctrlMapping entry stored under "AB".
			ExchangeCtrlInfo ctrlInfo = getCtrlInfo(config, prefix);
			// ExchangeValidateException from the DAO passes through; any other failure, such as
			// AppException or a SQL error, becomes TRAN_CTL_ERR.
			try {
				 ExchangeValidateDAO.insertTranCtrl(ctrlInfo.getDBSource(), 
				         ctrlInfo.getTable(), tranSeq, tranCode);
			} catch (ExchangeValidateException ve) {
			    throw ve;
			} catch (Throwable t) {
			    throw new ExchangeValidateException(
			            ExchangeConstant.TRAN_CTL_ERR,
			            "insert transaction control record error:" + t.getMessage(), t);
			}
		}
	}
	
	/**
	 * 从交易报文中获取交易代码
	 * @param request
	 * @return String 交易代码
	 * @throws ExchangeValidateException
	 */
	private static String validateTranCode(XmlExchange request) throws ExchangeValidateException {
        String tranCode = null;
        try {
            tranCode = request.getFieldValue(TRAN_CODE_LABEL);
        } catch (Throwable t) {
            throw new ExchangeValidateException(
            		ExchangeConstant.TRAN_CODE_INVALID_ERR,
                    "cannot get transaction code:" + t.getMessage(), t); 
        }
        // Both null and the empty string are rejected with TRAN_CODE_INVALID_ERR.
        if (tranCode == null || "".equals(tranCode)) {
            throw new ExchangeValidateException(
            		ExchangeConstant.TRAN_CODE_INVALID_ERR,
                    "transaction code cannot be empty");            
        }
        return tranCode;
	}
	
	/**
	 * 获取交易序列号
	 * @param request
	 * @return String 交易序列号
	 * @throws ExchangeValidateException
	 */
	private static String validateTranSeq(XmlExchange request) throws ExchangeValidateException {
	    String tranSeq = null;
	    try {
	        tranSeq = request.getFieldValue(TRAN_SEQ_LABEL);
	    } catch (Throwable t) {
	        throw new ExchangeValidateException(
	        		ExchangeConstant.TRAN_SEQ_INVALID_ERR,
	                "cannot get transaction sequence:" + t.getMessage(), t);            
	    }
	    if (tranSeq == null) {
	        throw new ExchangeValidateException(
	        		ExchangeConstant.TRAN_SEQ_INVALID_ERR,
	                "transaction sequence must not be null");            
	    }
	    // The raw value must be exactly 14 characters and must still be 14 after trim, so leading
	    // or trailing spaces are rejected. For example, "AB12345678901 " has length 14 but trims
	    // to 13.
	    if(14 != tranSeq.length())
	    {
	    	throw new ExchangeValidateException(
	    			ExchangeConstant.TRAN_SEQ_INVALID_ERR,
	    			"transaction sequence length must be 14");            	    	
	    }
	    
	    String retTranSeq = tranSeq.trim();
	    if(14 != retTranSeq.length())
	    {
	    	throw new ExchangeValidateException(
	    			ExchangeConstant.TRAN_SEQ_INVALID_ERR,
	    			"transaction sequence length must be 14");            	    	
	    }
	    
	    return retTranSeq;
	}
	
	/**
	 * 根据交易前缀获取相应的交易控制信息
	 * @param config
	 * @param prefix
	 * @return ExchangeCtrlInfo 交易控制信息
	 * @throws ExchangeValidateException
	 */
	private static ExchangeCtrlInfo getCtrlInfo(ExchangeValidateCfg config, String prefix)
			throws ExchangeValidateException {
	    ExchangeCtrlInfo ctrlInfo = null;
	    try {
	    	// An unknown prefix, or a config without a ctrlMapping section, makes this lookup or
	    	// the getTable call fail; the catch below reports that as LOAD_TRAN_CTL_ERR.
	    	ctrlInfo = config.getCtrlInfo(prefix);
	    	
	        String ctrlTable = ctrlInfo.getTable();
	        // An entry with empty text is also rejected, so the insert always receives a table
	        // name.
	        if (ctrlTable == null || "".equals(ctrlTable)) {
	            throw new ExchangeValidateException(
	            		ExchangeConstant.LOAD_TRAN_CTL_ERR,
	                    "cannot load transaction control table");
	        }
	        return ctrlInfo;
	    } catch (ExchangeValidateException ve) {
			 throw ve;
	    } catch (Throwable t) {
	        throw new ExchangeValidateException(ExchangeConstant.LOAD_TRAN_CTL_ERR,
	                    "cannot load transaction control table:" + t.getMessage(), t);
	    }	    
	}
}
