/*
 * Records a worker's departure. The screen collects an ID card number, a name and a leave date,
 * checks them, and stores them as a LeaveInfo through Worker. The card and date fields are filled
 * by picker activities started for a result. Saving goes through a handler: a click posts
 * START_PROGRESS, which shows a spinner and posts ADD 800 ms later. ADD runs save() and then posts
 * STOP_PROGRESS. isAdd counts successful saves and decides whether leaving returns RESULT_OK at
 * once or asks for confirmation first.
 */
package com.braroria.vehiclescrap.activity.worker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyIDCard;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.braroria.vehiclescrap.R;
import com.braroria.vehiclescrap.activity.CardIdActivity;
import com.braroria.vehiclescrap.activity.DateTimeActivity;
import com.braroria.vehiclescrap.impls.Worker;
import com.braroria.vehiclescrap.models.LeaveInfo;

import java.lang.ref.WeakReference;

public class WorkerLogoutAddActivity extends Activity implements
		View.OnClickListener {
	private static final int REQ_CODE_CARDID = 1;
	private static final int REQ_CODE_LOGOUT_DATE = 2;
	private static final int HANDLER_START_PROGRESS = 0;
	private static final int HANDLER_STOP_PROGRESS = 1;
	private static final int HANDLER_ADD = 2;
	/**
	 * Number of successful saves in this session; any value above zero lets exit() finish with
	 * RESULT_OK without a dialog.
	 */
	private int isAdd = 0;
	private ImageButton mBack;
	private TextView mSave;
	private TextView mTitle;
	private EditText mCardId;
	private EditText mName;
	private EditText mLogoutDate;

	/**
	 * The same Worker object serves both the pending-leave lookup and the insert.
	 */
	Worker mPersonObj;
	private MyHandler mUIHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_logout);
		mPersonObj = new Worker();
		// Built before setView() so the handler, and its ProgressDialog tied to this activity,
		// exist before any click can post to it.
		mUIHandler = new MyHandler(this, this);
		setView();
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are ignored, so one tap posts at most one START_PROGRESS.
		if (!MyClickUtils.isFastDoubleClick()) {
			int id = v.getId();
			if (mBack.getId() == id) {
				exit();
			} else if (mSave.getId() == id) {
				// check() only validates the fields; the actual save is deferred to the handler's
				// ADD message.
				if (check()) {
					Message msg = new Message();
					msg.what = HANDLER_START_PROGRESS;
					mUIHandler.sendMessage(msg);
				}
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// True is returned for every key, so all key-up events are consumed; back is routed
		// through exit() for the confirmation logic.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CODE_CARDID:
			if (Activity.RESULT_OK == resultCode) {
				// Relies on the picker returning a "cardid" extra whenever it reports RESULT_OK.
				mCardId.setText(data.getExtras().getString("cardid"));
				// A new number may be saved again; save() checks it for a pending leave.
				mSave.setVisibility(View.VISIBLE);
			}
			break;
		case REQ_CODE_LOGOUT_DATE:
			if (resultCode == Activity.RESULT_OK) {
				mLogoutDate.setText(data
						.getExtras().getString("date"));
			}
			break;
		default:
			break;
		}
	}

	private void exit() {
		// After at least one saved record the screen closes silently; otherwise the user must
		// confirm discarding the entry.
		if (isAdd > 0) {
			setResult(RESULT_OK);
			finish();
		} else {
			new AlertDialog.Builder(this).setTitle("确认")
					.setMessage("确定要放弃本次登记吗？")
					.setNegativeButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// isAdd is read again when the user confirms, rather than taken from
							// the branch above.
							setResult(isAdd > 0 ? RESULT_OK : RESULT_CANCELED);
							finish();
						}
					}).setPositiveButton("否", null).show();
		}
	}

	private void setView() {
		mBack = (ImageButton) findViewById(R.id.imageButtonBack);
		// The toolbar's generic text view is reused as the save button.
		mSave = (TextView) findViewById(R.id.textViewMore);
		mTitle = (TextView) findViewById(R.id.textViewTitle);
		mSave.setVisibility(View.VISIBLE);
		mSave.setText(getString(R.string.btn_save));
		mTitle.setText(getString(R.string.title_activity_worker_logout_add));
		mBack.setOnClickListener(this);
		mSave.setOnClickListener(this);

		mCardId = (EditText) findViewById(R.id.etCardId);
		mName = (EditText) findViewById(R.id.etName);
		mLogoutDate = (EditText) findViewById(R.id.etLogoutDate);
		
		// The card and date fields open pickers when clicked instead of being edited directly.
		mCardId.setOnClickListener(mViewClickListener);
		mLogoutDate.setOnClickListener(mViewClickListener);
	}

	private View.OnClickListener mViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!MyClickUtils.isFastDoubleClick()) {
				int id = v.getId();
				Intent intent = new Intent();
				if (mCardId.getId() == id) {
					// The current text is passed so the card picker can start from it.
					intent.putExtra("cardid", mCardId
							.getText().toString());
					intent.setClass(WorkerLogoutAddActivity.this,
							CardIdActivity.class);
					startActivityForResult(intent, REQ_CODE_CARDID);
				} else if (mLogoutDate.getId() == id) {
					intent.setClass(WorkerLogoutAddActivity.this,
							DateTimeActivity.class);
					startActivityForResult(intent, REQ_CODE_LOGOUT_DATE);
				}
			}
		}
	};

	private boolean check() {
		boolean ret = true;

		String cardId = mCardId.getText().toString().trim();
		// Any non-empty number that is not 18 characters is converted; for example, a 15-character
		// number becomes 18 before the checks, and an empty field stays empty and fails the first
		// check.
		if (cardId.length() > 0 && cardId.length() != 18) {
			cardId = MyIDCard.toCardId18(mCardId.getText().toString().trim());
		}

		// Fields are checked in order (card, name, date), and only the first missing one is
		// reported.
		if (cardId.length() <= 0) {
			showMsg("请输入身份证号码");
			ret = false;
		} else if (mName.getText().length() <= 0) {
			showMsg("请输入姓名");
			ret = false;
		} else if (mLogoutDate.getText().length() <= 0) {
			showMsg("请选择离职日期");
			ret = false;
		}

		return ret;
	}

	private void save() {
		try {
			// When a pending record exists, nothing is saved; validateIsExist() has already shown
			// the message.
			if (validateIsExist())
				return;

			LeaveInfo leaveInfo = new LeaveInfo();
			String cardId = mCardId.getText().toString().trim();
			if (cardId.length() > 0 && cardId.length() != 18) {
				cardId = MyIDCard.toCardId18(mCardId.getText().toString()
						.trim());
			}
			leaveInfo.cardId = cardId;
			leaveInfo.name = mName.getText().toString().trim();
			// The picked date is stored in the short form produced by MyDateTime.toShort.
			leaveInfo.date = MyDateTime.toShort(mLogoutDate.getText().toString()
					.trim());
			if (mPersonObj.addWorkerLogout(leaveInfo)) {
				// On success the counter rises and the fields are cleared, so another worker can
				// be entered at once.
				isAdd++;
				mCardId.setText("");
				mName.setText("");
				mLogoutDate.setText("");
				showInfo("从业人员离职成功");
			} else {
				showInfo("从业人员离职失败");
			}
		} catch (Exception ex) {
			MyLog.e("WorkerLogoutAddActivity->save()" + ex.getMessage());
			showInfo("从业人员离职失败");
		} finally {
			// The keyboard is hidden whatever the outcome.
			InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(mCardId.getWindowToken(),
					0);
		}
	}

	private void showMsg(final String msg) {
		MyMsg.toastS(this, msg);
	}

	private void showInfo(final String msg) {
		MyMsg.info(this, msg);
	}

	private boolean validateIsExist() {
		boolean ret = false;
		String cardId = mCardId.getText().toString().trim();
		// Unlike check() and save(), only 15-character numbers are converted here; other lengths
		// are looked up as typed.
		if (cardId.length() == 15) { // 身份证号
			cardId = MyIDCard.toCardId18(mCardId.getText().toString().trim());
		}
		// When an unuploaded leave record already exists for this card, the save button is hidden
		// until another number is picked.
		if (cardId.length() > 0 && mPersonObj.isExistPersonLogout(cardId)) {
			ret = true;
			showInfo("该从业人员已离职且未上传，不能继续采集");
			mSave.setVisibility(View.GONE);
		} else {
			mSave.setVisibility(View.VISIBLE);
		}
		return ret;
	}

	/**
	 * Static, and holding the activity only weakly, so queued messages do not keep it alive; once
	 * the activity is collected, messages are dropped.
	 */
	private static class MyHandler extends Handler {
		private ProgressDialog progressDialog;
		private WeakReference<WorkerLogoutAddActivity> refActivity;

		public MyHandler(WorkerLogoutAddActivity myActivity, Context context) {
			refActivity = new WeakReference<WorkerLogoutAddActivity>(myActivity);
			// One spinner dialog is created per handler and cannot be cancelled by the user.
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}

		@Override
		public void handleMessage(Message msg) {
			WorkerLogoutAddActivity myActivity = refActivity.get();

			if (myActivity != null) {
				switch (msg.what) {
				case HANDLER_START_PROGRESS:
					if (!progressDialog.isShowing())
						progressDialog.show();
					progressDialog.setMessage("正在保存...");
					Message m = new Message();
					m.what = HANDLER_ADD;
					// Saving is delayed 800 ms so the spinner is drawn before save() runs on the
					// UI thread.
					myActivity.mUIHandler.sendMessageDelayed(m, 800);
					break;
				case HANDLER_STOP_PROGRESS:
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					break;
				case HANDLER_ADD:
					myActivity.save();
					Message stopMsg = new Message();
					stopMsg.what = HANDLER_STOP_PROGRESS;
					// Posted only after save() returns, so the spinner stays up for the whole
					// save.
					myActivity.mUIHandler.sendMessage(stopMsg);
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}
		}
	};
}
