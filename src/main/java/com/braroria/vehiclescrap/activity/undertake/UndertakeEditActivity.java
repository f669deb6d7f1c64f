/*
 * Edits an existing vehicle intake record, keyed by the regId extra, across four pager pages: car,
 * sender, accident and suspect details. onCreate sets the header, builds the pager and reads
 * regId. Each page's views are bound only when the pager instantiates that page, and binding the
 * suspect page runs initView, which loads the stored record through Undertake and fills all four
 * pages. Picker activities and the camera are started for results that onActivityResult writes
 * back into the fields, and photos are staged as fixed-name files in a temp folder. The header
 * action runs checkInfo and, if it passes, SaveInfoTask builds the model objects and hands them to
 * Undertake.modifyUndertake off the UI thread.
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
import android.view.LayoutInflater;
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
 * The activity is its own click listener and radio-group listener, so onClick and onCheckedChanged
 * handle controls from every page, telling them apart by view id or by group identity.
 */
public class UndertakeEditActivity extends Activity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener{	
	/**
	 * Page indexes. They match the order in which iniController adds pages to mViews, the pager
	 * positions, and the type argument of shootPhoto and deletePhoto.
	 */
	private static final int VIEW_ACCIDENT = 2;
	private static final int VIEW_CAR = 0;
	private static final int VIEW_SEND = 1;
	private static final int VIEW_SUSPECT = 3;
	/**
	 * Request codes for startActivityForResult. Each value is distinct, so onActivityResult can
	 * route a result by its code alone. They are compared only with result codes, never with page
	 * indexes, so REQ_CODE_COLOR sharing the value 2 with VIEW_ACCIDENT has no effect.
	 */
	private final int REQ_CODE_COLOR = 2;
	private final int REQ_CODE_SEND_CARD_TYPE = 3;//本地证件类型
	private final int REQ_CODE_INTERNAL_BIRTHDAY = 4;//本地出生日期
	private final int REQ_CODE_FOREIGN_BIRTHDAY = 5;//外籍出生日期
	private final int REQ_CODE_PART = 6;//损坏部位
	private final int REQ_CODE_SUSPECT_TYPE = 7;//可疑情况类别
	private final int REQ_CODE_TYPE = 8;//车辆类型
	private final int REQ_CODE_CAR_CAMERA = 9;//车辆拍照
	private final int REQ_CODE_SEND_CAMERA = 10;//送车人拍照
	private final int REQ_CODE_ACCIDENT_CAMERA = 11;//损坏部位拍照
	private final int REQ_CODE_NATION = 12;//本地民族
	private final int REQ_CODE_NATIONALITY = 13;//外籍国籍
	private final int REQ_CODE_VISA_TYPE = 14;//外籍签证类型
	private final int REQ_CODE_READCARD = 15;//读卡器
	private final int REQ_CODE_SEND_CARDID = 16;//本地证件号
	private final int REQ_CODE_REGION = 18;//本地户籍区划
	private final int REQ_CODE_STAY_DATE = 19;//外籍停留时间
	private final int REQ_CODE_STAY_WHY = 20;//外籍停留事由
	private final int REQ_CODE_ENTRY_DATE = 21;//外籍入境日期
	private final int REQ_CODE_ENTRY_PORT = 22;//外籍入境口岸
	private final int REQ_CODE_INTERNAL_SEX = 23;//本地性别
	private final int REQ_CODE_FOREIGN_SEX = 24;//外籍性别
	private final int REQ_CODE_BRAND = 25;//车辆品牌
	private final int REQ_CODE_CI = 26;//证件识别
	
	/**
	 * Header views from the activity layout. mMore is the save action, and onClick routes it to
	 * checkInfo and SaveInfoTask.
	 */
	private ImageButton mBack;
	private TextView mMore;
	private TextView mTxtTitle;
	
	/**
	 * Tab strip above the pager. Each radio button has an underline ImageView; onCheckedChanged
	 * recolors both and moves the pager to that button's page.
	 */
	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	private RadioButton mRadioButton3;
	private RadioButton mRadioButton4;
	private ImageView mImageView1;
	private ImageView mImageView2;
	private ImageView mImageView3;
	private ImageView mImageView4;
	private ViewPager mViewPager;
	
	/**
	 * The four page views in pager order. The adapter adds and removes these same instances and
	 * does not inflate new ones.
	 */
	private ArrayList<View> mViews;
	
	/**
	 * Page fields stay null until the pager instantiates the page that holds them, so no code may
	 * touch them before that.
	 */
	private EditText editTextOwner;//车主姓名
	private EditText editTextCarId;//车牌号码
	private EditText editTextColor;//车身主色
	private EditText editTextEngineId;//发动机号
	private EditText editTextType;//车辆类型
	private EditText editTextBrand;//车辆品牌
	private EditText editTextVin;//车辆识别代码
	private ImageView imageViewCarPhoto;//车辆照片
	/**
	 * The visibility of each Delete overlay also records whether a photo exists. VISIBLE means a
	 * photo is staged in the temp folder: onClick then offers deletion instead of shooting, and
	 * checkInfo accepts the section. GONE makes checkInfo ask for a photo.
	 */
	private ImageView imageViewCarDelete;
	private Button btnFindBrand;
	
	//------------送车人信息--------
	private LinearLayout internalLayout,foreignLayout;
	private RadioGroup mRadioGroupPersonType;
	private RadioButton radioButtonInternal,radioButtonForeign;
	private EditText editTextSendCardType;//证件类型
	private EditText editTextSendCardId;//证件号码
	private EditText editTextSendName;//姓名
	private EditText editTextInternalBirthday;//出生日期
	private EditText editTextInternalSex;//性别
	private EditText editTextSendNation;//民族
	private EditText editTextSendTel;//联系电话
	private EditText editTextSendRegion;//户籍区划
	/**
	 * Holds the region code, while editTextSendRegion holds its display name. Every path that sets
	 * one also sets the other, and checkInfo requires both.
	 */
	private EditText editTextSendRegionId;//户籍区划ID
	private EditText editTextSendAddress;//户籍详址
	private ImageView imageViewSendPhoto;//送车人照片
	private ImageView imageViewSendDelete;
	
	private EditText editTextSendNameFirst;//名
	private EditText editTextSendSurname;//姓
	private EditText editTextSendNationality;//国籍
	private EditText editTextForeignBirthday;//出生日期
	private EditText editTextForeignSex;//性别
	private EditText editTextSendVisaType;//签证类型
	private EditText editTextSendVisaNum;//签证号码
	private EditText editTextSendStayDate;//停留日期
	private EditText editTextSendEntryDate;//入境日期
	private EditText editTextSendEntryPort;//入境口岸
	private EditText editTextSendStayWhy;//停留事由
	
	//------------事故信息--------
	private EditText editTextAccidentId;//事故编号
	private EditText editTextManageUnit;//管理部门
	private EditText editTextPart;//损毁部位
	private EditText editTextAccidentComment;//说明备注
	private ImageView imageViewAccidentPhoto;//损坏部位照片
	private ImageView imageViewAccidentDelete;
	
	private RadioGroup mRadioGroupAccident;
	private RadioButton radioButtonAccident,radioButtonNotAccident;
	private LinearLayout accidentLayout;
	
	//------------可疑信息------------
	private EditText editTextSuspectType;
	private EditText editTextSuspectComment;
	
	private RadioGroup mRadioGroupSuspect;
	private RadioButton radioButtonSuspect,radioButtonNotSuspect;
	private LinearLayout suspectLayout;
	
	/**
	 * Key of the record being edited. It is read from the launching intent, and every detail
	 * lookup, photo path and the save use it.
	 */
	private String regId = "";
	/**
	 * Data access for detail lookups, region names, stored photos and the final modify call. init
	 * creates it and onDestroy drops it.
	 */
	private Undertake mUndertakeObj;
	
	/** Activity被创建时调用 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// setView must run before init, because iniController finds its views in the content view
		// that setView installs.
		super.onCreate(savedInstanceState);
		setView();
		init();
	}

	/** Activity被销毁时调用 */
	@Override
	protected void onDestroy()
	{
		// Drops the page list and the data object so the activity holds no references to them
		// after destruction.
		mViews=null;
		mUndertakeObj=null;
		super.onDestroy();
	}
	
