/*
 * Plain public-field record of string values; the constructor sets the text fields to empty
 * strings but starts the four flag-like fields accident, suspect, isTake and isUpload at "0".
 */
package com.braroria.vehiclescrap.models;

public class CarInfo {
	public String regId;
	public String companyId;
	
	public String owner;
	public String carId;
	public String vin;
	public String engineId;
	public String type;
	public String brand;
	public String color;
	
	public String accident;
	public String suspect;
	
	public String isTake;
	public String takeTime;
	public String isUpload;
	public String uploadTime;
	public String terminalVersion;
	public String photo;
	
	public CarInfo() {
		regId = "";
		companyId = "";
		
		owner = "";
		carId = "";
		vin = "";
		engineId = "";
		type = "";
		brand = "";
		color = "";
		
		// Unlike the text fields, these start at "0" rather than empty, so a fresh instance
		// already holds a definite value for each flag.
		accident = "0";
		suspect =  "0";
		
		isTake = "0";
		takeTime = "";
		isUpload = "0";
		uploadTime = "";
	
		terminalVersion = "";
		photo = "";
	}
	
}
