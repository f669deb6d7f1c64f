/*
 * Wraps a single SOAP 1.1 call to the .NET service Vehicle.asmx on the configured server, plus the
 * Handler messages the worker Runnables use to report progress. The constructor captures device
 * id, SIM serial, company id, timeout and server address, so later Settings changes need a new
 * instance. call() builds an authentication header from those values, sends at most one string
 * parameter, and returns the first property of the response body as text, or "-1" on any failure.
 * Handler message codes: 0 is running text, 1 is final text, 2 is a state with a row number.
 */
package com.braroria.vehiclescrap.impls;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braroria.utils.MyDevice;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyNet;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

//WebService调用公共方法
public class CallWebservice {
	private final String NAME_SPACE = "HDTY.Phone.Vehicle.WebService";
	private String url = "";
	/**
	 * Seconds: multiplied by 1000 for HttpTransportSE and passed unchanged to MyNet.checkNet.
	 */
	private int timeout = 20;
	
	private String deviceId = ""; 
	private String companyId = "";
	private String simId = "";

	private Handler handler = null;
	private Context context = null;
	
	private final String EXCEPTION_FORMAT = "CallWebservice->call()%s";
	
	public CallWebservice(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		
		this.deviceId = MyDevice.getDeviceId(context);
		this.companyId = Settings.getCompanyId(context);
		this.simId = MyDevice.getSimSerialNumber(context);
		
		this.timeout = Settings.getNetTimeout(context);
		this.url = String.format("http://%s/Vehicle.asmx", Settings.getServerUrl(context));
	}
	
	//检查网络连接
	public boolean connect() {
		// Workers call this before call(), so an unreachable network ends early with a timeout
		// message instead of a SOAP error.
		return MyNet.checkNet(context, timeout);
	}
	
	/**
	 * 调WebService方法
	 * @param methodName WebService方法
	 * @param paramName 参数名称
	 * @param paramValue 参数值
	 * @return WebService返回值，异常时返回"-1"
	 */
 	@SuppressWarnings("deprecation")
	public String call(String methodName, String paramName, String paramValue) {
	
		String response = "-1";
		SoapSerializationEnvelope envelope = null;
		SoapObject soapObject = null;

		try {
			//作为SOAP包的Header部分，用于SOAP请求的认证
			Element[] makeSoapHeader = makeSoapHeader();

			soapObject = new SoapObject(NAME_SPACE, methodName); 
			// The parameter is sent only when both name and value are non-null; otherwise the
			// method is invoked with no arguments, as ActiveDevice does.
			if (paramName != null && paramValue != null) {
				soapObject.addProperty(paramName, paramValue);
			}

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.headerOut = makeSoapHeader;
			envelope.bodyOut = soapObject;
			// With dotNet set, ksoap2 qualifies parameter elements with the namespace, the form
			// ASP.NET services expect.
			envelope.dotNet = true; //.net标识
			envelope.setOutputSoapObject(soapObject);

			HttpTransportSE transport = new HttpTransportSE(url, timeout * 1000);
			
			// The SOAPAction is namespace + "/" + method, for example
			// "HDTY.Phone.Vehicle.WebService/activeDevice", and must match the service's declared
			// action.
			transport.call(NAME_SPACE + "/" + methodName, envelope);

			
			SoapObject so = (SoapObject) envelope.bodyIn;//原始响应的soapobject结构的body数据
			// Only the first property is read. Any exception here, such as from a fault or an
			// empty body, is caught below and becomes "-1".
			response = so.getProperty(0).toString();
		} catch (Exception x) {

			// A service that genuinely replies "-1" cannot be told apart from this failure value.
			response = "-1";
			MyLog.e(String.format(EXCEPTION_FORMAT, x.getMessage()));
		}

		return response;
	}
	
	//状态改变消息通知
	public void stateChanged(int state, int rowNum)
	{
		// With a null handler, every notification is dropped and the worker runs without UI
		// feedback.
		if (handler != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("rownum", rowNum);
			bundle.putInt("state", state);
			
			Message msg = new Message();
			msg.setData(bundle);
			// Code 2 carries "state" and "rownum"; the one-argument overload sends rownum 0.
			// ActiveDevice uses state 0 at start, 1 on success and -1 on failure.
			msg.what = 2;
			
			handler.sendMessage(msg);
		}
	}
	
	public void stateChanged(int state)
	{
		stateChanged(state, 0);
	}
	
	//运行中消息通知
	public void runMessage(String msgContent)
	{
		if (handler != null) {
			Bundle bundle = new Bundle();
			bundle.putString("msg", msgContent);
			
			Message msg = new Message();
			msg.setData(bundle);
			// Code 0 marks progress text under the "msg" key; stopMessage uses the same key with
			// code 1.
			msg.what = 0;
			
			handler.sendMessage(msg);
		}
	}
	
	//结束消息通知
	public void stopMessage(String msgContent)
	{
		if (handler != null) {
			Bundle bundle = new Bundle();
			bundle.putString("msg", msgContent);
			
			Message msg = new Message();
			msg.setData(bundle);
			msg.what = 1;
			
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 制作SOAPHeader
	 * <Header xmlns="HDTY.Phone.Vehicle.WebService">
	 *	<companyId>0</companyId>
	 * 	<deviceId>001</deviceId>
	 * 	<simId>...</simId>
	 * 	<installType>3</installType>
	 * </Header>
	 * @return 返回制作后的SOAPHeader
	 */
	private Element[] makeSoapHeader()
	{
		//HEAD
		Element[] header = new Element[1];
		// A single Header element in the service namespace holding companyId, deviceId, simId and
		// a fixed installType "3", in that order. The values are the ones captured by the
		// constructor.
		header[0] = new Element().createElement(NAME_SPACE, "Header");
		
		//HEAD==>companyId
		Element companyIdElement = new Element().createElement(NAME_SPACE, "companyId");
		companyIdElement.addChild(Node.TEXT,companyId);
		header[0].addChild(Node.ELEMENT, companyIdElement);
		
		//HEAD==>deviceId
		Element deviceIdElement = new Element().createElement(NAME_SPACE, "deviceId");
		deviceIdElement.addChild(Node.TEXT,deviceId);
		header[0].addChild(Node.ELEMENT, deviceIdElement);
		
		//HEAD==>simId
		Element simIdElement = new Element().createElement(NAME_SPACE, "simId");
		simIdElement.addChild(Node.TEXT,simId);
		header[0].addChild(Node.ELEMENT, simIdElement);
		
		//HEAD==>installType
		Element typElement = new Element().createElement(NAME_SPACE, "installType");
		typElement.addChild(Node.TEXT,"3");
		header[0].addChild(Node.ELEMENT, typElement);
		return header;
	}
}
