/*
 * Builds the vehicle-intake page of the home screen. getView inflates the layout, finds the
 * not-uploaded counter label and creates a Handler. initView then wires four clickable rows on
 * that Handler, and stat fills the counter from a background statistics run. Each row opens a
 * screen once the fast-tap check and home.validate both pass. getView has to run first, because
 * initView and StatTask use the layout, handler and label it sets.
 */
package com.braroria.vehiclescrap.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyLog;
import com.braroria.vehiclescrap.R;
import com.braroria.vehiclescrap.activity.ComActivity;
import com.braroria.vehiclescrap.activity.undertake.UndertakeActivity;
import com.braroria.vehiclescrap.activity.undertake.UndertakeNoUploadActivity;
import com.braroria.vehiclescrap.activity.undertake.UndertakeUploadActivity;
import com.braroria.vehiclescrap.impls.Stat;
import com.braroria.vehiclescrap.impls.home;
import com.braroria.vehiclescrap.models.StatInfo;

public class PageReceiveView extends View {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private FrameLayout mLayout = null;
	private Handler mHandler = null;

	private RelativeLayout mItemCollect = null;
	private RelativeLayout mItemNoUpload = null;
	private RelativeLayout mItemUpload = null;
	private RelativeLayout mItemBatch = null;

	private TextView mStatNoupload = null;

	public PageReceiveView(Context context) {
		super(context);
		mContext = context;
	}

	public PageReceiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public PageReceiveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public View getView() {
		mInflater = LayoutInflater.from(mContext);
		mLayout = (FrameLayout) mInflater.inflate(R.layout.activity_home_page_receive, null);

		// Looked up here rather than in initView so the counter exists as soon as the layout does.
		// A StatTask can then update it even before the posted runnable has run.
		mStatNoupload = (TextView) mLayout.findViewById(R.id.text_stat_noupload);

		mHandler = new Handler();
		return mLayout;
	}

	public void initView() {
		// The rows are found and wired only when this posted runnable runs. Until then no row has
		// a listener, and the row fields are null.
		mHandler.post(new Runnable() {
			public void run() {
				mItemCollect = (RelativeLayout) mLayout.findViewById(R.id.rlCollect);
				mItemNoUpload = (RelativeLayout) mLayout.findViewById(R.id.rlNoUpload);
				mItemUpload = (RelativeLayout) mLayout.findViewById(R.id.rlUpload);
				mItemBatch = (RelativeLayout) mLayout.findViewById(R.id.rlBatch);

				mItemCollect.setClickable(true);
				mItemNoUpload.setClickable(true);
				mItemUpload.setClickable(true);
				mItemBatch.setClickable(true);

				mItemCollect.setOnClickListener(mItemClickListener);
				mItemNoUpload.setOnClickListener(mItemClickListener);
				mItemUpload.setOnClickListener(mItemClickListener);
				mItemBatch.setOnClickListener(mItemClickListener);

				// The body becomes visible only after all four rows have the shared listener.
				mLayout.findViewById(R.id.linearLayoutProgress).setVisibility(View.GONE);
				mLayout.findViewById(R.id.linearLayoutBody).setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * A new task is built per call because an AsyncTask instance runs only once. Errors from
	 * execute are only logged.
	 */
	public void stat() {
		StatTask task = new StatTask();

		try {
			task.execute();
		} catch (Exception x) {
			MyLog.e("PageReceiveView->stat()" + x.getMessage());
		}
	}

	class StatTask extends AsyncTask<Void, Void, Void> {
		private StatInfo statInfo = null;

		public StatTask() {
			this.statInfo = new StatInfo();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Requests STAT_CAR rather than the STAT_ALL used by the home page. Only
				// carNoupload is read from the result.
				statInfo = Stat.statistics(Stat.STAT_CAR);
			} catch (Exception x) {
				MyLog.e("PageReceiveView->StatTask" + x.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The label check covers a task that finishes while mStatNoupload is still unset. If
			// statistics threw, the default StatInfo from the constructor is still used, so the
			// label is written anyway.
			if (mStatNoupload != null && statInfo != null) {
				mStatNoupload.setText(statInfo.carNoupload);
			}
			statInfo = null;
		}
	}

	private OnClickListener mItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (MyClickUtils.isFastDoubleClick()) {
				return;
			}

			if (!home.validate(mContext))
				return;

			int id = v.getId();

			// The first three rows open their own activities directly. The batch row opens
			// ComActivity with the car batch-upload type and an empty key, the same target as the
			// home page's undertake button.
			if (id == mItemCollect.getId()) {
				mContext.startActivity(new Intent(mContext, UndertakeActivity.class));
			} else if (id == mItemNoUpload.getId()) {
				mContext.startActivity(new Intent(mContext, UndertakeNoUploadActivity.class));
			} else if (id == mItemUpload.getId()) {
				mContext.startActivity(new Intent(mContext, UndertakeUploadActivity.class));
			} else if (mItemBatch.getId() == id) {
				Intent intent = new Intent(mContext, ComActivity.class);
				intent.putExtra("type", ComActivity.UPLOAD_BATCH_CAR);
				intent.putExtra("key", "");
				mContext.startActivity(intent);
			}
		}
	};
}
