package com.pelritix.baseframe.exchange;

/**
 * 交易控制器信息
 */
public class ExchangeCtrlInfo {
	/**
	 * One ctrlMapping entry: a validated transaction whose sequence starts with prefix gets a
	 * control row in table on dbSource.
	 */
	private String prefix;
	private String dbSource;
	private String table;
	
	/**
	 * 获取数据库源配置ID
	 * @return String 数据库源配置ID
	 */
	public String getDBSource() {
		return dbSource;
	}
	
	/**
	 * 设置数据库源配置ID
	 * @param dbSource String 数据库源配置ID
	 */
	public void setDBSource(String dbSource) {
		this.dbSource = dbSource;
	}
	
	/**
	 * 获取交易控表名前缀
	 * @return String 交易控表名前缀
	 */
	public String getPrefix() {
		return prefix;
	}
	
	/**
	 * 设置交易控表名前缀
	 * @param prefix String 交易控表名前缀
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	/**
	 * 获取交易控表名
	 * @return String 交易控表名
	 */
	public String getTable() {
		return table;
	}
	
	/**
	 * 设置交易控表名
	 * @param table String 交易控表名
	 */
	public void setTable(String table) {
		this.table = table;
	}
}
