/*
 * Lets a user edit an existing worker record on two pager pages, one for identity data and one for
 * other details, then validates the fields and saves them. onCreate reads workerId from the
 * launching intent, setView binds the widgets, and initView fills them from the stored record and
 * photo. Fields are filled by typing, by picker screens, by the camera, or by card reading and
 * recognition results. All of these are started with startActivityForResult, and their replies
 * arrive in onActivityResult, keyed by the REQ_CODE constants. Saving runs through MyHandler: a
 * start message shows a dialog and posts the edit 800 ms later, edit writes through
 * Worker.editWorker, and a stop message dismisses the dialog. The current photo lives at one fixed
 * destination file, and the visibility of the delete-photo icon serves as the flag that a photo is
 * present.
 */
package com.braroria.vehiclescrap.activity.worker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.braroria.widgets.MyHintEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WorkerEditActivity extends Activity implements OnClickListener {

	/**
	 * Request codes passed to startActivityForResult; each one selects the branch in
	 * onActivityResult that copies the reply into its field, so the values must stay distinct.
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
	private static final int REQ_CODE_READCARD = 10;
	private static final int REQ_CODE_CI = 11;

	/**
	 * Message codes for MyHandler; a save runs START_PROGRESS, then EDIT after a delay, then
	 * STOP_PROGRESS.
	 */
	private static final int HANDLER_START_PROGRESS = 0;
	private static final int HANDLER_STOP_PROGRESS = 1;
	private static final int HANDLER_EDIT = 2;

	/**
	 * Page indexes into mListViews and the ViewPager; they match the order in which setView adds
	 * the two layouts.
	 */
	private static final int VIEW_BASIC = 0;
	private static final int VIEW_OTHER = 1;

	/**
	 * Id of the worker being edited, taken from the "workerId" extra in onCreate and passed to the
	 * load, photo and save calls.
	 */
	private String workerId = "";
	private MyHintEditText mCardId;
	private MyHintEditText mName;
	private EditText mNation;
	private EditText mAddress;
	private EditText mLinkTel;
	private EditText mNowRegion;
	private EditText mNowAddress;
	private EditText mInDate;
	private EditText mRank;
	private EditText mCulture;
	private EditText mMarriage;
	private EditText mStature;
	private EditText mBloodType;
	private EditText mQQ;
	private ImageButton mBack;
	private TextView mTitle;
	private TextView mSave;

	private ImageView mPhoto;
	private ImageView mDeletePhoto;
	private Button mTakePhoto;
	private Button mReadCardId;
	private Button mRecognitionCard;
	/**
	 * Set from editWorker's result on each save; the back button reports RESULT_OK to the caller
	 * only when the latest save succeeded.
	 */
	private boolean isEdit = false;

	/**
	 * Data access object used to read the worker, read its photo and write edits.
	 */
	Worker mPersonObj;

	private MyHandler mUIHandler;

	private TextView mTabBasic;
	private View mTabVBasic;
	private TextView mTabOther;
	private View mTabVOther;

	private List<View> mListViews;
	private ViewPager mViewPager;
	private LayoutInflater mPagerInflater;
	private WorkerPagerAdapter mPagerAdapter;

	/**
	 * Switches pages when a tab header is tapped; PagerChangeListener then updates the tab
	 * highlight once the page changes.
	 */
	private OnClickListener mTabItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (mTabBasic.getId() == id) {
				mViewPager.setCurrentItem(VIEW_BASIC);
			} else if (mTabOther.getId() == id) {
				mViewPager.setCurrentItem(VIEW_OTHER);
			}
		}
	};

	private OnClickListener mBasicClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps that MyClickUtils reports as a fast double click are dropped, so a picker is
			// not started twice.
			if (!MyClickUtils.isFastDoubleClick()) {
				int id = v.getId();
				Intent intent = new Intent();
				if (mCardId.getId() == id) {
					// The current number is passed so the card-id screen can start from it; its
					// reply comes back under REQ_CODE_CARDID.
					intent.putExtra("cardid", mCardId.getText().toString());
					intent.setClass(WorkerEditActivity.this, CardIdActivity.class);
					startActivityForResult(intent, REQ_CODE_CARDID);
				} else if (mNation.getId() == id) {
					// DicListActivity gets a screen title and a dictionary table name; the chosen
					// entry comes back in the "value" extra.
					intent.putExtra("title", "民族");
					intent.putExtra("table", "T_Nation");
					intent.setClass(WorkerEditActivity.this, DicListActivity.class);
					startActivityForResult(intent, REQ_CODE_NATION);
				} else if (mTakePhoto.getId() == id) {
					shootOrDelete(true);
				} else if (mPhoto.getId() == id) {
					// Tapping the photo itself asks to delete it rather than retake it.
					shootOrDelete(false);
				} else if (mReadCardId.getId() == id) {
					// Starting an implicit action that no installed app handles throws, and the
					// catch turns that into a message that the reader is not installed.
					try {
						Intent intentReadCard = new Intent("com.braroria.action.CVR");
						startActivityForResult(intentReadCard, REQ_CODE_READCARD);
					} catch (Exception e) {
						MyMsg.info(WorkerEditActivity.this, "未安装读卡器");
					}
				} else if (mRecognitionCard.getId() == id) {
					ReconizeCardUtil.startReconizeActivity(WorkerEditActivity.this, REQ_CODE_CI);
				}
			}
		}

	};

	private OnClickListener mOtherClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!MyClickUtils.isFastDoubleClick()) {
				int id = v.getId();
				Intent intent = new Intent();
				if (mNowRegion.getId() == id) {
					intent.setClass(WorkerEditActivity.this, RegionListActivity.class);
					// The region picker is seeded with characters 3 to 6 of the company id (end
					// index 7 is exclusive) and asked for level 4; for example "ABC1234xyz" gives
					// "1234".
					intent.putExtra("region", Settings.getCompanyId(WorkerEditActivity.this).substring(3, 7));
					intent.putExtra("level", 4);
					startActivityForResult(intent, REQ_CODE_REGION);
				} else if (mInDate.getId() == id) {
					intent.setClass(WorkerEditActivity.this, DateTimeActivity.class);
					startActivityForResult(intent, REQ_CODE_IN_DATE);
				} else if (mRank.getId() == id) {
					intent.putExtra("table", "T_Rank");
					intent.putExtra("title", "政治面貌");
					intent.setClass(WorkerEditActivity.this, DicListActivity.class);
					startActivityForResult(intent, REQ_CODE_RANK);
				} else if (mCulture.getId() == id) {
					intent.putExtra("table", "T_Education");
					intent.putExtra("title", "文化程度");
					intent.setClass(WorkerEditActivity.this, DicListActivity.class);
					startActivityForResult(intent, REQ_CODE_CULTURE);
				} else if (mMarriage.getId() == id) {
					intent.putExtra("table", "T_Marriage");
					intent.putExtra("title", "婚姻状况");
					intent.setClass(WorkerEditActivity.this, DicListActivity.class);
					startActivityForResult(intent, REQ_CODE_MARRIAGE);
				} else if (mBloodType.getId() == id) {
					intent.putExtra("table", "T_BloodType");
					intent.putExtra("title", "血型");
					intent.setClass(WorkerEditActivity.this, DicListActivity.class);
					startActivityForResult(intent, REQ_CODE_BLOOD_TYPE);
				}
			}
		}
	};

	/**
	 * Returns the fixed temp file the camera screen writes into, creating the temp folder first;
	 * the SD path is joined directly to the folder name, with no separator added.
	 */
	private String getPhotoTempPath() {
		String retPath = MyFile.getSDPath();
		if (!MyFile.isExistPath(retPath + "HDVehicleScrap/temp/")) {
			MyFile.createDirectory(retPath + "HDVehicleScrap/temp/");
		}
		return retPath + "HDVehicleScrap/temp/" + "tempphoto.jpg";
	}

	/**
	 * Returns the single file where the current photo is kept for saving; camera shots, card
	 * photos, deletion and edit all use this same path.
	 */
	private String getPhotoDestinationPath() {
		String retPath = MyFile.getSDPath();
		if (!MyFile.isExistPath(retPath + "HDVehicleScrap/temp/")) {
			MyFile.createDirectory(retPath + "HDVehicleScrap/temp/");
		}

		return retPath + "HDVehicleScrap/temp/" + "photo.jpg";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker);

		Intent intent = getIntent();
		// getExtras() is read with no null check, so the launching intent must carry extras that
		// include "workerId".
		workerId = intent.getExtras().getString("workerId");

		mPersonObj = new Worker();
		// The handler is created before any save can be posted; it also builds the progress dialog
		// with this activity as its context.
		mUIHandler = new MyHandler(this, this);

		// setView must run before initView, because initView writes into the widgets that setView
		// binds.
		setView();
		initView();
	}

	/**
	 * Runs the save steps on the thread that created it; holding the activity through a
	 * WeakReference lets it skip messages once the activity is gone, instead of keeping the
	 * activity alive.
	 */
	private static class MyHandler extends Handler {
		private ProgressDialog progressDialog;

		private WeakReference<WorkerEditActivity> refActivity;

		public MyHandler(WorkerEditActivity myActivity, Context context) {
			refActivity = new WeakReference<WorkerEditActivity>(myActivity);
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so the user cannot dismiss it while the save is
			// pending.
			progressDialog.setCancelable(false);
		}

		@Override
		public void handleMessage(Message msg) {
			WorkerEditActivity myActivity = refActivity.get();
			if (myActivity != null) {
				switch (msg.what) {
				// Shows the dialog, then schedules the actual edit 800 ms later, so the dialog can
				// be drawn before edit occupies this same thread.
				case HANDLER_START_PROGRESS:
					if (!progressDialog.isShowing())
						progressDialog.show();
					progressDialog.setMessage("正在保存...");
					Message mMsg = new Message();
					mMsg.what = HANDLER_EDIT;
					myActivity.mUIHandler.sendMessageDelayed(mMsg, 800);
					break;
				case HANDLER_STOP_PROGRESS:
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					break;
				// edit returns before the stop message is sent, so the dialog stays up for the
				// whole save; the stop message is queued rather than run inline.
				case HANDLER_EDIT:
					myActivity.edit();
					Message stopMsg = new Message();
					stopMsg.what = HANDLER_STOP_PROGRESS;
					myActivity.mUIHandler.sendMessage(stopMsg);
					break;

				default:
					super.handleMessage(msg);
					break;
				}

			}
		}
	}

	/**
	 * Handles the title bar: back returns to the caller, while save validates first and only then
	 * posts the start message.
	 */
	@Override
	public void onClick(View v) {
		if (!MyClickUtils.isFastDoubleClick()) {
			int id = v.getId();
			if (mBack.getId() == id) {
				// The result follows the latest save: a successful save earlier on this screen
				// makes back report RESULT_OK even if nothing changed afterwards.
				setResult(isEdit == true ? RESULT_OK : RESULT_CANCELED);
				finish();
			} else if (mSave.getId() == id) {
				if (check()) {
					Message msg = new Message();
					msg.what = HANDLER_START_PROGRESS;
					mUIHandler.sendMessage(msg);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch reads its reply only on RESULT_OK, except the two card branches, which
		// accept any code other than RESULT_CANCELED.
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
		// The camera returns the path it wrote in "src"; that file is copied to the destination
		// path and the temporary one is removed, and the now visible delete icon marks that a
		// photo exists.
		case REQ_CODE_CAMERA:
			if (RESULT_OK == resultCode) {
				if (data.hasExtra("src")) {
					String src = data.getStringExtra("src");
					String des = getPhotoDestinationPath();
					MyFile.copyFile(src, des);
					MyFile.deleteFile(src);
					mPhoto.setVisibility(View.VISIBLE);
					mPhoto.setImageBitmap(BitmapFactory.decodeFile(des));
					mDeletePhoto.setVisibility(View.VISIBLE);
				}
			}
			break;
		case REQ_CODE_REGION:
			if (RESULT_OK == resultCode) {
				// The region field stores the id and the name joined by a space; for example id
				// "1234" and name "X" give "1234 X".
				mNowRegion.setText(new StringBuilder().append(data.getExtras().getString("region_id")).append(" ")
						.append(data.getExtras().getString("region_name")).toString());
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
		// The reader returns its card as JSON in "idcard"; blank JSON or a null parse leaves the
		// form unchanged.
		case REQ_CODE_READCARD:
			if (RESULT_CANCELED != resultCode) {
				String idcardJson = data.getStringExtra("idcard");
				if (null != idcardJson && idcardJson.trim().length() > 0) {
					Gson gson = new Gson();
					IDCard idcard = gson.fromJson(idcardJson, IDCard.class);
					if (null != idcard) {
						mCardId.setText(idcard.id);
						mName.setText(idcard.name);
						// Nation is written as the card's nation code and nation name joined by a
						// space.
						mNation.setText(new StringBuilder().append(idcard.nationCode).append(" ").append(idcard.nation)
								.toString());
						mAddress.setText(idcard.address);
						// The card photo is decoded from its own path before it is moved to the
						// destination path that save reads; in the other order, decode would look
						// for a file that has already been moved away.
						if (MyFile.isExistFile(idcard.photoPath)) {
							mPhoto.setVisibility(View.VISIBLE);
							mPhoto.setImageBitmap(BitmapFactory.decodeFile(idcard.photoPath));
							MyFile.moveFile(idcard.photoPath, getPhotoDestinationPath());
							mDeletePhoto.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			break;
		case REQ_CODE_CI:// 身份证识别
			if (RESULT_CANCELED != resultCode) {
				String idcardJson = data.getStringExtra("idcard");
				if (null != idcardJson && idcardJson.trim().length() > 0) {
					Gson gson = new Gson();
					IDCard idcard = gson.fromJson(idcardJson, IDCard.class);
					// Besides a non-null parse, the card id must be non-blank before any field is
					// touched.
					if (null != idcard && idcard.id.trim().length() > 0) {
						String packageName = "com.hdic.ci.v2.extend";
						String name = "";
						String id = "";
						try {
							// When the named package is installed with a version code above 10,
							// name and id are AES-decrypted with a key that MD5Utils.encrypt16
							// derives from a fixed seed; otherwise they are taken as sent.
							if (AppUtil.isAppInstalled(this, packageName)
									&& AppUtil.getAppVersionCode(this, packageName) > 10) {
								name = AESUtil.Decrypt(idcard.name, MD5Utils.encrypt16("YOUR_AES_KEY_SEED"));
								id = AESUtil.Decrypt(idcard.id, MD5Utils.encrypt16("YOUR_AES_KEY_SEED"));
							} else {
								name = idcard.name;
								id = idcard.id;
							}
						} catch (Exception e) {
							e.printStackTrace();

						}

						mCardId.setText(id);
						mName.setText(name);
						mNation.setText(new StringBuilder().append(idcard.nationCode).append(" ").append(idcard.nation)
								.toString());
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
			break;
		default:
			break;
		}

	}

	/**
	 * Binds the title bar, the tabs and the two pager pages; the page layouts are inflated by hand
	 * so that their fields can be looked up on each page view before the pager shows them.
	 */
	private void setView() {
		mBack = (ImageButton) findViewById(R.id.imageButtonBack);
		mSave = (TextView) findViewById(R.id.textViewMore);
		mTitle = (TextView) findViewById(R.id.textViewTitle);

		mSave.setVisibility(View.VISIBLE);
		mSave.setText(getString(R.string.btn_save));
		mTitle.setText(getString(R.string.title_activity_worker_edit));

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
		// The limit equals the page count, so with two pages neither page is destroyed when off
		// screen.
		mViewPager.setOffscreenPageLimit(mListViews.size());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new PagerChangeListener());

		View vBasic = mListViews.get(VIEW_BASIC);

		// Basic-page fields are looked up in that page's inflated view, because the pages are not
		// part of the activity layout when this runs.
		mCardId = (MyHintEditText) vBasic.findViewById(R.id.etCardId);
		mName = (MyHintEditText) vBasic.findViewById(R.id.etName);
		mNation = (EditText) vBasic.findViewById(R.id.etNation);
		mAddress = (EditText) vBasic.findViewById(R.id.etAddress);
		mLinkTel = (EditText) vBasic.findViewById(R.id.etLinkTel);
		mCardId.setOnClickListener(mBasicClickListener);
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
	 * Loads the worker into the form; edit also runs it again after a successful save to reload
	 * the stored values.
	 */
	private void initView() {
		setTabItemState(mTabBasic);
		mViewPager.setCurrentItem(VIEW_BASIC);
		WorkerInfo worker = mPersonObj.getWorkerDetail(workerId);
		mCardId.setText(worker.cardId);
		mName.setText(worker.name);
		mNation.setText(worker.nation);
		mAddress.setText(worker.address);
		mLinkTel.setText(worker.linkTel);
		mNowRegion.setText(worker.nowRegion);
		mNowAddress.setText(worker.nowAddress);
		mInDate.setText(worker.inDate);
		mRank.setText(worker.rank);
		mCulture.setText(worker.culture);
		mMarriage.setText(worker.marriage);
		mStature.setText(worker.stature);
		mBloodType.setText(worker.bloodType);
		mQQ.setText(worker.qq);

		// Resets the photo views before loading, so a rerun after a save does not keep the
		// previous image state.
		mPhoto.setImageResource(R.drawable.photo_camera);
		mDeletePhoto.setVisibility(View.GONE);
		// A photo left in the shared destination by an earlier screen is not this worker's.
		MyFile.deleteFile(getPhotoDestinationPath());

		// A returned bitmap with a height above 0 counts as a photo and makes the delete icon
		// visible, which check and edit read as a photo being present.
		Bitmap bt = mPersonObj.getPhoto(workerId, false);

		if (null != bt && bt.getHeight() > 0) {
			mPhoto.setVisibility(View.VISIBLE);
			mPhoto.setImageBitmap(bt);
			mDeletePhoto.setVisibility(View.VISIBLE);
		} else {
			mPhoto.setVisibility(View.GONE);
			mDeletePhoto.setVisibility(View.GONE);
		}

		mCardId.setIsDetail(true);
		mName.setIsDetail(true);

		// With these buttons hidden, the reader and recognition branches of onActivityResult
		// cannot be started from this screen.
		mReadCardId.setVisibility(View.GONE);
		mRecognitionCard.setVisibility(View.GONE);
	}

	/**
	 * Validates the basic fields in order and stops at the first failure with a toast; only when
	 * all of them pass are the three required fields of the other page checked, and the page with
	 * the failure is brought to the front.
	 */
	private boolean check() {
		boolean ret = true;

		String cardId = mCardId.getText().toString().trim();
		// A non-empty number whose length is not 18, such as a 15-character one, is converted by
		// MyIDCard.toCardId18 before checking; the field itself keeps what was typed.
		if (cardId.length() > 0 && cardId.length() != 18) {
			cardId = MyIDCard.toCardId18(mCardId.getText().toString().trim());
		}

		if (cardId.length() <= 0) {
			showMsg("请输入身份证号码");
			ret = false;
		} else if (!MyIDCard.check(cardId, 3)) {
			showMsg("请输入正确的身份证号码");
			ret = false;
		} else if (mName.getText().length() <= 0) {
			showMsg("请输入姓名");
			ret = false;
		} else if (mNation.getText().length() <= 0) {
			showMsg("请选择民族");
			ret = false;
		} else if (mAddress.getText().length() <= 0) {
			showMsg("请输入户籍地址");
			ret = false;
		} else if (mLinkTel.getText().length() <= 0) {
			showMsg("请输入联系电话");
			ret = false;
		} else if (!MyText.isPhonecode(mLinkTel.getText().toString().trim())) {
			showMsg("联系电话格式有误");
			ret = false;
		} else if (mDeletePhoto.getVisibility() != View.VISIBLE) {
			showMsg("请拍摄从业人员照片");
			ret = false;
		}

		if (!ret) {
			mListViews.get(VIEW_BASIC).requestFocus();
			mViewPager.setCurrentItem(VIEW_BASIC);
		} else {
			if (mNowRegion.getText().length() <= 0) {
				showMsg("请选择现住地区划");
				ret = false;
			} else if (mNowAddress.getText().length() <= 0) {
				showMsg("请输入现住地详址");
				ret = false;
			} else if (mInDate.getText().length() <= 0) {
				showMsg("请选择入职日期");
				ret = false;
			}
			if (!ret) {
				mViewPager.setCurrentItem(VIEW_OTHER);
				mListViews.get(VIEW_OTHER).requestFocus();
			}
		}

		return ret;
	}

	/**
	 * Builds a WorkerInfo from the form and saves it through editWorker, deriving sex, birthday
	 * and region from the card number with MyIDCard.parser rather than from fields. Any exception
	 * is logged and reported as a failed save, and the keyboard is hidden either way.
	 */
	private void edit() {
		try {
			WorkerInfo worker = new WorkerInfo();
			String cardId = mCardId.getText().toString().trim();
			// 15位转18位身份证号码
			if (cardId.length() == 15) {
				cardId = MyIDCard.toCardId18(mCardId.getText().toString().trim());
			}
			// Unlike check, which converts any non-18 length, this step converts only a
			// 15-character number.
			MyIDCard.ParseResult cardIdInfo = MyIDCard.parser(cardId);
			worker.workerId = workerId;
			worker.cardId = cardId;
			worker.name = mName.getText().toString().trim();
			// A parsed sex code of "1" maps to "1 男", and any other value maps to "2 女".
			worker.sex = cardIdInfo.sex.equals("1") == true ? "1 男" : "2 女";
			worker.nation = mNation.getText().toString().trim();
			worker.birthday = cardIdInfo.birthday;
			worker.region = cardIdInfo.region;
			worker.address = mAddress.getText().toString().trim();
			worker.linkTel = mLinkTel.getText().toString().trim();
			worker.nowRegion = mNowRegion.getText().toString().trim();
			worker.nowAddress = mNowAddress.getText().toString().trim();
			// The picked date text passes through MyDateTime.toShort before it is stored.
			worker.inDate = MyDateTime.toShort(mInDate.getText().toString().trim());
			worker.rank = mRank.getText().toString().trim();
			worker.culture = mCulture.getText().toString().trim();
			worker.marriage = mMarriage.getText().toString().trim();
			worker.stature = mStature.getText().toString().trim();
			worker.bloodType = mBloodType.getText().toString().trim();
			worker.qq = mQQ.getText().toString().trim();

			// The photo path is sent only while the delete icon is visible; otherwise worker.photo
			// is left unset.
			if (mDeletePhoto.getVisibility() == View.VISIBLE) {
				worker.photo = getPhotoDestinationPath();
			}

			// isEdit keeps the latest outcome, so a failed save after a successful one makes back
			// report RESULT_CANCELED.
			isEdit = mPersonObj.editWorker(worker);

			if (isEdit) {
				// Reloading after success also deletes the destination photo file and refreshes
				// the photo from getPhoto.
				initView();
				showInfo("从业人员修改成功");
			} else
				showInfo("从业人员修改失败");
		} catch (Exception ex) {
			MyLog.e("WorkerEditActivity->edit()" + ex.getMessage());
			showInfo("从业人员修改失败");
		} finally {
			// 隐藏软键盘
			InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(mCardId.getWindowToken(), 0);
		}
	}

	/**
	 * Validation messages use a short toast, while save outcomes go through MyMsg.info.
	 */
	private void showMsg(String msg) {
		MyMsg.toastS(this, msg);
	}

	private void showInfo(String msg) {
		MyMsg.info(this, msg);
	}

	/**
	 * true starts the camera; false asks whether to delete the current photo.
	 */
	private void shootOrDelete(boolean isTakePhoto) {
		if (isTakePhoto) {
			shootPhoto();
		} else {
			deletePhoto();
		}

	}

	/**
	 * Without storage, a message is shown and the camera is not started; otherwise the old temp
	 * file is removed first, so a leftover shot cannot be taken for the new one, and the camera is
	 * told to write to that path.
	 */
	private void shootPhoto() {
		if (!MyDevice.isHasSD()) {
			MyMsg.info(this, "请插入存储卡");
		} else {
			String tempPhoto = getPhotoTempPath();
			MyFile.deleteFile(tempPhoto);
			Intent intent = new Intent(this, MyCameraPic.class);
			intent.putExtra("src", tempPhoto);

			startActivityForResult(intent, REQ_CODE_CAMERA);
		}
	}

	private void deletePhoto() {
		// Confirming with "是", which sits on the negative button, deletes the destination file and
		// hides both photo views; "否" only closes the dialog.
		new AlertDialog.Builder(this).setTitle("确认").setMessage("确定要删除照片吗？").setNegativeButton("是", new DialogInterface.OnClickListener() {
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
	 * Clears the selected state of both tab labels and their underline views, then selects the
	 * pair that matches v, so at most one tab shows as active.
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

	/**
	 * Serves the two prebuilt page views through the older PagerAdapter callbacks that take a View
	 * container, which is cast to ViewPager; each page's view is its own key, so isViewFromObject
	 * compares identity.
	 */
	private class WorkerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			// The same view object is added each time the page is created and removed when it is
			// destroyed, so the field state lives in mListViews rather than in the pager.
			return mListViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private class PagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Keeps the tab highlight in step with the page, whether the change came from a swipe or
		 * from a tab tap.
		 */
		@Override
		public void onPageSelected(int arg0) {
			if (arg0 == VIEW_BASIC) {
				setTabItemState(mTabBasic);
			} else if (VIEW_OTHER == arg0) {
				setTabItemState(mTabOther);
			}
		}
	}
}
