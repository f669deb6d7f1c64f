/*
 * Bundles one car, exchange, accident and suspect record, each created empty, so no member starts
 * null.
 */
package com.braroria.vehiclescrap.models;

public class UploadInfo {   
	public CarInfo car;
	public ExchangeInfo exchange;
	public AccidentInfo accident;
	public SuspectInfo suspect;
	
	public UploadInfo() {
		car = new CarInfo();
		exchange = new ExchangeInfo();
		accident = new AccidentInfo();
		suspect = new SuspectInfo();
	}
}
