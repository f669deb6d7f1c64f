package com.braroria.vehiclescrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.braroria.vehiclescrap.activity.AboutActivity;
import com.braroria.vehiclescrap.activity.home.HomeActivity;
import com.braroria.vehiclescrap.activity.undertake.UndertakeActivity;
import com.braroria.vehiclescrap.impls.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

	private HomeActivity home() {
		startLogin();
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	@Test
	public void tabsShowTheirCountersAndItems() {
		startLogin();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(sd + "HDVehicleScrap/database/vehicle.db3", null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("INSERT INTO T_LEAVE(F_CARD_ID,F_NAME,F_DATE) VALUES('150428198408070011','李四','20260101')");
		db.close();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		waitFor(() -> text(home, R.id.textViewLeave).equals("未上传离职信息【1】"));
		assertEquals("未激活", text(home, R.id.textViewCompanyName));
		assertEquals("未上传承接车辆【0】", text(home, R.id.textViewSend));
		assertEquals("在职从业人员数【0】", text(home, R.id.textViewWorkerCount));

		// The home page holds a counter of the same id, so the tab is taken from the tab bar.
		((View) home.findViewById(R.id.textViewSystem).getParent()).findViewById(R.id.textViewWorker).performClick();
		View worker = home.findViewById(R.id.rlLogout).getRootView();
		waitFor(() -> home.findViewById(R.id.rlLogout).isClickable());
		waitFor(() -> "1".equals(text(worker, R.id.text_stat_leave)));

		home.findViewById(R.id.textViewReceive).performClick();
		waitFor(() -> home.findViewById(R.id.rlCollect).isClickable());
		assertEquals(View.VISIBLE, home.findViewById(R.id.rlUpload).getVisibility());

		home.findViewById(R.id.textViewSystem).performClick();
		waitFor(() -> home.findViewById(R.id.rlSettings).isClickable());
		assertTrue(home.findViewById(R.id.textViewSystem).isSelected());
	}

	@Test
	public void aboutShowsTheManifestVersionAndExitAsksFirst() {
		HomeActivity home = home();
		home.findViewById(R.id.textViewMore).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, nextStarted(home)).setup().get();
		assertTrue(text(about, R.id.textViewBuild).startsWith("版本：V1.0"));

		home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出系统吗？", dialogMessage());
		dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(!home.isFinishing());
	}

	@Test
	public void collectionScreensWaitForActivationAndOperator() {
		HomeActivity home = home();
		home.findViewById(R.id.textViewReceive).performClick();
		waitFor(() -> home.findViewById(R.id.rlCollect).isClickable());

		home.findViewById(R.id.rlCollect).performClick();
		assertEquals("设备未激活，请先激活设备！", dialogMessage());
		assertNull(nextStarted(home));

		Settings.setCompanyId(context, "C011501020001");
		Settings.setCompanyName(context, "测试回收公司");
		pause();
		home.findViewById(R.id.rlCollect).performClick();
		assertEquals("操作人信息未设置，请设置！", dialogMessage());
		assertNull(nextStarted(home));

		Settings.setOperator(context, "张三");
		pause();
		home.findViewById(R.id.rlCollect).performClick();
		assertEquals(UndertakeActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}
}
