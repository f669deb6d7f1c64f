/*
 * Shows and edits stored app settings: each row opens a dialog whose OK handler validates the
 * input, writes it through Settings and refreshes that row's summary text. Every dialog comes from
 * showDialog, and controlDialog decides whether a button click closes it, so invalid input leaves
 * the dialog open for correction. The prefix, nationality and entry-port dialogs keep their
 * EditTexts in member fields. Tapping those fields starts DicListActivity for a result, and
 * onActivityResult copies the choice back into them. Device activation runs through ComActivity
 * and, on RESULT_OK, refreshes the company id and name rows.
 */
package com.braroria.vehiclescrap.activity.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braroria.utils.MyApp;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyText;
import com.braroria.vehiclescrap.R;
import com.braroria.vehiclescrap.activity.ComActivity;
import com.braroria.vehiclescrap.activity.DicListActivity;
import com.braroria.vehiclescrap.impls.Settings;

import java.lang.reflect.Field;

/**
 * Implements OnClickListener itself, so one onClick handles the back button, the activate text,
 * every settings row and the dictionary EditTexts inside dialogs.
 */
public class SettingsActivity extends Activity implements OnClickListener
{
	/**
	 * Header text view reused as the activate button; setView makes it visible, labels it and
	 * registers the click.
	 */
	private TextView mTxtActive;
	private TextView mTxtTitle;
	private ImageButton mBack;

	private RelativeLayout mRLayoutActiveTel;
	private TextView mTxtTelId;
	/**
	 * Container that setView hides unless the build's version name equals VERSION_XAM.
	 */
	private LinearLayout mLlActive;

	private RelativeLayout mRLayoutCompanyId;
	private TextView mTxtCompanyId;

	private RelativeLayout mRLayoutCompanyName;
	private TextView mTxtCompanyName;

	private RelativeLayout mRLayoutUserPwd;
	private TextView mTxtUserPwd;
	private RelativeLayout mRLayoutOperator;
	private TextView mTxtOperator;

	private RelativeLayout mRLayoutServerIP;
	private TextView mTxtServerIP;
	private RelativeLayout mRLayoutServerPort;
	private TextView mTxtServerPort;
	private RelativeLayout mRLayoutServerTimeout;
	private TextView mTxtServerTimeout;
	private RelativeLayout mRLayoutUploadBatchNum;
	private TextView mTxtUploadBatchNum;
	private RelativeLayout mRLayoutLogMax;
	private TextView mTxtLogMax;
	private RelativeLayout mRLayoutLevel;
	private TextView mTxtLevel;

	private RelativeLayout mRLayoutPrefix;
	private TextView mTxtPrefix;
	private RelativeLayout mRLayoutNationality;
	private TextView mTxtNationality;
	private RelativeLayout mRLayoutEntryPort;
	private TextView mTxtEntryPort;

