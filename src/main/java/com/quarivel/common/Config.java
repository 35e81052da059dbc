/*
 * Holds application-wide constants: the config-file field separator, the server address and
 * directory, the text encoding, database file names and the UDP discovery port.
 */
package com.quarivel.common;

public class Config {

	public static final String fileSplit = ";"; // 所有配置文件中字段间默认使用的分词符

	public static final String Server_URL = "https://api.service.example";// 服务器访问路径

	public static final String ENCODER = "UTF-8";// 默认服务器和本地字符编码

	public static final String Server_FileName = "/appx";// 服务器访问虚拟文件目录路径
	
	public static final String SQL_FILENAME = "mysdcard.sql";// sql数据库文件

	public static final String DBNAME = "wlzn.db"; // 数据库文件名

	public static final int Device_Port = 9898;
}
