/*
 * Plain record of six string log fields; the constructor starts each as an empty string.
 */
package com.braroria.vehiclescrap.models;

public class LogInfo {
	public String logId;
	public String level;
	public String content;
	public String userId;
	public String userName;
	public String time;
	public LogInfo(){
		logId = "";
		level = ""; // 0-普通 1-重要 2-严重
		content = "";
		userId = "";
		userName = "";
		time = "";
	}
}