	/** 子Activity结束时的回调方法 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Most branches copy the picker's choice into one field, and only on RESULT_OK. Pickers
		// return the choice under "value", date pickers under "date". The reader and recognition
		// branches instead accept any non-cancelled result and fill many fields from a JSON card.
		switch (requestCode)
		{
			case REQ_CODE_COLOR:
			{
				if (resultCode == RESULT_OK)
				{
					editTextColor.setText(data.getExtras().getString("value"));
				}
			}
			break;
			
			case REQ_CODE_SEND_CARD_TYPE:
			{
				if (resultCode == RESULT_OK)
				{
					String value=data.getExtras().getString("value");
					editTextSendCardType.setText(value);
					// For these two card types the number is not typed directly: the field is made
					// non-focusable so that a tap reaches onClick, which opens CardIdActivity. Any
					// other type makes the field typeable in touch mode.
					if (value.equals("11 身份证") || value.equals("72 驾驶证"))
					{
						editTextSendCardId.setFocusable(false);
					}
					else
					{
						editTextSendCardId.setFocusableInTouchMode(true);
					}
				}
			}
			break;
			
			case REQ_CODE_INTERNAL_BIRTHDAY:
			{
				if (resultCode == RESULT_OK)
				{
					editTextInternalBirthday.setText(data.getExtras().getString("date"));
				}
			}
			break;
			
			case REQ_CODE_FOREIGN_BIRTHDAY:
			{
				if (resultCode == RESULT_OK)
				{
					editTextForeignBirthday.setText(data.getExtras().getString("date"));
				}
			}
			break;
			
			case REQ_CODE_PART:{
				if (resultCode == RESULT_OK)
				{
					editTextPart.setText(data.getExtras().getString("value"));
				}
			}
			break;
			
			case REQ_CODE_SUSPECT_TYPE:
			{
				if (resultCode == RESULT_OK)
				{
					editTextSuspectType.setText(data.getExtras().getString("value"));
				}
			}
			break;
			
			case REQ_CODE_TYPE:
			{
				if (resultCode == RESULT_OK)
				{
					editTextType.setText(data.getExtras().getString("value"));
				}
			}
			break;
			
			case REQ_CODE_CAR_CAMERA:{
				// A camera result counts only with RESULT_OK and a "src" extra. The photo is
				// shown, the delete overlay is made visible to mark that a photo exists, and the
				// file is copied under the staged name that SaveInfoTask submits.
				if ( RESULT_OK==resultCode && data.hasExtra("src")) 
				{
					String src = data.getStringExtra("src");
					Bitmap bmp = BitmapFactory.decodeFile(src);
					imageViewCarPhoto.setImageBitmap(bmp);
					imageViewCarDelete.setVisibility(View.VISIBLE);
					//拷贝照片到temp
					MyFile.copyFile(src, MyFile.getSDPath()+"HDVehicleScrap/temp/"+"photoCar.jpg");
					// Deleting the camera output keeps tempphoto.jpg absent for the next shot.
					// shootPhoto also deletes it before each capture.
					MyFile.deleteFile(src);
				}
			}
			break;
			
			case REQ_CODE_SEND_CAMERA:{
				// Same flow as the car photo, staged as photoSend.jpg. The card reader and
				// recognition branches also write this file.
				if ( RESULT_OK==resultCode && data.hasExtra("src")) 
				{
					String src = data.getStringExtra("src");
					Bitmap bmp = BitmapFactory.decodeFile(src);
					imageViewSendPhoto.setImageBitmap(bmp);
					imageViewSendDelete.setVisibility(View.VISIBLE);
					//拷贝照片到temp
					MyFile.copyFile(src, MyFile.getSDPath()+"HDVehicleScrap/temp/"+"photoSend.jpg");
					MyFile.deleteFile(src);
				}
			}
			break;
			
			case REQ_CODE_ACCIDENT_CAMERA:
			{
				// Same flow as the car photo, staged as photoAccident.jpg.
				if ( RESULT_OK==resultCode && data.hasExtra("src")) 
				{
					String src = data.getStringExtra("src");
					Bitmap bmp = BitmapFactory.decodeFile(src);
					imageViewAccidentPhoto.setImageBitmap(bmp);
					imageViewAccidentDelete.setVisibility(View.VISIBLE);
					//拷贝照片到temp
					MyFile.copyFile(src, MyFile.getSDPath()+"HDVehicleScrap/temp/"+"photoAccident.jpg");
					MyFile.deleteFile(src);
				}
			}
			break;
			
			case REQ_CODE_NATION:
			{
				if (resultCode == RESULT_OK)
				{
					editTextSendNation.setText(data.getExtras().getString("value"));
				}
			}
			break;
			
			case REQ_CODE_NATIONALITY:
			{
				if (resultCode == RESULT_OK)
				{
					editTextSendNationality.setText(data.getExtras().getString("value"));
				}
			}
			break;
			
			case REQ_CODE_VISA_TYPE:
			{
				if (resultCode == RESULT_OK)
				{
					String value=data.getExtras().getString("value");
					editTextSendVisaType.setText(value);
					// The visa code is the text before the first space of the picked entry. For
					// code M the number is cleared and hidden, and because checkInfo checks the
					// number only while it is visible, it is then not required. Any other code
					// clears the number and shows it, so a number typed for the previous visa type
					// is not kept.
					String code=MyText.getBeforeStr(value, " ");
					if (code.equals("M"))
					{
						editTextSendVisaNum.setText("");
						editTextSendVisaNum.setVisibility(View.GONE);
					}
					else
					{
						editTextSendVisaNum.setText("");
						editTextSendVisaNum.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
			
			case REQ_CODE_READCARD:
			{
				// Any result other than RESULT_CANCELED is taken as a successful read. The card
				// arrives as JSON under "idcard" and Gson maps it onto IDCard. A missing or blank
				// payload, or a null parse, leaves the form unchanged.
				if (resultCode != RESULT_CANCELED)
				{
					String idCard = data.getStringExtra("idcard");
					if (idCard != null && idCard.trim().length() > 0)
					{
						IDCard card=null;
						Gson gson = new Gson();
						card = gson.fromJson(idCard, IDCard.class);
						if (card != null)
						{
							// 证件号码
							editTextSendCardId.setText(card.id);
							// 回填
							editTextSendName.setText(card.name);
							// 出生日期
							editTextInternalBirthday.setText(MyDateTime.toLong(MyDateTime.toLong(card.birthday)));
							// 性别
							if (card.sex.equals("1"))
								editTextInternalSex.setText(card.sex + " " + "男");
							else
								editTextInternalSex.setText(card.sex + " " + "女");
							// 户籍区划
							editTextSendRegionId.setText(card.id.substring(0, 6));
							// The first six characters of the card number serve as the region
							// code, and Undertake.getAddress turns them into the display name. For
							// example, a number starting 110105 stores 110105 as the region id.
							editTextSendRegion.setText(mUndertakeObj.getAddress(card.id.substring(0, 6)));
							// 地址
							editTextSendAddress.setText(card.address);	
							// 照片
							if (MyFile.isExistFile(card.photoPath))
							{
								Bitmap bmp = BitmapFactory.decodeFile(card.photoPath);
								imageViewSendPhoto.setImageBitmap(bmp);
								// The reader's photo is moved rather than copied into the staged
								// sender file, replacing any earlier sender photo.
								MyFile.moveFile(card.photoPath, MyFile.getSDPath() + "HDVehicleScrap/temp/" + "photoSend.jpg");			
								imageViewSendDelete.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
			break;
			
			case REQ_CODE_SEND_CARDID:
			{
				if (resultCode == RESULT_OK)
				{
					// CardIdActivity returns the number under "cardid". It is then parsed to fill
					// the birthday, the sex and the region. A null parse result leaves those
					// fields as they were.
					editTextSendCardId.setText(data.getExtras().getString("cardid"));
					//解析出生日期、性别、户籍区划、户籍详址
					MyIDCard.ParseResult card=MyIDCard.parser(editTextSendCardId.getText().toString().trim());
					if (card!=null)
					{
						editTextInternalBirthday.setText(MyDateTime.toLong(card.birthday));
						// Sex code "1" is shown as male and any other code as female, with the
						// code kept as a prefix, for example "2 女". This matches the "code name"
						// form the sex picker returns.
						if (card.sex.equals("1"))
							editTextInternalSex.setText(card.sex + " " + "男");
						else
							editTextInternalSex.setText(card.sex + " " + "女");
						// The region name also becomes the detailed address, which the user can
						// then extend. The region picker branch does the same.
						String address=mUndertakeObj.getAddress(card.region);
						editTextSendRegion.setText(address);
						editTextSendRegionId.setText(card.region);
						editTextSendAddress.setText(address);
					}
				}
			}
			break;
			
			case REQ_CODE_REGION:
			{
				if (resultCode == RESULT_OK)
				{
					// The picker returns the name and the code under separate keys. Both are
					// stored, and the detailed address is reset to the region name.
					editTextSendRegion.setText(data.getExtras().getString("region_name"));
					editTextSendRegionId.setText(data.getExtras().getString("region_id"));
					editTextSendAddress.setText(editTextSendRegion.getText().toString());					
				}
			}
			break;
			
			case REQ_CODE_STAY_DATE:
			{
				if (resultCode == RESULT_OK)
				{
					editTextSendStayDate.setText(data.getExtras().getString("date"));
				}
			}
			break;
			
			case REQ_CODE_ENTRY_DATE:
			{
				if (resultCode == RESULT_OK)
				{
					editTextSendEntryDate.setText(data.getExtras().getString("date"));
				}
			}
			break;
			
			case REQ_CODE_ENTRY_PORT:
			{
				if (resultCode == RESULT_OK)
				{
					editTextSendEntryPort.setText(data.getExtras().getString("value"));
				}
			}
			break;
			
			case REQ_CODE_STAY_WHY:
			{
				if (resultCode == RESULT_OK)
				{
					editTextSendStayWhy.setText(data.getExtras().getString("value"));
				}
			}
			break;
			
			case REQ_CODE_INTERNAL_SEX:
			{
				if (resultCode == RESULT_OK)
				{
					editTextInternalSex.setText(data.getExtras().getString("value"));
				}
			}
			break;
			
			case REQ_CODE_FOREIGN_SEX:
			{
				if (resultCode == RESULT_OK)
				{
					editTextForeignSex.setText(data.getExtras().getString("value"));
				}
			}
			break;
			
			case REQ_CODE_BRAND:
			{
				if (resultCode == RESULT_OK)
				{
					// Only the part that MyText.getAfterStr returns for the space separator is
					// stored, so the brand field gets a different part of the entry than pickers
					// whose whole value is kept.
					editTextBrand.setText(MyText.getAfterStr(data.getExtras().getString("value")," "));
				}
			}
			break;
			
			case REQ_CODE_CI:
			{
				// Card recognition returns silently, changing nothing, when the result is
				// cancelled, the payload is empty, or the parsed card has an empty id.
				if (resultCode == RESULT_CANCELED)
					return;
				String idCard = data.getStringExtra("idcard");
				if (idCard == null || idCard.trim().length() == 0)
					return;
				IDCard card = null;
				Gson gson = new Gson();
				card = gson.fromJson(idCard, IDCard.class);
				if (card == null || card.id.trim().length() == 0)
					return;
				// The installed version code of this package decides whether name and id are
				// decrypted. Both the installed check and the version check must pass.
				String packageName="com.hdic.ci.v2.extend";
				String name="",id="";
				try
				{ 
					// 新版识别程序返回的姓名和证件号是加密的
					if (AppUtil.isAppInstalled(this, packageName)
							&& AppUtil.getAppVersionCode(this, packageName) > 10)
					{
						name=AESUtil.Decrypt(card.name, MD5Utils.encrypt16("CertificateRecognition"));
						id=AESUtil.Decrypt(card.id, MD5Utils.encrypt16("CertificateRecognition"));
					}
					else
					{
						name=card.name;
						id=card.id;
					}
				} 
				catch (Exception e) 
				{
					// If decryption fails, name and id stay empty strings and the region is left
					// as it was. The remaining fields below are still filled from the card.
					e.printStackTrace();
				}
				
				// Recognition always sets the card type to the identity-card entry, whatever the
				// user picked before.
				editTextSendCardType.setText("11 身份证");
				editTextSendCardId.setText(id);
				// 回填
				editTextSendName.setText(name);
				// 出生日期
				editTextInternalBirthday.setText(card.birthday);
				// 性别
				editTextInternalSex.setText(card.sexCode + " " + card.sex);
				// 民族
				editTextSendNation.setText(card.nationCode+" "+card.nation);
				// 户籍区划
				if (id.length() >= 6) {
					// The length guard keeps substring from throwing on an id shorter than six
					// characters.
					editTextSendRegionId.setText(id.substring(0, 6));
					editTextSendRegion.setText(mUndertakeObj.getAddress(id.substring(0, 6)));
				}
				// 地址
				editTextSendAddress.setText(card.address);	
				// 照片
				if (MyFile.isExistFile(card.photoPath))
				{
					Bitmap bmp = BitmapFactory.decodeFile(card.photoPath);
					imageViewSendPhoto.setImageBitmap(bmp);
					// As in the reader branch, the recognized photo is moved into the staged
					// sender file.
					MyFile.moveFile(card.photoPath, MyFile.getSDPath() + "HDVehicleScrap/temp/" + "photoSend.jpg");		
					imageViewSendDelete.setVisibility(View.VISIBLE);					
				}
			}
			break;
		}
	}

	/** 控件点击事件 */
	@Override
	public void onClick(View view)
	{
		// Clicks arriving too soon after the previous one, as judged by MyClickUtils, are dropped,
		// so a double tap cannot start two pickers or two saves.
		if (MyClickUtils.isFastDoubleClick())
		{
			return;
		}

		switch (view.getId())
		{
			case R.id.imageButtonBack:
			{
				finish();
			}
			break;
			
			case R.id.textViewMore:{
				// Saving starts only when every check passes. A new task is created for each
				// attempt.
				if (checkInfo()) {
					SaveInfoTask task=new SaveInfoTask(this);
					try {
						task.execute();
					} catch (Exception x) {
						// An exception while starting the task is only logged; no message reaches
						// the user.
						MyLog.e("UndertakeEditActivity->saveInfo()"+x.getMessage());
					}
				}
			}
			break;
			
			case R.id.editTextPart:{
				//损坏部位
				Intent intent = new Intent(this, DicListActivity.class);
				intent.putExtra("title", "损毁部位");
				intent.putExtra("table", "T_Part");
				startActivityForResult(intent, REQ_CODE_PART);
			}
			break;
			
			case R.id.imageViewAccidentPhoto:{
				// A tap on a section photo deletes it (after confirmation) when one is present,
				// and otherwise starts the camera. The overlay's visibility makes the choice.
				if (imageViewAccidentDelete.getVisibility()==View.VISIBLE) {
					deletePhoto(VIEW_ACCIDENT);
				}
				else {
					shootPhoto(VIEW_ACCIDENT);
				}
			}
			break;
			
			case R.id.btnFindBrand:
			{
				Intent intent = new Intent(this, DicListActivity.class);
				intent.putExtra("title", "车辆品牌");
				intent.putExtra("table", "T_Brand");
				startActivityForResult(intent, REQ_CODE_BRAND);
			}
			break;
			
			case R.id.editTextColor:{
				//车身主色
				Intent intent = new Intent(this, DicListActivity.class);
				intent.putExtra("title", "车身主色");
				intent.putExtra("table", "T_Color");
				startActivityForResult(intent, REQ_CODE_COLOR);
			}
			break;
			
			case R.id.editTextType:{
				//车辆类型
				Intent intent = new Intent(this, CarTypeActivity.class);
				startActivityForResult(intent, REQ_CODE_TYPE);
			}
			break;
			
			case R.id.imageViewCarPhoto:{
				if (imageViewCarDelete.getVisibility()==View.VISIBLE) {
					deletePhoto(VIEW_CAR);
				}
				else {
					shootPhoto(VIEW_CAR);
				}
			}
			break;
			
			case R.id.btnReadCard:
			{
				try {
					// The card reader is started through an implicit action. If nothing handles
					// the action, startActivityForResult throws and the catch shows the
					// not-installed message. initView hides the row that holds this button.
					Intent intent = new Intent("com.braroria.action.CVR");
					startActivityForResult(intent, REQ_CODE_READCARD);
				} catch (Exception e) {
					MyMsg.info(this, "未安装读卡器");
				}
			}
			break;
			
			case R.id.btnRecognitionCard:
			{
				ReconizeCardUtil.startReconizeActivity(this,REQ_CODE_CI);
			}
			break;
			
			case R.id.editTextSendCardType:{
				//证件类型
				//获取证件类型编码
				String tableName;
				// Local and foreign senders pick from different card type tables, chosen by the
				// person-type radio.
				if (radioButtonInternal.isChecked())
				{
					tableName="T_CardType_Local";
				}
				else
				{
					tableName="T_CardType_Foreign";
				}
				Intent intent = new Intent(this, DicListActivity.class);
				intent.putExtra("title", "证件类型");
				intent.putExtra("table", tableName);
				startActivityForResult(intent, REQ_CODE_SEND_CARD_TYPE);
			}
			break;
			
			case R.id.editTextSendCardId:{
				//证件号码
				String value=editTextSendCardType.getText().toString();
				// Only these two types open CardIdActivity. For any other type the click does
				// nothing and the field, which is then focusable, is typed directly.
				if (value.equals("11 身份证")||value.equals("72 驾驶证"))
				{
					Intent intent = new Intent();
					intent.putExtra("cardid", editTextSendCardId.getText().toString());
					intent.setClass(this, CardIdActivity.class);
					startActivityForResult(intent, REQ_CODE_SEND_CARDID);
				}
			}
			break;
			
			case R.id.editTextSendNation:{
				//民族
				Intent intent = new Intent(this, DicListActivity.class);
				intent.putExtra("title", "民族");
				intent.putExtra("table", "T_Nation");
				startActivityForResult(intent, REQ_CODE_NATION);
			}
			break;
			
			case R.id.editTextInternalSex:{
				//本地送车人性别
				Intent intent = new Intent(this, DicListActivity.class);
				intent.putExtra("title", "性别");
				intent.putExtra("table", "T_Sex");
				startActivityForResult(intent, REQ_CODE_INTERNAL_SEX);
			}
			break;
			
			case R.id.editTextInternalBirthday:{
				//本地送车人出生日期
				Intent intent = new Intent(this, DateTimeActivity.class);
				startActivityForResult(intent, REQ_CODE_INTERNAL_BIRTHDAY);
			}
			break;
			
			case R.id.editTextSendRegion:{
				//现户籍区划
				Intent intent = new Intent(this, RegionListActivity.class);
				// The region picker opens at its top level, with an empty parent region and level
				// 0.
				intent.putExtra("region", "");
				intent.putExtra("level", 0);
				startActivityForResult(intent, REQ_CODE_REGION);
			}
			break;
			
			case R.id.editTextSendNationality:
			{
				//外籍国籍
				Intent intent = new Intent(this, DicListActivity.class);
				intent.putExtra("title", "国籍");
				intent.putExtra("table", "T_Country");
				startActivityForResult(intent, REQ_CODE_NATIONALITY);
			}
			break;
			
			case R.id.editTextForeignSex:
			{
				//外籍送车人性别
				Intent intent = new Intent(this, DicListActivity.class);
				intent.putExtra("title", "性别");
				intent.putExtra("table", "T_Sex");
				startActivityForResult(intent, REQ_CODE_FOREIGN_SEX);
			}
			break;
			
			case R.id.editTextForeignBirthday:{
				//外籍出生日期
				Intent intent = new Intent(this, DateTimeActivity.class);
				startActivityForResult(intent, REQ_CODE_FOREIGN_BIRTHDAY);
			}
			break;
			
			case R.id.editTextSendVisaType:{
				//签证类型
				Intent intent = new Intent(this, DicListActivity.class);
				intent.putExtra("title", "签证类型");
				intent.putExtra("table", "T_VisaType");
				startActivityForResult(intent, REQ_CODE_VISA_TYPE);
			}
			break;
			
			case R.id.editTextSendStayDate:
			{
				//停留期至
				Intent intent = new Intent(this, DateTimeActivity.class);
				startActivityForResult(intent, REQ_CODE_STAY_DATE);
			}
			break;
			
			case R.id.editTextSendEntryDate:{
				//入境日期
				Intent intent = new Intent(this, DateTimeActivity.class);
				startActivityForResult(intent, REQ_CODE_ENTRY_DATE);
			}
			break;
			
			case R.id.editTextSendEntryPort:{
				//入境口岸
				Intent intent = new Intent(this, DicListActivity.class);
				intent.putExtra("title", "入境口岸");
				intent.putExtra("table", "T_Port");
				startActivityForResult(intent, REQ_CODE_ENTRY_PORT);
			}
			break;
			
			case R.id.editTextSendStayWhy:
			{
				//停留事由
				Intent intent = new Intent(this, DicListActivity.class);
				intent.putExtra("title", "停留事由");
				intent.putExtra("table", "T_StayReason");
				startActivityForResult(intent, REQ_CODE_STAY_WHY);
			}
			break;
			
			case R.id.imageViewSenderPhoto:{
				if (imageViewSendDelete.getVisibility()==View.VISIBLE) {
					deletePhoto(VIEW_SEND);
				}
				else {
					shootPhoto(VIEW_SEND);
				}
			}
			break;
			
			case R.id.editTextSuspectType:{
				//可疑情况类别
				Intent intent = new Intent(this, DicListActivity.class);
				intent.putExtra("title", "可疑情况类别");
				intent.putExtra("table", "T_SuspectType");
				startActivityForResult(intent, REQ_CODE_SUSPECT_TYPE);
			}
			break;
		}
	}

