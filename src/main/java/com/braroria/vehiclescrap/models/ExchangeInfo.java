/*
 * Holds two parallel groups of person and document details, prefixed send and take, plus shared
 * registration, company and upload-time values. Both groups list the same identity fields in the
 * same order, followed by a time, an operator and an input type; only the send group also carries
 * a photo. The constructor sets every field to an empty string except the two type fields, which
 * start at "0", so a fresh instance never holds null.
 */
package com.braroria.vehiclescrap.models;

public class ExchangeInfo {
	public String regId;
	
	public String companyId;
	
	public String sendCardType;
	public String sendCardId;
	public String sendName;
	public String sendEnSurname;
	public String sendEnName;
	public String sendSex;
	public String sendNationality;
	public String sendBirthday;
	public String sendRegion;
	public String sendAddress;
	public String sendTel;
	public String sendViseType;
	public String sendVisenNum;
	public String sendStayDate;
	public String sendEntryDate;
	public String sendEntryPort;
	public String sendReceiveOrg;
	public String sendStayWhy;
	
	public String sendTime;
	public String sendOperator;
	public String sendType; //0-手动录入 1-证件识别
	/**
	 * There is no take-side counterpart to this field, so the two groups are not fully symmetric.
	 */
	public String sendPhoto;
	
	public String takeCardType;
	public String takeCardId;
	public String takeName;
	public String takeEnSurname;
	public String takeEnName;
	public String takeSex;
	public String takeNationality;
	public String takeBirthday;
	public String takeRegion;
	public String takeAddress;
	public String takeTel;
	public String takeViseType;
	public String takeVisenNum;
	public String takeStayDate;
	public String takeEntryDate;
	public String takeEntryPort;
	public String takeReceiveOrg;
	public String takeStayWhy;
	
	public String takeTime;
	public String takeOperator;
	public String takeType; // same as sendType
	
	/**
	 * One upload time covers the whole record rather than each group.
	 */
	public String uploadTime;
	
	public ExchangeInfo() {
		 regId = "";
		 
		 companyId = "";
		
		 sendCardType = "";
		 sendCardId = "";
		 sendName = "";
		 sendEnSurname = "";
		 sendEnName = "";
		 sendSex = "";
		 sendNationality = "";
		 sendBirthday = "";
		 sendRegion = "";
		 sendAddress = "";
		 sendTel = "";
		 sendViseType = "";
		 sendVisenNum = "";
		 sendStayDate = "";
		 sendEntryDate = "";
		 sendEntryPort = "";
		 sendReceiveOrg = "";
		 sendStayWhy = "";
		 sendTime = "";
		 sendOperator = "";
		 sendType = "0"; //0-手动录入 1-证件识别
		 sendPhoto = "";
		
		 takeCardType = "";
		 takeCardId = "";
		 takeName = "";
		 takeEnSurname = "";
		 takeEnName = "";
		 takeSex = "";
		 takeNationality = "";
		 takeBirthday = "";
		 takeRegion = "";
		 takeAddress = "";
		 takeTel = "";
		 takeViseType = "";
		 takeVisenNum = "";
		 takeStayDate = "";
		 takeEntryDate = "";
		 takeEntryPort = "";
		 takeReceiveOrg = "";
		 takeStayWhy = "";
		 takeTime = "";
		 takeOperator = "";
		 // Starts at "0", matching the default of sendType.
		 takeType = "0";
		 
		 uploadTime = "";
	}
}
