/*
 * Plain public-field record of string values for one person, covering identity, addresses,
 * contact, dates, upload state and a photo. The constructor sets every field, including the
 * flag-like isLeave and isUpload, to an empty string. CarInfo starts its flags at "0", but these
 * start empty, so a test for "0" fails on a fresh instance.
 */
package com.braroria.vehiclescrap.models;

public class WorkerInfo {
	public String workerId;
	public String companyId;
	public String cardId;
	public String name;
	public String sex;
	public String nation;
	public String birthday;
	public String region; //籍贯
	public String address; //户籍地址
	public String nowRegion;
	public String nowAddress;
	public String culture;
	public String marriage;
	public String stature; //身高
	public String bloodType;
	public String rank;

	public String linkTel;
	public String qq;
	
	public String inDate;
	public String isLeave;
	public String leaveDate;
	
	public String isUpload;
	public String uploadTime;
	
	public String photo;
	
	public WorkerInfo() {
		workerId = "";
		companyId = "";
		cardId = "";
		name = "";
		sex = "";
		nation = "";
		birthday = "";
		region = "";
		address = "";
		nowRegion = "";
		nowAddress = "";
		culture = "";
		marriage = "";
		stature = "";
		bloodType = "";
		rank = "";

		linkTel = "";
		qq = "";
		
		inDate = "";
		isLeave = "";
		leaveDate = "";
		
		isUpload = "";
		uploadTime = "";
		
		photo = "";
	}
}