	/** RadioGroup的选项改变时，被调用 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Main tab group. Every tab is first reset to the unselected colors, then only the checked
		// tab is highlighted and its page shown.
		if (group==mRadioGroup){
			initColor();
			if (checkedId == R.id.btn1) 
			{
				mRadioButton1.setTextColor(getResources().getColor(R.color.undertake_scroll_color));
				mImageView1.setBackgroundColor(getResources().getColor(R.color.undertake_scroll_color));
				mViewPager.setCurrentItem(VIEW_CAR);
			} 
			else if (checkedId == R.id.btn2) 
			{
				mRadioButton2.setTextColor(getResources().getColor(R.color.undertake_scroll_color));
				mImageView2.setBackgroundColor(getResources().getColor(R.color.undertake_scroll_color));
				mViewPager.setCurrentItem(VIEW_SEND);
			}
			else if (checkedId == R.id.btn3) 
			{
				mRadioButton3.setTextColor(getResources().getColor(R.color.undertake_scroll_color));
				mImageView3.setBackgroundColor(getResources().getColor(R.color.undertake_scroll_color));
				mViewPager.setCurrentItem(VIEW_ACCIDENT);
			}
			else if (checkedId == R.id.btn4) 
			{
				mRadioButton4.setTextColor(getResources().getColor(R.color.undertake_scroll_color));
				mImageView4.setBackgroundColor(getResources().getColor(R.color.undertake_scroll_color));
				mViewPager.setCurrentItem(VIEW_SUSPECT);
			}
		}
		else if (group==mRadioGroupAccident){
			// The accident yes/no radio only shows or hides the accident form. checkInfo and
			// SaveInfoTask read the radio itself, not the layout's visibility.
			if (checkedId == R.id.rbtAccident) {
				accidentLayout.setVisibility(View.VISIBLE);
			}
			else if (checkedId == R.id.rbtNotAccident){
				accidentLayout.setVisibility(View.GONE);
			}
		}
		else if (group==mRadioGroupSuspect)
		{
			// The suspect yes/no radio works the same way for the suspect form.
			if (checkedId == R.id.rbtSuspect) {
				suspectLayout.setVisibility(View.VISIBLE);
			}
			else if (checkedId == R.id.rbtNotSuspect){
				suspectLayout.setVisibility(View.GONE);
			}
		}
		else if (group==mRadioGroupPersonType)
		{
			// Switching between local and foreign swaps the two sub-forms and resets the card type
			// to that kind's default, with the matching focusability for the card number field.
			if (checkedId == R.id.rbtInternal) {
				internalLayout.setVisibility(View.VISIBLE);
				foreignLayout.setVisibility(View.GONE);
				editTextSendCardType.setText("72 驾驶证");
				editTextSendCardId.setFocusable(false);
			}
			else if (checkedId == R.id.rbtForeign)
			{
				internalLayout.setVisibility(View.GONE);
				foreignLayout.setVisibility(View.VISIBLE);
				editTextSendCardType.setText("60 边境通行证");
				editTextSendCardId.setFocusableInTouchMode(true);
			}
			// The card number is cleared on every person-type change, so a number never carries
			// over to a card type of the other kind.
			editTextSendCardId.setText("");
		}
	}
	
	/** 设置用户界面 */
	private void setView()
	{
		// The header reuses the shared layout. The right-hand action is shown and labelled as
		// modify, and both header controls route to onClick.
		setContentView(R.layout.activity_undertake);
		mBack = (ImageButton) findViewById(R.id.imageButtonBack);
		mMore = (TextView) findViewById(R.id.textViewMore);
		mMore.setVisibility(View.VISIBLE);
		mTxtTitle = (TextView) findViewById(R.id.textViewTitle);

		mMore.setText(R.string.btn_modify);
		mTxtTitle.setText(getString(R.string.title_activity_undertake_edit));
		
		mBack.setOnClickListener(this);
		mMore.setOnClickListener(this);
	}

