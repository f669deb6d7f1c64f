/*
 * Records one vehicle handed in for scrapping, using a four-page form: the vehicle, the person
 * delivering it (mainland or foreign), optional accident evidence and optional suspicious-vehicle
 * notes. Most fields are filled by starting a picker activity with a request code and writing its
 * result back in onActivityResult. Photos are shot to a temp file and then copied to fixed names
 * under HDVehicleScrap/temp, and the visibility of each delete icon is what records whether that
 * photo exists. Save runs checkInfo, then SaveInfoTask reads the widgets on the UI thread and
 * passes four entity objects to Undertake.addUndertake in the background. The tab RadioGroup and
 * the ViewPager drive each other so they stay on the same page, and FindHistoryTask fills the
 * vehicle page from an earlier record found by plate number.
 */
package com.braroria.vehiclescrap.activity.undertake;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.braroria.vehiclescrap.activity.CarTypeActivity;
import com.braroria.vehiclescrap.activity.CardIdActivity;
import com.braroria.vehiclescrap.activity.DateTimeActivity;
import com.braroria.vehiclescrap.activity.DicListActivity;
import com.braroria.vehiclescrap.activity.RegionListActivity;
import com.braroria.vehiclescrap.impls.Settings;
import com.braroria.vehiclescrap.impls.Undertake;
import com.braroria.vehiclescrap.models.AccidentInfo;
import com.braroria.vehiclescrap.models.CarInfo;
import com.braroria.vehiclescrap.models.ExchangeInfo;
import com.braroria.vehiclescrap.models.IDCard;
import com.braroria.vehiclescrap.models.SuspectInfo;

import java.util.ArrayList;

/**
 * One onClick and one onCheckedChanged serve every widget on all four pages; clicks are routed by
 * view id and checked changes by comparing the group object, so any new clickable field needs both
 * a listener binding in iniVariable and a case here.
 */
