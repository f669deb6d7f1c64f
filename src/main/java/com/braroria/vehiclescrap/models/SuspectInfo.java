/*
 * Plain record of seven string fields; the constructor sets each to an empty string, so none
 * starts null.
 */
package com.braroria.vehiclescrap.models;

public class SuspectInfo {
	public String regId;
	public String companyId;
	public String type;
	public String reporter;
	public String reportTime;
	public String uploadTime;
	public String comment;
	
	public SuspectInfo() {
		regId = "";
		companyId = "";
		
		type = "";
		reporter = "";
		reportTime = "";
		uploadTime = "";
		comment = "";
	}
}