	/** 初始化设置 */
	private void init()
	{	
		// iniController attaches the adapter, but pages are instantiated only later by the pager.
		// regId and mUndertakeObj are assigned after it, and initView, which needs them, runs only
		// when the suspect page is instantiated.
		iniController();
		Intent intent = getIntent();
		// The launching intent must carry extras. If the regId key is absent, getString returns
		// null and every lookup uses null.
		regId=intent.getExtras().getString("regId");
		mUndertakeObj = new Undertake();
	}
	
	/** 界面初始化。
	 * <p>填充界面数据。</p>*/
	private void initView()
	{
		// Runs from instantiateItem for the suspect page and writes to fields of all four pages,
		// which must therefore be bound already. Checking the first tab shows the car page.
		mRadioButton1.setChecked(true);
		mViewPager.setCurrentItem(VIEW_CAR);
		
		// The plate-number row and the reader button row are hidden. editTextCarId itself is kept
		// visible, and checkInfo still requires it.
		findViewById(R.id.linearLayoutCarId).setVisibility(View.GONE);//车牌号码一栏
		findViewById(R.id.llReadCard).setVisibility(View.GONE);//读证按钮
		// Defaults are written first. The loaders below overwrite them with stored values for
		// whichever sender kind the record holds. Foreign nationality and entry port defaults come
		// from Settings.
		editTextSendNationality.setText(Settings.getNationality(this));
		editTextSendEntryPort.setText(Settings.getEntryPort(this));
		editTextInternalSex.setText("1 男");
		editTextForeignSex.setText("1 男");
		editTextSendNation.setText("01 汉");
		editTextSendCardType.setText("72 驾驶证");
		editTextCarId.setVisibility(View.VISIBLE);//显示车牌号码输入框
		
		//填充数据
		CarInfo car = mUndertakeObj.getUndertakeCarDetail(regId);
		// initCarInfo calls finish when the record is missing, and car may be null then, so the
		// isFinishing check stops before car is dereferenced.
		initCarInfo(car);
		if (isFinishing())
			return;
		initSendPerson(car);
		// A flag value of "1" means the section exists. SaveInfoTask writes the same "1"/"0"
		// codes. Without an accident the photo overlay is hidden and the "no" radio checked, which
		// hides the form through onCheckedChanged.
		if (car.accident.equals("1"))
			initAccident(car);
		else
		{
			imageViewAccidentDelete.setVisibility(View.GONE);
			radioButtonNotAccident.setChecked(true);
		}
		if (car.suspect.equals("1"))
			initSuspect();
		else
			radioButtonNotSuspect.setChecked(true);
	}
	
	/** 封装车辆信息
	 * @param car 车辆信息
	 */
	private void initCarInfo(CarInfo car)
	{
		// A null record, or one whose regId is null or empty, counts as missing. The user gets a
		// toast and the activity finishes.
		if (car==null||car.regId==null||car.regId.length()<=0)
		{
			MyMsg.toastSC(this, "车辆承接信息不存在或已删除");
			finish();
		}
		else
		{
			editTextOwner.setText(car.owner);
			editTextCarId.setText(car.carId);
			editTextColor.setText(car.color);
			editTextEngineId.setText(car.engineId);
			editTextBrand.setText(car.brand);
			editTextType.setText(car.type);
			editTextVin.setText(car.vin);
			//车辆照片
			car.photo=String.format("%s%s.jpg", 
					mUndertakeObj.getSavePhotoPath(regId,car.isUpload.equals("1")),
					"C"+regId);
			// car.photo is built from the save folder for this record (chosen by whether isUpload
			// equals "1"), then "C", the regId and ".jpg"; for regId 123 it ends in C123.jpg.
			// getPhoto is asked for the same "C" prefix. The sender and accident loaders use "O"
			// and "A".
			Bitmap bmp=mUndertakeObj.getPhoto(regId,car.isUpload.equals("1"),"C");
			// A non-null bitmap with positive height counts as a stored photo.
			if (bmp!=null && bmp.getHeight()>0)
			{
				imageViewCarPhoto.setImageBitmap(bmp);
				// The stored photo is copied to the staged temp file, so an unchanged photo is
				// submitted again on save, because SaveInfoTask always points at the temp files.
				MyFile.copyFile(car.photo, MyFile.getSDPath()+"HDVehicleScrap/temp/"+"photoCar.jpg");
			}	
			else
			{
				// Hiding the overlay marks the car as having no photo, so checkInfo will ask for
				// one before saving.
				imageViewCarDelete.setVisibility(View.GONE);
			}
		}
	}
	
