/*
 * Encrypts a password as a PIN through a SecApi instance that is built from a config file path.
 * init reads AppId, NodeId, PinLen, PinFmt and FileName from an XML property file, keeps a default
 * for any field that is absent, and resolves FileName against the config file's folder. encryptPin
 * passes these values as bytes, together with a fixed account number, and returns the 17-byte
 * output buffer as a String. The logger is looked up once at construction and is used only when
 * encryptPin catches an IOException.
 */
package com.pelritix.baseframe.encrypt;

import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.log.CustomLogger;
import com.pelritix.baselib.service.Service;
import com.pelritix.baselib.service.ServiceRegistry;
import com.pelritix.baselib.xml.XmlDocument;
import com.pelritix.baselib.xml.element.XmlProperty;

import java.io.File;
import java.io.IOException;

import secapipackage.SecApi;

/**
 * 密码加密控制类
 */
public class EncryptService implements Service {
	/**
	 * Stays null until init runs, so init must be called before encryptPin.
	 */
	private String fileName = null;
	private String appId = "70";
	private String nodeId = "0101";
	private String pinLen = "06";
	private String pinFmt = "01";
	private CustomLogger logger = null;
	
	/**
	 * 类构造方法
	 */
	public EncryptService(){
		fileName = null;
		logger = (CustomLogger)ServiceRegistry.getInstance().lookup("logger.BusinessLog");
	}

	/**
	 * 密码加密初始化
	 * @param cfgFilePath
	 * @throws AppException
	 */
	public void init(String cfgFilePath) throws AppException {
		XmlProperty xp = XmlDocument.loadXmlProperty(cfgFilePath);
		// Each null result from getFieldValue falls back to the same default as the field
		// initializer, so a config that sets only some fields still yields complete values.
		appId = xp.getFieldValue("AppId");
		if(null == appId){
			appId = "70";
		}
		nodeId = xp.getFieldValue("NodeId");
		if(null == nodeId){
			nodeId = "0101";
		}
		pinLen = xp.getFieldValue("PinLen");
		if(null == pinLen){
			pinLen = "06";
		}
		pinFmt = xp.getFieldValue("PinFmt");
		if(null == pinFmt){
			pinFmt = "01";
		}
		fileName = xp.getFieldValue("FileName");
		if(null == fileName){
			fileName = "hsmapi.conf";
		}

		File path = new File(cfgFilePath);
		// FileName is resolved against the config file's folder. For example, FileName
		// "hsmapi.conf" resolves to "<folder of cfgFilePath>/hsmapi.conf".
		fileName = new File(path.getAbsoluteFile().getParentFile(), fileName).getPath();
	}

	/**
	 * 密码加密结束
	 */
	public void destroy() {
		
	}

	/**
	 * 密码加密方法
	 * @param userName
	 * @param password
	 * @return
	 * @throws AppException
	 */
	public String encryptPin(String userName, String password) throws AppException{
		// A new SecApi is built on every call from the resolved fileName; nothing is kept between
		// calls.
		SecApi secapi = new SecApi(fileName);
		byte[] encrptpinbytes = new byte[17];
		String accno = "0000010000000000";
		try{
			secapi.encryptPIN(appId.getBytes(), nodeId.getBytes(), 
					password.getBytes(), pinLen.getBytes(), accno.getBytes(), pinFmt.getBytes(), encrptpinbytes);
		}catch(IOException ioe){
			// Logged under code ED99014, then rethrown as AppException with that code placed
			// before the cause's message.
			logger.error("ED99014", ioe);
			throw new AppException("ED99014 " + ioe.getMessage(), ioe);
		}
		// The whole 17-byte buffer is decoded with the platform default charset, including any
		// bytes that the call left as zero.
		return new String(encrptpinbytes);
	}
}
