/*
 * Plain record of eleven string fields, each starting at "0" rather than empty, so a fresh
 * instance holds zero everywhere and nothing is null.
 */
package com.braroria.vehiclescrap.models;

public class StatInfo {
	public String take;
	public String noTake;
	public String carUpload;
	public String carNoupload;
	public String takeUpload;
	public String takeNoupload;
	public String work;
	public String leave;
	public String workerUpload;
	public String workerNoupload;
	public String leaveNoupload;
	public StatInfo(){
		take = "0";
		noTake = "0";
		carUpload = "0";
		carNoupload = "0";
		takeUpload = "0";
		takeNoupload = "0";
		work = "0";
		leave = "0";
		workerUpload = "0";
		workerNoupload =  "0";
		leaveNoupload = "0";
	}
}
