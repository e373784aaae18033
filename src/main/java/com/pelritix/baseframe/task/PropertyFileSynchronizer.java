/*
 * Fills a parameter file with key=value lines taken from a configured query. parseConfig must run
 * first to store the SQL and the key and value column names. writeParaFileContent then runs that
 * query on DBPoolName and writes one CRLF-terminated line per row.
 */
package com.pelritix.baseframe.task;

import com.pelritix.baselib.component.PreparedDBComponent;
import com.pelritix.baselib.database.DBResultSet;
import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.xml.element.XmlIniSection;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;

public class PropertyFileSynchronizer extends ParaFileSynchronizer
{
	private String sql = null;
	private String keyColumn = null;
	private String valueColumn = null;
	
	@Override
	public void parseConfig(XmlIniSection sec) throws AppException
	{
		if(sec == null) throw new AppException("Section object is null");
		sql = sec.getFieldValue("prop_sql");
		if(sql == null || sql.trim().length() == 0) throw new AppException("prop_sql attribute is empty.");
		
		keyColumn = sec.getFieldValue("prop_keycol");
		if(keyColumn == null || keyColumn.trim().length() == 0) throw new AppException("prop_keycol attribute is empty.");

		valueColumn = sec.getFieldValue("prop_valuecol");
		if(valueColumn == null || valueColumn.trim().length() == 0) throw new AppException("prop_valuecol attribute is empty.");
	}
	
	@Override
	public void writeParaFileContent(FileWriter writer) throws AppException
	{
		DBResultSet rs = null;

		// The component is created outside the try, so a constructor failure propagates unchanged.
		PreparedDBComponent dbc = new PreparedDBComponent(DBPoolName);
		
		try
		{
			dbc.prepare(sql);
			rs = dbc.executeQuery();
			while(rs.next())
			{
				// For example, a row with key "timeout" and value "30" gives timeout=30;
				// concatenation writes a null column as the text "null".
				writer.write(rs.getString(keyColumn) + "=" + rs.getString(valueColumn));
				writer.write("\r\n");
			}
		} catch (SQLException ex) {
			throw new AppException(ex.getMessage(), ex);
		} catch (IOException ex) {
			throw new AppException(ex.getMessage(), ex);
		} finally {
			// The result set is closed before the component that produced it.
			if(rs != null) rs.close();
			if(dbc != null) dbc.close();
		}
	}
}
