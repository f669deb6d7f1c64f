/*
 * Collects a new worker's registration on two ViewPager pages (basic and other information) and
 * stores it as a WorkerInfo through Worker. Fields are filled by typing, by picker activities, by
 * the camera, or by card reader and card recognition results, which onActivityResult routes by
 * request code. Tapping save runs check(); then MyHandler shows a spinner, calls save() after 800
 * ms and dismisses the spinner. validateIsExist runs on every card id change and again inside
 * save, and it hides the save button for people with pending leave data or a current employment.
 * isAdd counts successful saves and decides the result code sent back on finish.
 */
package com.braroria.vehiclescrap.activity.worker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.braroria.utils.AESUtil;
import com.braroria.utils.AppUtil;
import com.braroria.utils.MD5Utils;
import com.braroria.utils.MyCameraPic;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyIDCard;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyText;
import com.braroria.utils.ReconizeCardUtil;
import com.braroria.vehiclescrap.R;
import com.braroria.vehiclescrap.activity.CardIdActivity;
import com.braroria.vehiclescrap.activity.DateTimeActivity;
import com.braroria.vehiclescrap.activity.DicListActivity;
import com.braroria.vehiclescrap.activity.RegionListActivity;
import com.braroria.vehiclescrap.impls.Settings;
import com.braroria.vehiclescrap.impls.Worker;
import com.braroria.vehiclescrap.models.IDCard;
import com.braroria.vehiclescrap.models.WorkerInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WorkerAddActivity extends Activity implements OnClickListener {
	private ImageButton mBack;
	private TextView mSave;
	private TextView mTitle;
	/**
	 * Counts workers saved in this session; exit and continueAdd return RESULT_OK when it is above
	 * zero, so the caller learns a record was added even if a later form is abandoned.
	 */
	private int isAdd = 0;

	// 新增页
	private static final int HANDLER_START_PROGRESS = 0;
	/**
	 * START, ADD and STOP form one save cycle in MyHandler: START shows the spinner and queues
	 * ADD, and ADD saves and then queues STOP.
	 */
	private static final int HANDLER_STOP_PROGRESS = 1;
	private static final int HANDLER_ADD = 2;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to choose which
	 * field receives the returned extra, so each must be distinct.
	 */
	private static final int REQ_CODE_CARDID = 1;
	private static final int REQ_CODE_NATION = 2;
	private static final int REQ_CODE_CAMERA = 3;
	private static final int REQ_CODE_REGION = 4;
	private static final int REQ_CODE_IN_DATE = 5;
	private static final int REQ_CODE_RANK = 6;
	private static final int REQ_CODE_CULTURE = 7;
	private static final int REQ_CODE_MARRIAGE = 8;
	private static final int REQ_CODE_BLOOD_TYPE = 9;
	private static final int REQ_CODE_READCARD = 10;// 读卡识别
	private static final int REQ_CODE_CI = 11;// 识别证件

	// 新增页-tab
	private static final int VIEW_BASIC = 0;
	/**
	 * Used both as ViewPager positions and as indexes into mListViews, matching the inflate order
	 * in setView.
	 */
	private static final int VIEW_OTHER = 1;

	private TextView mTabBasic;
	private TextView mTabOther;
	private View mTabVBasic;
	private View mTabVOther;

	private LayoutInflater mPagerInflater;
	private List<View> mListViews;
	private ViewPager mViewPager;
	private WorkerPagerAdapter mPagerAdapter;
	private MyHandler mUIHandler;

	/** 基础信息 **/
	// 新增页-基础信息
	private EditText mCardId;
	private EditText mName;
	private EditText mNation;
	private EditText mAddress;
	private EditText mLinkTel;
	private ImageView mPhoto;
	private ImageView mDeletePhoto;
	private Button mTakePhoto;
	private Button mReadCardId;// 读卡器按钮
	private Button mRecognitionCard;// 读证件按钮

	/** 其它信息 **/
	// 新增页-其它信息
	private EditText mNowRegion;
	private EditText mNowAddress;
	private EditText mInDate;
	private EditText mRank;
	private EditText mCulture;
	private EditText mMarriage;
	private EditText mStature;
	private EditText mBloodType;
	private EditText mQQ;

	/**
	 * Used to generate worker ids, to look up leave and employment status, to look up region names
	 * and to store records.
	 */
	Worker mPersonObj;

	/**
	 * Scratch file for the camera inside HDVehicleScrap/temp under the storage root, created on
	 * demand; shootPhoto deletes it before each capture so a stale image is not reused.
	 */
	private String getPhotoTempPath() {
		String path = MyFile.getSDPath();
		if (!MyFile.isExistPath(path + "HDVehicleScrap/temp/")) {
			MyFile.createDirectory(path + "HDVehicleScrap/temp/");
		}
		return path + "HDVehicleScrap/temp/" + "tempphoto.jpg";// 临时
	}

	/**
	 * The kept photo always lives in this one fixed file and save stores this path, so a new
	 * capture or card read overwrites the previous image.
	 */
	private String getPhotoDestinationPath() {
		String path = MyFile.getSDPath();
		if (!MyFile.isExistPath(path + "HDVehicleScrap/temp/")) {
			MyFile.createDirectory(path + "HDVehicleScrap/temp/");
		}
		return path + "HDVehicleScrap/temp/" + "photo.jpg";// 要保存
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker);

		mPersonObj = new Worker();
		// The handler gets the activity as context so its ProgressDialog can show over this
		// window.
		mUIHandler = new MyHandler(this, this);

		// setView must run first because initView writes into the views that setView looks up.
		setView();
		initView();
	}

	@Override
	public void onClick(View v) {
		// A second tap that comes too soon after the first is dropped, so one tap cannot queue two
		// save cycles.
		if (MyClickUtils.isFastDoubleClick()) {
			return;
		}
		int vId = v.getId();
		if (mBack.getId() == vId) {
			exit();
		} else if (mSave.getId() == vId) {
			// On failure check shows its own message and switches page; only a passing form starts
			// the save cycle.
			if (check()) {
				Message msg = new Message();
				msg.what = HANDLER_START_PROGRESS;
				mUIHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * A static handler that holds the activity weakly, so pending delayed messages do not keep a
	 * finished activity alive; messages that arrive after the activity is collected are ignored.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<WorkerAddActivity> refActivity;
		private ProgressDialog progressDialog;

		public MyHandler(WorkerAddActivity myActivity, Context context) {
			refActivity = new WeakReference<WorkerAddActivity>(myActivity);
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot dismiss the spinner while the delayed save is
			// still pending.
			progressDialog.setCancelable(false);
		}

		@Override
		public void handleMessage(final Message msg) {
			WorkerAddActivity myActivity = refActivity.get();

			if (myActivity == null) {
				return;
			}

			switch (msg.what) {
			case HANDLER_START_PROGRESS:// 开始保存
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				progressDialog.setMessage("正在保存...");
				Message saving = new Message();
				saving.what = HANDLER_ADD;
				// The 800 ms delay gives the dialog time to appear before save() runs its work on
				// the UI thread.
				myActivity.mUIHandler.sendMessageDelayed(saving, 800);
				break;
			case HANDLER_STOP_PROGRESS:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case HANDLER_ADD:
				myActivity.save();
				Message m = new Message();
				m.what = HANDLER_STOP_PROGRESS;
				// STOP is sent whatever the outcome, since save catches its own exceptions.
				myActivity.mUIHandler.sendMessage(m);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	// 按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to the same confirm dialog as the header back button instead of
		// finishing at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CODE_CARDID:
			if (RESULT_OK == resultCode) {
				mCardId.setText(data.getExtras().getString("cardid"));
			}
			break;
		case REQ_CODE_NATION:
			if (RESULT_OK == resultCode) {
				mNation.setText(data.getExtras().getString("value"));
			}
			break;
		case REQ_CODE_CAMERA:
			if (RESULT_OK == resultCode) {
				// The camera returns the captured file path in src; it is copied to the fixed
				// destination and the temp file is deleted, so only one photo file remains.
				if (data.hasExtra("src")) {
					String src = data.getStringExtra("src");
					String des = getPhotoDestinationPath();
					MyFile.copyFile(src, des);
					MyFile.deleteFile(src);

					mPhoto.setVisibility(View.VISIBLE);
					mPhoto.setImageBitmap(BitmapFactory.decodeFile(des));
					// The delete icon being visible is what check and save treat as "photo
					// present".
					mDeletePhoto.setVisibility(View.VISIBLE);
				}
			}
			break;
		case REQ_CODE_REGION:
			if (RESULT_OK == resultCode) {
				// The region is kept as id and name joined by one space, and MyText.getAfterStr on
				// that text with a space separator seeds the current address field.
				String region = data.getExtras().getString("region_id") + " "
						+ data.getExtras().getString("region_name");
				mNowRegion.setText(region);
				mNowAddress.setText(MyText.getAfterStr(region, " "));
			}
			break;
		case REQ_CODE_IN_DATE:
			if (resultCode == RESULT_OK) {
				mInDate.setText(data.getExtras().getString("date"));
			}
			break;
		case REQ_CODE_RANK:
			if (resultCode == RESULT_OK) {
				mRank.setText(data.getExtras().getString("value"));
			}
			break;
		case REQ_CODE_CULTURE:
			if (resultCode == RESULT_OK) {
				mCulture.setText(data.getExtras().getString("value"));
			}
			break;
		case REQ_CODE_MARRIAGE:
			if (resultCode == RESULT_OK) {
				mMarriage.setText(data.getExtras().getString("value"));
			}
			break;
		case REQ_CODE_BLOOD_TYPE:
			if (resultCode == RESULT_OK) {
				mBloodType.setText(data.getExtras().getString("value"));
			}
			break;

		case REQ_CODE_READCARD:
			// Unlike the picker results, any code other than RESULT_CANCELED is accepted; the card
			// data arrives as a JSON string in idcard and Gson parses it into IDCard.
			if (resultCode != RESULT_CANCELED) {
				String value = data.getStringExtra("idcard");
				if (value != null && value.trim().length() > 0) {
					Gson gson = new Gson();
					IDCard idcard = gson.fromJson(value, IDCard.class);
					if (idcard != null) {
						mCardId.setText(idcard.id);
						mName.setText(idcard.name);
						// Nation is stored as code, a space, then name, the same form as the
						// default "01 汉".
						mNation.setText(idcard.nationCode + " " + idcard.nation);
						mAddress.setText(idcard.address);
						if (MyFile.isExistFile(idcard.photoPath)) {
							mPhoto.setVisibility(View.VISIBLE);
							mPhoto.setImageBitmap(BitmapFactory.decodeFile(idcard.photoPath));
							// The bitmap is decoded from the returned path first, and then the
							// file is moved to the fixed destination that save records.
							MyFile.moveFile(idcard.photoPath, getPhotoDestinationPath());
							mDeletePhoto.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			break;
		case REQ_CODE_CI:
			if (resultCode != RESULT_CANCELED) {
				String value = data.getStringExtra("idcard");
				if (value != null && value.trim().length() > 0) {
					Gson gson = new Gson();
					IDCard idcard = gson.fromJson(value, IDCard.class);
					if (idcard != null) {
						// Only a result with a non-blank id fills the form; a blank id leaves
						// every field unchanged.
						if (idcard.id.trim().length() > 0) {
							String packageName = "com.hdic.ci.v2.extend";
							String name = "";
							String cardId = "";
							try {
								//识别程序已安装且版本高于10时，返回的姓名和号码为加密数据
								if(AppUtil.isAppInstalled(this,packageName) && AppUtil.getAppVersionCode(this,packageName) > 10) {
										name = AESUtil.Decrypt(idcard.name, MD5Utils.encrypt16("CertificateRecognition"));
										cardId = AESUtil.Decrypt(idcard.id, MD5Utils.encrypt16("CertificateRecognition"));
								} else {//未安装或版本较低
									name = idcard.name;
									cardId = idcard.id;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							mCardId.setText(cardId);
							mName.setText(name);
							mNation.setText(idcard.nationCode + " " + idcard.nation);
							mAddress.setText(idcard.address);
							if (MyFile.isExistFile(idcard.photoPath)) {
								mPhoto.setVisibility(View.VISIBLE);
								mPhoto.setImageBitmap(BitmapFactory.decodeFile(idcard.photoPath));
								MyFile.moveFile(idcard.photoPath, getPhotoDestinationPath());
								mDeletePhoto.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks before leaving. The "是" (yes) answer is on the negative button, and finishing reports
	 * RESULT_OK if any worker was saved earlier.
	 */
	private void exit() {
		new AlertDialog.Builder(this).setTitle("确认").setMessage("确定要放弃本次登记吗？")
				.setNegativeButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(isAdd > 0 ? RESULT_OK : RESULT_CANCELED);
						finish();
					}
				}).setPositiveButton("否", null).show();
	}

	/** 新增页 **/
	// 继续登记
	private void continueAdd() {
		// Shown after a successful save. Continuing resets the form through initView and hides the
		// photo, and the activity stays open with isAdd keeping its count; declining finishes it
		// with the result code.
		new AlertDialog.Builder(this).setTitle("确认").setMessage("登记成功，是否继续登记？")
				.setNegativeButton("是，继续登记", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						initView();
						mPhoto.setVisibility(View.GONE);
					}
				}).setPositiveButton("稍后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(isAdd > 0 ? RESULT_OK : RESULT_CANCELED);
						finish();
					}
				}).show();
	}

	/**
	 * Looks up the header views and both page layouts, wires listeners and builds the pager. Pages
	 * are inflated once and kept in mListViews, and the offscreen limit equals the page count so
	 * both pages stay attached and keep their text when switching.
	 */
	private void setView() {
		mBack = (ImageButton) findViewById(R.id.imageButtonBack);
		mSave = (TextView) findViewById(R.id.textViewMore);
		mTitle = (TextView) findViewById(R.id.textViewTitle);

		mSave.setVisibility(View.VISIBLE);
		mSave.setText(getString(R.string.btn_save));
		mTitle.setText(getString(R.string.title_activity_worker));

		mBack.setOnClickListener(this);
		mSave.setOnClickListener(this);

		mTabBasic = (TextView) findViewById(R.id.tvBasic);
		mTabVBasic = findViewById(R.id.vBasic);
		mTabOther = (TextView) findViewById(R.id.tvOther);
		mTabVOther = findViewById(R.id.vOther);

		mTabBasic.setOnClickListener(mTabItemClickListener);
		mTabOther.setOnClickListener(mTabItemClickListener);

		mListViews = new ArrayList<View>();
		mPagerInflater = getLayoutInflater();

		mListViews.add(mPagerInflater.inflate(R.layout.activity_worker_page_basic, null));
		mListViews.add(mPagerInflater.inflate(R.layout.activity_worker_page_other, null));

		mPagerAdapter = new WorkerPagerAdapter();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setOffscreenPageLimit(mListViews.size());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new PagerChangeListener());

		// 基础信息
		View vBasic = mListViews.get(VIEW_BASIC);

		mCardId = (EditText) vBasic.findViewById(R.id.etCardId);
		mName = (EditText) vBasic.findViewById(R.id.etName);
		mNation = (EditText) vBasic.findViewById(R.id.etNation);
		mAddress = (EditText) vBasic.findViewById(R.id.etAddress);
		mLinkTel = (EditText) vBasic.findViewById(R.id.etLinkTel);

		mCardId.setOnClickListener(mBasicClickListener);
		// The watcher calls validateIsExist on every change, including typing, setText from card
		// results and the reset in initView.
		mCardId.addTextChangedListener(mCardIdWatcher);

		mNation.setOnClickListener(mBasicClickListener);

		mPhoto = (ImageView) vBasic.findViewById(R.id.imgPhoto);
		mDeletePhoto = (ImageView) vBasic.findViewById(R.id.imgDeletePhoto);

		mTakePhoto = (Button) vBasic.findViewById(R.id.takePhoto);
		mReadCardId = (Button) vBasic.findViewById(R.id.btnReadCard);
		mRecognitionCard = (Button) vBasic.findViewById(R.id.btnRecognitionCard);

		mTakePhoto.setOnClickListener(mBasicClickListener);
		mPhoto.setOnClickListener(mBasicClickListener);
		mReadCardId.setOnClickListener(mBasicClickListener);
		mRecognitionCard.setOnClickListener(mBasicClickListener);

		// 其它信息
		View vOther = mListViews.get(VIEW_OTHER);

		mNowRegion = (EditText) vOther.findViewById(R.id.etNowRegion);
		mNowAddress = (EditText) vOther.findViewById(R.id.etNowAddress);
		mInDate = (EditText) vOther.findViewById(R.id.etInDate);
		mRank = (EditText) vOther.findViewById(R.id.etRank);
		mCulture = (EditText) vOther.findViewById(R.id.etCulture);
		mMarriage = (EditText) vOther.findViewById(R.id.etMarriage);
		mStature = (EditText) vOther.findViewById(R.id.etStature);
		mBloodType = (EditText) vOther.findViewById(R.id.etBloodType);
		mQQ = (EditText) vOther.findViewById(R.id.etQQ);

		mNowRegion.setOnClickListener(mOtherClickListener);
		mInDate.setOnClickListener(mOtherClickListener);
		mRank.setOnClickListener(mOtherClickListener);
		mCulture.setOnClickListener(mOtherClickListener);
		mMarriage.setOnClickListener(mOtherClickListener);
		mBloodType.setOnClickListener(mOtherClickListener);
	}

	/**
	 * Resets to a blank form on the basic page, with defaults for nation, rank and marriage. It
	 * runs at creation and when the user continues after a save; clearing mCardId also fires the
	 * watcher, which shows the save button again for the empty id.
	 */
	private void initView() {
		setTabItemState(mTabBasic);
		mViewPager.setCurrentItem(VIEW_BASIC);

		mCardId.setText("");
		mName.setText("");
		mNation.setText("01 汉");
		mAddress.setText("");
		mLinkTel.setText("");

		mNowRegion.setText("");
		mNowAddress.setText("");
		mInDate.setText("");
		mRank.setText("13 群众");
		mCulture.setText("");
		mMarriage.setText("10 未婚");
		mStature.setText("");
		mBloodType.setText("");
		mQQ.setText("");

		// Showing the placeholder image and hiding the delete icon marks the form as having no
		// photo, which check rejects; the photo file itself is not deleted here.
		mPhoto.setImageResource(R.drawable.photo_camera);
		mDeletePhoto.setVisibility(View.GONE);
	}

	/**
	 * Checks the basic-page fields in a fixed order and stops at the first failure with a toast
	 * and a switch to the basic page. The other page's required fields (region, address, entry
	 * date) are checked only when all basic fields pass, and a failure there switches to the other
	 * page. Returns true only when every required field is filled.
	 */
	private boolean check() {
		boolean ret = true;
		String cardId = mCardId.getText().toString().trim();
		// Any non-empty id whose length is not 18 goes through MyIDCard.toCardId18 before
		// validation; for example a 15-character id is converted, while an 18-character id is
		// checked as typed.
		if (cardId.length() > 0 && cardId.length() != 18) {
			cardId = MyIDCard.toCardId18(mCardId.getText().toString().trim());
		}
		if (!(cardId.length() > 0)) {
			showMsg("请输入身份证号码");
			ret = false;
		} else if (!MyIDCard.check(cardId, 3)) {
			showMsg("请输入正确的身份证号码");
			ret = false;
		} else if (!(mName.getText().length() > 0)) {
			showMsg("请输入姓名");
			ret = false;
		} else if (!(mNation.getText().length() > 0)) {
			showMsg("请选择民族");
			ret = false;
		} else if (!(mAddress.getText().length() > 0)) {
			showMsg("请输入户籍地址");
			ret = false;
		} else if (!(mLinkTel.getText().length() > 0)) {
			showMsg("请输入联系电话");
			ret = false;
		} else if ((MyText.isPhonecode(mLinkTel.getText().toString().trim()) == false)) {
			showMsg("联系电话格式有误");
			ret = false;
		} else if (!(mDeletePhoto.getVisibility() == View.VISIBLE)) {
			showMsg("请拍摄从业人员照片");
			ret = false;
		}

		if (ret == false) {
			mListViews.get(VIEW_BASIC).requestFocus();
			mViewPager.setCurrentItem(VIEW_BASIC);
		} else {
			if (!(mNowRegion.getText().length() > 0)) {
				showMsg("请选择现住地区划");
				ret = false;
			} else if (!(mNowAddress.getText().length() > 0)) {
				showMsg("请输入现住地详址");
				ret = false;
			} else if (!(mInDate.getText().length() > 0)) {
				showMsg("请选择入职日期");
				ret = false;
			}
			if (ret == false) {
				mViewPager.setCurrentItem(VIEW_OTHER);
				mListViews.get(VIEW_OTHER).requestFocus();
			}
		}

		return ret;
	}

	/**
	 * Called on the UI thread from MyHandler. It first reruns the leave and employment check and
	 * returns without saving if that fails, with the message already shown by validateIsExist.
	 * Sex, birthday and household region come from parsing the card id, not from form fields.
	 */
	private void save() {
		try {
			if (validateIsExist()) {
				return;
			}
			WorkerInfo worker = new WorkerInfo();
			String cardId = mCardId.getText().toString().trim();
			// Only 15-character ids are converted here, while check converts any length other than
			// 18; an 18-character id passes through unchanged.
			if (cardId.length() == 15) {
				cardId = MyIDCard.toCardId18(mCardId.getText().toString().trim());
			}
			MyIDCard.ParseResult cardIdInfo = MyIDCard.parser(cardId);
			// 基础信息
			worker.workerId = mPersonObj.createWorkId(this);
			worker.cardId = cardId;
			worker.name = mName.getText().toString().trim();
			// A parsed sex of "1" gives "1 男" and any other value gives "2 女", in the same
			// code-space-name form as the dictionary fields.
			worker.sex = cardIdInfo.sex.equals("1") ? "1 男" : "2 女";
			worker.nation = mNation.getText().toString().trim();
			worker.birthday = cardIdInfo.birthday;
			worker.region = cardIdInfo.region;
			worker.address = mAddress.getText().toString().trim();
			worker.linkTel = mLinkTel.getText().toString().trim();

			// 其它信息
			worker.nowRegion = mNowRegion.getText().toString().trim();
			worker.nowAddress = mNowAddress.getText().toString().trim();
			// The entry date text goes through MyDateTime.toShort before it is stored.
			worker.inDate = MyDateTime.toShort(mInDate.getText().toString().trim());
			worker.rank = mRank.getText().toString().trim();
			worker.culture = mCulture.getText().toString().trim();
			worker.marriage = mMarriage.getText().toString().trim();
			worker.stature = mStature.getText().toString().trim();
			worker.bloodType = mBloodType.getText().toString().trim();
			worker.qq = mQQ.getText().toString().trim();

			if (mDeletePhoto.getVisibility() == View.VISIBLE) {
				worker.photo = getPhotoDestinationPath();
			}

			// On success the count rises and the continue dialog opens; a false result from
			// addWorker and any exception both show the same failure message.
			if (mPersonObj.addWorker(worker)) {
				isAdd++;
				continueAdd();
			} else {
				showInfo("从业人员登记失败");
			}
		} catch (Exception ex) {
			MyLog.e("WorkerAddActivity->save()" + ex.getMessage());
			showInfo("从业人员登记失败");
		} finally {
			// Runs in every case and hides the soft keyboard using the card id field's window
			// token.
			InputMethodManager imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mCardId.getWindowToken(), 0);
		}
	}

	private void showMsg(String msg) {
		MyMsg.toastS(WorkerAddActivity.this, msg);
	}

	private void showInfo(String msg) {
		MyMsg.info(WorkerAddActivity.this, msg);
	}

	/**
	 * Adapter over the fixed mListViews list. instantiateItem adds the page's view and returns
	 * that same view as the key, so isViewFromObject is a plain identity check.
	 */
	private class WorkerPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	private void shootOrDelete(boolean shoot) {
		if (shoot) {
			shootPhoto();
		} else {
			deletePhoto();
		}
	}

	/**
	 * Needs external storage. It clears the temp file, then launches MyCameraPic with the target
	 * path in src; the result comes back under REQ_CODE_CAMERA.
	 */
	private void shootPhoto() {
		if (!MyDevice.isHasSD()) {
			MyMsg.info(WorkerAddActivity.this, "请插入存储卡");
		} else {
			String tempPhoto = getPhotoTempPath();
			MyFile.deleteFile(tempPhoto);
			Intent intent = new Intent(WorkerAddActivity.this, MyCameraPic.class);
			intent.putExtra("src", tempPhoto);
			startActivityForResult(intent, REQ_CODE_CAMERA);
		}
	}

	/**
	 * After confirmation it deletes the destination file and hides both the image and the delete
	 * icon, so check will ask for a new photo.
	 */
	private void deletePhoto() {
		new AlertDialog.Builder(this).setTitle("确认").setMessage("确定要删除照片吗？")
				.setNegativeButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPhoto.setImageResource(R.drawable.photo_camera);
						MyFile.deleteFile(getPhotoDestinationPath());
						mDeletePhoto.setVisibility(View.GONE);
						mPhoto.setVisibility(View.GONE);
					}
				}).setPositiveButton("否", null).show();
	}

	/**
	 * Tab taps only move the pager; the tab highlight follows through
	 * PagerChangeListener.onPageSelected.
	 */
	private OnClickListener mTabItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			if (mTabBasic.getId() == vId) {
				mViewPager.setCurrentItem(VIEW_BASIC);
			} else if (mTabOther.getId() == vId) {
				mViewPager.setCurrentItem(VIEW_OTHER);
			}
		}
	};

	/**
	 * Clears the selected state on both tab labels and their indicator views, then selects the
	 * pair whose label has the same id as v.
	 */
	private void setTabItemState(TextView v) {
		mTabBasic.setSelected(false);
		mTabVBasic.setSelected(false);
		mTabOther.setSelected(false);
		mTabVOther.setSelected(false);

		if (mTabBasic.getId() == v.getId()) {
			mTabBasic.setSelected(true);
			mTabVBasic.setSelected(true);
		} else if (mTabOther.getId() == v.getId()) {
			mTabOther.setSelected(true);
			mTabVOther.setSelected(true);
		}
	}

	private TextWatcher mCardIdWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			validateIsExist();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	/**
	 * Returns true when the card id belongs to someone with leave data that has not been uploaded,
	 * or to someone still employed; both cases show a message and hide save so the person cannot
	 * be registered again. Otherwise it shows save and, if the household address is empty and the
	 * id has at least 15 characters, fills the address with the region name for the first six
	 * characters. An empty id skips both lookups.
	 */
	private boolean validateIsExist() {
		boolean ret = false;
		String cardId = mCardId.getText().toString().trim();
		// 15-character ids are converted before the lookups, so they are compared in the
		// 18-character form.
		if (cardId.length() == 15) {
			cardId = MyIDCard.toCardId18(mCardId.getText().toString().trim());
		}
		if (cardId.length() > 0 && mPersonObj.isExistPersonLogout(cardId)) {// 存在本地未上传的离职信息
			ret = true;
			showInfo("该人员存在未上传的离职信息，请先上传离职信息");
			mSave.setVisibility(View.GONE);
		} else if (cardId.length() > 0 && mPersonObj.isExistPersonNoLogout(cardId)) {// 存在且未离职
			ret = true;
			showInfo("该人员未离职，请先登记离职信息并上传");
			mSave.setVisibility(View.GONE);
		} else {
			mSave.setVisibility(View.VISIBLE);

			if(mAddress.getText().length() <= 0 && cardId.length() >= 15) {
				// For example, an id starting with 110105 looks up region 110105.
				String regionId = cardId.substring(0, 6).toString(); //根据身份证ID取户籍地址
				mAddress.setText(mPersonObj.getRegionName(regionId));
			}
		}

		return ret;
	}

	/**
	 * Keeps the tab highlight in step when the user swipes between pages.
	 */
	private class PagerChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			if (index == VIEW_BASIC) {
				setTabItemState(mTabBasic);
			} else if (VIEW_OTHER == index) {
				setTabItemState(mTabOther);
			}
		}

	}

	private OnClickListener mBasicClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (MyClickUtils.isFastDoubleClick()) {
				return;
			}
			int vId = v.getId();
			Intent intent = new Intent();
			// Opens CardIdActivity with the current text; the edited id comes back in the cardid
			// extra.
			if (mCardId.getId() == vId) {
				intent.putExtra("cardid", mCardId.getText().toString());
				intent.setClass(WorkerAddActivity.this, CardIdActivity.class);
				startActivityForResult(intent, REQ_CODE_CARDID);
			} else if (mNation.getId() == vId) {
				// The dictionary picker gets a table and a title, and the chosen entry comes back
				// in the value extra.
				intent.putExtra("title", "民族");
				intent.putExtra("table", "T_Nation");
				intent.setClass(WorkerAddActivity.this, DicListActivity.class);
				startActivityForResult(intent, REQ_CODE_NATION);
			} else if (mTakePhoto.getId() == vId) {
				shootOrDelete(true);
			} else if (mPhoto.getId() == vId) {
				// Tapping the photo opens the delete confirmation rather than a new capture.
				shootOrDelete(false);
			} else if (mReadCardId.getId() == vId) {
				// Implicit intent for the card reader action; if no activity handles it,
				// startActivityForResult throws and the catch shows a message.
				try {
					Intent intentReadCard = new Intent("com.braroria.action.CVR");
					intentReadCard.putExtra("save", false);
					startActivityForResult(intentReadCard, REQ_CODE_READCARD);
				} catch (Exception e) {
					MyMsg.info(WorkerAddActivity.this, "未安装读卡器");
				}
			} else if(mRecognitionCard.getId() == vId){
				// ReconizeCardUtil starts the recognizer, and its result comes back under
				// REQ_CODE_CI.
				ReconizeCardUtil.startReconizeActivity(WorkerAddActivity.this,REQ_CODE_CI);
			}

		}
	};

	private OnClickListener mOtherClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (MyClickUtils.isFastDoubleClick()) {
				return;
			}
			int vId = v.getId();
			Intent intent = new Intent();
			if (mNowRegion.getId() == vId) {
				intent.setClass(WorkerAddActivity.this, RegionListActivity.class);
				// The region picker gets the four characters at indexes 3 to 6 of the company id,
				// with level 4; the company id needs at least 7 characters or substring throws.
				intent.putExtra("region", Settings.getCompanyId(WorkerAddActivity.this).substring(3, 7));
				intent.putExtra("level", 4);
				startActivityForResult(intent, REQ_CODE_REGION);
			} else if (mInDate.getId() == vId) {
				intent.setClass(WorkerAddActivity.this, DateTimeActivity.class);
				startActivityForResult(intent, REQ_CODE_IN_DATE);
			} else if (mRank.getId() == vId) {
				intent.putExtra("table", "T_Rank");
				intent.putExtra("title", "政治面貌");
				intent.setClass(WorkerAddActivity.this, DicListActivity.class);
				startActivityForResult(intent, REQ_CODE_RANK);
			} else if (mCulture.getId() == vId) {
				intent.putExtra("table", "T_Education");
				intent.putExtra("title", "文化程度");
				intent.setClass(WorkerAddActivity.this, DicListActivity.class);
				startActivityForResult(intent, REQ_CODE_CULTURE);
			} else if (mMarriage.getId() == vId) {
				intent.putExtra("table", "T_Marriage");
				intent.putExtra("title", "婚姻状况");
				intent.setClass(WorkerAddActivity.this, DicListActivity.class);
				startActivityForResult(intent, REQ_CODE_MARRIAGE);
			} else if (mBloodType.getId() == vId) {
				intent.putExtra("table", "T_BloodType");
				intent.putExtra("title", "血型");
				intent.setClass(WorkerAddActivity.this, DicListActivity.class);
				startActivityForResult(intent, REQ_CODE_BLOOD_TYPE);
			}
		}
	};
}
