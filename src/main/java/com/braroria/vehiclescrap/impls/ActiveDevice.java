/*
 * Runs device activation on a worker thread. run() checks the network through CallWebservice,
 * calls the activeDevice web method with no parameter, and turns the reply into state and message
 * notifications for the Handler. Replies "1", "2" and "0" are failures. Any other reply is treated
 * as Base64-encoded JSON, which active() decodes and saves to Settings. State 0 is sent first,
 * then either 1 (success) or -1 (failure), each followed by one stop message.
 */
package com.braroria.vehiclescrap.impls;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braroria.utils.MyLog;
import com.braroria.vehiclescrap.models.ActiveInfo;

import java.lang.reflect.Type;

import it.sauronsoftware.base64.Base64;

//激活设备
public class ActiveDevice implements Runnable {
	private Context context = null;	
	private CallWebservice ws = null;
	
	public ActiveDevice(Context context,Handler handler) {
		this.context = context;
		// CallWebservice reads company id, timeout and server address from Settings when it is
		// constructed here, not when run() starts.
		ws = new CallWebservice(context, handler);
	}

	//调用WebService的activeDevice方法，成功后保存返回的企业及设备信息
	public void run() {
		ws.stateChanged(0);
		
		ws.runMessage("正在连接网络...");
		if (ws.connect() == false) {
			ws.stateChanged(-1);
			ws.stopMessage("网络连接超时,请检您的查网络设置");
			
		}
		else
		{
			ws.runMessage("正在激活,请稍后...");
			
			try {

				// call() returns "-1" instead of throwing on SOAP errors, so that reply reaches
				// the else branch and is passed to active().
				String json = ws.call("activeDevice", null, null);

				if (json.equals("1")) {
					ws.stateChanged(-1);
					ws.stopMessage("SIM卡未注册");
				} else if (json.equals("2")) {
					ws.stateChanged(-1);
					ws.stopMessage("软件未注册");
				} else if (json.equals("0")) {
					ws.stateChanged(-1);
					ws.stopMessage("激活失败,请重试");
				} else {
					if (this.active(json)) {
						ws.stateChanged(1);
						ws.stopMessage("激活成功");
					} else {
						ws.stateChanged(-1);
						ws.stopMessage("激活失败,请重试");
					}
				}
			} catch (Exception x) {
				MyLog.e("ActiveDevice->run()" + x.getMessage());

				ws.stateChanged(-1);
				ws.stopMessage(x.getMessage());
			}
		}

	}
	
	//解码Base64后的JSON并保存激活信息
	private boolean active(String jsonActive)
	{
		boolean result = false;
		Gson gson = new Gson();
		try {
			jsonActive = Base64.decode(jsonActive);
			Type type = new TypeToken<ActiveInfo>() {
			}.getType();
			ActiveInfo activeInfo = gson.fromJson(jsonActive, type);
			// A null result from Gson leaves result false, so run() reports failure. Decode and
			// parse exceptions propagate to run()'s catch, which sends the exception message as
			// the stop text.
			if (activeInfo != null) {
				Settings.setCompanyId(context, activeInfo.id);
				Settings.setCompanyName(context, activeInfo.name);
				Settings.setDeviceNum(context, activeInfo.devid);
				result = true;
			}
		} catch (Throwable e) {
			throw e;
		}
		return result;
	}
}
