/*
 * Moves text files to and from one FTP server, using settings read from an XML property file. init
 * fills host, user, password, port and mode, falling back to defaults. Each public transfer method
 * opens a session, changes to the given directory, does one operation, and closes the session with
 * stop, both on success and after an operation failure. All transfer methods share the single
 * ftpClient field and are synchronized, so one session runs at a time per instance. File text is
 * encoded and decoded as GBK.
 */
package com.pelritix.baseframe.ftp;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.log.CustomLogger;
import com.pelritix.baselib.service.Service;
import com.pelritix.baselib.service.ServiceRegistry;
import com.pelritix.baselib.xml.XmlDocument;
import com.pelritix.baselib.xml.element.XmlProperty;

import java.io.IOException;

public class FtpService implements Service {

	private CustomLogger logger = null;
		
	private FTPClient ftpClient;
	private String hostName;
	private String userId;
	private String password;
	private int port = 0;
	private String mode;

	public FtpService() {
		ftpClient = null;
		hostName = "127.0.0.1";
		userId = "test";
		password = "test";
		port = 21;
		mode = "ACTIVE";
		
		// The logger is taken from the service registry here, before any configuration is loaded,
		// so the defaults above hold until init runs.
		logger = (CustomLogger) ServiceRegistry.getInstance().lookup("logger.BusinessLog");
	}

	/**
     * Get the properties used. The properties file should look like this:
     * 
     * <pre>
     * 
     * 
     * # Ftp的地址
     * HostName=203.0.113.10
     * 
     * # 用户名
     * UserId=ftpuser
     * 
     * # 密码
     * Password=<password>
     * 
     * # 端口号
     * Port=21
     * 
     * # 连接方式:　ACTIVE/PASV
     * Mode=PASV
     *
     * 
     * </pre>
     * 
     * @param cfgFilePath
     *            the file containing the properties
     * @exception AppException
     */
    public void init(String cfgFilePath) throws AppException {

        try {

            XmlProperty xp = XmlDocument.loadXmlProperty(cfgFilePath);
            hostName = xp.getFieldValue("HostName");
			if (hostName == null) {
				hostName = "127.0.0.1";
			}
            userId = xp.getFieldValue("UserId");
			if (userId == null) {
				userId = "anonymous";
			}
            password = xp.getFieldValue("Password");
            if (password == null) {
				password = "";
			}
            

            // A missing or non-numeric Port makes parseInt throw, and the catch turns that into an
            // AppException carrying only its message; only an explicit 0 falls back to 21. Fields
            // set before the failure keep their new values.
            port = Integer.parseInt(xp.getFieldValue("Port"));
            if (port == 0) {
				port = 21;
			}
            mode = xp.getFieldValue("Mode");
            if (mode == null) {
				mode = "ACTIVE";
			}

            return;
        } catch (Exception e) {
            throw new AppException(e.getMessage());
        }

    }

    /**
     * Ends a session left open; ftpClient is cleared only if quit succeeds, and a quit failure is
     * only logged.
     */
    public void destroy() {
    	if (ftpClient != null)
    	{
    		try
    		{
    			ftpClient.quit();
    			ftpClient = null;
    		}
    		catch (Exception e)
    		{
    			logger.error("ftp destory error", e);
    		}
    	}
    }
	
	private void connect() throws AppException
	{
        try
        {
        	 // A client kept after an earlier failed stop is reused rather than replaced.
        	 if (ftpClient == null)
        	 	ftpClient = new FTPClient();
        	 
        	 ftpClient.setRemoteHost(hostName);                 
        	 ftpClient.setRemotePort(port);
             ftpClient.connect();
             ftpClient.login(userId, password);
             ftpClient.setType(FTPTransferType.ASCII);
             // Any mode other than ACTIVE or PASV leaves the client's own default connect mode in
             // place.
             if ("ACTIVE".equals(mode))
             	ftpClient.setConnectMode(FTPConnectMode.ACTIVE);
             else if ("PASV".equals(mode))
             	ftpClient.setConnectMode(FTPConnectMode.PASV);
        }
        catch (FTPException e)
        {     	
        	// The log line shows host, port and user but masks the password.
        	logger.error(this.hostName + "|" + port + "|" + userId + "|" + "******", e);
        	stop();
            throw new AppException("FRBF001 " + e.getMessage(), e);
        }
        catch (IOException e)
        {
            throw new AppException("FRBF002 " +  e.getMessage(), e);
        }
        catch (SecurityException e)
        {
            throw new AppException("FRBF003 " +  e.getMessage(), e);
        }
	}
	

