/*
 * Tests of the Home screen. Its tabs show their counters and items once their background loads
 * finish, Stat counts cars not yet taken, the About screen shows the version, Back asks before
 * exiting, and the collect item is refused until the device is activated and an operator is set.
 * Each test only starts the app, or starts and activates it, then drives Home with AppTest's
 * helpers.
 */
package com.braroria.vehiclescrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.braroria.vehiclescrap.activity.AboutActivity;
import com.braroria.vehiclescrap.activity.home.HomeActivity;
import com.braroria.vehiclescrap.activity.undertake.UndertakeActivity;
import com.braroria.vehiclescrap.impls.Settings;
import com.braroria.vehiclescrap.impls.Stat;
import com.braroria.vehiclescrap.models.StatInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

public class HomeTest extends AppTest {

	@Test
	public void tabsShowTheirCountersAndItems() {
		startLogin();
		// The leave row is inserted before Home is built, so the first count already includes it.
		exec("vehicle", "INSERT INTO T_LEAVE(F_CARD_ID,F_NAME,F_DATE) VALUES('150428198408070011','李四','20260101')");
		HomeActivity home = home();

		// Counters load in the background, so the test waits instead of asserting at once.
		waitFor(() -> text(home, R.id.textViewLeave).equals("未上传离职信息【1】"));
		// startLogin alone leaves the device unactivated.
		assertEquals("未激活", text(home, R.id.textViewCompanyName));
		assertEquals("未上传承接车辆【0】", text(home, R.id.textViewSend));
		assertEquals("在职从业人员数【0】", text(home, R.id.textViewWorkerCount));

		tab(home, R.id.textViewWorker);
		// getRootView climbs to the window's root, so this view is searched over the whole window.
		View worker = home.findViewById(R.id.rlLogout).getRootView();
		// An item becomes clickable only after its page has finished setting up, which makes it a
		// usable sign that the page is ready.
		waitFor(() -> home.findViewById(R.id.rlLogout).isClickable());
		waitFor(() -> "1".equals(text(worker, R.id.text_stat_leave)));

		tab(home, R.id.textViewReceive);
		waitFor(() -> home.findViewById(R.id.rlCollect).isClickable());
		assertEquals(View.VISIBLE, home.findViewById(R.id.rlUpload).getVisibility());

		tab(home, R.id.textViewSystem);
		waitFor(() -> home.findViewById(R.id.rlSettings).isClickable());
		assertTrue(home.findViewById(R.id.textViewSystem).isSelected());
	}

	@Test
	public void takeStatisticsCountEveryCarNotYetTaken() throws IOException {
		startActivated();
		seedCar("蒙B54321", "李四", false);
		seedCar("京C11111", "周七", true);
		// Both seeded cars are untaken, whether flagged or not, so none are taken and two are not.
		StatInfo take = Stat.statistics(Stat.STAT_TAKE);
		assertEquals("0|2", take.take + "|" + take.noTake);
	}

	@Test
	public void aboutShowsTheManifestVersionAndExitAsksFirst() {
		startLogin();
		HomeActivity home = home();
		home.findViewById(R.id.textViewMore).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, nextStarted(home)).setup().get();
		// Only the prefix is checked, so later parts of the version do not break the test.
		assertTrue(text(about, R.id.textViewBuild).startsWith("版本：V1.0"));

		// A Back key-up on Home opens a confirmation dialog instead of leaving.
		home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出系统吗？", dialogMessage());
		dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(!home.isFinishing());
	}

	@Test
	public void collectionScreensWaitForActivationAndOperator() {
		startLogin();
		HomeActivity home = home();
		tab(home, R.id.textViewReceive);
		waitFor(() -> home.findViewById(R.id.rlCollect).isClickable());

		// Each tap follows a pause, because the guard would drop a second tap within one second.
		pause();
		home.findViewById(R.id.rlCollect).performClick();
		assertEquals("设备未激活，请先激活设备！", dialogMessage());
		// A refused tap starts nothing, so the queue of started activities is empty.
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
