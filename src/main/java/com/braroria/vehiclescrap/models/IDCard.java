package com.braroria.vehiclescrap.models;

public class IDCard {
	public String id; //身份证号
	public String name; //姓名
	public String sex; //性别
	public String sexCode; //性别编码
	public String nation; //民族
	public String nationCode; //民族代码
	public String birthday; //出生日期
	public String address; //地址
	public String organ; //发证机关名称
	public String startDate; //用户身份证有效期起始日期
	public String endDate; //用户身份证有效期终止日期
	public String photoPath; //用户头像的存储路径
	/**
	 * All fields start as empty strings, so a record nobody filled in yields blanks rather than
	 * nulls.
	 */
	public IDCard(){
		id = "";
		name = "";
		sex = "";
		sexCode = "";
		nation = "";
		nationCode = "";
		birthday = "";
		address = "";
		organ = "";
		startDate = "";
		endDate = "";
		photoPath = "";
	}
}
