package com.braroria.vehiclescrap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.braroria.utils.MyFile;
import com.braroria.vehiclescrap.activity.login.LoginActivity;
import com.braroria.vehiclescrap.impls.Settings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the app's tests: the SD card, the start through LoginActivity, waits and dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Context context;
	protected String sd;

	@Before
	public void mountSd() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		context = RuntimeEnvironment.getApplication();
		sd = MyFile.getSDPath();
	}

	/** Starts the launcher activity as the manifest names it: config seeded, databases copied. */
	protected ActivityController<LoginActivity> startLogin() {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(LoginActivity.class, launch).setup();
	}

	/** Starts the app, then activates it and sets an operator as the Settings screen would. */
	protected void startActivated() {
		startLogin();
		Settings.setCompanyId(context, "C011501020001");
		Settings.setCompanyName(context, "测试回收公司");
		Settings.setDeviceNum(context, "001");
		Settings.setOperator(context, "张三");
	}

	/** Runs the main looper, its clock moving on, until the condition holds, letting background threads work. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Lets MyClickUtils' one-second double-tap guard pass. */
	protected static void pause() {
		try { Thread.sleep(1100); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}

	protected static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	protected static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog ? (AlertDialog) d : null;
	}

	protected static String dialogMessage() {
		AlertDialog d = dialog();
		return d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