	/**
	 * Used by every dialog method to inflate its content; assigned in setView, so no dialog can
	 * open before onCreate has run.
	 */
	private LayoutInflater mInflater;
	/**
	 * These are fields rather than locals because onActivityResult writes the dictionary choice
	 * into them after the owning dialog has started DicListActivity; each is reassigned whenever
	 * its dialog is reopened.
	 */
	private EditText mEdtRegion, mEdtLetter;
	private EditText mEdtNationality;
	private EditText mEdtEntryPort;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they must
	 * stay distinct from one another.
	 */
	private final int REQ_CODE_ACTIVE = 1;
	private final int REQ_CODE_REGION = 2;
	private final int REQ_CODE_LETTER = 3;
	private final int REQ_CODE_COUNTRY = 4;
	private final int REQ_CODE_PORT = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// setView must run first, because loadConfigInfo writes into the TextViews that setView
		// looks up.
		setView();
		loadConfigInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any resultCode other than RESULT_OK is ignored, leaving both the rows and the dialog
		// fields unchanged.
		switch (requestCode)
		{
		case REQ_CODE_ACTIVE:
			if (resultCode == RESULT_OK)
			{
				// Activation returned RESULT_OK, so the company id and name are re-read from
				// Settings; the returned Intent is not used.
				mTxtCompanyId.setText(Settings.getCompanyId(this));
				mTxtCompanyName.setText(Settings.getCompanyName(this));
			}
			break;

		case REQ_CODE_REGION:
			if (resultCode == RESULT_OK)
			{
				// Relies on mEdtRegion having been set by setPrefix; the picked value passes
				// through MyText.getAfterStr with a space separator before it is shown, unlike
				// country and port, which are shown as returned.
				mEdtRegion.setText(MyText.getAfterStr(data.getExtras().getString("value"), " "));
			}
			break;

		case REQ_CODE_LETTER:
			if (resultCode == RESULT_OK)
			{
				// Same handling as the region, applied to the letter field of the prefix dialog.
				mEdtLetter.setText(MyText.getAfterStr(data.getExtras().getString("value"), " "));
			}
			break;

		case REQ_CODE_COUNTRY:
			if (resultCode == RESULT_OK)
			{
				// Only fills the open dialog's field; nothing is saved until that dialog's OK is
				// pressed.
				mEdtNationality.setText(data.getExtras().getString("value"));
			}
			break;

		case REQ_CODE_PORT:
			if (resultCode == RESULT_OK)
			{
				mEdtEntryPort.setText(data.getExtras().getString("value"));
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		// When MyClickUtils.isFastDoubleClick returns true, the click is dropped before any branch
		// runs.
		if (!MyClickUtils.isFastDoubleClick())
		{
			int id = v.getId();
			// Views are matched by id. The dialog EditTexts are compared with R.id constants
			// because they are inflated inside dialogs, and setPrefix, setNationality and
			// setEntryPort register this activity as their listener.
			if (id == mBack.getId())
			{
				finish();
			}
			else if (id == mTxtActive.getId())
			{
				activeDevice();
			}
			else if (id == mRLayoutActiveTel.getId())
			{
				// false: a manual edit only saves the phone and does not continue into activation.
				setActiveTel(false);
			}
			else if (id == mRLayoutUserPwd.getId())
			{
				setUserPwd();
			}
			else if (id == mRLayoutServerIP.getId())
			{
				setServerIP();
			}
			else if (id == mRLayoutServerPort.getId())
			{
				setServerPort();
			}
			else if (id == mRLayoutServerTimeout.getId())
			{
				setServerTimeout();
			}
			else if (id == mRLayoutUploadBatchNum.getId())
			{
				setUploadBatchNum();
			}
			else if (id == mRLayoutLogMax.getId())
			{
				setLogMax();
			}
			else if (id == mRLayoutLevel.getId())
			{
				setLevel();
			}
			else if (id == mRLayoutPrefix.getId())
			{
				setPrefix();
			}
			else if (id == mRLayoutNationality.getId())
			{
				setNationality();
			}
			else if (id == mRLayoutEntryPort.getId())
			{
				setEntryPort();
			}
			else if (id == mRLayoutOperator.getId())
			{
				setOperator();
			}
			else if (id == R.id.editTextRegion)
			{
				// Region and letter open DicListActivity with the same title but different tables
				// and request codes, so onActivityResult knows which field to fill.
				Intent intent = new Intent(this, DicListActivity.class);
				intent.putExtra("table", "T_Region");
				intent.putExtra("title", "车牌号前缀");
				startActivityForResult(intent, REQ_CODE_REGION);
			}
			else if (id == R.id.editTextLetter)
			{
				Intent intent = new Intent(this, DicListActivity.class);
				intent.putExtra("table", "T_Letter");
				intent.putExtra("title", "车牌号前缀");
				startActivityForResult(intent, REQ_CODE_LETTER);
			}
			else if (id == R.id.editTextNationality)
			{
				Intent intent = new Intent(this, DicListActivity.class);
				intent.putExtra("table", "T_Country");
				intent.putExtra("title", "国籍");
				startActivityForResult(intent, REQ_CODE_COUNTRY);
			}
			else if (id == R.id.editTextEntryPort)
			{
				Intent intent = new Intent(this, DicListActivity.class);
				intent.putExtra("table", "T_Port");
				intent.putExtra("title", "入境口岸");
				startActivityForResult(intent, REQ_CODE_PORT);
			}
		}
	}

	/**
	 * Edits the activation phone. isAutoActive is true only when activeDevice found no stored
	 * phone, so accepting valid input continues straight into activation.
	 */
	private void setActiveTel(final boolean isAutoActive)
	{
		View view = mInflater.inflate(R.layout.dialog_settings_edit1, null);
		final EditText text = (EditText) view.findViewById(R.id.edit_text);
		// LengthFilter caps typing at 15 characters; the number's format is checked only when OK
		// is pressed.
		text.setFilters(new InputFilter[] { new LengthFilter(15) });
		text.setHint("请输入激活手机号码");
		text.setText(Settings.getActivePhone(this));

		showDialog(R.string.lab_setting_tel, view, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String str = text.getText().toString();
				// A blank entry or one that MyText.isPhonecode rejects shows a toast and keeps the
				// dialog open.
				if (str == null || str.trim().length() <= 0)
				{
					MyMsg.toastSC(SettingsActivity.this, "请输入激活手机号码");
					controlDialog(dialog, false);
				}
				else if (!MyText.isPhonecode(str))
				{
					MyMsg.toastSC(SettingsActivity.this, "请输入正确的手机号码");
					controlDialog(dialog, false);
				}
				else
				{
					// A failed save only shows a toast; the dialog still closes and, when
					// isAutoActive is set, activation is still attempted.
					if (!Settings.setActivePhone(SettingsActivity.this, str))
					{
						MyMsg.toastSC(SettingsActivity.this, "设置失败");
					}
					else
					{
						mTxtTelId.setText(Settings.getActivePhone(SettingsActivity.this));
					}
					controlDialog(dialog, true);
					// activeDevice re-checks the stored phone, so if the save failed it reopens
					// this dialog instead of starting ComActivity.
					if (isAutoActive)
					{
						activeDevice();
					}
				}
			}
		});
	}

	/**
	 * Looks up every row and its summary TextView and registers this activity as their click
	 * listener; this must run before loadConfigInfo and before any dialog method.
	 */
	private void setView()
	{
		setContentView(R.layout.activity_settings);
		mInflater = LayoutInflater.from(this);
		mTxtActive = (TextView) this.findViewById(R.id.textViewMore);
		mTxtTitle = (TextView) this.findViewById(R.id.textViewTitle);
		mBack = (ImageButton) this.findViewById(R.id.imageButtonBack);
		mRLayoutActiveTel = (RelativeLayout) this.findViewById(R.id.rlServerTel);
		mLlActive = (LinearLayout) this.findViewById(R.id.llActive);
		// The activation group appears only in the VERSION_XAM build, the same build in which
		// activeDevice requires a phone first.
		if (!MyApp.VERSION_NAME.equals(MyApp.VERSION_XAM))
		{
			mLlActive.setVisibility(View.GONE);
		}
		mRLayoutCompanyId = (RelativeLayout) this.findViewById(R.id.rlCompanyId);
		mRLayoutCompanyName = (RelativeLayout) this.findViewById(R.id.rlCompanyName);
		mRLayoutUserPwd = (RelativeLayout) this.findViewById(R.id.rlUserPwd);
		mRLayoutServerIP = (RelativeLayout) this.findViewById(R.id.rlServerIP);
		mRLayoutServerPort = (RelativeLayout) this.findViewById(R.id.rlServerPort);
		mRLayoutServerTimeout = (RelativeLayout) this.findViewById(R.id.rlTimeOut);
		mRLayoutUploadBatchNum = (RelativeLayout) this.findViewById(R.id.rlUpload);
		mRLayoutLogMax = (RelativeLayout) this.findViewById(R.id.rlLog);
		mRLayoutLevel = (RelativeLayout) this.findViewById(R.id.rlLevel);
		mRLayoutPrefix = (RelativeLayout) this.findViewById(R.id.rlPrefix);
		mRLayoutNationality = (RelativeLayout) this.findViewById(R.id.rlNationality);
		mRLayoutEntryPort = (RelativeLayout) this.findViewById(R.id.rlEntryPort);
		mRLayoutOperator = (RelativeLayout) this.findViewById(R.id.rlUserOperator);

		mTxtTelId = (TextView) this.findViewById(R.id.tvServerTelMed);
		mTxtCompanyId = (TextView) this.findViewById(R.id.tvCompanyIdMed);
		mTxtCompanyName = (TextView) this.findViewById(R.id.tvCompanyNameMed);
		mTxtServerIP = (TextView) this.findViewById(R.id.tvServerIPMed);
		mTxtServerPort = (TextView) this.findViewById(R.id.tvServerPortMed);
		mTxtServerTimeout = (TextView) this.findViewById(R.id.tvTimeOutMed);
		mTxtUploadBatchNum = (TextView) this.findViewById(R.id.tvUploadMed);
		mTxtLogMax = (TextView) this.findViewById(R.id.tvLogMed);
		mTxtLevel = (TextView) this.findViewById(R.id.tvLevelMed);
		mTxtPrefix = (TextView) this.findViewById(R.id.tvPrefixMed);
		mTxtNationality = (TextView) this.findViewById(R.id.tvNationalityMed);
		mTxtEntryPort = (TextView) this.findViewById(R.id.tvEntryPortMed);
		mTxtUserPwd = (TextView) this.findViewById(R.id.tvUserPwdMed);
		mTxtOperator = (TextView) this.findViewById(R.id.tvUserOperatorMed);

		mBack.setOnClickListener(this);
		mTxtActive.setVisibility(View.VISIBLE);
		mTxtActive.setText(R.string.btn_active);
		mTxtActive.setOnClickListener(this);
		mTxtTitle.setText(getString(R.string.title_activity_settings));
		mRLayoutActiveTel.setOnClickListener(this);
		mRLayoutCompanyId.setOnClickListener(this);
		mRLayoutCompanyName.setOnClickListener(this);
		mRLayoutUserPwd.setOnClickListener(this);
		mRLayoutServerIP.setOnClickListener(this);
		mRLayoutServerPort.setOnClickListener(this);
		mRLayoutServerTimeout.setOnClickListener(this);
		mRLayoutUploadBatchNum.setOnClickListener(this);
		mRLayoutLogMax.setOnClickListener(this);
		mRLayoutLevel.setOnClickListener(this);
		mRLayoutPrefix.setOnClickListener(this);
		mRLayoutNationality.setOnClickListener(this);
		mRLayoutEntryPort.setOnClickListener(this);
		mRLayoutOperator.setOnClickListener(this);
	}

	/**
	 * Fills each summary TextView from Settings once, at creation. String values that are null or
	 * blank show a placeholder instead, while the three numeric values are always shown with their
	 * units.
	 */
	private void loadConfigInfo()
	{
		String valueStr = null;

		valueStr = Settings.getActivePhone(SettingsActivity.this);
		mTxtTelId.setVisibility(View.VISIBLE);
		if (valueStr != null && valueStr.trim().length() > 0)
			mTxtTelId.setText(valueStr);
		else
			mTxtTelId.setText("请输入手机号");

		valueStr = Settings.getCompanyId(SettingsActivity.this);
		mTxtCompanyId.setVisibility(View.VISIBLE);
		if (valueStr != null && valueStr.trim().length() > 0)
			mTxtCompanyId.setText(valueStr);
		else
			mTxtCompanyId.setText("设备未激活");

		valueStr = Settings.getCompanyName(SettingsActivity.this);
		mTxtCompanyName.setVisibility(View.VISIBLE);
		if (valueStr != null && valueStr.trim().length() > 0)
			mTxtCompanyName.setText(valueStr);
		else
			mTxtCompanyName.setText("设备未激活");

		// The password row never shows the stored password, only a fixed prompt.
		mTxtUserPwd.setVisibility(View.VISIBLE);
		mTxtUserPwd.setText("修改系统登录密码");

		valueStr = Settings.getOperator(SettingsActivity.this);
		mTxtOperator.setVisibility(View.VISIBLE);
		if (valueStr != null && valueStr.trim().length() > 0)
			mTxtOperator.setText(valueStr);
		else
			mTxtOperator.setText("未设置操作人");

		valueStr = Settings.getServerIP(SettingsActivity.this);
		mTxtServerIP.setVisibility(View.VISIBLE);
		if (valueStr != null && valueStr.trim().length() > 0)
			mTxtServerIP.setText(valueStr);
		else
			mTxtServerIP.setText("0.0.0.0");

		valueStr = Settings.getServerPort(SettingsActivity.this);
		mTxtServerPort.setVisibility(View.VISIBLE);
		if (valueStr != null && valueStr.trim().length() > 0)
			mTxtServerPort.setText(valueStr);
		else
			mTxtServerPort.setText("0");

		int valueInt = 0;
		valueInt = Settings.getNetTimeout(SettingsActivity.this);
		mTxtServerTimeout.setVisibility(View.VISIBLE);
		// Shown in seconds, the same format that setServerTimeout uses after a save.
		mTxtServerTimeout.setText(valueInt + "秒");

		valueInt = Settings.getBatchUploadRowNum(SettingsActivity.this);
		mTxtUploadBatchNum.setVisibility(View.VISIBLE);
		mTxtUploadBatchNum.setText("每次最多上传" + valueInt + "条记录");

		valueInt = Settings.getMaxLogNum(SettingsActivity.this);
		mTxtLogMax.setVisibility(View.VISIBLE);
		mTxtLogMax.setText("最多保存" + valueInt + "条日志记录");

		// Only levels 1, 2 and 3 have text; any other stored value leaves the layout's default
		// text in place.
		valueInt = Settings.getCardIdCheckLevel(SettingsActivity.this);
		mTxtLevel.setVisibility(View.VISIBLE);
		if (valueInt == 1)
		{
			mTxtLevel.setText("低级(只验证位数是否正确)");
		}
		else if (valueInt == 2)
		{
			mTxtLevel.setText("中级(验证除校验位以外的所有条件)");
		}
		else if (valueInt == 3)
		{
			mTxtLevel.setText("高级(验证包括校验位在内的所有条件)");
		}

		// The concatenation is never null, so only a blank combined region and letter shows the
		// placeholder; for example, an empty region with letter "A" shows "A".
		valueStr = Settings.getCarIdRegion(SettingsActivity.this) + Settings.getCarIdLetter(SettingsActivity.this);
		mTxtPrefix.setVisibility(View.VISIBLE);
		if (valueStr != null && valueStr.trim().length() > 0)
			mTxtPrefix.setText(valueStr);
		else
			mTxtPrefix.setText("未设置");

		valueStr = Settings.getNationality(SettingsActivity.this);
		mTxtNationality.setVisibility(View.VISIBLE);
		if (valueStr != null && valueStr.trim().length() > 0)
			mTxtNationality.setText(valueStr);
		else
			mTxtNationality.setText("未设置");

		valueStr = Settings.getEntryPort(SettingsActivity.this);
		mTxtEntryPort.setVisibility(View.VISIBLE);
		if (valueStr != null && valueStr.trim().length() > 0)
			mTxtEntryPort.setText(valueStr);
		else
			mTxtEntryPort.setText("未设置");
	}

	/**
	 * In the VERSION_XAM build with no stored phone, this first asks for the phone, and
	 * setActiveTel(true) calls back here after OK. Otherwise it starts ComActivity with type 1 and
	 * an empty key, and onActivityResult refreshes the company rows on RESULT_OK.
	 */
	private void activeDevice()
	{

		if (MyApp.VERSION_NAME.equals(MyApp.VERSION_XAM) && TextUtils.isEmpty(Settings.getActivePhone(this)))
		{
			setActiveTel(true);
		}
		else
		{
			Intent intent = new Intent(SettingsActivity.this, ComActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("key", "");
			startActivityForResult(intent, REQ_CODE_ACTIVE);
		}
	}

	/**
	 * Changes the login password after checking the old one; all three fields are capped at 15
	 * characters.
	 */
	private void setUserPwd()
	{
		View view = mInflater.inflate(R.layout.dialog_settings_edit2, null);
		final EditText edtOldPwd = (EditText) view.findViewById(R.id.edit_user_old_pwd);
		final EditText edtNewPwd1 = (EditText) view.findViewById(R.id.edit_user_new_pwd1);
		final EditText edtNewPwd2 = (EditText) view.findViewById(R.id.edit_user_new_pwd2);
		CheckBox ckbShowPwd = (CheckBox) view.findViewById(R.id.ckbShowPwd);
		edtOldPwd.setFilters(new InputFilter[] { new LengthFilter(15) });
		edtNewPwd1.setFilters(new InputFilter[] { new LengthFilter(15) });
		edtNewPwd2.setFilters(new InputFilter[] { new LengthFilter(15) });

		// Switches all three fields together between plain and masked text.
		ckbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					edtOldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					edtNewPwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					edtNewPwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				else
				{
					edtOldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					edtNewPwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
					edtNewPwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}

				// After the transformation changes, each field's selection is set to the end of
				// its text, so the cursor sits after the last character.
				CharSequence text = edtOldPwd.getText();
				if (text instanceof Spannable)
				{
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}

				CharSequence text1 = edtNewPwd1.getText();
				if (text1 instanceof Spannable)
				{
					Spannable spanText = (Spannable) text1;
					Selection.setSelection(spanText, text1.length());
				}

				CharSequence text2 = edtNewPwd2.getText();
				if (text2 instanceof Spannable)
				{
					Spannable spanText = (Spannable) text2;
					Selection.setSelection(spanText, text2.length());
				}
			}
		});

		showDialog(R.string.lab_setting_user_pwd, view, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String strOldPwd = edtOldPwd.getText().toString();
				String strNewPwd1 = edtNewPwd1.getText().toString();
				String strNewPwd2 = edtNewPwd2.getText().toString();

				// Checks run in this order, and the first failure shows a toast and keeps the
				// dialog open: old password blank, old password not equal to Settings.getPassword,
				// new password blank, confirmation blank, new password and confirmation differ.
				if (strOldPwd == null || strOldPwd.trim().length() <= 0)
				{
					MyMsg.toastSC(SettingsActivity.this, "请输入旧密码");
					controlDialog(dialog, false);
				}
				else if (!strOldPwd.equals(Settings.getPassword(SettingsActivity.this)))
				{
					MyMsg.toastSC(SettingsActivity.this, "旧密码错误，请重新输入旧密码");
					controlDialog(dialog, false);
				}
				else if (strNewPwd1 == null || strNewPwd1.trim().length() <= 0)
				{
					MyMsg.toastSC(SettingsActivity.this, "请输入新密码");
					controlDialog(dialog, false);
				}
				else if (strNewPwd2 == null || strNewPwd2.trim().length() <= 0)
				{
					MyMsg.toastSC(SettingsActivity.this, "请再次输入新密码");
					controlDialog(dialog, false);
				}
				else if (!strNewPwd1.equals(strNewPwd2))
				{
					MyMsg.toastSC(SettingsActivity.this, "新密码两次输入不一致，请重新输入");
					controlDialog(dialog, false);
				}
				else
				{
					// The new value is stored untrimmed; trim is used only to reject input that is
					// all spaces.
					if (!Settings.setPassword(SettingsActivity.this, strNewPwd1))
					{
						MyMsg.toastSC(SettingsActivity.this, "设置失败");
					}
					else
					{
						MyMsg.toastSC(SettingsActivity.this, "系统登录密码修改成功");
					}

					// Closes on both success and save failure; only the toast differs.
					controlDialog(dialog, true);
				}
			}
		});

	}

	/**
	 * Edits the operator name: any non-blank text of up to 15 characters is saved, and the row
	 * re-reads the stored value.
	 */
	private void setOperator()
	{
		View view = mInflater.inflate(R.layout.dialog_settings_edit1, null);
		final EditText text = (EditText) view.findViewById(R.id.edit_text);
		text.setFilters(new InputFilter[] { new LengthFilter(15) });
		text.setText(Settings.getOperator(this));

		showDialog(R.string.lab_setting_operator, view, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String str = text.getText().toString();
				if (str == null || str.trim().length() <= 0)
				{
					MyMsg.toastSC(SettingsActivity.this, "请输入操作人姓名");
					controlDialog(dialog, false);
				}
				else
				{
					if (!Settings.setOperator(SettingsActivity.this, str))
					{
						MyMsg.toastSC(SettingsActivity.this, "设置失败");
					}
					else
					{
						mTxtOperator.setText(Settings.getOperator(SettingsActivity.this));
					}

					controlDialog(dialog, true);
				}
			}
		});
	}

	/**
	 * Any non-blank text of up to 100 characters is saved as the server address; its format is not
	 * checked here.
	 */
	private void setServerIP()
	{
		View view = mInflater.inflate(R.layout.dialog_settings_edit1, null);
		final EditText text = (EditText) view.findViewById(R.id.edit_text);
		text.setFilters(new InputFilter[] { new LengthFilter(100) });
		text.setText(Settings.getServerIP(this));

		showDialog(R.string.lab_setting_ip, view, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String str = text.getText().toString();
				if (str == null || str.trim().length() <= 0)
				{
					MyMsg.toastSC(SettingsActivity.this, "请输入服务器IP");
					controlDialog(dialog, false);
				}
				else
				{
					if (!Settings.setServerIP(SettingsActivity.this, str))
					{
						MyMsg.toastSC(SettingsActivity.this, "设置失败");
					}
					else
					{
						mTxtServerIP.setText(Settings.getServerIP(SettingsActivity.this));
					}

					controlDialog(dialog, true);
				}
			}
		});
	}

	/**
	 * The port is saved as the typed string, with only a blank check and a 10-character cap; no
	 * numeric input type is set.
	 */
	private void setServerPort()
	{
		View view = mInflater.inflate(R.layout.dialog_settings_edit1, null);
		final EditText text = (EditText) view.findViewById(R.id.edit_text);
		text.setFilters(new InputFilter[] { new LengthFilter(10) });
		text.setText(Settings.getServerPort(this));

		showDialog(R.string.lab_setting_port, view, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String str = text.getText().toString();
				if (str == null || str.trim().length() <= 0)
				{
					MyMsg.toastSC(SettingsActivity.this, "请输入服务器端口");
					controlDialog(dialog, false);
				}
				else
				{
					if (!Settings.setServerPort(SettingsActivity.this, str))
					{
						MyMsg.toastSC(SettingsActivity.this, "设置失败");
					}
					else
					{
						mTxtServerPort.setText(Settings.getServerPort(SettingsActivity.this));
					}

					controlDialog(dialog, true);
				}
			}
		});
	}

	/**
	 * Timeout in seconds: digits only and at most 3 of them, so accepted values run from 1 to 999.
	 */
	private void setServerTimeout()
	{
		View view = mInflater.inflate(R.layout.dialog_settings_edit1, null);
		final EditText text = (EditText) view.findViewById(R.id.edit_text);
		text.setFilters(new InputFilter[] { new LengthFilter(3) });
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		text.setText(String.valueOf(Settings.getNetTimeout(this)));

		showDialog(R.string.lab_setting_time_out, view, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String str = text.getText().toString();
				if (str == null || str.trim().length() <= 0)
				{
					MyMsg.toastSC(SettingsActivity.this, "请输入服务器连接超时");
					controlDialog(dialog, false);
				}
				else if (Integer.parseInt(str) <= 0)
				{
					MyMsg.toastSC(SettingsActivity.this, "服务器超时时间必须大于零");
					controlDialog(dialog, false);
				}
				else
				{
					if (!Settings.setNetTimeout(SettingsActivity.this, Integer.parseInt(str)))
					{
						MyMsg.toastSC(SettingsActivity.this, "设置失败");
					}
					else
					{
						// The row shows the value re-read from Settings, not the typed text, so
						// "030" appears as 30 seconds.
						mTxtServerTimeout.setText(Settings.getNetTimeout(SettingsActivity.this) + "秒");
					}

					controlDialog(dialog, true);
				}
			}
		});
	}

	/**
	 * Batch size: at most 2 digits, so from 1 to 99 rows per upload.
	 */
	private void setUploadBatchNum()
	{
		View view = mInflater.inflate(R.layout.dialog_settings_edit1, null);
		final EditText text = (EditText) view.findViewById(R.id.edit_text);
		text.setFilters(new InputFilter[] { new LengthFilter(2) });
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		text.setText(String.valueOf(Settings.getBatchUploadRowNum(this)));

		showDialog(R.string.lab_setting_upload, view, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String str = text.getText().toString();
				if (str == null || str.trim().length() <= 0)
				{
					MyMsg.toastSC(SettingsActivity.this, "请输入批量上传条数");
					controlDialog(dialog, false);
				}
				else if (Integer.parseInt(str) <= 0)
				{
					MyMsg.toastSC(SettingsActivity.this, "批量上传条数必须大于零");
					controlDialog(dialog, false);
				}
				else
				{
					if (!Settings.setBatchUploadRowNum(SettingsActivity.this, Integer.parseInt(str)))
					{
						MyMsg.toastSC(SettingsActivity.this, "设置失败");
					}
					else
					{
						mTxtUploadBatchNum.setText("每次最多上传" + Settings.getBatchUploadRowNum(SettingsActivity.this) + "条记录");
					}

					controlDialog(dialog, true);
				}
			}
		});
	}

	/**
	 * Log cap: at most 4 digits, so from 1 to 9999 entries.
	 */
	private void setLogMax()
	{
		View view = mInflater.inflate(R.layout.dialog_settings_edit1, null);
		final EditText text = (EditText) view.findViewById(R.id.edit_text);
		text.setFilters(new InputFilter[] { new LengthFilter(4) });
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		text.setText(String.valueOf(Settings.getMaxLogNum(this)));

		showDialog(R.string.lab_setting_log, view, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String str = text.getText().toString();
				if (str == null || str.trim().length() <= 0)
				{
					MyMsg.toastSC(SettingsActivity.this, "请输入日志保存条数");
					controlDialog(dialog, false);
				}
				else if (Integer.parseInt(str) <= 0)
				{
					MyMsg.toastSC(SettingsActivity.this, "日志保存条数必须大于零");
					controlDialog(dialog, false);
				}
				else
				{
					if (!Settings.setMaxLogNum(SettingsActivity.this, Integer.parseInt(str)))
					{
						MyMsg.toastSC(SettingsActivity.this, "设置失败");
					}
					else
					{
						mTxtLogMax.setText("最多保存" + Settings.getMaxLogNum(SettingsActivity.this) + "条日志记录");
					}

					controlDialog(dialog, true);
				}
			}
		});
	}

	/**
	 * Pre-checks the radio button for stored level 3, 2 or 1; for any other stored value, none is
	 * checked.
	 */
	private void setLevel()
	{
		View view = mInflater.inflate(R.layout.dialog_settings_level, null);
		final RadioButton mHigh = (RadioButton) view.findViewById(R.id.rbtHigh);
		final RadioButton mMiddle = (RadioButton) view.findViewById(R.id.rbtMiddle);
		final RadioButton mLow = (RadioButton) view.findViewById(R.id.rbtLow);
		int checkLevel = Settings.getCardIdCheckLevel(this);
		if (checkLevel == 3)
		{
			mHigh.setChecked(true);
			mMiddle.setChecked(false);
			mLow.setChecked(false);
		}
		else if (checkLevel == 2)
		{
			mHigh.setChecked(false);
			mMiddle.setChecked(true);
			mLow.setChecked(false);
		}
		else if (checkLevel == 1)
		{
			mHigh.setChecked(false);
			mMiddle.setChecked(false);
			mLow.setChecked(true);
		}

		showDialog(R.string.lab_setting_level, view, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Defaults to 3 when no button is checked, so OK always saves a level between 1
				// and 3.
				int checkLevel = 3;
				if (mHigh.isChecked())
					checkLevel = 3;
				else if (mMiddle.isChecked())
					checkLevel = 2;
				else if (mLow.isChecked())
					checkLevel = 1;

				if (Settings.setCardIdCheckLevel(SettingsActivity.this, checkLevel))
				{
					// Re-reads the stored level instead of using the local value, so the row shows
					// what Settings holds.
					checkLevel = Settings.getCardIdCheckLevel(SettingsActivity.this);
					if (checkLevel == 1)
						mTxtLevel.setText("低级(只验证位数是否正确)");
					else if (checkLevel == 2)
						mTxtLevel.setText("中级(验证除校验位以外的所有条件)");
					else if (checkLevel == 3)
						mTxtLevel.setText("高级(验证包括校验位在内的所有条件)");
				}
				else
				{
					MyMsg.toastSC(SettingsActivity.this, "设置失败");
				}

				// No choice here can be invalid, so the dialog always closes.
				controlDialog(dialog, true);
			}
		});
	}

	/**
	 * Edits the plate prefix as two dictionary-backed fields. Tapping either EditText reaches
	 * onClick, which starts DicListActivity, and onActivityResult writes the result back.
	 */
	private void setPrefix()
	{
		View view = mInflater.inflate(R.layout.dialog_settings_prefix, null);

		mEdtRegion = (EditText) view.findViewById(R.id.editTextRegion);
		mEdtRegion.setText(Settings.getCarIdRegion(this));
		mEdtRegion.setOnClickListener(this);

		mEdtLetter = (EditText) view.findViewById(R.id.editTextLetter);
		mEdtLetter.setText(Settings.getCarIdLetter(this));
		mEdtLetter.setOnClickListener(this);

		showDialog(R.string.lab_setting_prefix, view, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String region = mEdtRegion.getText().toString();
				String letter = mEdtLetter.getText().toString();

				// An empty region or letter is accepted; the row shows the values from the fields
				// directly rather than re-reading Settings.
				if (Settings.setCarIdPrefix(SettingsActivity.this, region, letter))
				{
					mTxtPrefix.setText(region + letter);
				}
				else
				{
					MyMsg.toastSC(SettingsActivity.this, "设置失败");
				}

				controlDialog(dialog, true);
			}
		});
	}

	/**
	 * Same pattern as setPrefix but with one field, backed by the T_Country dictionary; after a
	 * successful save the row is set from the EditText text.
	 */
	private void setNationality()
	{
		View view = mInflater.inflate(R.layout.dialog_settings_nationality, null);

		mEdtNationality = (EditText) view.findViewById(R.id.editTextNationality);
		mEdtNationality.setText(Settings.getNationality(this));
		mEdtNationality.setOnClickListener(this);

		showDialog(R.string.lab_setting_nationality, view, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String nationality = mEdtNationality.getText().toString();

				if (Settings.setNationality(SettingsActivity.this, nationality))
				{
					mTxtNationality.setText(nationality);
				}
				else
				{
					MyMsg.toastSC(SettingsActivity.this, "设置失败");
				}

				controlDialog(dialog, true);
			}
		});
	}

	/**
	 * Same single-field pattern for the entry port, backed by the T_Port dictionary.
	 */
	private void setEntryPort()
	{
		View view = mInflater.inflate(R.layout.dialog_settings_entryport, null);

		mEdtEntryPort = (EditText) view.findViewById(R.id.editTextEntryPort);
		mEdtEntryPort.setText(Settings.getEntryPort(this));
		mEdtEntryPort.setOnClickListener(this);

		showDialog(R.string.lab_setting_entryport, view, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String entryport = mEdtEntryPort.getText().toString();

				if (Settings.setEntryPort(SettingsActivity.this, entryport))
				{
					mTxtEntryPort.setText(entryport);
				}
				else
				{
					MyMsg.toastSC(SettingsActivity.this, "设置失败");
				}

				controlDialog(dialog, true);
			}
		});
	}

	/**
	 * Builds and shows the shared settings dialog. The supplied view fills it with no padding, the
	 * cancel label goes on the button set by setButton, and the supplied listener goes on the
	 * button set by setButton2.
	 */
	private void showDialog(int titleId, View view,
			DialogInterface.OnClickListener onClickListener)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(titleId);
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.setButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Sets the flag back to true, because an earlier invalid OK may have set it to
				// false, which would otherwise stop cancel from closing the dialog.
				controlDialog(dialog, true);
			}
		});
		alertDialog.setButton2("确定", onClickListener);
		alertDialog.show();
	}

	// Sets the dialog's private "mShowing" flag: false keeps it open after a button click, true lets it close.
	private void controlDialog(DialogInterface dialog, boolean isClose)
	{
		try
		{
			// getSuperclass steps from the dialog's runtime class to its parent class, where the
			// field is looked up; if any step throws, the stack trace is printed and the flag is
			// left as it was.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, isClose);
		}
		catch (Exception x)
		{
			x.printStackTrace();
		}
	}
}
