// Stand-in for the ksoap2 serialization envelope, written from the calls in
// impls/CallWebservice: only the members the app uses.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	// true: the parameters are written in the method's namespace, as a .NET asmx service expects
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