	/** 封装送车人信息
	 * @param car 车辆信息
	 */
	private void initSendPerson(CarInfo car)
	{
		// Sender details load the same way. A missing record gives a toast and finish, and
		// initView then continues with the remaining sections.
		ExchangeInfo exchange = mUndertakeObj.getUndertakeExchangeDetail(regId);
		if (exchange==null||exchange.regId==null||exchange.regId.length()<=0) 
		{
			MyMsg.toastSC(this, "该车辆送车人信息详情不存在，请核实");
			finish();
		}
		else 
		{
			// sendType "0" means a local sender and anything else a foreign one, matching the
			// codes that SaveInfoTask writes.
			if (exchange.sendType.equals("0")) 
			{
				// Checking the radio can run onCheckedChanged, which resets the card type and
				// clears the card number. Both are set from the record after this branch, so the
				// stored values are the ones kept.
				radioButtonInternal.setChecked(true);
				editTextSendName.setText(exchange.sendName);
				editTextSendRegion.setText(mUndertakeObj.getAddress(exchange.sendRegion));
				editTextSendRegionId.setText(exchange.sendRegion);
				editTextSendAddress.setText(exchange.sendAddress);
				// For a local sender the nation is stored in the same sendNationality field that
				// holds a foreign sender's nationality. SaveInfoTask writes it back the same way.
				editTextSendNation.setText(exchange.sendNationality);
				editTextInternalBirthday.setText(MyDateTime.toLong(exchange.sendBirthday));
				editTextInternalSex.setText(exchange.sendSex);
			}
			else 
			{
				radioButtonForeign.setChecked(true);
				// The layouts are switched here too, so the foreign form shows even if checking
				// the radio fires no change.
				internalLayout.setVisibility(View.GONE);
				foreignLayout.setVisibility(View.VISIBLE);
				editTextSendNameFirst.setText(exchange.sendEnName);
				editTextSendSurname.setText(exchange.sendEnSurname);
				editTextSendNationality.setText(exchange.sendNationality);
				editTextSendVisaType.setText(exchange.sendViseType);
				// The same rule as the visa picker: code M hides and clears the visa number, and
				// any other code shows the stored number.
				if (MyText.getBeforeStr(editTextSendVisaType.getText().toString(), " ").equals("M"))
				{
					editTextSendVisaNum.setText("");
					editTextSendVisaNum.setVisibility(View.GONE);
				}
				else
				{
					editTextSendVisaNum.setText(exchange.sendVisenNum);
				}
				editTextForeignBirthday.setText(MyDateTime.toLong(exchange.sendBirthday));
				editTextForeignSex.setText(exchange.sendSex);
				editTextSendStayDate.setText(MyDateTime.toLong(exchange.sendStayDate));
				editTextSendEntryDate.setText(MyDateTime.toLong(exchange.sendEntryDate));
				editTextSendEntryPort.setText(exchange.sendEntryPort);
				editTextSendStayWhy.setText(exchange.sendStayWhy);
			}
			editTextSendCardType.setText(exchange.sendCardType);
			editTextSendCardId.setText(exchange.sendCardId);
			editTextSendTel.setText(exchange.sendTel);
			//送车人照片
			exchange.sendPhoto=String.format("%s%s.jpg", 
					mUndertakeObj.getSavePhotoPath(regId,car.isUpload.equals("1")),
					"O"+regId);
			Bitmap bmp=mUndertakeObj.getPhoto(regId,car.isUpload.equals("1"),"O");
			if (bmp!=null && bmp.getHeight()>0)
			{
				imageViewSendPhoto.setImageBitmap(bmp);
				MyFile.copyFile(exchange.sendPhoto, MyFile.getSDPath()+"HDVehicleScrap/temp/"+"photoSend.jpg");
			}	
			else
			{
				imageViewSendDelete.setVisibility(View.GONE);
			}
			// Focusability follows the same card-type rule as the picker branch in
			// onActivityResult, so the loaded type behaves as if it had just been picked.
			if (exchange.sendCardType.equals("11 身份证")||exchange.sendCardType.equals("72 驾驶证"))
			{
				editTextSendCardId.setFocusable(false);
			}
			else
			{
				editTextSendCardId.setFocusableInTouchMode(true);
			}
		}
	}
	
	/** 封装事故信息
	 * @param car 车辆信息
	 */
	private void initAccident(CarInfo car)
	{
		// Called only when the car's accident flag is "1". A missing detail record gives a toast
		// and finish. Otherwise the form is shown and the "yes" radio checked.
		AccidentInfo accident = mUndertakeObj.getUndertakeAccidentDetail(regId);
		if (accident==null||accident.regId==null||accident.regId.length()<=0) 
		{
			MyMsg.toastSC(this, "该车辆事故信息详情不存在，请核实");
			finish();
		}
		else 
		{
			accidentLayout.setVisibility(View.VISIBLE);
			radioButtonAccident.setChecked(true);
			editTextAccidentId.setText(accident.accidentId);
			editTextManageUnit.setText(accident.manageUnit);
			editTextPart.setText(accident.part);
			editTextAccidentComment.setText(accident.comment);
			//事故照片
			accident.photo=String.format("%s%s.jpg", 
					mUndertakeObj.getSavePhotoPath(regId,car.isUpload.equals("1")),
					"A"+regId);
			// The stored accident photo is loaded with prefix "A" and, when present, copied to the
			// staged accident file.
			Bitmap bmp=mUndertakeObj.getPhoto(regId,car.isUpload.equals("1"),"A");
			if (bmp!=null && bmp.getHeight()>0)
			{
				imageViewAccidentPhoto.setImageBitmap(bmp);
				MyFile.copyFile(accident.photo, MyFile.getSDPath()+"HDVehicleScrap/temp/"+"photoAccident.jpg");
			}	
			else
			{
				imageViewAccidentDelete.setVisibility(View.GONE);
			}
		}
	}
	
	/** 封装可疑信息 */
	private void initSuspect()
	{
		// Called only when the suspect flag is "1". The same missing-record rule applies as for
		// the other sections.
		SuspectInfo suspect = mUndertakeObj.getUndertakeSuspectDetail(regId);
		if (suspect==null||suspect.regId==null||suspect.regId.length()<=0)
		{
			MyMsg.toastSC(this, "该车辆可疑信息详情不存在，请核实");
			finish();
		}
		else
		{
			suspectLayout.setVisibility(View.VISIBLE);
			radioButtonSuspect.setChecked(true);
			editTextSuspectType.setText(suspect.type);
			editTextSuspectComment.setText(suspect.comment);
		}
	}
		
	/** 初始化控件，包括滑动图标的控件。 */
	private void iniController()
	{
		// The tab views live in the activity layout, while page fields are bound later in the
		// adapter.
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioButton1 = (RadioButton) findViewById(R.id.btn1);
		mRadioButton2 = (RadioButton) findViewById(R.id.btn2);
		mRadioButton3 = (RadioButton) findViewById(R.id.btn3);
		mRadioButton4 = (RadioButton) findViewById(R.id.btn4);
		mImageView1 = (ImageView) findViewById(R.id.img1);
		mImageView2 = (ImageView) findViewById(R.id.img2);
		mImageView3 = (ImageView) findViewById(R.id.img3);
		mImageView4 = (ImageView) findViewById(R.id.img4);

		// The pages are added in the order given by the VIEW_* constants; changing the order would
		// break every position comparison.
		mViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		mViews.add(mInflater.inflate(R.layout.activity_undertake_car, null));
		mViews.add(mInflater.inflate(R.layout.activity_undertake_sender, null));
		mViews.add(mInflater.inflate(R.layout.activity_undertake_accident, null));
		mViews.add(mInflater.inflate(R.layout.activity_undertake_suspect, null));

		mRadioGroup.setOnCheckedChangeListener(this);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The page-change listener keeps the tab strip in step with swipes.
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		// The offscreen limit equals the page count, so no page is destroyed when it is swiped out
		// of view, and the bound fields and entered text stay in place.
		mViewPager.setOffscreenPageLimit(mViews.size());
		mViewPager.setAdapter(new MyPagerAdapter());
	}

	/**
	 * <p>
	 * 重置下面图标的颜色。
	 * </p>
	 * <p>
	 * 首次进入时，除第一个外，其它的都是灰色。
	 * </p>
	 */
	private void initColor()
	{
		// Resets all four tabs to white text and the unselected underline color. onCheckedChanged
		// then highlights only the checked tab.
		mRadioButton1.setTextColor(Color.WHITE);
		mRadioButton2.setTextColor(Color.WHITE);
		mRadioButton3.setTextColor(Color.WHITE);
		mRadioButton4.setTextColor(Color.WHITE);
		mImageView1.setBackgroundColor(0xFF3B3F43);
		mImageView2.setBackgroundColor(0xFF3B3F43);
		mImageView3.setBackgroundColor(0xFF3B3F43);
		mImageView4.setBackgroundColor(0xFF3B3F43);
	}
	
