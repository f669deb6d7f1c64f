/*
 * Plain public-field record of string values; the constructor sets each of its ten fields to an
 * empty string, so none starts null.
 */
package com.braroria.vehiclescrap.models;

public class AccidentInfo {
	public String regId;
	public String companyId;
	public String accidentId;
	public String manageUnit;
	public String part;
	public String reporter;
	public String reportTime;
	public String uploadTime;
	public String comment;
	public String photo;
	public AccidentInfo() {
		regId = "";
		companyId = "";
		accidentId = "";
		manageUnit = "";
		part = "";
		reporter = "";
		reportTime = "";
		uploadTime = "";
		comment = "";
		photo = "";
	}
}
