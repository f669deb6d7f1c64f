// Stand-in for the ksoap2 SOAP envelope class, written from the calls in
// impls/CallWebservice and the SOAP 1.1 specification: only the members the app uses.
package org.ksoap2;

import org.kxml2.kdom.Element;

public class SoapEnvelope {
	// SOAP 1.1
	public static final int VER11 = 11;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;
	// Elements written inside soap:Header
	public Element[] headerOut;
	// Written inside soap:Body (a SoapObject)
	public Object bodyOut;
	// Filled by the transport from the reply body (a SoapObject)
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