	/**
	 * Clears ftpClient only after quit returns; if quit throws, the error is logged and the field
	 * stays set.
	 */
	private void stop()
	{
		try
		{
			ftpClient.quit();
			ftpClient = null;
		}
        catch (Exception e2)
        {
            logger.error("ED99019", e2);
        }
	}
	
	public synchronized void sendFile(String filepath, String filename, String content) throws AppException
	{
		// A connect failure throws before the try, so stop is not called here for it (connect
		// quits the client itself after a failed login).
		connect();
		try
		{		
			ftpClient.chdir(filepath);
			// The content is encoded as GBK bytes and stored under filename in the current remote
			// directory; a null content fails inside the try and becomes FRBF004.
			ftpClient.put(content.getBytes("GBK"), filename);
		}
		catch (Exception e1)
		{	
			String errMsg = "FRBF004 " + e1.getMessage();
			logger.error(errMsg, e1);
			stop();
			throw new AppException(errMsg);
		}			
		stop();
	}
	
	public synchronized String getFile(String filepath, String filename) throws AppException
	{
		connect();
		
		String rets = null;
		
		try
		{		
			ftpClient.chdir(filepath);
			// A null download leaves the result null, so callers get null rather than an empty
			// string.
			byte[] ret = ftpClient.get(filename);
			if (ret != null)
				rets = new String(ret, "GBK");
		}
		catch (Exception e1)
		{	
			String errMsg = "FRBF005 " + e1.getMessage();
			logger.error(errMsg, e1);
			stop();
			throw new AppException(errMsg);
		}			
		stop();
		
		return rets;
	}

	public synchronized String[] getFiles(String filepath) throws AppException
	{
		connect();
		String files[] = null;
		
		try
		{
	    	ftpClient.chdir(filepath);
	    	// Returns the client's directory listing as it comes, without parsing.
	    	files = ftpClient.dir();

		}	    	
		catch (Exception e)
		{	
			String errMsg = "FRBF006 " + e.getMessage();
			logger.error(errMsg, e);
			stop();
			throw new AppException(errMsg);
		}			
		stop();

		return files;
	}
	
	public synchronized void TestGetFiles(String filepath) throws AppException
	{
		String files[] = null;

        try
        {   
        	// A client left by an earlier failed quit is quit before it is replaced.
        	if (ftpClient != null)
        		stop();
        	ftpClient = new FTPClient();
        	ftpClient.setRemoteHost(hostName);                 
        	ftpClient.setRemotePort(port);
            ftpClient.connect();
            ftpClient.login(userId, password);
            logger.debug("login success!");
            // Unlike connect, this opens its own session in binary type and sets active mode only
            // after the directory change; it returns nothing and only logs each listing entry at
            // debug level.
            ftpClient.setType(FTPTransferType.BINARY);
            logger.debug("bin mode success!");
        }
        catch (FTPException e)
        {	
        	logger.error(this.hostName + "|" + port + "|" + userId + "|" + "******", e);
        	stop();
            throw new AppException("FRBF008 " + e.getMessage(), e);
        }
        catch (IOException e)
        {
            throw new AppException("FRBF009 " +  e.getMessage(), e);
        }
        catch (SecurityException e)
        {
            throw new AppException("FRBF010 " + e.getMessage(), e);
        }	

	    try
	    {
	    	ftpClient.chdir(filepath);
	    	logger.debug("cd success!");

	    	ftpClient.setConnectMode(FTPConnectMode.ACTIVE);
	    	logger.debug("active mode success!");
	    	
	    	files = ftpClient.dir();
	    	if(files != null)
	    	{
		    	for(int i=0; i< files.length; i++)
		    		logger.debug(files[i]);
	    	}
	    	
		}	    	
		catch (Exception e)
		{	
			String errMsg = "FRBF007 " + e.getMessage();
			logger.error(errMsg, e);
			stop();
			throw new AppException(errMsg);
		}			
		stop();
	}

	public synchronized int deleteFile(String filepath, String filename) throws AppException
	{
		connect();
		
		try
		{		
			ftpClient.chdir(filepath);
			// Returns 0 whenever the delete succeeds; any failure is thrown as FRBF011 instead of
			// being reported through a return code.
			ftpClient.delete(filename);
		}
		catch (Exception e1)
		{	
			String errMsg = "FRBF011 " + e1.getMessage();
			logger.error(errMsg, e1);
			stop();
			throw new AppException(errMsg);
		}			
		stop();
		
		return 0;
	}
}
