/*
 * Shows a read-only two-column list of either user and company settings or device details, chosen
 * by the integer type extra the activity is launched with. init sets the heading and calls one
 * loader; each loader builds a list of maps with title and content keys and binds it through a
 * SimpleAdapter to the row layout. Any other type value leaves the heading unchanged and the list
 * empty.
 */
package com.braroria.vehiclescrap.activity;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.vehiclescrap.R;
import com.braroria.vehiclescrap.impls.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Values of the type extra that init recognises.
	 */
	public static final int TYPE_USER = 1;
	public static final int TYPE_DEVICE = 2;

	private TextView textViewTitle = null;
	private ImageButton imageButtonBack = null;
	private ListView listViewSysInfo = null;

	/**
	 * Defaults to user info, but init always overwrites it from the extras; a missing type extra
	 * reads as 0, matching neither type.
	 */
	private int infoType = TYPE_USER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView();

		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view wired to this listener.
		if (v.getId() == imageButtonBack.getId()) {
			finish();
		}
	}

	private void setView() {
		setContentView(R.layout.activity_sysinfo);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
		listViewSysInfo = (ListView) findViewById(R.id.listViewSysInfo);

		imageButtonBack.setOnClickListener(this);
	}

	private void init() {
		infoType = this.getIntent().getExtras().getInt("type");

		if (infoType == TYPE_USER) {
			textViewTitle.setText("用户信息");
			loadUserInfo();
		} else if (infoType == TYPE_DEVICE) {
			textViewTitle.setText("设备信息");
			loadDeviceInfo();
		}
	}

	/**
	 * Any exception while reading settings or device state is logged and the list gets no adapter,
	 * so it stays empty.
	 */
	private void loadUserInfo() {
		try {
			List<Map<String, String>> data = new ArrayList<Map<String, String>>();
			Map<String, String> item = null;
			SimpleAdapter adapter = null;

			String strCompanyId = "";
			String strCompanyName = "";
			String strServer = "";
			String strOperator = "";

			item = new HashMap<String, String>();
			strCompanyId = Settings.getCompanyId(this);
			// A blank company id or name is shown as the not-activated placeholder rather than an
			// empty value.
			if (strCompanyId.trim().length() <= 0) {
				strCompanyId = "未激活";
			}
			item.put("title", "企业编码");
			item.put("content", strCompanyId);
			data.add(item);

			item = new HashMap<String, String>();
			strCompanyName = Settings.getCompanyName(this);
			if (strCompanyName.trim().length() <= 0) {
				strCompanyName = "未激活";
			}
			item.put("title", "企业名称");
			item.put("content", strCompanyName);
			data.add(item);

			item = new HashMap<String, String>();
			item.put("title", "企业类型");
			// The company type is shown followed by a fixed vehicle-dismantling label.
			item.put("content", Settings.getCompanyType(this) + " 机动车拆解");
			data.add(item);

			item = new HashMap<String, String>();
			item.put("title", "设备序号");
			item.put("content", Settings.getDeviceNum(this));
			data.add(item);

			item = new HashMap<String, String>();
			// With no SIM card a placeholder replaces the serial number; strServer holds this SIM
			// value first and is then reused for the server address.
			if (MyDevice.getSimSate(this) == TelephonyManager.SIM_STATE_ABSENT) {
				strServer = "无SIM卡";
			} else {
				strServer = MyDevice.getSimSerialNumber(this);
			}
			item.put("title", "SIM卡序列号");
			item.put("content", strServer);
			data.add(item);

			item = new HashMap<String, String>();
			// The server is shown as its IP and port joined by a colon.
			strServer = Settings.getServerIP(this) + ":" + Settings.getServerPort(this);
			item.put("title", "服务器");
			item.put("content", strServer);
			data.add(item);

			item = new HashMap<String, String>();
			strOperator = Settings.getOperator(this);
			// An unset operator shows a not-set placeholder.
			if (strOperator.trim().length() <= 0) {
				strOperator = "未设置";
			}
			item.put("title", "操作人");
			item.put("content", strOperator);
			data.add(item);

			// Maps the title and content keys of each row to the two text views in
			// list_item_sysinfo, in that order.
			adapter = new SimpleAdapter(this, data, R.layout.list_item_sysinfo, new String[] { "title", "content" }, new int[] { R.id.textViewTitle, R.id.textViewContent });
			listViewSysInfo.setAdapter(adapter);

		} catch (Exception e) {
			MyLog.e("SysInfoActivity->loadUserInfo()" + e.getMessage());
		}
	}

	private void loadDeviceInfo() {
		try {
			List<Map<String, String>> data = new ArrayList<Map<String, String>>();
			Map<String, String> item = null;
			SimpleAdapter adapter = null;

			item = new HashMap<String, String>();
			item.put("title", "设备编号");
			item.put("content", MyDevice.getDeviceId(this));
			data.add(item);

			item = new HashMap<String, String>();
			item.put("title", "Android 版本");
			item.put("content", MyDevice.getOsVersion());
			data.add(item);

			item = new HashMap<String, String>();
			item.put("title", "程序目录");
			// Without external storage the program directory row shows a no-card message instead
			// of a path.
			if (MyDevice.isHasSD()) {
				item.put("content", MyFile.getSDPath());
			} else {
				item.put("content", "未插入存储卡");
			}
			data.add(item);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			item = new HashMap<String, String>();
			item.put("title", "屏幕分辨率");
			// Height comes first, so a portrait screen 1280 pixels high and 720 wide shows 1280 X
			// 720.
			item.put("content", dm.heightPixels + " X " + dm.widthPixels);
			data.add(item);

			item = new HashMap<String, String>();
			item.put("title", "SIM卡序列号");
			if (MyDevice.getSimSate(this) == TelephonyManager.SIM_STATE_ABSENT) {
				item.put("content", "无SIM卡");
			} else {
				item.put("content", MyDevice.getSimSerialNumber(this));
			}
			data.add(item);

			item = new HashMap<String, String>();
			item.put("title", "手机类型");
			// Only the no-signal, GSM and CDMA phone types get a label; any other type still adds
			// the row, with no content value.
			switch (MyDevice.getPhoneType(this)) {
			case TelephonyManager.PHONE_TYPE_NONE:
				item.put("content", "无信号");
				break;
			case TelephonyManager.PHONE_TYPE_GSM:
				item.put("content", "GSM信号");
				break;
			case TelephonyManager.PHONE_TYPE_CDMA:
				item.put("content", "CDMA信号");
				break;

			default:
				break;
			}
			data.add(item);

			item = new HashMap<String, String>();
			item.put("title", "设备当前日期");
			item.put("content", MyDateTime.getNowLong(false));
			data.add(item);

			adapter = new SimpleAdapter(this, data, R.layout.list_item_sysinfo, new String[] { "title", "content" }, new int[] { R.id.textViewTitle, R.id.textViewContent });
			listViewSysInfo.setAdapter(adapter);

		} catch (Exception e) {
			// As in loadUserInfo, a failure leaves the list without an adapter.
			MyLog.e("SysInfoActivity->loadDeviceInfo()" + e.getMessage());
		}
	}
}
