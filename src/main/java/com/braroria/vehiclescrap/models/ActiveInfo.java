package com.braroria.vehiclescrap.models;

/**
 * 记录每位报废员工的日常活动信息
 * 
 * id: 记录id, guid
 * devid: 记录登录机器的id
 * name: 报废员工的识别码信息, 用于区分不同员工的信息
 * state: 记录员工当前的活动状态, 登录, 在线, 登出
 * time: 状态更新的时间
 *
 */

public class ActiveInfo {
	public String id;
	public String devid;
	public String name;
	public String state; // 0-logout 1-login 2-active
	public String time;
	
	public ActiveInfo() {
		id = "";
		// The device id defaults to "001" while every other field starts empty.
		devid = "001";
		name = "";
		state = "";
		time = "";
	}
}