	/** 拍摄照片
	 * @param type 类型（0：车辆；1：送车人；2：事故）
	 */
	private void shootPhoto(int type)
	{
		// Capture needs external storage. Without it, the user gets a message and no camera
		// starts.
		if (!MyDevice.isHasSD()) 
		{
            MyMsg.info(this, "请插入存储卡");
        } 
		else 
		{
        	String sdPath = MyFile.getSDPath();
        	// 判断不存在，创建文件夹
        	if(!MyFile.isExistPath(sdPath+"HDVehicleScrap/temp/"))
        	{
        		// Creates the temp folder if it does not exist, since the camera output and every
        		// staged photo live there.
        		MyFile.createDirectory(sdPath+"HDVehicleScrap/temp/");
        	}
            String tempPhoto=sdPath+"HDVehicleScrap/temp/"+"tempphoto.jpg";
            // The previous capture file is removed first, so a leftover file cannot be taken as
            // this shot's output.
            MyFile.deleteFile(tempPhoto);
            Intent intent = new Intent(this, MyCameraPic.class);
            intent.putExtra("src", tempPhoto);
            // The section type picks the request code, so the result is written to the matching
            // photo. Any other type starts nothing.
            if (type==VIEW_CAR) 
            {
            	startActivityForResult(intent, REQ_CODE_CAR_CAMERA);
			}
            else if(type==VIEW_SEND) 
            {
            	startActivityForResult(intent, REQ_CODE_SEND_CAMERA);
			}
            else if(type==VIEW_ACCIDENT) 
            {
            	startActivityForResult(intent, REQ_CODE_ACCIDENT_CAMERA);
            }
        }
	}
	
