/*
 * Drives the settings screen through Robolectric. Each test logs in and reaches the settings
 * activity from Home's system tab. It taps a row, fills the dialog that row opens and confirms it.
 * It then checks three places: the row's label, the value Settings reads back from the context,
 * and a freshly built settings activity. The helpers depend on call order: open must run first
 * because tap, label and pick all read the settings field, and confirm idles the main looper
 * before any toast or dialog state is read.
 */
package com.braroria.vehiclescrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.braroria.utils.MyLog;
import com.braroria.vehiclescrap.activity.DicListActivity;
import com.braroria.vehiclescrap.activity.home.HomeActivity;
import com.braroria.vehiclescrap.activity.login.LoginActivity;
import com.braroria.vehiclescrap.activity.settings.SettingsActivity;
import com.braroria.vehiclescrap.impls.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTest {
	/**
	 * Set by open, and replaced whenever a test rebuilds the activity to check that values
	 * persist; every helper acts on whichever instance it holds at that moment.
	 */
	private SettingsActivity settings;

	/** Starts the app and opens 系统设置 from Home's 系统 tab. */
	private void open() {
		startLogin();
		// fromTab hands back the Intent Home started, not a running screen, so the next line
		// builds the activity from that Intent and keeps whatever extras the real launch carried.
		Intent started = fromTab(home(), R.id.textViewSystem, R.id.rlSettings);
		settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
	}

	/** Taps a settings row (past the double-tap guard) and returns the dialog it opened. */
	private AlertDialog tap(int row) {
		pause();
		settings.findViewById(row).performClick();
		return dialog();
	}

	private static void type(AlertDialog d, int field, String text) {
		((EditText) d.findViewById(field)).setText(text);
	}

	/** Presses the dialog's "确定" (its second button). */
	private static void confirm(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling runs the work the click posted to the main looper, such as a dismiss or a toast,
		// so isShowing and toast() reflect this confirm and not an earlier one.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into a one-field dialog, confirms, and returns the toast it left (or null). */
	private String enter(AlertDialog d, String text) {
		type(d, R.id.edit_text, text);
		confirm(d);
		return toast();
	}

	private String label(int id) {
		return text(settings, id);
	}

	@Test
	public void passwordDialogChecksEachFieldInOrderThenSaves() {
		open();
		AlertDialog d = tap(R.id.rlUserPwd);
		// Each row is old password, new password, repeat, expected toast. Each row fills one more
		// field correctly, so each message shows that the checks run in the order old, new,
		// repeat, match. The seeded password is 1, so the 2 in row two reaches the
		// wrong-old-password branch.
		String[][] steps = {
				{ "", "", "", "请输入旧密码" },
				{ "2", "", "", "旧密码错误，请重新输入旧密码" },
				{ "1", "", "", "请输入新密码" },
				{ "1", "abc", "", "请再次输入新密码" },
				{ "1", "abc", "abd", "新密码两次输入不一致，请重新输入" } };
		for (String[] s : steps) {
			type(d, R.id.edit_user_old_pwd, s[0]);
			type(d, R.id.edit_user_new_pwd1, s[1]);
			type(d, R.id.edit_user_new_pwd2, s[2]);
			confirm(d);
			assertEquals(s[3], toast());
			// A refused entry must keep the dialog open and leave the stored password untouched,
			// which the next assertion checks after every step.
			assertTrue(s[3], d.isShowing());
			assertEquals("1", Settings.getPassword(context));
		}
		// The last step left old 1, new abc and repeat abd in the fields, so only the repeat field
		// is retyped here to make all four checks pass.
		type(d, R.id.edit_user_new_pwd2, "abc");
		confirm(d);
		assertEquals("系统登录密码修改成功", toast());
		assertFalse(d.isShowing());

		// A fresh login shows that LoginActivity compares against the changed password: the old
		// value 1 is now refused, and abc opens Home.
		LoginActivity login = startLogin().get();
		((EditText) login.findViewById(R.id.edtPwd)).setText("1");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("登录密码错误", toast());
		((EditText) login.findViewById(R.id.edtPwd)).setText("abc");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void operatorIsSavedAndShownAgain() {
		open();
		// With no operator stored, the label shows placeholder text rather than an empty string,
		// while getOperator returns "" as the last test shows.
		assertEquals("未设置操作人", label(R.id.tvUserOperatorMed));
		enter(tap(R.id.rlUserOperator), "李四");
		assertEquals("李四", label(R.id.tvUserOperatorMed));
		assertEquals("李四", Settings.getOperator(context));

		// Built without an Intent, this instance can only get its label from stored settings, so
		// the value must have been persisted.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("李四", label(R.id.tvUserOperatorMed));
		// The edit dialog opens pre-filled with the stored operator, not blank.
		assertEquals("李四", ((EditText) tap(R.id.rlUserOperator).findViewById(R.id.edit_text)).getText().toString());
	}

	@Test
	public void serverIpPortAndTimeoutAreSavedAndShownAgain() {
		open();
		// Before any edit, the label shows the default host that getServerUrl also starts from.
		assertEquals("c02.server.example", label(R.id.tvServerIPMed));
		enter(tap(R.id.rlServerIP), "127.0.0.1");
		enter(tap(R.id.rlServerPort), "8081");
		enter(tap(R.id.rlTimeOut), "30");
		assertEquals("127.0.0.1", label(R.id.tvServerIPMed));
		assertEquals("8081", label(R.id.tvServerPortMed));
		// The timeout label appends 秒 to the stored number, while getNetTimeout returns the bare
		// int.
		assertEquals("30秒", label(R.id.tvTimeOutMed));
		// getServerUrl joins the stored host and port with a colon, so both separate dialogs feed
		// one value.
		assertEquals("127.0.0.1:8081", Settings.getServerUrl(context));
		assertEquals(30, Settings.getNetTimeout(context));

		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("127.0.0.1", label(R.id.tvServerIPMed));
		assertEquals("8081", label(R.id.tvServerPortMed));
		assertEquals("30秒", label(R.id.tvTimeOutMed));
	}

	@Test
	public void batchSizeAndLogCapAreSavedAndTheCapTrimsTheLogAtNextStart() {
		open();
		enter(tap(R.id.rlUpload), "5");
		enter(tap(R.id.rlLog), "40");
		assertEquals("每次最多上传5条记录", label(R.id.tvUploadMed));
		assertEquals("最多保存40条日志记录", label(R.id.tvLogMed));
		assertEquals(5, Settings.getBatchUploadRowNum(context));
		// Sixty rows exceed the cap of 40 set above; the trim does not happen on write but when
		// the app starts again.
		for (int i = 1; i <= 60; i++) MyLog.v("日志" + i);

		startLogin();
		// The 40 newest rows stay, then clearup logs its own line.
		assertEquals(41, count("log", "SELECT COUNT(*) FROM Log"));
		// 日志21 to 日志60 are the forty newest rows, so 日志60 survives and 日志20 falls outside them.
		assertEquals(1, count("log", "SELECT COUNT(*) FROM Log WHERE Content='日志60'"));
		assertEquals(0, count("log", "SELECT COUNT(*) FROM Log WHERE Content='日志20'"));
		assertEquals(1, count("log", "SELECT COUNT(*) FROM Log WHERE Content LIKE '清理日志成功,共清理%'"));
	}

	@Test
	public void idCheckLevelIsSavedAndShownAgain() {
		open();
		// A new install starts at the high level, and the dialog opens with the radio button
		// matching the stored level checked.
		assertEquals("高级(验证包括校验位在内的所有条件)", label(R.id.tvLevelMed));
		AlertDialog d = tap(R.id.rlLevel);
		assertTrue(((RadioButton) d.findViewById(R.id.rbtHigh)).isChecked());
		d.findViewById(R.id.rbtLow).performClick();
		confirm(d);
		assertEquals("低级(只验证位数是否正确)", label(R.id.tvLevelMed));
		// The low button stores 1, the level at which MyIDCard.check only tests length.
		assertEquals(1, Settings.getCardIdCheckLevel(context));
		assertTrue(((RadioButton) tap(R.id.rlLevel).findViewById(R.id.rbtLow)).isChecked());
	}

	/** Taps a picker field in the open dialog and hands back the value DicListActivity would. */
	private void pick(AlertDialog d, int field, String table, String value) {
		// The row's dialog stays open while the picker runs, so the field click needs the guard
		// cleared just as a row click does.
		pause();
		d.findViewById(field).performClick();
		Intent picker = nextStarted(settings);
		// The table extra names the dictionary the picker lists; the returned value is written in
		// by hand instead of running DicListActivity.
		assertEquals(table, picker.getStringExtra("table"));
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("value", value));
	}

	@Test
	public void registrationDefaultsArePickedSavedAndShownAgain() {
		open();
		assertEquals("未设置", label(R.id.tvPrefixMed));
		AlertDialog d = tap(R.id.rlPrefix);
		pause();
		d.findViewById(R.id.editTextRegion).performClick();
		Intent picker = nextStarted(settings);
		// The region field goes through the real DicListActivity once, so the path from list
		// position to result value is covered; the other fields use pick.
		DicListActivity dic = Robolectric.buildActivity(DicListActivity.class, picker).setup().get();
		ListView list = dic.findViewById(R.id.listDic);
		list.performItemClick(null, 4, 4);
		assertEquals("15 蒙", shadowOf(dic).getResultIntent().getStringExtra("value"));
		shadowOf(settings).receiveResult(picker, shadowOf(dic).getResultCode(), shadowOf(dic).getResultIntent());
		pick(d, R.id.editTextLetter, "T_Letter", "01 A");
		confirm(d);
		// The prefix keeps only the name part of each picked value: 15 蒙 and 01 A combine into 蒙A,
		// and the getters return 蒙 and A without their codes.
		assertEquals("蒙A", label(R.id.tvPrefixMed));
		assertEquals("蒙", Settings.getCarIdRegion(context));
		assertEquals("A", Settings.getCarIdLetter(context));

		// Unlike the prefix parts, nationality and entry port store the whole picked string with
		// its code, as the getters below show.
		d = tap(R.id.rlNationality);
		pick(d, R.id.editTextNationality, "T_Country", "MNG 蒙古");
		confirm(d);
		d = tap(R.id.rlEntryPort);
		pick(d, R.id.editTextEntryPort, "T_Port", "F150781 满洲里");
		confirm(d);
		assertEquals("MNG 蒙古", Settings.getNationality(context));
		assertEquals("F150781 满洲里", Settings.getEntryPort(context));

		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("蒙A", label(R.id.tvPrefixMed));
		assertEquals("MNG 蒙古", label(R.id.tvNationalityMed));
		assertEquals("F150781 满洲里", label(R.id.tvEntryPortMed));
	}

	@Test
	public void emptyAndZeroEntriesAreRefusedAndTheDialogStaysOpen() {
		open();
		// Each case is row id, typed text and expected toast. A lone space counts as empty for the
		// IP. 00 is parsed as the number zero, so it reaches the greater-than-zero check and not
		// the empty check.
		Object[][] cases = {
				{ R.id.rlUserOperator, "", "请输入操作人姓名" },
				{ R.id.rlServerIP, " ", "请输入服务器IP" },
				{ R.id.rlServerPort, "", "请输入服务器端口" },
				{ R.id.rlTimeOut, "", "请输入服务器连接超时" },
				{ R.id.rlTimeOut, "0", "服务器超时时间必须大于零" },
				{ R.id.rlUpload, "", "请输入批量上传条数" },
				{ R.id.rlUpload, "00", "批量上传条数必须大于零" },
				{ R.id.rlLog, "", "请输入日志保存条数" },
				{ R.id.rlLog, "0", "日志保存条数必须大于零" } };
		for (Object[] c : cases) {
			AlertDialog d = tap((Integer) c[0]);
			assertEquals(c[2], enter(d, (String) c[1]));
			assertTrue((String) c[2], d.isShowing());
			// "取消" still closes a dialog that a refused entry kept open.
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse((String) c[2], d.isShowing());
		}
		// Every entry above was refused, so each setting must still equal its install default; a
		// refused dialog writes nothing.
		assertEquals("", Settings.getOperator(context));
		assertEquals("c02.server.example:7026", Settings.getServerUrl(context));
		assertEquals(20, Settings.getNetTimeout(context));
		assertEquals(10, Settings.getBatchUploadRowNum(context));
		assertEquals(5000, Settings.getMaxLogNum(context));
	}
}
