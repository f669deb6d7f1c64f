/*
 * Plain record of four string fields, each starting as an empty string.
 */
package com.braroria.vehiclescrap.models;

public class LeaveInfo {
	public String companyId;
	public String cardId;
	public String name;
	public String date; // yyyyMMdd
	
	public LeaveInfo(){
		companyId = "";
		cardId = "";
		name = "";
		date = "";
	}
}
