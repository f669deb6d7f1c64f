// Stand-in for the ksoap2 HTTP transport, written from the calls in impls/CallWebservice and the
// SOAP 1.1 specification (section 6, HTTP binding): the envelope goes out as an HTTP POST with
// Content-Type text/xml and a SOAPAction header; a reply is HTTP 200 with an envelope, or a
// soap:Fault (usually with HTTP 500). The first element in the reply Body becomes bodyIn.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String XSD = "http://www.w3.org/2001/XMLSchema";

	private final String url;
	private final int timeout;

	// timeout in milliseconds, for both connecting and reading
	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = write(envelope);
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			con.setFixedLengthStreamingMode(request.length);
			OutputStream out = con.getOutputStream();
			out.write(request);
			out.close();

			int status = con.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// A Fault in the error body gives the better message; anything else gives the status
				InputStream err = con.getErrorStream();
				if (err != null) {
					try {
						read(err);
					} catch (SoapFault f) {
						throw f;
					} catch (Exception ignored) {
					}
				}
				throw new IOException("HTTP " + status + " " + con.getResponseMessage());
			}
			envelope.bodyIn = read(con.getInputStream());
		} finally {
			con.disconnect();
		}
	}

	// A soap:Fault in the reply
	public static class SoapFault extends IOException {
		private static final long serialVersionUID = 1L;

		public SoapFault(String message) {
			super(message);
		}
	}

	private static byte[] write(SoapEnvelope envelope) throws IOException {
		boolean dotNet = envelope instanceof SoapSerializationEnvelope && ((SoapSerializationEnvelope) envelope).dotNet;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		XmlSerializer x = new KXmlSerializer();
		x.setOutput(bos, "UTF-8");
		x.startDocument("UTF-8", null);
		x.setPrefix("i", XSI);
		x.setPrefix("d", XSD);
		x.setPrefix("v", SoapEnvelope.ENV);
		x.startTag(SoapEnvelope.ENV, "Envelope");
		if (envelope.headerOut != null && envelope.headerOut.length > 0) {
			x.startTag(SoapEnvelope.ENV, "Header");
			for (Element e : envelope.headerOut) {
				e.write(x);
			}
			x.endTag(SoapEnvelope.ENV, "Header");
		}
		x.startTag(SoapEnvelope.ENV, "Body");
		if (envelope.bodyOut != null) {
			writeObject(x, (SoapObject) envelope.bodyOut, dotNet);
		}
		x.endTag(SoapEnvelope.ENV, "Body");
		x.endTag(SoapEnvelope.ENV, "Envelope");
		x.endDocument();
		return bos.toByteArray();
	}

	// The method element in its namespace, one child element per property: in the same namespace
	// for .NET (document/literal), unqualified otherwise
	private static void writeObject(XmlSerializer x, SoapObject so, boolean dotNet) throws IOException {
		String ns = so.getNamespace() == null ? "" : so.getNamespace();
		x.setPrefix(dotNet ? "" : "n0", ns);
		x.startTag(ns, so.getName());
		for (int i = 0; i < so.getPropertyCount(); i++) {
			Object value = so.getProperty(i);
			String childNs = dotNet ? ns : "";
			if (value instanceof SoapObject) {
				writeObject(x, (SoapObject) value, dotNet);
				continue;
			}
			x.startTag(childNs, so.getPropertyName(i));
			if (value == null) {
				x.attribute(XSI, "nil", "true");
			} else {
				x.text(value.toString());
			}
			x.endTag(childNs, so.getPropertyName(i));
		}
		x.endTag(ns, so.getName());
	}

	// Reads an envelope and returns its first Body element as a SoapObject; throws on a Fault
	private static SoapObject read(InputStream in) throws IOException, XmlPullParserException {
		try {
			XmlPullParser p = new KXmlParser();
			p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			p.setInput(in, null);
			p.nextTag();
			p.require(XmlPullParser.START_TAG, SoapEnvelope.ENV, "Envelope");
			p.nextTag();
			if (SoapEnvelope.ENV.equals(p.getNamespace()) && "Header".equals(p.getName())) {
				readValue(p);
				p.nextTag();
			}
			p.require(XmlPullParser.START_TAG, SoapEnvelope.ENV, "Body");
			if (p.nextTag() != XmlPullParser.START_TAG) {
				throw new IOException("SOAP Body is empty");
			}
			String ns = p.getNamespace();
			String name = p.getName();
			Object body = readValue(p);
			SoapObject so = body instanceof SoapObject ? (SoapObject) body : new SoapObject(ns, name);
			if (SoapEnvelope.ENV.equals(ns) && "Fault".equals(name)) {
				throw new SoapFault(child(so, "faultcode") + ": " + child(so, "faultstring"));
			}
			return so;
		} finally {
			in.close();
		}
	}

	// At a start tag: its text, or a SoapObject when it has child elements
	private static Object readValue(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapObject so = new SoapObject(p.getNamespace(), p.getName());
		StringBuilder text = new StringBuilder();
		boolean complex = false;
		int event;
		while ((event = p.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				complex = true;
				so.addProperty(p.getName(), readValue(p));
			} else if (event == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("SOAP reply ends early");
			}
		}
		return complex ? so : text.toString();
	}

	private static String child(SoapObject so, String name) {
		for (int i = 0; i < so.getPropertyCount(); i++) {
			if (name.equals(so.getPropertyName(i))) {
				return String.valueOf(so.getProperty(i));
			}
		}
		return "";
	}
}
