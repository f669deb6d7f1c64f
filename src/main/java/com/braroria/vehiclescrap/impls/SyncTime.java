/*
 * Runnable that fetches the server's current time through CallWebservice and stores it in MyApp's
 * ServerTime. It reports state 0 at start, -1 with a stop message on any failure, and 1 once a
 * time is stored.
 */
package com.braroria.vehiclescrap.impls;

import android.content.Context;
import android.os.Handler;

import com.braroria.utils.MyApp;
import com.braroria.utils.MyLog;

//同步服务器时间
public class SyncTime implements Runnable {
	private CallWebservice ws = null;

	//构造函数
	public SyncTime(Context mContext, Handler mHandler) {
		ws = new CallWebservice(mContext, mHandler);
		// Cleared up front, so a failed run leaves it empty rather than holding an earlier value.
		MyApp.getInstance().ServerTime = "";
	}
	
	//运行
	@Override
	public void run() {
    	ws.stateChanged(0);
        ws.runMessage("正在连接网络...");
        // The service is called only after connect succeeds. A failed connect ends the run with
        // state -1.
        if (!ws.connect()) {
        	ws.stateChanged(-1);
            ws.stopMessage("网络连接超时,请检查您的网络设置");
        } else {
            ws.runMessage("正在获取服务器当前时间...");
            try
            {
            	String serverTime = ws.call("syncDateTime", null, null);
                if (serverTime.equals("2")) {
                	ws.stateChanged(-1);
                    ws.stopMessage("软件未注册");
                } else if (serverTime.equals("3")) {
                	ws.stateChanged(-1);
                    ws.stopMessage("软件已停用");
                } else if (serverTime.equals("4")) {
                	ws.stateChanged(-1);
                    ws.stopMessage("SIM卡未注册");
                } else if (serverTime.equals("-1")) {
                	MyLog.v("网络连接失败,请检查您的网络设置");
                	ws.stateChanged(-1);
                	ws.stopMessage("网络连接失败,请检查您的网络设置");
                } else if ((serverTime.trim().length() > 0)
                    && (!serverTime.trim().equals("9"))) {
                	MyApp.getInstance().ServerTime = serverTime;
                	ws.stateChanged(1);
                } else {
                	MyLog.v("获取服务器时间失败");
                    ws.stateChanged(-1);
                    ws.stopMessage("获取服务器时间失败,请重试");
                }
            } catch (Exception x) {
            	// Any exception from the call, including one from a null reply reaching equals,
            	// ends the run with state -1 and shows the exception's message.
            	MyLog.e("SyncTime->run()"+x.getMessage());
            	ws.stateChanged(-1);
            	ws.stopMessage(x.getMessage());
            }
        }
	}
}
