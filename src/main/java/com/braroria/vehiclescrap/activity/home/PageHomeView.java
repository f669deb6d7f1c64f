/*
 * Builds the statistics page of the home screen. getView inflates the layout and creates a
 * Handler, and initView then binds the labels and the three batch buttons on that Handler's
 * thread. stat runs a background count whose result fills the labels. The class returns the
 * inflated FrameLayout for the caller to display rather than drawing anything itself. getView must
 * run before initView, and initView's posted runnable must have run before a StatTask finishes,
 * because each step uses fields set by the one before.
 */
package com.braroria.vehiclescrap.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyLog;
import com.braroria.vehiclescrap.R;
import com.braroria.vehiclescrap.activity.ComActivity;
import com.braroria.vehiclescrap.impls.Settings;
import com.braroria.vehiclescrap.impls.Stat;
import com.braroria.vehiclescrap.impls.home;
import com.braroria.vehiclescrap.models.StatInfo;

public class PageHomeView extends View {
	/**
	 * Context kept from whichever constructor ran; it is used to inflate the layout, read settings
	 * and start activities.
	 */
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private FrameLayout mLayout = null;
	private Handler mHandler = null;

	private TextView textViewCompanyName = null;
	private TextView textViewSend = null;
	private TextView textViewSendUpload = null;
	private TextView textViewWorker = null;
	private TextView textViewWorkerUpload = null;
	private TextView textViewLeave = null;
	private TextView textViewWorkerCount = null;
	private Button buttonUndertakeBatch = null;
	private Button buttonWorkerBatch = null;
	private Button buttonLeaveBatch = null;

	public PageHomeView(Context context) {
		super(context);
		mContext = context;
	}

	public PageHomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public PageHomeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Inflates with a null parent, so the caller must attach the returned layout itself. The
	 * no-argument Handler binds to the looper of the calling thread, and initView later posts its
	 * work there.
	 */
	public View getView() {
		mInflater = LayoutInflater.from(mContext);
		mLayout = (FrameLayout) mInflater.inflate(R.layout.activity_home_page_stat, null);
		mHandler = new Handler();
		return mLayout;
	}

	public void initView() {
		// Posting defers the view lookups to a later turn of the looper. Until this runnable runs,
		// the label and button fields stay null.
		mHandler.post(new Runnable() {
			public void run() {
				textViewCompanyName = (TextView) mLayout.findViewById(R.id.textViewCompanyName);
				textViewCompanyName.setText("未激活");

				textViewSend = (TextView) mLayout.findViewById(R.id.textViewSend);
				textViewSendUpload = (TextView) mLayout.findViewById(R.id.textViewSendUpload);
				textViewLeave = (TextView) mLayout.findViewById(R.id.textViewLeave);
				textViewWorker = (TextView) mLayout.findViewById(R.id.textViewWorker);
				textViewWorkerUpload = (TextView) mLayout.findViewById(R.id.textViewWorkerUpload);
				textViewWorkerCount = (TextView) mLayout.findViewById(R.id.textViewWorkerCount);

				buttonUndertakeBatch = (Button) mLayout.findViewById(R.id.btnUndertake);
				buttonWorkerBatch = (Button) mLayout.findViewById(R.id.btnWorker);
				buttonLeaveBatch = (Button) mLayout.findViewById(R.id.btnLeave);

				buttonUndertakeBatch.setOnClickListener(mItemClickListener);
				buttonWorkerBatch.setOnClickListener(mItemClickListener);
				buttonLeaveBatch.setOnClickListener(mItemClickListener);

				// The progress panel is swapped for the body only after every button has its
				// listener.
				mLayout.findViewById(R.id.linearLayoutProgress).setVisibility(View.GONE);
				mLayout.findViewById(R.id.linearLayoutBody).setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Each call builds a fresh task because an AsyncTask instance may execute only once. Anything
	 * execute throws is logged and swallowed.
	 */
	public void stat() {
		StatTask task = new StatTask();

		try {
			task.execute();
		} catch (Exception x) {
			MyLog.e("PageHomeView->stat()" + x.getMessage());
		}
	}

	class StatTask extends AsyncTask<Void, Void, Void> {
		private StatInfo statInfo = null;

		public StatTask() {
			// Starting from an empty StatInfo means that if statistics throws, onPostExecute still
			// fills the labels from this object's initial values. Only a null return from
			// statistics skips the update.
			this.statInfo = new StatInfo();

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				statInfo = Stat.statistics(Stat.STAT_ALL);
			} catch (Exception x) {
				MyLog.e("PageHomeView->StatTask" + x.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (statInfo != null) {
				// A blank name, for example "  ", trims to length 0 and falls back to the same
				// not-activated label that initView sets.
				if (Settings.getCompanyName(mContext).trim().length() <= 0) {
					textViewCompanyName.setText("未激活");
				} else {
					textViewCompanyName.setText(Settings.getCompanyName(mContext));
				}

				textViewSend.setText("未上传承接车辆【" + statInfo.carNoupload + "】");
				textViewSendUpload.setText("已上传承接车辆【" + statInfo.carUpload + "】");
				textViewWorker.setText("未上传从业人员【" + statInfo.workerNoupload + "】");
				textViewWorkerUpload.setText("已上传从业人员【" + statInfo.workerUpload + "】");
				textViewLeave.setText("未上传离职信息【" + statInfo.leaveNoupload + "】");
				textViewWorkerCount.setText("在职从业人员数【" + statInfo.work + "】");
			}
			// Drops the reference so the StatInfo can be collected while the finished task object
			// may still be held.
			statInfo = null;
		}
	}

	private OnClickListener mItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Rapid repeat taps that MyClickUtils flags are dropped before home.validate is
			// consulted.
			if (MyClickUtils.isFastDoubleClick()) {
				return;
			}

			if (!home.validate(mContext))
				return;

			int id = v.getId();

			// Each button opens ComActivity with its own batch-upload type and an empty key. A
			// click from any other view id falls through and does nothing.
			if (id == buttonUndertakeBatch.getId()) {
				Intent intent = new Intent(mContext, ComActivity.class);
				intent.putExtra("type", ComActivity.UPLOAD_BATCH_CAR);
				intent.putExtra("key", "");
				mContext.startActivity(intent);
			} else if (buttonWorkerBatch.getId() == id) {
				Intent intent = new Intent(mContext, ComActivity.class);
				intent.putExtra("type", ComActivity.UPLOAD_BATCH_WORKER);
				intent.putExtra("key", "");
				mContext.startActivity(intent);
			} else if (buttonLeaveBatch.getId() == id) {
				Intent intent = new Intent(mContext, ComActivity.class);
				intent.putExtra("type", ComActivity.UPLOAD_BATCH_LEAVE);
				intent.putExtra("key", "");
				mContext.startActivity(intent);
			}
		}
	};

}
