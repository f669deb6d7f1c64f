/*
 * Shows a read-only, four-tab detail view of one record picked by the "regId" intent extra. The
 * tabs are car, sender, accident and suspect pages in a ViewPager, with a RadioGroup tab strip
 * that stays in step with swiping. onCreate reads regId and builds the tabs and pager, and all
 * four page layouts are inflated at that point. The pager adapter attaches each page and binds its
 * widgets into activity fields. Once the suspect page is bound, initView loads data from Undertake
 * and fills those widgets. Loading is chained: the car comes first, then the sender, then accident
 * and suspect only when the car flags them; a missing record at any step shows a toast and closes
 * the activity.
 */
package com.braroria.vehiclescrap.activity.undertake;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyText;
import com.braroria.vehiclescrap.R;
import com.braroria.vehiclescrap.impls.Undertake;
import com.braroria.vehiclescrap.models.AccidentInfo;
import com.braroria.vehiclescrap.models.CarInfo;
import com.braroria.vehiclescrap.models.ExchangeInfo;
import com.braroria.vehiclescrap.models.SuspectInfo;

import java.util.ArrayList;

/**
 * The activity is its own listener: onClick handles only the back button, and onCheckedChanged
 * turns tab changes into page changes.
 */
public class UndertakeDetailActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	/**
	 * These are page positions in both mViews and the ViewPager. They must match the inflate order
	 * in iniController, because onCheckedChanged and onPageSelected map tabs btn1 to btn4 onto
	 * them one to one.
	 */
	private static final int VIEW_CAR = 0;
	private static final int VIEW_SEND = 1;
	private static final int VIEW_ACCIDENT = 2;
	private static final int VIEW_SUSPECT = 3;

	private ImageButton mBack;
	private TextView mTitle;
	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	private RadioButton mRadioButton3;
	private RadioButton mRadioButton4;
	/**
	 * These indicator images are paired with the four tab buttons and recoloured through their
	 * background: initColor greys all four, and onCheckedChanged colours the selected one.
	 */
	private ImageView mImageView1;
	private ImageView mImageView2;
	private ImageView mImageView3;
	private ImageView mImageView4;
	private ViewPager mViewPager;
	/**
	 * Holds the four pre-inflated page views in VIEW_ order. The adapter only attaches them to the
	 * pager and detaches them; it never creates them.
	 */
	private ArrayList<View> mViews;

	/**
	 * Supplies the car, sender, accident and suspect lookups, the photos and the region text used
	 * by initView.
	 */
	Undertake mUndertakeObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_undertake);

		mUndertakeObj = new Undertake();
		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so the caller must start this activity with a
		// "regId" extra. That value keys every lookup in initView.
		regId = intent.getExtras().getString("regId");

		// Builds only the title, tabs and pager here; the data load runs later, from the adapter's
		// instantiateItem.
		setView();
	}

	@Override
	public void onClick(View v) {
		// A click reported by MyClickUtils as a fast double click is ignored entirely.
		if (!MyClickUtils.isFastDoubleClick()) {
			if (mBack.getId() == v.getId()) {
				this.finish();
			}
		}
	}

	private void setView() {
		mBack = (ImageButton) findViewById(R.id.imageButtonBack);
		mTitle = (TextView) findViewById(R.id.textViewTitle);
		mBack.setOnClickListener(this);
		mTitle.setText(getString(R.string.title_activity_undertake_detail));

		iniController();
		mUndertakeObj = new Undertake();
	}

	private void iniController() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);

		mRadioButton1 = (RadioButton) findViewById(R.id.btn1);
		mRadioButton2 = (RadioButton) findViewById(R.id.btn2);
		mRadioButton3 = (RadioButton) findViewById(R.id.btn3);
		mRadioButton4 = (RadioButton) findViewById(R.id.btn4);

		mImageView1 = (ImageView) findViewById(R.id.img1);
		mImageView2 = (ImageView) findViewById(R.id.img2);
		mImageView3 = (ImageView) findViewById(R.id.img3);
		mImageView4 = (ImageView) findViewById(R.id.img4);

		// Inflation order fixes the page index: car 0, sender 1, accident 2, suspect 3.
		mViews = new ArrayList<View>();
		mViews.add(getLayoutInflater().inflate(R.layout.activity_undertake_car,
				null));
		mViews.add(getLayoutInflater().inflate(
				R.layout.activity_undertake_sender, null));
		mViews.add(getLayoutInflater().inflate(
				R.layout.activity_undertake_accident, null));
		mViews.add(getLayoutInflater().inflate(
				R.layout.activity_undertake_suspect, null));

		mRadioGroup.setOnCheckedChangeListener(this);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		// With a limit equal to the page count, no page is ever destroyed. The widget fields bound
		// in instantiateItem therefore stay attached, and the suspect page, which triggers
		// initView, is instantiated only once.
		mViewPager.setOffscreenPageLimit(mViews.size());// 设置缓存数量
		mViewPager.setAdapter(new MyPagerAdapter());
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Checking the first tab fires onCheckedChanged, which highlights it; setCurrentItem makes
		// sure the car page is showing.
		mRadioButton1.setChecked(true);
		mViewPager.setCurrentItem(VIEW_CAR);

		// 隐藏详情页不需要的控件
		findViewById(R.id.linearLayoutCarId).setVisibility(View.GONE);
		findViewById(R.id.llReadCard).setVisibility(View.GONE);
		findViewById(R.id.btnFindBrand).setVisibility(View.GONE);
		imageViewCarDelete.setVisibility(View.GONE);
		imageViewSendDelete.setVisibility(View.GONE);
		imageViewAccidentDelete.setVisibility(View.GONE);
		editTextCarId.setVisibility(View.VISIBLE);
		editTextSendTime.setVisibility(View.VISIBLE);

		// Defaults are no accident, no suspect and an internal sender. The loaded data replaces
		// them only when a flag or sendType says otherwise.
		radioButtonNotAccident.setChecked(true);
		radioButtonNotSuspect.setChecked(true);
		radioButtonInternal.setChecked(true);

		// 获取车辆信息
		CarInfo carObj = mUndertakeObj.getUndertakeCarDetail(regId);

		// A car record counts as found only when it is non-null and carries a non-empty regId;
		// anything else takes the not-found branch at the end.
		if (carObj != null && carObj.regId != null && carObj.regId.length() > 0) {
			editTextOwner.setText(carObj.owner);
			editTextCarId.setText(carObj.carId);
			editTextColor.setText(carObj.color);
			editTextEngineId.setText(carObj.engineId);
			editTextBrand.setText(carObj.brand);
			editTextType.setText(carObj.type);
			editTextVin.setText(carObj.vin);

			// Only uploaded records (isUpload "1") show the upload time, but its text is set
			// either way. isUpload must be non-null here, or equals throws.
			if (carObj.isUpload.equals("1"))
				editTextUploadTime.setVisibility(View.VISIBLE);
			editTextUploadTime.setText(MyDateTime.toLong(carObj.uploadTime));

			// 设置输入框不可编辑
			editTextOwner.setFocusable(false);
			editTextEngineId.setFocusable(false);
			editTextBrand.setFocusable(false);
			editTextVin.setFocusable(false);
			editTextCarId.setFocusable(false);

			// 获取照片
			Bitmap bt = mUndertakeObj.getPhoto(regId, carObj.isUpload.equals("1"), "C");
			// A photo is shown only when getPhoto returns one with positive height; otherwise the
			// image view keeps its layout content. The boolean passes the car's upload flag, and
			// the sender and accident photos use the keys "O" and "A".
			if (bt != null && bt.getHeight() > 0)
				imageViewCarPhoto.setImageBitmap(bt);

			// 获取送车人信息
			ExchangeInfo exchangeObj = mUndertakeObj
					.getUndertakeExchangeDetail(regId);

			// The sender test matches the car test. The accident and suspect loads are nested
			// inside it, so a missing sender stops them too.
			if (exchangeObj != null && exchangeObj.regId != null
					&& exchangeObj.regId.length() > 0) {
				editTextSendCardType.setText(exchangeObj.sendCardType);
				editTextSendCardId.setText(exchangeObj.sendCardId);
				editTextSendTime.setText(MyDateTime.toLong(exchangeObj.sendTime));
				editTextSendTel.setText(exchangeObj.sendTel);

				editTextSendCardId.setFocusable(false);
				editTextSendTel.setFocusable(false);

				// sendType "0" selects the internal-sender fields; any other value, including
				// empty, fills the foreign layout instead.
				if (exchangeObj.sendType.equals("0")) {
					radioButtonInternal.setChecked(true);
					editTextSendName.setText(exchangeObj.sendName);
					// The stored region is not shown raw; getAddress first turns it into display
					// text.
					editTextSendRegion.setText(mUndertakeObj.getAddress(exchangeObj.sendRegion));
					editTextSendAddress.setText(exchangeObj.sendAddress);
					editTextSendNation.setText(exchangeObj.sendNationality);
					editTextInternalBirthday.setText(MyDateTime.toLong(exchangeObj.sendBirthday));
					editTextInternalSex.setText(exchangeObj.sendSex);

					editTextSendName.setFocusable(false);
					editTextSendAddress.setFocusable(false);
				} else {
					// The foreign branch is the only one that swaps layouts; the internal layout
					// keeps its inflated visibility.
					radioButtonForeign.setChecked(true);
					internalLayout.setVisibility(View.GONE);
					foreignLayout.setVisibility(View.VISIBLE);

					editTextSendNameFirst.setText(exchangeObj.sendEnName);
					editTextSendSurname.setText(exchangeObj.sendEnSurname);
					editTextSendNationality.setText(exchangeObj.sendNationality);
					editTextForeignBirthday.setText(MyDateTime.toLong(exchangeObj.sendBirthday));
					editTextForeignSex.setText(exchangeObj.sendSex);
					editTextSendVisaType.setText(exchangeObj.sendViseType);
					// The visa number is cleared and hidden when MyText.getBeforeStr, given the
					// visa type text and a space, yields "M". For any other result the stored
					// sendVisenNum is shown.
					if (MyText.getBeforeStr(editTextSendVisaType.getText().toString(), " ").equals("M")) {
						editTextSendVisaNum.setText("");
						editTextSendVisaNum.setVisibility(View.GONE);
					} else { editTextSendVisaNum.setText(exchangeObj.sendVisenNum); }
					editTextSendStayDate.setText(MyDateTime.toLong(exchangeObj.sendStayDate));
					editTextSendEntryDate.setText(MyDateTime.toLong(exchangeObj.sendEntryDate));
					editTextSendEntryPort.setText(exchangeObj.sendEntryPort);
					editTextSendStayWhy.setText(exchangeObj.sendStayWhy);

					editTextSendNameFirst.setFocusable(false);
					editTextSendSurname.setFocusable(false);
					editTextSendVisaNum.setFocusable(false);
				}

				// 获取照片
				bt = mUndertakeObj.getPhoto(regId, carObj.isUpload.equals("1"), "O");
				if (bt != null && bt.getHeight() > 0)
					imageViewSendPhoto.setImageBitmap(bt);

				// 获取事故信息
				if (carObj.accident.equals("1")) {
					AccidentInfo accidentObj = mUndertakeObj
							.getUndertakeAccidentDetail(regId);

					if (accidentObj != null && accidentObj.regId != null
							&& accidentObj.regId.length() > 0) {
						accidentLayout.setVisibility(View.VISIBLE);
						radioButtonAccident.setChecked(true);
						editTextAccidentId.setText(accidentObj.accidentId);
						editTextManageUnit.setText(accidentObj.manageUnit);
						editTextPart.setText(accidentObj.part);
						editTextAccidentComment.setText(accidentObj.comment);

						editTextAccidentId.setFocusable(false);
						editTextManageUnit.setFocusable(false);
						editTextAccidentComment.setFocusable(false);

						// 获取照片
						bt = mUndertakeObj.getPhoto(regId, carObj.isUpload.equals("1"), "A");
						if (bt != null && bt.getHeight() > 0)
							imageViewAccidentPhoto.setImageBitmap(bt);

					} else {
						// finish() does not stop this method, so the return is what skips the
						// suspect load after a flagged accident with no details.
						MyMsg.toastSC(this, "该事故信息详情不存在，请核实");
						this.finish();
						return;
					}
				}

				// 获取可疑车信息
				if (carObj.suspect.equals("1")) {
					SuspectInfo suspectObj = mUndertakeObj
							.getUndertakeSuspectDetail(regId);

					if (suspectObj != null && suspectObj.regId != null
							&& suspectObj.regId.length() > 0) {
						suspectLayout.setVisibility(View.VISIBLE);
						radioButtonSuspect.setChecked(true);
						editTextSuspectType.setText(suspectObj.type);
						editTextSuspectComment.setText(suspectObj.comment);
						editTextSuspectComment.setFocusable(false);
					} else {
						// No return is needed here because nothing follows in this method.
						MyMsg.toastSC(this, "该可疑信息详情不存在，请核实");
						this.finish();
					}
				}
			} else {
				// A missing sender record closes the activity even though the car data has already
				// been filled in.
				MyMsg.toastSC(this, "该送车人信息详情不存在，请核实");
				this.finish();
			}
		} else {
			MyMsg.toastSC(this, "该车辆信息详情不存在，请核实");
			this.finish();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the tab group is handled. initColor resets every tab first, so exactly one stays
		// highlighted.
		if (group == mRadioGroup) {
			initColor();
			// For example, tapping btn3 colours mRadioButton3 and mImageView3 and moves the pager
			// to VIEW_ACCIDENT, index 2.
			if (checkedId == R.id.btn1) {
				mRadioButton1.setTextColor(getResources().getColor(
						R.color.undertake_scroll_color));
				mImageView1.setBackgroundColor(getResources().getColor(
						R.color.undertake_scroll_color));
				mViewPager.setCurrentItem(VIEW_CAR);
			} else if (checkedId == R.id.btn2) {
				mRadioButton2.setTextColor(getResources().getColor(
						R.color.undertake_scroll_color));
				mImageView2.setBackgroundColor(getResources().getColor(
						R.color.undertake_scroll_color));
				mViewPager.setCurrentItem(VIEW_SEND);
			} else if (checkedId == R.id.btn3) {
				mRadioButton3.setTextColor(getResources().getColor(
						R.color.undertake_scroll_color));
				mImageView3.setBackgroundColor(getResources().getColor(
						R.color.undertake_scroll_color));
				mViewPager.setCurrentItem(VIEW_ACCIDENT);
			} else if (checkedId == R.id.btn4) {
				mRadioButton4.setTextColor(getResources().getColor(
						R.color.undertake_scroll_color));
				mImageView4.setBackgroundColor(getResources().getColor(
						R.color.undertake_scroll_color));
				mViewPager.setCurrentItem(VIEW_SUSPECT);
			}
		}
	}

	private void initColor() {
		// White text and 0xFF3B3F43, an opaque grey, are the unselected look of every tab.
		mRadioButton1.setTextColor(Color.WHITE);
		mRadioButton2.setTextColor(Color.WHITE);
		mRadioButton3.setTextColor(Color.WHITE);
		mRadioButton4.setTextColor(Color.WHITE);
		mImageView1.setBackgroundColor(0xFF3B3F43);
		mImageView2.setBackgroundColor(0xFF3B3F43);
		mImageView3.setBackgroundColor(0xFF3B3F43);
		mImageView4.setBackgroundColor(0xFF3B3F43);
	}

	/**
	 * Feeds swipes back into the tab strip so the tabs and pages stay in step in both directions.
	 */
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// performClick on an unchecked RadioButton checks it, which fires onCheckedChanged to
			// recolour the tabs. Its setCurrentItem then targets the page already showing.
			if (position == VIEW_CAR) {
				mRadioButton1.performClick();
			} else if (position == VIEW_SEND) {
				mRadioButton2.performClick();
			} else if (position == VIEW_ACCIDENT) {
				mRadioButton3.performClick();
			} else if (position == VIEW_SUSPECT) {
				mRadioButton4.performClick();
			}
		}

	}

	/**
	 * Uses the older View-based PagerAdapter callbacks. Each page's view also serves as its key
	 * object, which isViewFromObject compares by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object obj) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));

			// These fields are bound through the activity's findViewById. That lookup reaches this
			// page only because addView has just attached it under the pager in the content view.
			if (position == VIEW_CAR) {
				editTextOwner = (EditText) findViewById(R.id.editTextCarOwner);
				editTextColor = (EditText) findViewById(R.id.editTextColor);
				editTextEngineId = (EditText) findViewById(R.id.editTextEngineId);
				editTextType = (EditText) findViewById(R.id.editTextType);
				editTextBrand = (EditText) findViewById(R.id.editTextBrand);
				editTextVin = (EditText) findViewById(R.id.editTextCarVin);
				editTextCarId = (EditText) findViewById(R.id.editTextCarIdAll);
				editTextUploadTime = (EditText) findViewById(R.id.editTextUploadTime);

				imageViewCarPhoto = (ImageView) findViewById(R.id.imageViewCarPhoto);
				imageViewCarDelete = (ImageView) findViewById(R.id.imageViewCarDelete);
			} else if (position == VIEW_SEND) {
				radioButtonForeign = (RadioButton) findViewById(R.id.rbtForeign);
				radioButtonInternal = (RadioButton) findViewById(R.id.rbtInternal);
				editTextSendCardType = (EditText) findViewById(R.id.editTextSendCardType);
				editTextSendCardId = (EditText) findViewById(R.id.editTextSendCardId);
				editTextSendName = (EditText) findViewById(R.id.editTextSendName);
				editTextInternalBirthday = (EditText) findViewById(R.id.editTextInternalBirthday);
				editTextInternalSex = (EditText) findViewById(R.id.editTextInternalSex);
				editTextSendNation = (EditText) findViewById(R.id.editTextSendNation);
				editTextSendTel = (EditText) findViewById(R.id.editTextSendTel);
				editTextSendRegion = (EditText) findViewById(R.id.editTextSendRegion);
				editTextSendAddress = (EditText) findViewById(R.id.editTextSendAddress);
				imageViewSendPhoto = (ImageView) findViewById(R.id.imageViewSenderPhoto);
				imageViewSendDelete = (ImageView) findViewById(R.id.imageViewSenderDelete);

				editTextSendNameFirst = (EditText) findViewById(R.id.editTextSendNameFirst);
				editTextSendSurname = (EditText) findViewById(R.id.editTextSendSurname);
				editTextSendNationality = (EditText) findViewById(R.id.editTextSendNationality);
				editTextForeignBirthday = (EditText) findViewById(R.id.editTextForeignBirthday);
				editTextForeignSex = (EditText) findViewById(R.id.editTextForeignSex);
				editTextSendVisaType = (EditText) findViewById(R.id.editTextSendVisaType);
				editTextSendVisaNum = (EditText) findViewById(R.id.editTextSendVisaNum);
				editTextSendStayDate = (EditText) findViewById(R.id.editTextSendStayDate);
				editTextSendEntryDate = (EditText) findViewById(R.id.editTextSendEntryDate);
				editTextSendEntryPort = (EditText) findViewById(R.id.editTextSendEntryPort);
				editTextSendStayWhy = (EditText) findViewById(R.id.editTextSendStayWhy);
				editTextSendTime = (EditText) findViewById(R.id.editTextSendTime);

				internalLayout = (LinearLayout) findViewById(R.id.layoutInternal);
				foreignLayout = (LinearLayout) findViewById(R.id.layoutForeign);
			} else if (position == VIEW_ACCIDENT) {
				editTextAccidentId = (EditText) findViewById(R.id.editTextAccidentId);
				editTextManageUnit = (EditText) findViewById(R.id.editTextManageUnit);
				editTextPart = (EditText) findViewById(R.id.editTextPart);
				editTextAccidentComment = (EditText) findViewById(R.id.editTextAccidentComment);
				radioButtonAccident = (RadioButton) findViewById(R.id.rbtAccident);
				radioButtonNotAccident = (RadioButton) findViewById(R.id.rbtNotAccident);
				imageViewAccidentPhoto = (ImageView) findViewById(R.id.imageViewAccidentPhoto);
				imageViewAccidentDelete = (ImageView) findViewById(R.id.imageViewAccidentDelete);

				accidentLayout = (LinearLayout) findViewById(R.id.layoutAccident);
			} else if (position == VIEW_SUSPECT) {
				editTextSuspectType = (EditText) findViewById(R.id.editTextSuspectType);
				editTextSuspectComment = (EditText) findViewById(R.id.editTextSuspectComment);
				radioButtonSuspect = (RadioButton) findViewById(R.id.rbtSuspect);
				radioButtonNotSuspect = (RadioButton) findViewById(R.id.rbtNotSuspect);

				suspectLayout = (LinearLayout) findViewById(R.id.layoutSuspect);
				
				// 所有页面控件都已绑定，加载数据
				initView();
			}
			// Returning the view itself as the key keeps isViewFromObject and destroyItem
			// consistent.
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * The car-page widgets stay null until instantiateItem binds them for VIEW_CAR. initView needs
	 * every page's fields bound before it runs.
	 */
	private EditText editTextOwner = null;
	private EditText editTextColor = null;
	private EditText editTextEngineId = null;
	private EditText editTextType = null;
	private EditText editTextBrand = null;
	private EditText editTextVin = null;
	private EditText editTextCarId = null;
	private EditText editTextUploadTime = null;

	private ImageView imageViewCarPhoto = null;
	private ImageView imageViewCarDelete = null;

	/**
	 * These sender sub-layouts cover the two sendType cases; only the foreign branch of initView
	 * changes their visibility.
	 */
	private LinearLayout internalLayout = null;
	private LinearLayout foreignLayout = null;

	/**
	 * These are set by initView to reflect sendType; they only display the loaded value.
	 */
	private RadioButton radioButtonInternal = null;
	private RadioButton radioButtonForeign = null;

	private EditText editTextSendCardType = null;
	private EditText editTextSendCardId = null;
	private EditText editTextSendName = null;
	private EditText editTextInternalBirthday = null;
	private EditText editTextInternalSex = null;
	private EditText editTextSendNation = null;
	private EditText editTextSendTel = null;
	private EditText editTextSendRegion = null;
	private EditText editTextSendAddress = null;
	private EditText editTextSendTime = null;

	private ImageView imageViewSendPhoto = null;
	private ImageView imageViewSendDelete = null;

	private EditText editTextSendNameFirst = null;
	private EditText editTextSendSurname = null;
	private EditText editTextSendNationality = null;
	private EditText editTextForeignBirthday = null;
	private EditText editTextForeignSex = null;
	private EditText editTextSendVisaType = null;
	private EditText editTextSendVisaNum = null;
	private EditText editTextSendStayDate = null;
	private EditText editTextSendEntryDate = null;
	private EditText editTextSendEntryPort = null;
	private EditText editTextSendStayWhy = null;

	/**
	 * The accident-page widgets stay null until instantiateItem binds them for VIEW_ACCIDENT.
	 */
	private EditText editTextAccidentId = null;
	private EditText editTextManageUnit = null;
	private EditText editTextPart = null;
	private EditText editTextAccidentComment = null;

	private ImageView imageViewAccidentPhoto = null;
	private ImageView imageViewAccidentDelete = null;

	private RadioButton radioButtonAccident = null;
	private RadioButton radioButtonNotAccident = null;

	/**
	 * accidentLayout is made visible only when a flagged accident record is found.
	 */
	private LinearLayout accidentLayout = null;

	private EditText editTextSuspectType = null;
	private EditText editTextSuspectComment = null;

	private RadioButton radioButtonSuspect = null;
	private RadioButton radioButtonNotSuspect = null;

	/**
	 * suspectLayout is made visible only when a flagged suspect record is found.
	 */
	private LinearLayout suspectLayout = null;

	/**
	 * regId stays empty until onCreate copies the intent's "regId" extra. Every Undertake lookup
	 * and getPhoto call in initView uses it.
	 */
	private String regId = "";
}
