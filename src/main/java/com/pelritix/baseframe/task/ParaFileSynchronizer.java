/*
 * Rebuilds a parameter file from content a subclass supplies, and replaces the old file only when
 * that content has changed. Callers set the pool name, path and file ID, call parseConfig, and
 * then call synchronizeFile. synchronizeFile reserves a numbered temporary file beside the target
 * and has writeParaFileContent fill it. It then compares line-based hashes of the old and new
 * files, and either deletes the temporary copy or renames it over the original and records the new
 * hash and length through updateDBInfo.
 */
package com.pelritix.baseframe.task;

import com.pelritix.baselib.component.PreparedDBComponent;
import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.util.BaseFunc;
import com.pelritix.baselib.xml.element.XmlIniSection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public abstract class ParaFileSynchronizer
{
	//数据源名称
	protected String DBPoolName = null;
	public void setDBPoolName(String poolName) { DBPoolName = poolName; }
	
	//参数文件
	private String paraFilePath = null;
	public void setParaFilePath(String path) { paraFilePath = path; }
	public String getParaFilePath() { return paraFilePath; }
	
	//参数文件ID
	private String paraFileID = null;
	public void setParaFileID(String ID) { paraFileID = ID; }
	public String getParaFileID() { return paraFileID; }
	
	
	/**
	 * Splits the sectionlist field on the two-character sequence space-semicolon. A null section
	 * or a blank field raises AppException.
	 */
	protected String [] parseSectionNames(XmlIniSection sec) throws AppException
	{
		if(sec == null) throw new AppException("XmlIniSection object is null.");
		String secList = sec.getFieldValue("sectionlist");
		if(secList == null || secList.trim().length() == 0) throw new AppException("sectionlist attribute mis.");
		return secList.split(" ;");
	}
	
	/**
	 * 根据section的配置信息进行配置的解释
	 * @param sec Section节对象
	 * @throws AppException 应用异常，请检查参数有效性
	 */
	public abstract void parseConfig(XmlIniSection sec) throws AppException;

	
	/**
	 * synchronizeFile calls this on the temporary file; any exception it throws causes that file
	 * to be deleted and is rethrown wrapped in AppException.
	 */
	public abstract void writeParaFileContent(FileWriter writer) throws AppException;
	/**
	 * 同步文件，先写临时文件，并和原参数文件的摘要码进行比较，
	 * 如果不相同则替换，并更新数据库中相应表的信息
	 * @throws AppException 应用异常，请检查参数有效性
	 */
	public void synchronizeFile() throws AppException
	{
		
		File tempFile = null;
		int i = 0;
		// Probes path.0, path.1 and so on until createNewFile makes a new file; for example, if
		// para.ini.0 already exists, para.ini.1 is used. An IOException leaves tempFile set, so
		// that name is kept as it is.
		do {
			String tempPath = paraFilePath + "." + String.valueOf(i);
			tempFile = new File(tempPath);
			try
			{
				boolean rst = tempFile.createNewFile();
				if(!rst) {
					tempFile = null;
					i++;
				}
			} catch (IOException e) {
				//忽略异常，沿用该文件名
			}
		} while(tempFile == null);
		
		//写临时文件
		FileWriter writer = null;
		try
		{
			try
			{
				writer = new FileWriter(tempFile);
				writeParaFileContent(writer);
			} finally {
				if(writer != null) writer.close();
			}
		} catch(Exception ape) {
			// Removes the partial temporary file so a failed write leaves nothing behind.
			if(tempFile != null) tempFile.delete();
			throw new AppException("Write file content failed." + ape.getMessage(), ape);
		}
		
		//计算文件的摘要码，如不同，删除原文件，用临时文件的名字
		//为参数文件的名字，并更新数据库中相应表的信息
		File paraFile = new File(paraFilePath);
		String oldHash, newHash;
		try
		{
			// A missing original is represented by an empty string instead of a hash.
			oldHash = (!paraFile.exists()) ? "" : getFileHash(paraFile);
			newHash = getFileHash(tempFile);
		} catch(AppException ex) {
			tempFile.delete();
			throw ex;
		}
		
		if(oldHash.equals(newHash))
		{
			tempFile.delete();
			return;
		}
		// The original is deleted first because renameTo can fail on some platforms when the
		// target exists. The length is read before the rename because tempFile still names the old
		// path afterwards.
		paraFile.delete();
		long length = tempFile.length();
		boolean renameOk = tempFile.renameTo(paraFile);
		if(!renameOk)
			throw new AppException("Rename file failed.");
		updateDBInfo(paraFileID, newHash,length);	
	}
	
	/**
	 * 获得文件的摘要码，在读取文件时，行尾用"\r\n"，
	 * 摘要码由BaseFunc.getHashBase64计算
	 * @param file 文件对象
	 * @return 摘要码
	 * @throws AppException 应用异常，请检查参数有效性
	 */
	private String getFileHash(File file) throws AppException
	{
		String fileContent = ""; 
		BufferedReader reader = null;
		try
		{
			StringBuffer buffer = new StringBuffer();
			try
			{
				reader = new BufferedReader(new FileReader(file));
				String line = null;
				while((line = reader.readLine()) != null)
				{
					// Every line gets "\r\n" whatever its original ending, so files that differ
					// only in LF versus CRLF hash the same.
					buffer.append(line + "\r\n");
				}
			} finally {
				if(reader != null) reader.close();
			}
			fileContent = buffer.toString();
			return BaseFunc.getHashBase64(fileContent);
		} catch (FileNotFoundException fnfe) {
			throw new AppException("Cann't find file to read.", fnfe);
		} catch (IOException ioe) {
			throw new AppException("Can't read file.", ioe);
		}
	}
	
	/**
	 * 更新数据库中FR_PAM_FIL表中的摘要码
	 * @param fileId 参数文件ID
	 * @param hash 参数文件摘要码
	 * @param length 参数文件长度
	 * @throws AppException 应用异常，请检查参数有效性
	 */
	private void updateDBInfo(String fileId, String hash,long length) throws AppException
	{
		// Values bind in order: hash, length, then the file ID matched against FIL_NUM; the
		// database supplies the timestamp.
		String sql = " UPDATE FR_PAM_FIL set  FIL_HAS = ?, FIL_LEN = ?, FIL_DATTIM = current timestamp WHERE FIL_NUM = ? ";
		PreparedDBComponent dbc = null;
		try
		{
			dbc = new PreparedDBComponent(DBPoolName);
			dbc.prepare(sql);
			dbc.setString(1, hash);
			dbc.setLong(2, length);
			dbc.setString(3, fileId);
			dbc.executeUpdate();			
		} finally {
			// A failure to close is printed, not thrown, so it cannot replace the outcome of the
			// update.
			if(dbc != null) try { dbc.close(); } catch(AppException ex) {ex.printStackTrace();}
		}
	}
}