public class UndertakeActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	/* 常量 */
	private final static int VIEW_CAR = 0; // 车辆
	/**
	 * Together with VIEW_CAR, these values are the indexes into mViews, the ViewPager page
	 * positions and the type argument of shootPhoto and deletePhoto, so their order must match the
	 * order in which iniVariable inflates the pages.
	 */
	private final static int VIEW_SEND = 1; // 送车
	private final static int VIEW_ACCIDENT = 2; // 事故物证
	private final static int VIEW_SUSPECT = 3; // 可疑车辆
	/* Activity页面请求 */
	private final int REQ_CODE_PREFIX = 1; // 车牌前缀
	/**
	 * Each REQ_CODE value is passed to startActivityForResult and matched again in
	 * onActivityResult, so every one of them must differ from all the others.
	 */
	private final int REQ_CODE_COLOR = 2; // 车身颜色
	private final int REQ_CODE_SEND_CARD_TYPE = 3; // 送车人证件类型
	private final int REQ_CODE_INTERNAL_BIRTHDAY = 4; // 送车人出生日期
	private final int REQ_CODE_FOREIGN_BIRTHDAY = 5; // 送车人出生日期
	private final int REQ_CODE_PART = 6; // 事故物证损毁部位
	private final int REQ_CODE_SUSPECT_TYPE = 7; // 可疑车辆类别
	private final int REQ_CODE_TYPE = 8; // 车辆类型
	private final int REQ_CODE_CAR_CAMERA = 9; // 车辆拍照
	private final int REQ_CODE_SEND_CAMERA = 10; // 送车人拍照
	private final int REQ_CODE_ACCIDENT_CAMERA = 11; // 事故部位拍照
	private final int REQ_CODE_NATION = 12; // 民族
	private final int REQ_CODE_NATIONALITY = 13; // 国籍
	private final int REQ_CODE_VISA_TYPE = 14; // 签证类型
	private final int REQ_CODE_READCARD = 15; // 刷卡
	private final int REQ_CODE_SEND_CARDID = 16; // 送车人证件号码
	private final int REQ_CODE_LETTER = 17; // 车牌号字母输入
	private final int REQ_CODE_REGION = 18; // 送车人户籍区划
	private final int REQ_CODE_STAY_DATE = 19; // 送车人在华停留期限
	private final int REQ_CODE_STAY_WHY = 20; // 送车人停留事由
	private final int REQ_CODE_ENTRY_DATE = 21; // 送车人入境日期
	private final int REQ_CODE_ENTRY_PORT = 22; // 送车人入境口岸
	private final int REQ_CODE_INTERNAL_SEX = 23; // 内地送车人性别
	private final int REQ_CODE_FOREIGN_SEX = 24; // 外籍送车人性别
	private final int REQ_CODE_BRAND = 25; // 品牌
	private final int REQ_CODE_CI = 26; // 证件识别
	/* 控制器 */
	private ImageButton mBack = null;
	/**
	 * This title-bar text view is turned into the Save action in setView, and its clicks start
	 * validation and saving.
	 */
	private TextView mMore = null;
	private TextView mTxtTitle = null;
	/* Tab控制器 */
	private RadioGroup mRadioGroup = null;
	private RadioButton mRadioButton1 = null;
	private RadioButton mRadioButton2 = null;
	private RadioButton mRadioButton3 = null;
	private RadioButton mRadioButton4 = null;
	/**
	 * The four image views are the underline strips beneath the tabs; initColor greys all four and
	 * onCheckedChanged recolours the one that belongs to the selected tab.
	 */
	private ImageView mImageView1 = null;
	private ImageView mImageView2 = null;
	private ImageView mImageView3 = null;
	private ImageView mImageView4 = null;
	/**
	 * The pager shows the four inflated pages held in mViews, and its position is kept in step
	 * with mRadioGroup in both directions.
	 */
	private ViewPager mViewPager = null;
	/* 页面变量 */
	private ArrayList<View> mViews = null;
	/* 车辆信息控制器 */
	private EditText editTextOwner = null;
	private EditText editTextCarId = null;
	private EditText editTextColor = null;
	private EditText editTextEngineId = null;
	private EditText editTextType = null;
	private EditText editTextVin = null;
	private EditText editTextPrefix = null;
	/**
	 * The prefix and letter fields hold the last picked parts of the plate, while editTextCarId
	 * receives them joined together as the starting text for the full plate number.
	 */
	private EditText editTextLetter = null;
	private EditText editTextBrand = null;
	private ImageView imageViewCarPhoto = null;
	/**
	 * The visibility of this delete icon is the only record that a car photo exists: VISIBLE means
	 * photoCar.jpg was written, and checkInfo rejects the form while it is GONE.
	 */
	private ImageView imageViewCarDelete = null;
	private Button btnFindCarId = null;
	private Button btnFindBrand = null;
	/* 送车人信息控制器 */
	private LinearLayout internalLayout = null; // 内地人员信息
	private LinearLayout foreignLayout = null; // 境外人员信息
	private RadioGroup mRadioGroupPersonType = null;
	private RadioButton radioButtonInternal = null;
	private RadioButton radioButtonForeign = null;
	private EditText editTextSendCardType = null;
	private EditText editTextSendCardId = null;
	// 内地人员
	private EditText editTextSendName = null;
	private EditText editTextInternalBirthday = null;
	private EditText editTextInternalSex = null;
	private EditText editTextSendNation = null;
	private EditText editTextSendTel = null;
	private EditText editTextSendRegion = null;
	/**
	 * The region id field holds the six-character region code that is saved, and
	 * editTextSendRegion holds only its display name; checkInfo requires both to be filled.
	 */
	private EditText editTextSendRegionId = null;
	private EditText editTextSendAddress = null;
	private ImageView imageViewSendPhoto = null;
	private ImageView imageViewSendDelete = null;
	private Button btnReadCard = null;
	private Button btnRecognitionCard = null;
	// 境外人员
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
	/* 事故物证信息控制器 */
	private EditText editTextAccidentId = null;
	private EditText editTextManageUnit = null;
	private EditText editTextPart = null;
	private EditText editTextAccidentComment = null;
	private ImageView imageViewAccidentPhoto = null;
	private ImageView imageViewAccidentDelete = null;
	private RadioGroup mRadioGroupAccident = null;
	private RadioButton radioButtonAccident = null;
	private RadioButton radioButtonNotAccident = null;
	private LinearLayout accidentLayout = null;
	/* 可疑车辆信息控制器 */
	private EditText editTextSuspectType = null;
	private EditText editTextSuspectComment = null;
	private RadioGroup mRadioGroupSuspect = null;
	private RadioButton radioButtonSuspect = null;
	private RadioButton radioButtonNotSuspect = null;
	private LinearLayout suspectLayout = null;
	/* 实体对象 */
	Undertake mUndertakeObj = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setView must run before init, because init looks up views that only exist once the
		// content view has been set.
		super.onCreate(savedInstanceState);
		// 设置页面
		setView();
		// 初始化
		init();
	}

	@Override
	protected void onDestroy() {
		// 清理引用
		mViews = null;
		mUndertakeObj = null;
		// 清理资源
		super.onDestroy();
	}

	/**
	 * 返回页面回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ret is scratch storage reused by many cases, and cardType is used only by the
		// recognition branch.
		String ret = "";
		String cardType = "";

		switch (requestCode) {
		case REQ_CODE_PREFIX: // 车牌地区
			if (resultCode == Activity.RESULT_OK) {
				// Dictionary pickers return a value made of a code, a space and a label, and for
				// the plate prefix only the part after the space is kept.
				ret = MyText.getAfterStr(data.getExtras().getString("value"), " ");
				editTextPrefix.setText(ret);
				// The plate field is replaced with the prefix alone, so any letter or digits typed
				// earlier are dropped and the letter has to be picked again.
				editTextCarId.setText(ret);
				editTextCarId.setSelection(ret.length());
			}
			break;
		case REQ_CODE_COLOR: // 车身颜色
			if (resultCode == Activity.RESULT_OK) {
				editTextColor.setText(data.getExtras().getString("value"));
			}
			break;
		case REQ_CODE_SEND_CARD_TYPE: // 送车人证件类型
			if (resultCode == Activity.RESULT_OK) {
				ret = data.getExtras().getString("value");
				editTextSendCardType.setText(ret);
				// For these two card types the number field is made non-focusable, so a tap
				// reaches onClick and opens CardIdActivity instead of the keyboard; any other type
				// turns touch-mode focus back on so the number can be typed.
				if (ret.equals("11 身份证") || ret.equals("72 驾驶证")) {
					editTextSendCardId.setFocusable(false);
				} else {
					editTextSendCardId.setFocusableInTouchMode(true);
				}
			}
			break;
		case REQ_CODE_INTERNAL_BIRTHDAY: // 送车人出生日期
			if (resultCode == Activity.RESULT_OK) {
				ret = data.getExtras().getString("date");
				editTextInternalBirthday.setText(ret);
			}
			break;
		case REQ_CODE_FOREIGN_BIRTHDAY: // 送车人出生日期
			if (resultCode == Activity.RESULT_OK) {
				ret = data.getExtras().getString("date");
				editTextForeignBirthday.setText(ret);
			}
			break;
		case REQ_CODE_PART: // 事故物证损毁部位
			if (resultCode == Activity.RESULT_OK) {
				ret = data.getExtras().getString("value");
				editTextPart.setText(ret);
			}
			break;
		case REQ_CODE_SUSPECT_TYPE: // 可疑车辆类别
			if (resultCode == Activity.RESULT_OK) {
				ret = data.getExtras().getString("value");
				editTextSuspectType.setText(ret);
			}
			break;
		case REQ_CODE_TYPE: // 车辆类型
			if (resultCode == Activity.RESULT_OK) {
				ret = data.getExtras().getString("value");
				editTextType.setText(ret);
			}
			break;
		case REQ_CODE_CAR_CAMERA: // 车辆拍照
			// 返回到这里的时候
			if (Activity.RESULT_OK == resultCode && data.hasExtra("src")) {
				String src = data.getStringExtra("src");
				// 读取图片
				Bitmap bmp = BitmapFactory.decodeFile(src);
				imageViewCarPhoto.setImageBitmap(bmp);
				imageViewCarDelete.setVisibility(View.VISIBLE);
				// 移动图片到temp文件夹
				MyFile.copyFile(src, MyFile.getSDPath() + "HDVehicleScrap/temp/" + "photoCar.jpg");
				MyFile.deleteFile(src);
			}
			break;
		case REQ_CODE_SEND_CAMERA: // 送车人拍照
			// 返回到这里的时候
			if (Activity.RESULT_OK == resultCode && data.hasExtra("src")) {
				// This works like the car camera branch, except that the photo is stored as
				// photoSend.jpg and the sender delete icon is the one shown.
				String src = data.getStringExtra("src");
				// 读取图片
				Bitmap bmp = BitmapFactory.decodeFile(src);
				imageViewSendPhoto.setImageBitmap(bmp);
				imageViewSendDelete.setVisibility(View.VISIBLE);
				// 移动图片到temp文件夹
				MyFile.copyFile(src, MyFile.getSDPath() + "HDVehicleScrap/temp/" + "photoSend.jpg");
				MyFile.deleteFile(src);
			}
			break;
		case REQ_CODE_ACCIDENT_CAMERA: // 事故部位拍照
			// 返回到这里的时候
			if (Activity.RESULT_OK == resultCode && data.hasExtra("src")) {
				// This works like the car camera branch, except that the photo is stored as
				// photoAccident.jpg, which checkInfo requires only when the accident option is
				// chosen.
				String src = data.getStringExtra("src");
				// 读取图片
				Bitmap bmp = BitmapFactory.decodeFile(src);
				imageViewAccidentPhoto.setImageBitmap(bmp);
				imageViewAccidentDelete.setVisibility(View.VISIBLE);
				// 移动图片到temp文件夹
				MyFile.copyFile(src, MyFile.getSDPath() + "HDVehicleScrap/temp/" + "photoAccident.jpg");
				MyFile.deleteFile(src);
			}
			break;
		case REQ_CODE_NATION: // 民族
			if (resultCode == Activity.RESULT_OK) {
				editTextSendNation.setText(data.getExtras().getString("value"));
			}
			break;
		case REQ_CODE_NATIONALITY: // 国籍
			if (resultCode == Activity.RESULT_OK) {
				editTextSendNationality.setText(data.getExtras().getString("value"));
			}
			break;
		case REQ_CODE_VISA_TYPE: // 签证类型
			if (resultCode == Activity.RESULT_OK) {
				ret = data.getExtras().getString("value");
				editTextSendVisaType.setText(ret);
				// M 类签证不需要签证号码
				if (MyText.getBeforeStr(ret, " ").equals("M")) {
					editTextSendVisaNum.setText("");
					editTextSendVisaNum.setVisibility(View.GONE);
				} else {
					editTextSendVisaNum.setText("");
					editTextSendVisaNum.setVisibility(View.VISIBLE);
				}
			}
			break;
		case REQ_CODE_READCARD: // 刷卡
			// Only RESULT_CANCELED is rejected, so any other result code is treated as carrying an
			// Intent with an idcard JSON extra.
			if (resultCode == Activity.RESULT_CANCELED) {
				return;
			}
			String idcardJson = data.getStringExtra("idcard");
			if (idcardJson == null || idcardJson.trim().length() <= 0) {
				return;
			}
			Gson gson = new Gson();
			// Gson maps the JSON onto IDCard, and the id, name, birthday, sex and nation fields
			// below are read straight from it.
			IDCard idcard = gson.fromJson(idcardJson, IDCard.class);
			if (idcard == null) {
				return;
			}
			// 基本信息
			editTextSendCardId.setText(idcard.id); // 证件号码
			editTextSendName.setText(idcard.name); // 姓名
			// Birthdays from the card reader go through MyDateTime.toLong before display, and
			// SaveInfoTask converts them back with toShort.
			editTextInternalBirthday.setText(MyDateTime.toLong(idcard.birthday)); // 出生日期
			editTextInternalSex.setText(idcard.sexCode + " " + idcard.sex); // 性别
			editTextSendNation.setText(idcard.nationCode + " " + idcard.nation); // 民族
			// 户籍信息
			editTextSendRegionId.setText(idcard.id.substring(0, 6)); // 区划代码
			editTextSendRegion.setText(mUndertakeObj.getAddress(idcard.id.substring(0, 6))); // 区划名称
			editTextSendAddress.setText(idcard.address); // 详细地址
			// 移动图片到temp文件夹
			if (MyFile.isExistFile(idcard.photoPath)) {
				Bitmap bmp = BitmapFactory.decodeFile(idcard.photoPath);
				imageViewSendPhoto.setImageBitmap(bmp);
				MyFile.moveFile(idcard.photoPath, MyFile.getSDPath() + "HDVehicleScrap/temp/" + "photoSend.jpg");
				imageViewSendDelete.setVisibility(View.VISIBLE);
			}
			break;
		case REQ_CODE_SEND_CARDID: // 送车人身份证读取
			if (resultCode == Activity.RESULT_OK) {
				// 身份证号码
				editTextSendCardId.setText(data.getExtras().getString("cardid"));
				// 校验身份证号码，并解析
				MyIDCard.ParseResult mParseResult = MyIDCard.parser(editTextSendCardId.getText().toString().trim());
				// MyIDCard.parser returns null for a number it cannot parse; in that case only the
				// number field is updated and birthday, sex and region keep their old values.
				if (mParseResult != null) {
					editTextInternalBirthday.setText(MyDateTime.toLong(mParseResult.birthday)); // 出生日期
					// Sex code "1" becomes "1 男", and any other code is shown as that code
					// followed by " 女", so "2" gives "2 女".
					editTextInternalSex.setText(mParseResult.sex.equals("1") ? mParseResult.sex + " 男" : mParseResult.sex + " 女"); // 性别
					ret = mUndertakeObj.getAddress(mParseResult.region); // 区划名称
					editTextSendRegion.setText(ret); // 地区
					editTextSendRegionId.setText(mParseResult.region); // 区划代码
					// The detailed address starts as the region name so that the user can append
					// street details to it.
					editTextSendAddress.setText(ret); // 详细地址
				}
			}
			break;
		case REQ_CODE_LETTER: // 车牌号字母输入
			if (resultCode == Activity.RESULT_OK) {
				ret = MyText.getAfterStr(data.getExtras().getString("value"), " ");
				editTextLetter.setText(ret);
				// The letter is appended to whatever the plate field already holds, so with prefix
				// P in the field, picking L gives "PL", and picking it again gives "PLL".
				editTextCarId.setText(editTextCarId.getText().toString() + ret);
				// The cursor goes to the end of the trimmed text so that typing continues after
				// the appended letter.
				editTextCarId.setSelection(editTextCarId.getText().toString().trim().length());
			}
			break;
		case REQ_CODE_REGION: // 送车人户籍区划
			if (resultCode == Activity.RESULT_OK) {
				editTextSendRegion.setText(data.getExtras().getString("region_name")); // 地区
				editTextSendRegionId.setText(data.getExtras().getString("region_id")); // 区划代码
				// Choosing a region replaces any detailed address typed earlier with the new
				// region name.
				editTextSendAddress.setText(editTextSendRegion.getText().toString()); // 详细地址
			}
			break;
		case REQ_CODE_STAY_DATE: // 送车人在华停留期限
			if (resultCode == Activity.RESULT_OK) {
				ret = data.getExtras().getString("date");
				editTextSendStayDate.setText(ret);
			}
			break;
		case REQ_CODE_STAY_WHY: // 送车人停留事由
			if (resultCode == Activity.RESULT_OK) {
				ret = data.getExtras().getString("value");
				editTextSendStayWhy.setText(ret);
			}
			break;
		case REQ_CODE_ENTRY_DATE: // 送车人入境日期
			if (resultCode == Activity.RESULT_OK) {
				ret = data.getExtras().getString("date");
				editTextSendEntryDate.setText(ret);
			}
			break;
		case REQ_CODE_ENTRY_PORT: // 送车人入境口岸
			if (resultCode == Activity.RESULT_OK) {
				ret = data.getExtras().getString("value");
				editTextSendEntryPort.setText(ret);
			}
			break;
		case REQ_CODE_INTERNAL_SEX: // 内地送车人性别
			if (resultCode == Activity.RESULT_OK) {
				ret = data.getExtras().getString("value");
				editTextInternalSex.setText(ret);
			}
			break;
		case REQ_CODE_FOREIGN_SEX: // 外籍送车人性别
			if (resultCode == Activity.RESULT_OK) {
				ret = data.getExtras().getString("value");
				editTextForeignSex.setText(ret);
			}
			break;
		case REQ_CODE_BRAND: // 车辆品牌
			if (resultCode == Activity.RESULT_OK) {
				editTextBrand.setText(MyText.getAfterStr(data.getExtras().getString("value"), " "));
			}
			break;
		case REQ_CODE_CI: // 证件识别
			if (resultCode == Activity.RESULT_CANCELED) {
				return;
			}
			String cardJson = data.getStringExtra("idcard");
			if (cardJson == null || cardJson.trim().length() <= 0) {
				return;
			}
			Gson gsonCi = new Gson();
			IDCard idcardCi = gsonCi.fromJson(cardJson, IDCard.class);
			// A card with a blank id is rejected before any field is touched.
			if (idcardCi == null || idcardCi.id.trim().length() <= 0) {
				return;
			}
			// 读取到的信息
			String pkgName = "com.hdic.ci.v2.extend";
			String name = "";
			String id = "";
			// 识别程序已安装且版本较新时，姓名和证件号码需解密
			try {
				// The name and id are decrypted only when the recognition package is installed
				// with a version code above 10; otherwise they are used as they arrive.
				if (AppUtil.isAppInstalled(this, pkgName) && AppUtil.getAppVersionCode(this, pkgName) > 10) {
					// The AES key is the 16-character MD5 digest of a fixed string, computed once
					// for the name and again for the id.
					name = AESUtil.Decrypt(idcardCi.name, MD5Utils.encrypt16("AES_KEY_PLACEHOLDER"));
					id = AESUtil.Decrypt(idcardCi.id, MD5Utils.encrypt16("AES_KEY_PLACEHOLDER"));
				} else {
					name = idcardCi.name;
					id = idcardCi.id;
				}
			} catch (Exception x) {
				// If the version lookup or decryption throws, name and id stay as empty strings
				// and the region is left as it was.
				x.printStackTrace();
			}
			// 基本信息
			cardType = "11 身份证";
			// Recognition always sets the card type to the ID card entry, whatever type was
			// selected before.
			editTextSendCardType.setText(cardType); // 证件类型
			editTextSendCardId.setText(id); // 证件号码
			editTextSendName.setText(name); // 姓名
			// Here the birthday is written exactly as received, without the toLong conversion used
			// for the card reader result.
			editTextInternalBirthday.setText(idcardCi.birthday); // 出生日期
			editTextInternalSex.setText(idcardCi.sexCode + " " + idcardCi.sex); // 性别
			editTextSendNation.setText(idcardCi.nationCode + " " + idcardCi.nation); // 民族
			// 户籍信息
			if (id.length() >= 6) {
				// The length guard skips the region fields when id is shorter than six characters,
				// for example the empty string left after a failed decryption, so earlier region
				// values stay in place.
				editTextSendRegionId.setText(id.substring(0, 6)); // 区划代码
				editTextSendRegion.setText(mUndertakeObj.getAddress(id.substring(0, 6))); // 区划名称
			}
			// As in the card reader branch, the sender photo from recognition is moved to
			// photoSend.jpg and its delete icon is shown.
			editTextSendAddress.setText(idcardCi.address); // 详细地址
			// 移动图片到temp文件夹
			if (MyFile.isExistFile(idcardCi.photoPath)) {
				Bitmap bmp = BitmapFactory.decodeFile(idcardCi.photoPath);
				imageViewSendPhoto.setImageBitmap(bmp);
				MyFile.moveFile(idcardCi.photoPath, MyFile.getSDPath() + "HDVehicleScrap/temp/" + "photoSend.jpg");
				imageViewSendDelete.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/*
	 * 捕捉返回事件按钮
	 * 
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the screen closes only after the user confirms
		// and only with RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyMsg.confirm(this, "确定要放弃本次登记吗？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 返回取消结果
					setResult(Activity.RESULT_CANCELED);
					// 关闭页面
					finish();
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		/*
		 * 防止快速点击
		 */
		if (MyClickUtils.isFastDoubleClick()) {
			// The fast-click guard runs before the switch, so it applies to every clickable view,
			// including Save.
			return;
		}

		switch (v.getId()) {
		case R.id.imageButtonBack: // 返回
			MyMsg.confirm(this, "确定要放弃本次登记吗？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 返回取消结果
					setResult(Activity.RESULT_CANCELED);
					// 关闭页面
					finish();
				}
			});
			break;
		case R.id.textViewMore: // 保存
			if (checkInfo()) {
				// A new task is built on every save because an AsyncTask instance can be executed
				// only once; checkInfo must pass first.
				SaveInfoTask task = new SaveInfoTask(this);
				try {
					task.execute();
				} catch (Exception x) {
					MyLog.e("UndertakeActivity->saveInfo():" + x.getMessage());
				}
			}
			break;
		case R.id.editTextPrefix: // 车牌地区
			Intent intentPrefix = new Intent(this, DicListActivity.class);
			intentPrefix.putExtra("title", "车牌号-地区");
			intentPrefix.putExtra("table", "T_Region");
			startActivityForResult(intentPrefix, REQ_CODE_PREFIX);
			break;
		case R.id.editTextLetter: // 车牌号字母输入
			Intent intentLetter = new Intent(this, DicListActivity.class);
			intentLetter.putExtra("title", "车牌号-字母");
			intentLetter.putExtra("table", "T_Letter");
			startActivityForResult(intentLetter, REQ_CODE_LETTER);
			break;
		case R.id.btnFindCarId: // 检索
			String carId = editTextCarId.getText().toString().trim();
			// An empty plate number stops the lookup here with a toast, and no task is started.
			if (carId.length() <= 0) {
				MyMsg.toastS(this, "请输入车牌号");
				return;
			}
			// The plate number passed to execute reaches doInBackground as params[0].
			FindHistoryTask taskFind = new FindHistoryTask(this);
			try {
				taskFind.execute(carId);
			} catch (Exception x) {
				MyLog.e("UndertakeActivity->onClick():" + x.getMessage());
			}
			break;
		case R.id.btnFindBrand: // 选择品牌
			Intent intentBrand = new Intent(this, DicListActivity.class);
			intentBrand.putExtra("title", "车辆品牌");
			intentBrand.putExtra("table", "T_Brand");
			startActivityForResult(intentBrand, REQ_CODE_BRAND);
			break;
		case R.id.editTextColor: // 车身颜色
			Intent intentColor = new Intent(this, DicListActivity.class);
			intentColor.putExtra("title", "车身主色");
			intentColor.putExtra("table", "T_Color");
			startActivityForResult(intentColor, REQ_CODE_COLOR);
			break;
		case R.id.editTextType: // 车辆类型
			Intent intentType = new Intent(this, CarTypeActivity.class);
			startActivityForResult(intentType, REQ_CODE_TYPE);
			break;
		case R.id.imageViewCarPhoto: // 车辆拍照
			// One tap on the photo either asks to delete the existing picture or opens the camera,
			// depending on whether the delete icon is showing.
			if (imageViewCarDelete.getVisibility() == View.VISIBLE) {
				deletePhoto(VIEW_CAR);
			} else {
				shootPhoto(VIEW_CAR);
			}
			break;
		case R.id.btnReadCard: // 刷卡
			try {
				// This is an implicit action. When no installed activity handles it,
				// startActivityForResult throws, and the catch reports that no card reader is
				// installed.
				Intent intentReadCard = new Intent("com.braroria.action.CVR");
				intentReadCard.putExtra("save", false);
				startActivityForResult(intentReadCard, REQ_CODE_READCARD);
			} catch (Exception e) {
				MyMsg.info(this, "未安装读卡器");
				return;
			}
			break;
		case R.id.btnRecognitionCard: // 证件识别
			ReconizeCardUtil.startReconizeActivity(UndertakeActivity.this, REQ_CODE_CI);
			break;
		case R.id.editTextSendCardType: // 送车人证件类型
			String cardType = "";
			// The card-type dictionary table depends on the person type, so mainland and foreign
			// senders get different lists.
			if (radioButtonInternal.isChecked()) {
				cardType = "T_CardType_Local";
			} else {
				cardType = "T_CardType_Foreign";
			}
			Intent intentSendType = new Intent(this, DicListActivity.class);
			intentSendType.putExtra("title", "证件类型");
			intentSendType.putExtra("table", cardType);
			startActivityForResult(intentSendType, REQ_CODE_SEND_CARD_TYPE);
			break;
		case R.id.editTextSendCardId: // 身份证读取
			// The number picker opens only for the ID card and driving licence types and is given
			// the current number; for other types the field is focusable and is typed directly.
			if (editTextSendCardType.getText().toString().equals("11 身份证") || editTextSendCardType.getText().toString().equals("72 驾驶证")) {
				Intent intentSendCardId = new Intent();
				intentSendCardId.putExtra("cardid", editTextSendCardId.getText().toString());
				intentSendCardId.setClass(UndertakeActivity.this, CardIdActivity.class);
				startActivityForResult(intentSendCardId, REQ_CODE_SEND_CARDID);
			}
			break;
		case R.id.editTextSendNation: // 民族
			Intent intentNation = new Intent(this, DicListActivity.class);
			intentNation.putExtra("title", "民族");
			intentNation.putExtra("table", "T_Nation");
			startActivityForResult(intentNation, REQ_CODE_NATION);
			break;
		case R.id.editTextInternalSex: // 内地送车人性别
			Intent intentInternalSex = new Intent(this, DicListActivity.class);
			intentInternalSex.putExtra("title", "性别");
			intentInternalSex.putExtra("table", "T_Sex");
			startActivityForResult(intentInternalSex, REQ_CODE_INTERNAL_SEX);
			break;
		case R.id.editTextInternalBirthday: // 出生日期
			Intent intentBirthday = new Intent(this, DateTimeActivity.class);
			startActivityForResult(intentBirthday, REQ_CODE_INTERNAL_BIRTHDAY);
			break;
		case R.id.editTextSendRegion: // 内地户籍区划
			Intent intentNowRegion = new Intent(this, RegionListActivity.class);
			// Characters 3 to 6 of the company id, four characters in all, are passed as the
			// starting region, so the company id must be at least seven characters long.
			intentNowRegion.putExtra("region", Settings.getCompanyId(this).substring(3, 7));
			intentNowRegion.putExtra("level", 0);
			startActivityForResult(intentNowRegion, REQ_CODE_REGION);
			break;
		case R.id.editTextSendNationality: // 国籍
			Intent intentNationnality = new Intent(this, DicListActivity.class);
			intentNationnality.putExtra("title", "国籍");
			intentNationnality.putExtra("table", "T_Country");
			startActivityForResult(intentNationnality, REQ_CODE_NATIONALITY);
			break;
		case R.id.editTextForeignSex: // 外籍送车人性别
			Intent intentForeignSex = new Intent(this, DicListActivity.class);
			intentForeignSex.putExtra("title", "性别");
			intentForeignSex.putExtra("table", "T_Sex");
			startActivityForResult(intentForeignSex, REQ_CODE_FOREIGN_SEX);
			break;
		case R.id.editTextForeignBirthday: // 外籍人员出生日期
			Intent intentBirthdayForeign = new Intent(this, DateTimeActivity.class);
			startActivityForResult(intentBirthdayForeign, REQ_CODE_FOREIGN_BIRTHDAY);
			break;
		case R.id.editTextSendVisaType: // 签证类型
			Intent intentVisaType = new Intent(this, DicListActivity.class);
			intentVisaType.putExtra("title", "签证类型");
			intentVisaType.putExtra("table", "T_VisaType");
			startActivityForResult(intentVisaType, REQ_CODE_VISA_TYPE);
			break;
		case R.id.editTextSendStayDate: // 在华停留期限
			Intent intentStayDate = new Intent(this, DateTimeActivity.class);
			startActivityForResult(intentStayDate, REQ_CODE_STAY_DATE);
			break;
		case R.id.editTextSendEntryDate: // 入境日期
			Intent intentEntryDate = new Intent(this, DateTimeActivity.class);
			startActivityForResult(intentEntryDate, REQ_CODE_ENTRY_DATE);
			break;
		case R.id.editTextSendEntryPort: // 入境口岸
			Intent intentEntryPort = new Intent(this, DicListActivity.class);
			intentEntryPort.putExtra("title", "入境口岸");
			intentEntryPort.putExtra("table", "T_Port");
			startActivityForResult(intentEntryPort, REQ_CODE_ENTRY_PORT);
			break;
		case R.id.editTextSendStayWhy: // 停留事由
			Intent intentStayWhy = new Intent(this, DicListActivity.class);
			intentStayWhy.putExtra("title", "停留事由");
			intentStayWhy.putExtra("table", "T_StayReason");
			startActivityForResult(intentStayWhy, REQ_CODE_STAY_WHY);
			break;
		case R.id.imageViewSenderPhoto: // 送车人拍照
			if (imageViewSendDelete.getVisibility() == View.VISIBLE) {
				deletePhoto(VIEW_SEND);
			} else {
				shootPhoto(VIEW_SEND);
			}
			break;
		case R.id.imageViewAccidentPhoto: // 事故部位拍照
			if (imageViewAccidentDelete.getVisibility() == View.VISIBLE) {
				deletePhoto(VIEW_ACCIDENT);
			} else {
				shootPhoto(VIEW_ACCIDENT);
			}
			break;
		case R.id.editTextPart: // 事故损毁部位
			Intent intentPart = new Intent(this, DicListActivity.class);
			intentPart.putExtra("title", "车辆损毁部位");
			intentPart.putExtra("table", "T_Part");
			startActivityForResult(intentPart, REQ_CODE_PART);
			break;
		case R.id.editTextSuspectType: // 可疑车辆类别
			Intent intentSuspectType = new Intent(this, DicListActivity.class);
			intentSuspectType.putExtra("title", "可疑情况类别");
			intentSuspectType.putExtra("table", "T_SuspectType");
			startActivityForResult(intentSuspectType, REQ_CODE_SUSPECT_TYPE);
			break;
		}
	}

	/**
	 * 单选组切换监听事件
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tab选择
		if (group == mRadioGroup) {
			// All tabs are greyed first and then only the checked one is highlighted, so exactly
			// one tab shows the accent colour.
			initColor();
			if (checkedId == R.id.btn1) {
				mRadioButton1.setTextColor(getResources().getColor(R.color.undertake_scroll_color));
				mImageView1.setBackgroundColor(getResources().getColor(R.color.undertake_scroll_color));
				// If the page is already current this does nothing; otherwise onPageSelected fires
				// and performClick on the same radio button, which is already checked, so no
				// second change event follows.
				mViewPager.setCurrentItem(VIEW_CAR);
			} else if (checkedId == R.id.btn2) {
				mRadioButton2.setTextColor(getResources().getColor(R.color.undertake_scroll_color));
				mImageView2.setBackgroundColor(getResources().getColor(R.color.undertake_scroll_color));
				mViewPager.setCurrentItem(VIEW_SEND);
			} else if (checkedId == R.id.btn3) {
				mRadioButton3.setTextColor(getResources().getColor(R.color.undertake_scroll_color));
				mImageView3.setBackgroundColor(getResources().getColor(R.color.undertake_scroll_color));
				mViewPager.setCurrentItem(VIEW_ACCIDENT);
			} else if (checkedId == R.id.btn4) {
				mRadioButton4.setTextColor(getResources().getColor(R.color.undertake_scroll_color));
				mImageView4.setBackgroundColor(getResources().getColor(R.color.undertake_scroll_color));
				mViewPager.setCurrentItem(VIEW_SUSPECT);
			}
		} else if (group == mRadioGroupAccident) { // 事故信息
			// The accident details page section is shown only while the accident option is
			// checked, and checkInfo and SaveInfoTask read those fields only in that same case.
			if (checkedId == R.id.rbtAccident) {
				accidentLayout.setVisibility(View.VISIBLE);
			} else if (checkedId == R.id.rbtNotAccident) {
				accidentLayout.setVisibility(View.GONE);
			}
		} else if (group == mRadioGroupSuspect) { // 可疑信息
			if (checkedId == R.id.rbtSuspect) {
				suspectLayout.setVisibility(View.VISIBLE);
			} else if (checkedId == R.id.rbtNotSuspect) {
				suspectLayout.setVisibility(View.GONE);
			}
		} else if (group == mRadioGroupPersonType) { // 内地人员/境外人员
			// Switching person type swaps the visible section, shows or hides both card buttons,
			// resets the card type to that group's default and sets whether the number can be
			// typed.
			if (checkedId == R.id.rbtInternal) { // 内地人员
				internalLayout.setVisibility(View.VISIBLE);
				foreignLayout.setVisibility(View.GONE);
				btnReadCard.setVisibility(View.VISIBLE);
				btnRecognitionCard.setVisibility(View.VISIBLE);
				editTextSendCardType.setText("72 驾驶证");
				editTextSendCardId.setFocusable(false);
			} else if (checkedId == R.id.rbtForeign) { // 境外人员
				internalLayout.setVisibility(View.GONE);
				foreignLayout.setVisibility(View.VISIBLE);
				btnReadCard.setVisibility(View.GONE);
				btnRecognitionCard.setVisibility(View.GONE);
				editTextSendCardType.setText("60 边境通行证");
				editTextSendCardId.setFocusableInTouchMode(true);
			}
			// The card number is cleared on every person-type switch, so a number checked for one
			// type is not kept for the other.
			editTextSendCardId.setText("");
		}
	}

	/**
	 * 初始化页面
	 */
	private void setView() {
		// 加载页面
		this.setContentView(R.layout.activity_undertake);
		// 加载控件
		mBack = (ImageButton) findViewById(R.id.imageButtonBack);
		mMore = (TextView) findViewById(R.id.textViewMore);
		// The hidden-by-default title-bar text becomes the visible Save button.
		mMore.setVisibility(View.VISIBLE);
		mTxtTitle = (TextView) findViewById(R.id.textViewTitle);
		mMore.setText(R.string.btn_save);
		mTxtTitle.setText(getString(R.string.title_activity_undertake));
		// 绑定行为
		mBack.setOnClickListener(this);
		mMore.setOnClickListener(this);
	}

	/**
	 * 初始化变量和绑定控件
	 */
	private void init() {
		// Order matters here: iniController binds the tab group, iniVariable inflates the pages
		// and finds their fields, and initView writes defaults into those fields.
		iniController();
		iniVariable();
		// 初始化显示数据
		initView();
		// 实例化对象
		mUndertakeObj = new Undertake();
	}

	/**
	 * 变量初始化和绑定控件
	 */
	private void iniController() {
		// The tab radio buttons and their underline views live in the activity layout itself, not
		// in the pager pages.
		mRadioGroup = (RadioGroup) this.findViewById(R.id.radioGroup);
		mRadioButton1 = (RadioButton) this.findViewById(R.id.btn1);
		mRadioButton2 = (RadioButton) this.findViewById(R.id.btn2);
		mRadioButton3 = (RadioButton) this.findViewById(R.id.btn3);
		mRadioButton4 = (RadioButton) this.findViewById(R.id.btn4);

		mImageView1 = (ImageView) this.findViewById(R.id.img1);
		mImageView2 = (ImageView) this.findViewById(R.id.img2);
		mImageView3 = (ImageView) this.findViewById(R.id.img3);
		mImageView4 = (ImageView) this.findViewById(R.id.img4);

		// The listener is bound here, before initView checks the first tab, so the first tab gets
		// its highlight.
		mRadioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		// Tab页切换
		mRadioButton1.setChecked(true);
		// The first page is selected explicitly, in addition to checking the first tab above.
		mViewPager.setCurrentItem(VIEW_CAR);
		// 使用设置中的车牌前缀
		String prefix = Settings.getCarIdRegion(this);
		// The saved plate prefix and letter are composed exactly as picker results are: the prefix
		// replaces the plate text and the letter is appended to it.
		String letter = Settings.getCarIdLetter(this);
		if (prefix.length() > 0) {
			editTextPrefix.setText(prefix);
			editTextCarId.setText(prefix);
			editTextCarId.setSelection(prefix.length());
		}
		if (letter.length() > 0) {
			editTextLetter.setText(letter);
			editTextCarId.setText(editTextCarId.getText().toString() + letter);
			editTextCarId.setSelection(editTextCarId.getText().toString().trim().length());
		}
		// 使用设置中的国籍和口岸
		editTextSendNationality.setText(Settings.getNationality(this));
		// The foreign-sender nationality and entry port start from the saved settings and are
		// overwritten only by the pickers.
		editTextSendEntryPort.setText(Settings.getEntryPort(this));
		// 照片控件
		imageViewCarDelete.setVisibility(View.GONE);
		// Every photo starts as not taken, which checkInfo reads from these GONE delete icons.
		imageViewSendDelete.setVisibility(View.GONE);
		imageViewAccidentDelete.setVisibility(View.GONE);
		// 人员控件
		radioButtonInternal.setChecked(true);
		// If this changes the checked person type, onCheckedChanged also resets the card type and
		// clears the number; the explicit defaults below leave the same state either way.
		radioButtonForeign.setChecked(false);
		// 事故信息
		radioButtonAccident.setChecked(false);
		// Starting with both optional sections unchecked means their fields are neither validated
		// nor saved unless the user turns them on.
		radioButtonNotAccident.setChecked(true);
		// 可疑信息
		radioButtonSuspect.setChecked(false);
		radioButtonNotSuspect.setChecked(true);
		// 车辆类型
		editTextType.setText("K33 轿车");
		// 性别
		editTextInternalSex.setText("1 男");
		editTextForeignSex.setText("1 男");
		// 证件类型、民族
		editTextSendCardType.setText("72 驾驶证");
		editTextSendNation.setText("01 汉");
		// The default driving licence type is one of the two picker-driven types, so the number
		// field starts non-focusable.
		editTextSendCardId.setFocusable(false);
	}

	/**
	 * 加载变量及绑定控件
	 */
	private void iniVariable() {
		// 页面内容
		mViews = new ArrayList<View>();
		// The pages are inflated in VIEW_CAR, VIEW_SEND, VIEW_ACCIDENT, VIEW_SUSPECT order, which
		// the index constants depend on.
		mViews.add(getLayoutInflater().inflate(R.layout.activity_undertake_car, null));
		mViews.add(getLayoutInflater().inflate(R.layout.activity_undertake_sender, null));
		mViews.add(getLayoutInflater().inflate(R.layout.activity_undertake_accident, null));
		mViews.add(getLayoutInflater().inflate(R.layout.activity_undertake_suspect, null));
		// 滑动设置
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// With the offscreen limit equal to the page count, all four pages stay attached, so
		// destroyItem is not reached while switching between them.
		mViewPager.setOffscreenPageLimit(mViews.size());
		mViewPager.setAdapter(new MyPagerAdapter());
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());

		// ####################################
		// 车辆信息
		// ####################################
		View vCar = mViews.get(VIEW_CAR);
		// Every field below is looked up inside its own page view rather than the activity,
		// because the pages are inflated separately from the content view.
		editTextOwner = (EditText) vCar.findViewById(R.id.editTextCarOwner);
		editTextCarId = (EditText) vCar.findViewById(R.id.editTextCarId);
		editTextColor = (EditText) vCar.findViewById(R.id.editTextColor);
		editTextEngineId = (EditText) vCar.findViewById(R.id.editTextEngineId);
		editTextType = (EditText) vCar.findViewById(R.id.editTextType);
		editTextBrand = (EditText) vCar.findViewById(R.id.editTextBrand);
		editTextVin = (EditText) vCar.findViewById(R.id.editTextCarVin);
		editTextPrefix = (EditText) vCar.findViewById(R.id.editTextPrefix);
		editTextLetter = (EditText) vCar.findViewById(R.id.editTextLetter);
		imageViewCarPhoto = (ImageView) vCar.findViewById(R.id.imageViewCarPhoto);
		imageViewCarDelete = (ImageView) vCar.findViewById(R.id.imageViewCarDelete);
		btnFindCarId = (Button) vCar.findViewById(R.id.btnFindCarId);
		btnFindBrand = (Button) vCar.findViewById(R.id.btnFindBrand);
		// 绑定行为
		editTextCarId.setOnClickListener(this);
		editTextPrefix.setOnClickListener(this);
		editTextLetter.setOnClickListener(this);
		editTextColor.setOnClickListener(this);
		editTextType.setOnClickListener(this);
		imageViewCarPhoto.setOnClickListener(this);
		btnFindCarId.setOnClickListener(this);
		btnFindBrand.setOnClickListener(this);

		// ####################################
		// 送车人信息
		// ####################################
		View vSend = mViews.get(VIEW_SEND);
		// ##########内地人员##########
		mRadioGroupPersonType = (RadioGroup) vSend.findViewById(R.id.rbtGroupType);
		// The person type radio buttons live on the sender page, and their group is watched by
		// onCheckedChanged.
		radioButtonForeign = (RadioButton) vSend.findViewById(R.id.rbtForeign);
		radioButtonInternal = (RadioButton) vSend.findViewById(R.id.rbtInternal);
		editTextSendCardType = (EditText) vSend.findViewById(R.id.editTextSendCardType);
		editTextSendCardId = (EditText) vSend.findViewById(R.id.editTextSendCardId);
		editTextSendName = (EditText) vSend.findViewById(R.id.editTextSendName);
		editTextInternalBirthday = (EditText) vSend.findViewById(R.id.editTextInternalBirthday);
		editTextInternalSex = (EditText) vSend.findViewById(R.id.editTextInternalSex);
		editTextSendNation = (EditText) vSend.findViewById(R.id.editTextSendNation);
		editTextSendTel = (EditText) vSend.findViewById(R.id.editTextSendTel);
		editTextSendRegion = (EditText) vSend.findViewById(R.id.editTextSendRegion);
		editTextSendRegionId = (EditText) vSend.findViewById(R.id.editTextSendRegionId);
		editTextSendAddress = (EditText) vSend.findViewById(R.id.editTextSendAddress);
		btnReadCard = (Button) vSend.findViewById(R.id.btnReadCard);
		btnRecognitionCard = (Button) vSend.findViewById(R.id.btnRecognitionCard);
		imageViewSendPhoto = (ImageView) vSend.findViewById(R.id.imageViewSenderPhoto);
		imageViewSendDelete = (ImageView) vSend.findViewById(R.id.imageViewSenderDelete);
		// ##########境外人员##########
		editTextSendNameFirst = (EditText) vSend.findViewById(R.id.editTextSendNameFirst);
		editTextSendSurname = (EditText) vSend.findViewById(R.id.editTextSendSurname);
		editTextSendNationality = (EditText) vSend.findViewById(R.id.editTextSendNationality);
		editTextForeignBirthday = (EditText) vSend.findViewById(R.id.editTextForeignBirthday);
		editTextForeignSex = (EditText) vSend.findViewById(R.id.editTextForeignSex);
		editTextSendVisaType = (EditText) vSend.findViewById(R.id.editTextSendVisaType);
		editTextSendVisaNum = (EditText) vSend.findViewById(R.id.editTextSendVisaNum);
		editTextSendStayDate = (EditText) vSend.findViewById(R.id.editTextSendStayDate);
		editTextSendEntryDate = (EditText) vSend.findViewById(R.id.editTextSendEntryDate);
		editTextSendEntryPort = (EditText) vSend.findViewById(R.id.editTextSendEntryPort);
		editTextSendStayWhy = (EditText) vSend.findViewById(R.id.editTextSendStayWhy);
		// ##########分组布局##########
		internalLayout = (LinearLayout) vSend.findViewById(R.id.layoutInternal);
		foreignLayout = (LinearLayout) vSend.findViewById(R.id.layoutForeign);
		// ##########绑定行为##########
		// 内地人员
		editTextSendCardType.setOnClickListener(this);
		editTextSendCardId.setOnClickListener(this);
		editTextInternalBirthday.setOnClickListener(this);
		editTextInternalSex.setOnClickListener(this);
		editTextForeignBirthday.setOnClickListener(this);
		editTextForeignSex.setOnClickListener(this);
		editTextSendRegion.setOnClickListener(this);
		editTextSendNation.setOnClickListener(this);
		imageViewSendPhoto.setOnClickListener(this);
		btnReadCard.setOnClickListener(this);
		btnRecognitionCard.setOnClickListener(this);
		// 境外人员
		editTextSendNationality.setOnClickListener(this);
		editTextSendVisaType.setOnClickListener(this);
		editTextSendStayDate.setOnClickListener(this);
		editTextSendEntryDate.setOnClickListener(this);
		editTextSendEntryPort.setOnClickListener(this);
		editTextSendStayWhy.setOnClickListener(this);
		// 人员类型切换
		mRadioGroupPersonType.setOnCheckedChangeListener(this);

		// ####################################
		// 事故物证
		// ####################################
		View vAccident = mViews.get(VIEW_ACCIDENT);
		// The accident fields are read only when rbtAccident is checked, both in checkInfo and in
		// SaveInfoTask.
		editTextAccidentId = (EditText) vAccident.findViewById(R.id.editTextAccidentId);
		editTextManageUnit = (EditText) vAccident.findViewById(R.id.editTextManageUnit);
		editTextPart = (EditText) vAccident.findViewById(R.id.editTextPart);
		editTextAccidentComment = (EditText) vAccident.findViewById(R.id.editTextAccidentComment);
		radioButtonAccident = (RadioButton) vAccident.findViewById(R.id.rbtAccident);
		radioButtonNotAccident = (RadioButton) vAccident.findViewById(R.id.rbtNotAccident);
		imageViewAccidentPhoto = (ImageView) vAccident.findViewById(R.id.imageViewAccidentPhoto);
		imageViewAccidentDelete = (ImageView) vAccident.findViewById(R.id.imageViewAccidentDelete);
		accidentLayout = (LinearLayout) vAccident.findViewById(R.id.layoutAccident);
		mRadioGroupAccident = (RadioGroup) vAccident.findViewById(R.id.rbtGroupAccident);
		// 绑定行为
		mRadioGroupAccident.setOnCheckedChangeListener(this);
		editTextPart.setOnClickListener(this);
		imageViewAccidentPhoto.setOnClickListener(this);

		// ####################################
		// 可疑车辆
		// ####################################
		View vSuspect = mViews.get(VIEW_SUSPECT);
		// The suspect fields are validated and saved only when rbtSuspect is checked.
		editTextSuspectType = (EditText) vSuspect.findViewById(R.id.editTextSuspectType);
		editTextSuspectComment = (EditText) vSuspect.findViewById(R.id.editTextSuspectComment);
		radioButtonSuspect = (RadioButton) vSuspect.findViewById(R.id.rbtSuspect);
		radioButtonNotSuspect = (RadioButton) vSuspect.findViewById(R.id.rbtNotSuspect);
		suspectLayout = (LinearLayout) vSuspect.findViewById(R.id.layoutSuspect);
		mRadioGroupSuspect = (RadioGroup) vSuspect.findViewById(R.id.rbtGroupSuspect);
		// 绑定行为
		mRadioGroupSuspect.setOnCheckedChangeListener(this);
		editTextSuspectType.setOnClickListener(this);
	}

	/**
	 * 菜单颜色
	 */
	private void initColor() {
		// This resets every tab to white text and the unselected underline colour, ready for
		// onCheckedChanged to highlight one of them.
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
	 * 拍摄照片
	 */
	private void shootPhoto(final int type) {
		// Without external storage the camera is never started, because both the temp file and the
		// saved copies live on the SD path.
		if (!MyDevice.isHasSD()) {
			MyMsg.info(this, "请插入存储卡");
		} else {
			// 文件夹
			String sdPath = MyFile.getSDPath();
			// The temp folder is created on demand, since the camera result handlers copy photos
			// into it.
			if (!MyFile.isExistPath(sdPath + "HDVehicleScrap/temp/")) {
				MyFile.createDirectory(sdPath + "HDVehicleScrap/temp/");
			}
			// 临时文件删除
			String tempPhoto = sdPath + "HDVehicleScrap/temp/" + "tempphoto.jpg";
			// Any temp file left by an earlier capture is deleted before the camera is started
			// with the same path.
			MyFile.deleteFile(tempPhoto);
			// 拍照
			Intent intent = new Intent(this, MyCameraPic.class);
			intent.putExtra("src", tempPhoto);
			// The type only chooses the request code, so onActivityResult knows which preview and
			// fixed file name to use; VIEW_SUSPECT starts nothing.
			if (type == VIEW_CAR) {
				startActivityForResult(intent, REQ_CODE_CAR_CAMERA);
			} else if (type == VIEW_SEND) {
				startActivityForResult(intent, REQ_CODE_SEND_CAMERA);
			} else if (type == VIEW_ACCIDENT) {
				startActivityForResult(intent, REQ_CODE_ACCIDENT_CAMERA);
			}
		}
	}

	/**
	 * 删除照片
	 */
	private void deletePhoto(final int type) {
		// Nothing is deleted until the user confirms in the dialog.
		MyMsg.confirm(this, "确定要删除照片吗？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The type picks the file name, and any type other than car or sender falls back
				// to photoAccident.jpg.
				MyFile.deleteFile(MyFile.getSDPath() + "HDVehicleScrap/temp/"
						+ (type == VIEW_CAR ? "photoCar.jpg" : type == VIEW_SEND ? "photoSend.jpg" : "photoAccident.jpg"));
				// After deleting, the preview goes back to the camera placeholder and the delete
				// icon is hidden, which marks the photo as not taken for checkInfo.
				if (type == VIEW_CAR) {
					imageViewCarPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera));
					imageViewCarDelete.setVisibility(View.GONE);
				} else if (type == VIEW_SEND) {
					imageViewSendPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera));
					imageViewSendDelete.setVisibility(View.GONE);
				} else if (type == VIEW_ACCIDENT) {
					imageViewAccidentPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera));
					imageViewAccidentDelete.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 检查数据有效性
	 */
	private boolean checkInfo() {
		// 车辆信息
		if (editTextCarId.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(this, "请填写车牌号");
			mViewPager.setCurrentItem(VIEW_CAR);
		} else if (MyText.length(editTextCarId.getText().toString().trim()) > 15) {
			MyMsg.toastS(this, "车牌号码过长");
		} else if (editTextBrand.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(this, "请填写车辆品牌");
			mViewPager.setCurrentItem(VIEW_CAR);
		} else if (editTextOwner.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(this, "请填写车主姓名");
			mViewPager.setCurrentItem(VIEW_CAR);
		} else if (editTextColor.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(this, "请选择车身主色");
			mViewPager.setCurrentItem(VIEW_CAR);
		} else if (editTextEngineId.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(this, "请填写发动机号");
			mViewPager.setCurrentItem(VIEW_CAR);
		} else if (editTextType.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(this, "请选择车辆类型");
			mViewPager.setCurrentItem(VIEW_CAR);
		} else if (editTextVin.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(this, "请填写车辆识别代码");
			mViewPager.setCurrentItem(VIEW_CAR);
		} else if (imageViewCarDelete.getVisibility() == View.GONE) {
			MyMsg.toastS(this, "请拍摄车辆正面照片");
			mViewPager.setCurrentItem(VIEW_CAR);
		}
		// 送车人信息
		else if (editTextSendCardType.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(this, "请选择证件类型");
			mViewPager.setCurrentItem(VIEW_SEND);
		} else if (editTextSendCardId.getText().toString().trim().length() <= 0) {
			MyMsg.toastS(this, "请填写证件号码");
			mViewPager.setCurrentItem(VIEW_SEND);
		} else {
			// The code is the text before the first space, so a type such as "11 身份证" yields "11".
			String cardType = MyText.getBeforeStr(editTextSendCardType.getText().toString(), " ");
			if ("11".equals(cardType) || "72".equals(cardType)) {
				// The number is checked by MyIDCard.check only for the ID card and driving licence
				// codes; other card types need only a non-empty number.
				if (!MyIDCard.check(editTextSendCardId.getText().toString().trim(), 3)) {
					MyMsg.toastS(this, "请填写正确的证件号码");
					mViewPager.setCurrentItem(VIEW_SEND);
					return false;
				}
			}
			if (radioButtonInternal.isChecked()) {
				if (editTextSendName.getText().toString().trim().length() <= 0) {
					MyMsg.toastS(this, "请填写人员姓名");
					mViewPager.setCurrentItem(VIEW_SEND);
					editTextSendName.requestFocus();
					return false;
				} else if (editTextSendNation.getText().toString().trim().length() <= 0) {
					MyMsg.toastS(this, "请选择人员民族");
					mViewPager.setCurrentItem(VIEW_SEND);
					return false;
				} else if (editTextInternalSex.getText().toString().trim().length() <= 0) {
					MyMsg.toastS(this, "请选择性别");
					mViewPager.setCurrentItem(VIEW_SEND);
					return false;
				} else if (editTextInternalBirthday.getText().toString().trim().length() <= 0) {
					MyMsg.toastS(this, "请选择出生日期");
					mViewPager.setCurrentItem(VIEW_SEND);
					return false;
				} else if (editTextSendRegion.getText().toString().trim().length() <= 0) {
					MyMsg.toastS(this, "请选择户籍区划");
					mViewPager.setCurrentItem(VIEW_SEND);
					return false;
				} else if (editTextSendRegionId.getText().toString().trim().length() <= 0) {
					editTextSendRegion.setText("");
					MyMsg.toastS(this, "请选择户籍区划");
					mViewPager.setCurrentItem(VIEW_SEND);
					return false;
				} else if (editTextSendAddress.getText().toString().trim().length() <= 0) {
					MyMsg.toastS(this, "请填写户籍详址");
					mViewPager.setCurrentItem(VIEW_SEND);
					return false;
				}
			} else if (radioButtonForeign.isChecked()) {
				if (editTextSendNameFirst.getText().toString().trim().length() <= 0) {
					MyMsg.toastS(this, "请填写送车人名");
					mViewPager.setCurrentItem(VIEW_SEND);
					return false;
				} else if (editTextSendSurname.getText().toString().trim().length() <= 0) {
					MyMsg.toastS(this, "请填写送车人姓");
					mViewPager.setCurrentItem(VIEW_SEND);
					return false;
				} else if (editTextSendNationality.getText().toString().trim().length() <= 0) {
					MyMsg.toastS(this, "请选择人员国籍");
					mViewPager.setCurrentItem(VIEW_SEND);
					return false;
				} else if (editTextForeignSex.getText().toString().trim().length() <= 0) {
					MyMsg.toastS(this, "请选择性别");
					mViewPager.setCurrentItem(VIEW_SEND);
					return false;
				} else if (editTextForeignBirthday.getText().toString().trim().length() <= 0) {
					MyMsg.toastS(this, "请选择出生日期");
					mViewPager.setCurrentItem(VIEW_SEND);
					return false;
				} else if (editTextSendVisaType.getText().toString().trim().length() <= 0) {
					MyMsg.toastS(this, "请选择签证类型");
					mViewPager.setCurrentItem(VIEW_SEND);
					return false;
				} else if (editTextSendVisaNum.getVisibility() == View.VISIBLE && editTextSendVisaNum.getText().toString().trim().length() <= 0) {
					MyMsg.toastS(this, "请填写签证号码");
					mViewPager.setCurrentItem(VIEW_SEND);
					return false;
				} else if (editTextSendStayDate.getText().toString().trim().length() <= 0) {
					MyMsg.toastS(this, "请选择在华停留期至");
					mViewPager.setCurrentItem(VIEW_SEND);
					return false;
				} else if (editTextSendEntryDate.getText().toString().trim().length() <= 0) {
					MyMsg.toastS(this, "请选择入境日期");
					mViewPager.setCurrentItem(VIEW_SEND);
					return false;
				} else if (editTextSendEntryPort.getText().toString().trim().length() <= 0) {
					MyMsg.toastS(this, "请选择入境口岸");
					mViewPager.setCurrentItem(VIEW_SEND);
					return false;
				} else if (editTextSendStayWhy.getText().toString().trim().length() <= 0) {
					MyMsg.toastS(this, "请选择停留事由");
					mViewPager.setCurrentItem(VIEW_SEND);
					return false;
				}
			}
			// The phone number and sender photo are required for both person types; a failure here
			// falls through to the final return false.
			if (editTextSendTel.getText().toString().trim().length() <= 0) {
				MyMsg.toastS(this, "请填写联系电话");
				mViewPager.setCurrentItem(VIEW_SEND);
				editTextSendTel.requestFocus();
			} else if (imageViewSendDelete.getVisibility() == View.GONE) {
				MyMsg.toastS(this, "请拍摄送车人照片");
				mViewPager.setCurrentItem(VIEW_SEND);
			}
			// 事故物证
			else {
				// The accident checks apply only when the accident option is chosen, and they
				// include the length limit and the accident photo.
				if (radioButtonAccident.isChecked()) {
					if (editTextAccidentId.getText().toString().trim().length() <= 0) {
						MyMsg.toastS(this, "请填写事故证明编号");
						mViewPager.setCurrentItem(VIEW_ACCIDENT);
						return false;
					} else if (MyText.length(editTextAccidentId.getText().toString().trim()) > 40) {
						mViewPager.setCurrentItem(VIEW_ACCIDENT);
						MyMsg.toastS(this, "事故证明编号过长");
						return false;
					} else if (editTextManageUnit.getText().toString().trim().length() <= 0) {
						MyMsg.toastS(this, "请填写事故证明出具单位");
						mViewPager.setCurrentItem(VIEW_ACCIDENT);
						return false;
					} else if (editTextPart.getText().toString().trim().length() <= 0) {
						MyMsg.toastS(this, "选择主要损毁部位");
						mViewPager.setCurrentItem(VIEW_ACCIDENT);
						return false;
					} else if (editTextAccidentComment.getText().toString().trim().length() <= 0) {
						MyMsg.toastS(this, "请填写事故描述");
						mViewPager.setCurrentItem(VIEW_ACCIDENT);
						return false;
					} else if (imageViewAccidentDelete.getVisibility() == View.GONE) {
						MyMsg.toastS(this, "请拍摄损毁部位照片");
						mViewPager.setCurrentItem(VIEW_ACCIDENT);
						return false;
					}
				}
				// 可疑车辆
				if (radioButtonSuspect.isChecked()) {
					// The suspect checks run after the accident checks pass, and only when the
					// suspect option is chosen.
					if (editTextSuspectType.getText().toString().trim().length() <= 0) {
						MyMsg.toastS(this, "请选择可疑情况类别");
						mViewPager.setCurrentItem(VIEW_SUSPECT);
						return false;
					} else if (editTextSuspectComment.getText().toString().trim().length() <= 0) {
						MyMsg.toastS(this, "请填写可疑描述");
						mViewPager.setCurrentItem(VIEW_SUSPECT);
						return false;
					}
				}
				// Reaching this line means every check for the chosen options passed.
				return true;
			}
		}
		// Every failure branch in the outer chain that does not return by itself ends here.
		return false;
	}

	/**
	 * 异步查找历史信息
	 */
	class FindHistoryTask extends AsyncTask<String, Void, Void> {
		private Context context = null; // Context
		private ProgressDialog progressDialog = null; // 正在加载对话框
		private CarInfo car = null; // 返回车辆信息

		/**
		 * 初始化对话框
		 */
		public FindHistoryTask(Context context) {
			this.context = context;
			this.car = null;
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so it blocks the screen until onPostExecute
			// dismisses it.
			progressDialog.setCancelable(false);
		}

		/**
		 * 开始显示滚动框
		 */
		@Override
		protected void onPreExecute() {
			// 显示滚动框
			progressDialog.setMessage("正在查找...");
			progressDialog.show();
		}

		/**
		 * 查找历史记录
		 */
		@Override
		protected Void doInBackground(String... params) {
			try {
				// This runs off the UI thread. Exceptions are logged and leave car null, which
				// onPostExecute reports as not found.
				car = mUndertakeObj.getHistoryDetails(params[0]);
			} catch (Exception x) {
				MyLog.e("UndertakeActivity->FindHistoryTask:" + x.getMessage());
			}
			return null;
		}

		/**
		 * 关闭滚动框并显示查找结果
		 */
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();

			// A record counts as found only when its plate number is non-blank.
			if (car != null && car.carId.trim().length() > 0) {
				editTextOwner.setText(car.owner);
				editTextColor.setText(car.color);
				editTextEngineId.setText(car.engineId);
				editTextBrand.setText(car.brand);
				editTextType.setText(car.type);
				editTextVin.setText(car.vin);
				// 图片
				Bitmap bmp = mUndertakeObj.getPhoto(car.regId, car.isUpload.equals("1"), "C");
				if (bmp != null && bmp.getHeight() > 0) {
					imageViewCarPhoto.setImageBitmap(bmp);
					// The record's photo file is copied to photoCar.jpg, so saving the new form
					// reuses it as the car photo.
					MyFile.copyFile(car.photo, MyFile.getSDPath() + "HDVehicleScrap/temp/" + "photoCar.jpg");
					imageViewCarDelete.setVisibility(View.VISIBLE);
				} else {
					// Without a usable photo the delete icon is hidden, so checkInfo still demands
					// that a new photo be taken.
					imageViewCarDelete.setVisibility(View.GONE);
				}
			} else {
				MyMsg.info(context, "车辆信息不存在或已删除");
			}
		}
	}

	/**
	 * 自定义PagerAdapter适配器
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));
			// The returned object is the page view itself, which is why isViewFromObject compares
			// by identity.
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The comparison is by identity because instantiateItem returns the page view as its
			// own key.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved or restored, so after recreation the pager starts over at
			// the page initView selects.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * 自定义OnPageChangeListener监听器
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
			// Swiping to a page clicks the matching tab button; onCheckedChanged then highlights
			// it and asks for the page that is already current, so no loop results.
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
	 * 异步保存数据
	 */

	class SaveInfoTask extends AsyncTask<Void, String, Void> {
		private Context context = null; // Context
		private ProgressDialog progressDialog = null; // 正在加载对话框
		private CarInfo car = null; // 车辆实体
		private ExchangeInfo exchange = null; // 车辆交换实体
		private AccidentInfo accident = null; // 事故物证
		private SuspectInfo suspect = null; // 可疑信息
		/**
		 * taskRet is written in doInBackground and read in onPostExecute, and stays false if the
		 * save throws.
		 */
		private boolean taskRet = false; // 执行结果

		/**
		 * 初始化对话框
		 */
		public SaveInfoTask(Context context) {
			this.context = context;
			this.taskRet = false;
			this.car = null;
			this.exchange = null;
			this.accident = null;
			this.suspect = null;
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			// 显示滚动框
			progressDialog.setMessage("正在保存车辆承接信息...");
			progressDialog.show();
			// 实体对象初始化
			car = new CarInfo();
			exchange = new ExchangeInfo();
			accident = new AccidentInfo();
			suspect = new SuspectInfo();
			// 赋值数据
			try {
				// 车辆信息
				car.regId = mUndertakeObj.createCarId(UndertakeActivity.this); // 编号
				car.owner = editTextOwner.getText().toString().trim(); // 车主
				// The plate, engine number and VIN are stored trimmed and upper-cased, but the
				// owner, brand and colour are stored as typed.
				car.carId = editTextCarId.getText().toString().trim().toUpperCase(); // 车牌号
				car.color = editTextColor.getText().toString().trim(); // 车身颜色
				car.engineId = editTextEngineId.getText().toString().trim().toUpperCase(); // 发动机号
				car.brand = editTextBrand.getText().toString().trim(); // 品牌
				car.type = editTextType.getText().toString().trim(); // 类型
				car.vin = editTextVin.getText().toString().trim().toUpperCase(); // 识别代码
				// The accident and suspect flags are stored as the strings "1" and "0", taken from
				// the same radio buttons that decide whether those records are filled.
				car.accident = radioButtonAccident.isChecked() == true ? "1" : "0"; // 是否是事故车辆
				car.suspect = radioButtonSuspect.isChecked() == true ? "1" : "0"; // 是否是可疑车辆
				car.isTake = "0"; // 是否已确定交易
				car.isUpload = "0"; // 是否已上传
				car.photo = MyFile.getSDPath() + "HDVehicleScrap/temp/" + "photoCar.jpg"; // 照片
				// 交换信息
				exchange.regId = car.regId; // 编号
				exchange.sendCardType = editTextSendCardType.getText().toString().trim(); // 证件类型
				exchange.sendCardId = editTextSendCardId.getText().toString().trim(); // 证件号码
				// The sender type is stored as "0" for mainland and "1" for foreign.
				exchange.sendType = radioButtonInternal.isChecked() ? "0" : "1"; // 送车人类型
				exchange.sendTel = editTextSendTel.getText().toString().trim(); // 联系电话
				exchange.sendReceiveOrg = Settings.getCompanyName(context); // 报废机构
				// 内地人员
				if (radioButtonInternal.isChecked()) {
					exchange.sendName = editTextSendName.getText().toString().trim(); // 送车人名
					exchange.sendRegion = editTextSendRegionId.getText().toString().trim(); // 户籍
					exchange.sendNationality = editTextSendNation.getText().toString().trim(); // 民族
					// The sex value keeps the full "code label" text, such as "1 男", and is not
					// trimmed.
					exchange.sendSex = editTextInternalSex.getText().toString(); // 性别
					// MyDateTime.toShort turns the displayed date back into its short form; the
					// card reader path fills this field with toLong.
					exchange.sendBirthday = MyDateTime.toShort(editTextInternalBirthday.getText().toString()); // 出生日期
					exchange.sendAddress = editTextSendAddress.getText().toString().trim(); // 户籍地址
				}
				// 境外人员
				else if (radioButtonForeign.isChecked()) {
					exchange.sendEnName = editTextSendNameFirst.getText().toString().trim().toUpperCase(); // 送车人名
					exchange.sendEnSurname = editTextSendSurname.getText().toString().trim().toUpperCase(); // 送车人姓
					exchange.sendNationality = editTextSendNationality.getText().toString().trim(); // 国籍
					exchange.sendSex = editTextForeignSex.getText().toString(); // 送车人性别
					exchange.sendBirthday = MyDateTime.toShort(editTextForeignBirthday.getText().toString());// 出生日期
					exchange.sendViseType = editTextSendVisaType.getText().toString(); // 签证类型
					exchange.sendVisenNum = editTextSendVisaNum.getText().toString(); // 签证号码
					exchange.sendStayDate = MyDateTime.toShort(editTextSendStayDate.getText().toString().trim()); // 在华停留期
					exchange.sendEntryDate = MyDateTime.toShort(editTextSendEntryDate.getText().toString().trim()); // 入境日期
					exchange.sendEntryPort = editTextSendEntryPort.getText().toString().trim(); // 入境口岸
					exchange.sendStayWhy = editTextSendStayWhy.getText().toString().trim(); // 停留事由
				}
				// The photo path is the fixed temp name, which the camera, card reader and history
				// lookup all write to.
				exchange.sendPhoto = MyFile.getSDPath() + "HDVehicleScrap/temp/" + "photoSend.jpg"; // 照片
				exchange.sendOperator = Settings.getOperator(UndertakeActivity.this); // 操作员
				exchange.sendTime = MyDateTime.getNowShort(true); // 操作时间
				// 事故物证信息
				if (radioButtonAccident.isChecked()) {
					accident.regId = car.regId; // 编号
					accident.accidentId = editTextAccidentId.getText().toString().trim(); // 事故证明编号
					accident.manageUnit = editTextManageUnit.getText().toString().trim(); // 出具单位
					accident.part = editTextPart.getText().toString().trim(); // 主要损坏部位
					accident.reporter = Settings.getOperator(UndertakeActivity.this); // 操作员
					accident.comment = editTextAccidentComment.getText().toString().trim(); // 事故描述
					accident.photo = MyFile.getSDPath() + "HDVehicleScrap/temp/" + "photoAccident.jpg";// 照片
					accident.reportTime = MyDateTime.getNowShort(true);// 登记时间
				}
				// 可疑车辆信息
				if (radioButtonSuspect.isChecked()) {
					suspect.regId = car.regId; // 编号
					suspect.type = editTextSuspectType.getText().toString().trim(); // 可疑情况类别
					suspect.reporter = Settings.getOperator(UndertakeActivity.this); // 操作员
					suspect.comment = editTextSuspectComment.getText().toString().trim(); // 可疑描述
					suspect.reportTime = MyDateTime.getNowShort(true);// 登记时间
				}
			} catch (Exception x) {
				// An exception while reading the fields is only logged, and doInBackground still
				// passes the objects as they were left.
				MyLog.e("UndertakeActivity->SaveInfoTask:" + x.getMessage());
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// addUndertake receives all four records together and reports one boolean for the
				// whole save.
				taskRet = mUndertakeObj.addUndertake(car, exchange, accident, suspect);
			} catch (Exception x) {
				MyLog.e("UndertakeActivity->SaveInfoTask:" + x.getMessage());
			} finally {
				// The entity references are cleared whether the save succeeds or throws.
				car = null;
				exchange = null;
				accident = null;
				suspect = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// On success the screen closes after the toast; on failure an info dialog is shown and
			// the form stays open for another try.
			if (taskRet) {
				MyMsg.toastS(context, "车辆承接信息登记成功");
				finish();
			} else {
				MyMsg.info(context, "车辆承接信息登记失败");
			}
		}
	}
}