	/** 删除照片
	 * @param type 类型（0：车辆；1：送车人；2：事故）
	 */
	private void deletePhoto(final int type)
	{
    	// Deletion happens only after the user confirms. Cancelling leaves the staged file and the
    	// overlay unchanged.
    	MyMsg.confirm(this, "确定要删除照片吗？",new DialogInterface.OnClickListener()
    	{
    		@Override
    		public void onClick(DialogInterface dialog, int which)
    		{
    			// The staged file for the section is deleted. Any type other than car or sender
    			// maps to the accident file.
    			MyFile.deleteFile(MyFile.getSDPath()+"HDVehicleScrap/temp/"
    					+(type==VIEW_CAR ? "photoCar.jpg" : type==VIEW_SEND ? "photoSend.jpg" : "photoAccident.jpg"));
    			// The photo is reset to the camera placeholder and the overlay hidden, so the next
    			// tap shoots again and checkInfo will ask for a new photo.
    			if (type==VIEW_CAR) 
    			{
    				Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera);
    				imageViewCarPhoto.setImageBitmap(bmp);
    				imageViewCarDelete.setVisibility(View.GONE);
				}
    			else if (type==VIEW_SEND) 
    			{
    				Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera);
    				imageViewSendPhoto.setImageBitmap(bmp);
    				imageViewSendDelete.setVisibility(View.GONE);
				}
    			else if (type==VIEW_ACCIDENT)
    			{
    				Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera);
    				imageViewAccidentPhoto.setImageBitmap(bmp);
    				imageViewAccidentDelete.setVisibility(View.GONE);
    			}
    		}
    	});
	}
	
	/** 信息校验
	 * <p>确保录入的信息合理有效。</p>
	 * @return TRUE：数据合格;FALSE：数据不合格
	 */
	private boolean checkInfo()
	{
		// Checks run in a fixed order, and the first failure decides the outcome: it shows a
		// toast, usually switches to the page holding the field, and returns false. ret becomes
		// true only when every check for the selected options passes.
		boolean ret=false;
		if (editTextCarId.getText().toString().trim().length()<=0){
			MyMsg.toastS(this, "请填写车牌号码");
			mViewPager.setCurrentItem(VIEW_CAR);
		}
		else if (MyText.length(editTextCarId.getText().toString().trim())>15) {
			MyMsg.toastS(this, "车牌号码过长");
		}
		else if(editTextBrand.getText().toString().trim().length()<=0){
			MyMsg.toastS(this, "请填写车辆品牌");
			mViewPager.setCurrentItem(VIEW_CAR);
		}
		else if(editTextOwner.getText().toString().trim().length()<=0){
			MyMsg.toastS(this, "请填写车主姓名");
			mViewPager.setCurrentItem(VIEW_CAR);
		}
		else if(editTextColor.getText().toString().trim().length()<=0){
			MyMsg.toastS(this, "请选择车身主色");
			mViewPager.setCurrentItem(VIEW_CAR);
		}
		else if(editTextEngineId.getText().toString().trim().length()<=0){
			MyMsg.toastS(this, "请填写发动机号");
			mViewPager.setCurrentItem(VIEW_CAR);
		}
		else if(editTextType.getText().toString().trim().length()<=0){
			MyMsg.toastS(this, "请选择车辆类型");
			mViewPager.setCurrentItem(VIEW_CAR);
		}
		else if(editTextVin.getText().toString().trim().length()<=0){
			MyMsg.toastS(this, "请填写车辆识别代码");
			mViewPager.setCurrentItem(VIEW_CAR);
		}
		else if(imageViewCarDelete.getVisibility()==View.GONE){
			MyMsg.toastS(this, "请拍摄车辆正面照片");
			mViewPager.setCurrentItem(VIEW_CAR);
		}
		else if(editTextSendCardType.getText().toString().trim().length()<=0){
			MyMsg.toastS(this, "请选择证件类型");
			mViewPager.setCurrentItem(VIEW_SEND);
		}
		else if(editTextSendCardId.getText().toString().trim().length()<=0){
			MyMsg.toastS(this, "请填写证件号码");
			mViewPager.setCurrentItem(VIEW_SEND);
		}
		else 
		{
			// Only the fields of the selected sender kind are checked; the hidden form's fields
			// are ignored.
			if (radioButtonInternal.isChecked())
			{
				if (editTextSendName.getText().toString().trim().length()<=0){
					MyMsg.toastS(this, "请填写人员姓名");
					mViewPager.setCurrentItem(VIEW_SEND);
					return ret;
				}
				if (editTextSendNation.getText().toString().trim().length()<=0){
					MyMsg.toastS(this, "请填写人员民族");
					mViewPager.setCurrentItem(VIEW_SEND);
					return ret;
				}
				if (editTextInternalSex.getText().toString().trim().length()<=0){
					MyMsg.toastS(this, "请选择性别");
					mViewPager.setCurrentItem(VIEW_SEND);
					return ret;
				}
				if (editTextInternalBirthday.getText().toString().trim().length()<=0){
					MyMsg.toastS(this, "请选择出生日期");
					mViewPager.setCurrentItem(VIEW_SEND);
					return ret;
				}
				if (editTextSendRegion.getText().toString().trim().length()<=0){
					MyMsg.toastS(this, "请选择户籍区划");
					mViewPager.setCurrentItem(VIEW_SEND);
					return ret;
				}
				// A region name without a code is cleared, so the user has to pick the region
				// again from the list, which sets both.
				if (editTextSendRegionId.getText().toString().trim().length()<=0){
					editTextSendRegion.setText("");
					MyMsg.toastS(this, "请选择户籍区划");
					mViewPager.setCurrentItem(VIEW_SEND);
					return ret;
				}
				if (editTextSendAddress.getText().toString().trim().length()<=0){
					MyMsg.toastS(this, "请填写户籍详址");
					mViewPager.setCurrentItem(VIEW_SEND);
					return ret;
				}
			}
			else if (radioButtonForeign.isChecked())
			{
				if (editTextSendNameFirst.getText().toString().trim().length()<=0){
					MyMsg.toastS(this, "请填写送车人名");
					mViewPager.setCurrentItem(VIEW_SEND);
					return ret;
				}
				if (editTextSendSurname.getText().toString().trim().length()<=0){
					MyMsg.toastS(this, "请填写送车人姓");
					mViewPager.setCurrentItem(VIEW_SEND);
					return ret;
				}
				if (editTextSendNationality.getText().toString().trim().length()<=0){
					MyMsg.toastS(this, "请选择人员国籍");
					mViewPager.setCurrentItem(VIEW_SEND);
					return ret;
				}
				if (editTextSendVisaType.getText().toString().trim().length()<=0){
					MyMsg.toastS(this, "请选择签证类型");
					mViewPager.setCurrentItem(VIEW_SEND);
					return ret;
				}
				// A hidden visa number (visa code M) is not required.
				if (editTextSendVisaNum.getVisibility()==View.VISIBLE)
				{
					if (editTextSendVisaNum.getText().toString().trim().length()<=0){
						MyMsg.toastS(this, "请填写签证号码");
						mViewPager.setCurrentItem(VIEW_SEND);
						return ret;
					}
				}
				if (editTextForeignSex.getText().toString().trim().length()<=0){
					MyMsg.toastS(this, "请选择性别");
					mViewPager.setCurrentItem(VIEW_SEND);
					return ret;
				}
				if (editTextForeignBirthday.getText().toString().trim().length()<=0){
					MyMsg.toastS(this, "请选择出生日期");
					mViewPager.setCurrentItem(VIEW_SEND);
					return ret;
				}
				if (editTextSendStayDate.getText().toString().trim().length()<=0){
					MyMsg.toastS(this, "请选择在华停留期至");
					mViewPager.setCurrentItem(VIEW_SEND);
					return ret;
				}
				if (editTextSendEntryDate.getText().toString().trim().length()<=0){
					MyMsg.toastS(this, "请选择入境日期");
					mViewPager.setCurrentItem(VIEW_SEND);
					return ret;
				}
				if (editTextSendEntryPort.getText().toString().trim().length()<=0){
					MyMsg.toastS(this, "请选择入境口岸");
					mViewPager.setCurrentItem(VIEW_SEND);
					return ret;
				}
				if (editTextSendStayWhy.getText().toString().trim().length()<=0){
					MyMsg.toastS(this, "请选择停留事由");
					mViewPager.setCurrentItem(VIEW_SEND);
					return ret;
				}
			}
			// Phone and sender photo are checked for both sender kinds, after the kind-specific
			// fields.
			if (editTextSendTel.getText().toString().trim().length()<=0){
				MyMsg.toastS(this, "请填写联系电话");
				mViewPager.setCurrentItem(VIEW_SEND);
			}
			else if(imageViewSendDelete.getVisibility()==View.GONE){
				MyMsg.toastS(this, "请拍摄送车人照片");
				mViewPager.setCurrentItem(VIEW_SEND);
			}
			else 
			{
				// Accident fields are required only when the accident radio is checked, whatever
				// the layout's visibility.
				if (radioButtonAccident.isChecked()) 
				{
					if (editTextAccidentId.getText().toString().trim().length()<=0){
						MyMsg.toastS(this, "请填写事故证明编号");
						mViewPager.setCurrentItem(VIEW_ACCIDENT);
						return ret;
					}
					// Accident number length is measured by MyText.length, and more than 40 fails.
					// Like the plate-length check, it does not switch pages.
					if (MyText.length(editTextAccidentId.getText().toString().trim())>40) {
						MyMsg.toastS(this, "事故证明编号过长");
						return ret;
					}
					if (editTextManageUnit.getText().toString().trim().length()<=0){
						MyMsg.toastS(this, "请填写事故证明出具单位");
						mViewPager.setCurrentItem(VIEW_ACCIDENT);
						return ret;
					}
					if (editTextPart.getText().toString().trim().length()<=0){
						MyMsg.toastS(this, "选择主要损毁部位");
						mViewPager.setCurrentItem(VIEW_ACCIDENT);
						return ret;
					}
					if (editTextAccidentComment.getText().toString().trim().length()<=0){
						MyMsg.toastS(this, "请填写事故描述");
						mViewPager.setCurrentItem(VIEW_ACCIDENT);
						return ret;
					}
					if (imageViewAccidentDelete.getVisibility()==View.GONE){
						MyMsg.toastS(this, "请拍摄损毁部位照片");
						mViewPager.setCurrentItem(VIEW_ACCIDENT);
						return ret;
					}
				}
				//填写可疑信息
				if (radioButtonSuspect.isChecked()) 
				{
					// Suspect fields are required only when the suspect radio is checked.
					if (editTextSuspectType.getText().toString().trim().length()<=0){
						MyMsg.toastS(this, "请选择可疑情况类别");
						mViewPager.setCurrentItem(VIEW_SUSPECT);
						return ret;
					}
					if (editTextSuspectComment.getText().toString().trim().length()<=0){
						MyMsg.toastS(this, "请填写可疑描述");
						mViewPager.setCurrentItem(VIEW_SUSPECT);
						return ret;
					}
				}
				// Reached only after every applicable check has passed.
				ret=true;
			}
		}
		return ret;
	}
	
	//ViewPager适配器
	private class MyPagerAdapter extends PagerAdapter
	{
		/** 从ViewPager中删除集合中对应索引的View对象 */
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(mViews.get(position));
		}

		/** 获得当前界面数 */
		@Override
		public int getCount()
		{
			// The count is fixed at the four pages built in iniController.
			return mViews.size();
		}

		/** 初始化position位置的界面 */
		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(mViews.get(position));
			//界面初始化，一项一项控件获取
			if (position==VIEW_CAR) {
				//车辆
				editTextOwner=(EditText) findViewById(R.id.editTextCarOwner);
				// Fields are looked up with the activity's findViewById, which finds them because
				// the page was just added to the pager inside the activity's content view. Each
				// instantiation rebinds the fields and registers the listeners again.
				editTextCarId=(EditText) findViewById(R.id.editTextCarIdAll);
				editTextColor=(EditText) findViewById(R.id.editTextColor);
				editTextEngineId=(EditText) findViewById(R.id.editTextEngineId);
				editTextType=(EditText) findViewById(R.id.editTextType);
				editTextBrand=(EditText)findViewById(R.id.editTextBrand);
				editTextVin=(EditText) findViewById(R.id.editTextCarVin);
				imageViewCarPhoto=(ImageView) findViewById(R.id.imageViewCarPhoto);
				imageViewCarDelete=(ImageView) findViewById(R.id.imageViewCarDelete);
				btnFindBrand = (Button)findViewById(R.id.btnFindBrand);
				
				// Brand, color, type and photo open pickers or the camera through onClick.
				btnFindBrand.setOnClickListener(UndertakeEditActivity.this);
				editTextCarId.setOnClickListener(UndertakeEditActivity.this);
				editTextColor.setOnClickListener(UndertakeEditActivity.this);
				editTextType.setOnClickListener(UndertakeEditActivity.this);
				imageViewCarPhoto.setOnClickListener(UndertakeEditActivity.this);
			}
			else if (position==VIEW_SEND) {
				//送车人
				mRadioGroupPersonType=(RadioGroup) findViewById(R.id.rbtGroupType);
				radioButtonForeign=(RadioButton) findViewById(R.id.rbtForeign);
				radioButtonInternal=(RadioButton) findViewById(R.id.rbtInternal);
				
				editTextSendCardType=(EditText) findViewById(R.id.editTextSendCardType);
				editTextSendCardId=(EditText) findViewById(R.id.editTextSendCardId);
				editTextSendName=(EditText) findViewById(R.id.editTextSendName);
				editTextInternalBirthday=(EditText) findViewById(R.id.editTextInternalBirthday);
				editTextInternalSex=(EditText) findViewById(R.id.editTextInternalSex);
				editTextSendNation=(EditText) findViewById(R.id.editTextSendNation);
				editTextSendTel=(EditText) findViewById(R.id.editTextSendTel);
				editTextSendRegion=(EditText) findViewById(R.id.editTextSendRegion);
				editTextSendRegionId=(EditText) findViewById(R.id.editTextSendRegionId);
				editTextSendAddress=(EditText) findViewById(R.id.editTextSendAddress);
				imageViewSendPhoto=(ImageView) findViewById(R.id.imageViewSenderPhoto);
				imageViewSendDelete=(ImageView) findViewById(R.id.imageViewSenderDelete);
				editTextSendNameFirst=(EditText) findViewById(R.id.editTextSendNameFirst);
				editTextSendSurname=(EditText) findViewById(R.id.editTextSendSurname);
				editTextSendNationality=(EditText) findViewById(R.id.editTextSendNationality);
				editTextForeignBirthday=(EditText) findViewById(R.id.editTextForeignBirthday);
				editTextForeignSex=(EditText) findViewById(R.id.editTextForeignSex);
				editTextSendVisaType=(EditText) findViewById(R.id.editTextSendVisaType);
				editTextSendVisaNum=(EditText) findViewById(R.id.editTextSendVisaNum);
				editTextSendStayDate=(EditText) findViewById(R.id.editTextSendStayDate);
				editTextSendEntryDate=(EditText) findViewById(R.id.editTextSendEntryDate);
				editTextSendEntryPort=(EditText) findViewById(R.id.editTextSendEntryPort);
				editTextSendStayWhy=(EditText) findViewById(R.id.editTextSendStayWhy);
				
				internalLayout=(LinearLayout) findViewById(R.id.layoutInternal);
				foreignLayout=(LinearLayout) findViewById(R.id.layoutForeign);
				
				editTextSendCardType.setOnClickListener(UndertakeEditActivity.this);
				editTextSendCardId.setOnClickListener(UndertakeEditActivity.this);
				editTextInternalBirthday.setOnClickListener(UndertakeEditActivity.this);
				editTextInternalSex.setOnClickListener(UndertakeEditActivity.this);
				editTextForeignBirthday.setOnClickListener(UndertakeEditActivity.this);
				editTextForeignSex.setOnClickListener(UndertakeEditActivity.this);
				editTextSendRegion.setOnClickListener(UndertakeEditActivity.this);
				editTextSendNation.setOnClickListener(UndertakeEditActivity.this);
				imageViewSendPhoto.setOnClickListener(UndertakeEditActivity.this);
				
				editTextSendNationality.setOnClickListener(UndertakeEditActivity.this);
				editTextSendVisaType.setOnClickListener(UndertakeEditActivity.this);
				editTextSendStayDate.setOnClickListener(UndertakeEditActivity.this);
				editTextSendEntryDate.setOnClickListener(UndertakeEditActivity.this);
				editTextSendEntryPort.setOnClickListener(UndertakeEditActivity.this);
				editTextSendStayWhy.setOnClickListener(UndertakeEditActivity.this);
				
				mRadioGroupPersonType.setOnCheckedChangeListener(UndertakeEditActivity.this);
			}
			else if (position==VIEW_ACCIDENT) {
				//事故
				editTextAccidentId=(EditText) findViewById(R.id.editTextAccidentId);
				editTextManageUnit=(EditText) findViewById(R.id.editTextManageUnit);
				editTextPart=(EditText) findViewById(R.id.editTextPart);
				editTextAccidentComment=(EditText) findViewById(R.id.editTextAccidentComment);
				radioButtonAccident=(RadioButton) findViewById(R.id.rbtAccident);
				radioButtonNotAccident=(RadioButton) findViewById(R.id.rbtNotAccident);
				imageViewAccidentPhoto=(ImageView) findViewById(R.id.imageViewAccidentPhoto);
				imageViewAccidentDelete=(ImageView) findViewById(R.id.imageViewAccidentDelete);
				accidentLayout=(LinearLayout) findViewById(R.id.layoutAccident);
				// The accident yes/no group is routed to onCheckedChanged, which shows or hides
				// the accident form.
				mRadioGroupAccident=(RadioGroup) findViewById(R.id.rbtGroupAccident);
				
				mRadioGroupAccident.setOnCheckedChangeListener(UndertakeEditActivity.this);
				editTextPart.setOnClickListener(UndertakeEditActivity.this);
				imageViewAccidentPhoto.setOnClickListener(UndertakeEditActivity.this);
			}
			else if (position==VIEW_SUSPECT) {
				//可疑
				editTextSuspectType=(EditText) findViewById(R.id.editTextSuspectType);
				editTextSuspectComment=(EditText) findViewById(R.id.editTextSuspectComment);
				
				radioButtonSuspect=(RadioButton) findViewById(R.id.rbtSuspect);
				radioButtonNotSuspect=(RadioButton) findViewById(R.id.rbtNotSuspect);
				suspectLayout=(LinearLayout) findViewById(R.id.layoutSuspect);
				// Once the suspect page is bound, initView fills the whole form. This relies on
				// the other three pages having been bound before it.
				mRadioGroupSuspect=(RadioGroup) findViewById(R.id.rbtGroupSuspect);
				
				mRadioGroupSuspect.setOnCheckedChangeListener(UndertakeEditActivity.this);
				editTextSuspectType.setOnClickListener(UndertakeEditActivity.this);
				//将信息读出来填充
				initView();
			}
			// The page view itself is the key object, which isViewFromObject compares by identity.
			return mViews.get(position);
		}

		/** 判断一个View与一个对象是否相关 */
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// A view belongs to a key only when it is that same instance.
			return (view == object);
		}

		/** 结束滑动改变时回调 */
		@Override
		public void finishUpdate(View container)
		{
		}

		/** 解析保存状态的参数 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		/** 保存当前Adapter的状态 */
		@Override
		public Parcelable saveState()
		{
			// No adapter state is saved, so nothing is handed back to restoreState.
			return null;
		}

		/** 当前View改变触发 */
		@Override
		public void startUpdate(View container)
		{
		}
	}

	// ViewPager页面切换事件监听器
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener
	{

		/** 滚动状态改变时的回调方法 */
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		/**
		 * 当前页面滚动时候的回调方法
		 * <p>
		 * 传递当前页面滚动百分比、像素
		 * </p>
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		/** 当前页面改变时的回调 */
		@Override
		public void onPageSelected(int position)
		{
			// performClick checks the matching tab, which runs onCheckedChanged to recolor the
			// tabs and set the pager to the page already shown. Swipes and tab taps thus end in
			// the same state.
			if (position == VIEW_CAR)
			{
				mRadioButton1.performClick();
			}
			else if (position == VIEW_SEND)
			{
				mRadioButton2.performClick();
			}
			else if (position == VIEW_ACCIDENT)
			{
				mRadioButton3.performClick();
			}
			else if (position == VIEW_SUSPECT) 
			{
				mRadioButton4.performClick();
			}
		}
	}
	
	
	/**
	 * Collects the form into model objects on the UI thread, saves them in the background, and
	 * reports the outcome.
	 */
	class SaveInfoTask extends AsyncTask<Void, String, Void>
	{
    	private Context context;
    	private boolean taskRet;
    	private ProgressDialog progressDialog;
    	private CarInfo car;
    	private ExchangeInfo exchange;
    	private AccidentInfo accident;
    	private SuspectInfo suspect;
    	
		public SaveInfoTask(Context context)
		{
			this.context = context;
			taskRet = false;
			car=null;
			exchange=null;
			accident=null;
			suspect=null;
			// The spinner cannot be cancelled, so it stays up until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(this.context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}
		
		@Override
		protected void onPreExecute()
		{
			// onPreExecute runs on the UI thread, which is why the views are read here and not in
			// doInBackground.
			progressDialog.setMessage("正在修改车辆承接信息...");
			progressDialog.show();
			//组装数据
			car=new CarInfo();
			exchange=new ExchangeInfo();
			accident=new AccidentInfo();
			suspect=new SuspectInfo();
			// An exception while reading the form is only logged, and the task continues with
			// whatever was filled in up to that point.
			try {
				car.regId=regId;
				car.owner=editTextOwner.getText().toString().trim();
				// Plate, engine number and VIN are saved upper-cased. The foreign given name and
				// surname are too.
				car.carId=editTextCarId.getText().toString().trim().toUpperCase();//车牌号码转为大写
				car.color=editTextColor.getText().toString().trim();
				car.engineId=editTextEngineId.getText().toString().trim().toUpperCase();//发动机号转为大写
				car.brand=editTextBrand.getText().toString().trim();
				car.type=editTextType.getText().toString().trim();
				car.vin=editTextVin.getText().toString().trim().toUpperCase();//VIN转为大写
				// These flags use the same "1"/"0" codes that initView reads when loading.
				car.accident=radioButtonAccident.isChecked()?"1":"0";
				car.suspect=radioButtonSuspect.isChecked()?"1":"0";
				// All photo paths point at the staged temp files, which the camera, reader and
				// load paths keep up to date.
				car.photo=MyFile.getSDPath()+"HDVehicleScrap/temp/"+"photoCar.jpg";
				
				exchange.regId=car.regId;
				exchange.sendCardType=editTextSendCardType.getText().toString().trim();
				exchange.sendCardId=editTextSendCardId.getText().toString().trim();
				// The sender kind is saved as "0" for local and "1" for foreign, the codes
				// initSendPerson tests.
				exchange.sendType=radioButtonInternal.isChecked()?"0":"1";
				exchange.sendTel=editTextSendTel.getText().toString().trim();
				if (radioButtonInternal.isChecked()) {
					exchange.sendName=editTextSendName.getText().toString().trim();
					exchange.sendRegion=editTextSendRegionId.getText().toString().trim();
					exchange.sendSex=editTextInternalSex.getText().toString();
					// Displayed dates are converted with MyDateTime.toShort before saving; the
					// load path formats stored dates with MyDateTime.toLong.
					exchange.sendBirthday=MyDateTime.toShort(editTextInternalBirthday.getText().toString());
					exchange.sendNationality=editTextSendNation.getText().toString().trim();
					exchange.sendAddress=editTextSendAddress.getText().toString().trim();
				}
				else if (radioButtonForeign.isChecked()) {
					exchange.sendEnName=editTextSendNameFirst.getText().toString().trim().toUpperCase();
					exchange.sendEnSurname=editTextSendSurname.getText().toString().trim().toUpperCase();
					exchange.sendNationality=editTextSendNationality.getText().toString().trim();
					exchange.sendSex=editTextForeignSex.getText().toString();
					exchange.sendBirthday=MyDateTime.toShort(editTextForeignBirthday.getText().toString());
					exchange.sendViseType=editTextSendVisaType.getText().toString();
					exchange.sendVisenNum=editTextSendVisaNum.getText().toString();
					exchange.sendStayDate=MyDateTime.toShort(editTextSendStayDate.getText().toString().trim());
					exchange.sendEntryDate=MyDateTime.toShort(editTextSendEntryDate.getText().toString().trim());
					exchange.sendEntryPort=editTextSendEntryPort.getText().toString().trim();
					exchange.sendStayWhy=editTextSendStayWhy.getText().toString().trim();
				}
				exchange.sendPhoto=MyFile.getSDPath()+"HDVehicleScrap/temp/"+"photoSend.jpg";
				// The accident and suspect objects are always passed to the save. They are filled
				// only when their radio is checked, so an unchecked section arrives with its
				// fields unset.
				if (radioButtonAccident.isChecked()) {
					accident.regId=car.regId;
					accident.accidentId=editTextAccidentId.getText().toString().trim();
					accident.manageUnit=editTextManageUnit.getText().toString().trim();
					accident.part=editTextPart.getText().toString().trim();
					accident.comment=editTextAccidentComment.getText().toString().trim();
					accident.photo=MyFile.getSDPath()+"HDVehicleScrap/temp/"+"photoAccident.jpg";
					// The reporter is the operator from Settings, and the report time is the
					// moment of saving, so these are stamped again on every modify.
					accident.reporter=Settings.getOperator(UndertakeEditActivity.this);
					accident.reportTime=MyDateTime.getNowShort(true);
				}
				if (radioButtonSuspect.isChecked()) {
					suspect.regId=car.regId;
					suspect.type=editTextSuspectType.getText().toString().trim();
					suspect.comment=editTextSuspectComment.getText().toString().trim();
					suspect.reporter=Settings.getOperator(UndertakeEditActivity.this);
					suspect.reportTime=MyDateTime.getNowShort(true);
				}
			} catch (Exception x) {
				MyLog.e("UndertakeEditActivity->SaveInfoTask"+x.getMessage());
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// taskRet is set only by this call, so any exception leaves it false and the user
				// sees the failure message.
				taskRet = mUndertakeObj.modifyUndertake(car,exchange,accident,suspect);
			} 
			catch (Exception x) 
			{
				MyLog.e("UndertakeEditActivity->SaveInfoTask"+x.getMessage());
			} 
			finally 
			{
				// The model references are released whether or not the save succeeded.
				car=null;
				exchange=null;
				accident=null;
				suspect=null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// The spinner is dismissed first. Success gives a toast and failure an info dialog; in
			// both cases the activity stays open for further edits.
			progressDialog.dismiss();
			if (taskRet)
			{
				MyMsg.toastS(this.context, "车辆承接信息修改成功");
			}
			else
			{
				MyMsg.info(this.context, "车辆承接信息修改失败");
			}
		}
	}
}
