/*
 * Builds the system page of the home screen: a menu of six rows that open the log, backup,
 * settings, user-info and device-info screens, or start a time sync through ComActivity. getView
 * inflates the layout and creates a Handler. initView then, 200 ms later on that Handler, finds
 * the rows, attaches one shared listener and reveals the body. Unlike the other home pages, this
 * page runs no statistics and makes no home.validate call before opening a screen.
 */
package com.braroria.vehiclescrap.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.braroria.utils.MyClickUtils;
import com.braroria.vehiclescrap.R;
import com.braroria.vehiclescrap.activity.ComActivity;
import com.braroria.vehiclescrap.activity.SysInfoActivity;
import com.braroria.vehiclescrap.activity.backup.BackupActivity;
import com.braroria.vehiclescrap.activity.log.LogActivity;
import com.braroria.vehiclescrap.activity.settings.SettingsActivity;

public class PageSystemView extends View {
	private Context mContext;
	private LayoutInflater mInflater;
	private FrameLayout mLayout;
	private Handler mHandler;

	private RelativeLayout mItemLog;
	private RelativeLayout mItemBackup;
	private RelativeLayout mItemSettings;
	private RelativeLayout mItemSync;
	private RelativeLayout mItemUserInfo;
	private RelativeLayout mItemDevice;

	public PageSystemView(Context context) {
		super(context);
		mContext = context;
	}

	public PageSystemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public PageSystemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * The layout is inflated without a parent, so the caller attaches it. This must be called
	 * before initView, since initView uses both mLayout and mHandler.
	 */
	public View getView() {
		mInflater = LayoutInflater.from(mContext);
		mLayout = (FrameLayout) mInflater.inflate(R.layout.activity_home_page_system, null);
		mHandler = new Handler();
		return mLayout;
	}

	public void initView() {
		// For the 200 ms before this runs, the progress and body panels stay as the layout
		// declares them. During that time the row fields are null and no row has a listener.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mItemSettings = (RelativeLayout) mLayout.findViewById(R.id.rlSettings);
				mItemUserInfo = (RelativeLayout) mLayout.findViewById(R.id.rlUserInfo);
				mItemBackup = (RelativeLayout) mLayout.findViewById(R.id.rlBackup);
				mItemLog = (RelativeLayout) mLayout.findViewById(R.id.rlLog);
				mItemSync = (RelativeLayout) mLayout.findViewById(R.id.rlSync);
				mItemDevice = (RelativeLayout) mLayout.findViewById(R.id.rlDevice);

				mItemSettings.setClickable(true);
				mItemUserInfo.setClickable(true);
				mItemBackup.setClickable(true);
				mItemLog.setClickable(true);
				mItemSync.setClickable(true);
				mItemDevice.setClickable(true);

				mItemSettings.setOnClickListener(mItemClickListener);
				mItemUserInfo.setOnClickListener(mItemClickListener);
				mItemBackup.setOnClickListener(mItemClickListener);
				mItemLog.setOnClickListener(mItemClickListener);
				mItemSync.setOnClickListener(mItemClickListener);
				mItemDevice.setOnClickListener(mItemClickListener);

				mLayout.findViewById(R.id.linearLayoutProgress).setVisibility(View.GONE);
				mLayout.findViewById(R.id.linearLayoutBody).setVisibility(View.VISIBLE);
			}
		}, 200);
	}

	/**
	 * Only the fast-double-click check gates these rows, so they open without the validation that
	 * the other home pages apply to their clicks.
	 */
	private OnClickListener mItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (MyClickUtils.isFastDoubleClick()) {
				return;
			}

			int id = v.getId();

			if (id == mItemLog.getId()) {
				mContext.startActivity(new Intent(mContext, LogActivity.class));
			} else if (id == mItemBackup.getId()) {
				mContext.startActivity(new Intent(mContext, BackupActivity.class));
			} else if (id == mItemSettings.getId()) {
				mContext.startActivity(new Intent(mContext, SettingsActivity.class));
			} else if (id == mItemSync.getId()) {
				// Time sync reuses ComActivity with the SYNC_TIME type and an empty key, the same
				// extras pattern as the batch uploads.
				Intent intent = new Intent(mContext, ComActivity.class);
				intent.putExtra("type", ComActivity.SYNC_TIME);
				intent.putExtra("key", "");
				mContext.startActivity(intent);
			} else if (id == mItemUserInfo.getId()) {
				// User info and device info share SysInfoActivity and are told apart only by the
				// type extra.
				Intent intent = new Intent(mContext, SysInfoActivity.class);
				intent.putExtra("type", SysInfoActivity.TYPE_USER);
				mContext.startActivity(intent);
			} else if (id == mItemDevice.getId()) {
				Intent intent = new Intent(mContext, SysInfoActivity.class);
				intent.putExtra("type", SysInfoActivity.TYPE_DEVICE);
				mContext.startActivity(intent);
			}
		}
	};
}
