/*
 * Base class of the Robolectric tests. It runs the app against a mounted SD card and gives helpers
 * to start it, step through Home's tabs, tap past the double-tap guard, read toasts and dialogs,
 * act as the camera, seed records through the app's own Undertake and Worker classes, and query
 * the databases under HDVehicleScrap/database. mountSd runs before each test. startLogin or
 * startActivated must come next, since the seed and query helpers depend on the databases and
 * settings the start prepares. Helpers that run the main looper let posted and delayed UI work
 * finish before assertions read the screen.
 */
package com.braroria.vehiclescrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braroria.utils.MyCameraPic;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyFile;
import com.braroria.vehiclescrap.activity.home.HomeActivity;
import com.braroria.vehiclescrap.activity.login.LoginActivity;
import com.braroria.vehiclescrap.impls.Settings;
import com.braroria.vehiclescrap.impls.Undertake;
import com.braroria.vehiclescrap.impls.Worker;
import com.braroria.vehiclescrap.models.AccidentInfo;
import com.braroria.vehiclescrap.models.CarInfo;
import com.braroria.vehiclescrap.models.ExchangeInfo;
import com.braroria.vehiclescrap.models.LeaveInfo;
import com.braroria.vehiclescrap.models.SuspectInfo;
import com.braroria.vehiclescrap.models.WorkerInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared steps of the app's tests: the SD card, the start, Home's tabs, waits, dialogs, seeds and the databases. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** 150428 喀喇沁旗, born 1984-08-07, male, valid check digit. */
	protected static final String ID = "150428198408070019";

	/**
	 * The Robolectric application, set again for each test.
	 */
	protected Context context;
	/**
	 * SD root ending in "/"; tests append "HDVehicleScrap/..." to it.
	 */
	protected String sd;

	@Before
	public void mountSd() throws ReflectiveOperationException {
		// Must come before getSDPath below. An unmounted card would make sd "" and every path
		// relative.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each test is a new start of the app: the double-tap guard forgets the last test's taps.
		Field lastClick = MyClickUtils.class.getDeclaredField("lastClickTime");
		// The field is private and static, so it is made accessible and set with a null target.
		lastClick.setAccessible(true);
		// With 0 stored, the first tap's gap is the whole epoch time, far over one second, so the
		// first tap is never refused.
		lastClick.setLong(null, 0);
		context = RuntimeEnvironment.getApplication();
		sd = MyFile.getSDPath();
	}

	/** Starts the launcher activity as the manifest names it: config seeded, databases copied. */
	protected ActivityController<LoginActivity> startLogin() {
		// Uses the manifest's launcher intent, so LoginActivity gets the same action and category
		// as a tap on the app icon.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() runs create, start and resume, so the start-up work has run when this returns.
		return Robolectric.buildActivity(LoginActivity.class, launch).setup();
	}

	/** Starts the app, then activates it and sets an operator as the Settings screen would. */
	protected void startActivated() {
		startLogin();
		// Written after startLogin, so these values replace whatever the start stored. This
		// company id becomes the first 13 characters of every car reg id.
		Settings.setCompanyId(context, "C011501020001");
		Settings.setCompanyName(context, "测试回收公司");
		Settings.setDeviceNum(context, "001");
		Settings.setOperator(context, "张三");
	}

	/** Runs the main looper, its clock moving on, until the condition holds, letting background threads work. */
	protected static void waitFor(BooleanSupplier condition) {
		// The limit is wall-clock time, because the looper's clock below is advanced artificially.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Moves the paused main looper's clock forward 100 ms and runs every task that comes
			// due, so postDelayed work fires without real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) return;
			// Fails the test once 20 s of real time have gone by without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Gives real background threads time to run before the next check, because idling the
			// main looper does not run them.
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Lets MyClickUtils' one-second double-tap guard pass. */
	protected static void pause() {
		// MyClickUtils refuses gaps under 1000 ms, so 1100 ms leaves a margin.
		try { Thread.sleep(1100); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}

	protected static String toast() {
		// Runs pending main-thread tasks first, so a toast posted from a callback has been shown.
		// The result is null when no toast was shown.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	protected static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when no dialog was shown or the latest one is not an AlertDialog.
		return d instanceof AlertDialog ? (AlertDialog) d : null;
	}

	protected static String dialogMessage() {
		AlertDialog d = dialog();
		// An AlertDialog's message is the view with android.R.id.message, which holds the text
		// passed to setMessage.
		return d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	protected static Intent nextStarted(Activity a) {
		// Each call takes the oldest queued start off the queue, so a later call gets the next
		// one, or null when nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Runs the main looper past the delayed posts (tab pages 200 ms, list binds 500 ms, saves 800 ms). */
	protected static void settle() {
		// Two seconds is more than the longest delay listed above (800 ms), so every post of a
		// tab, list or save has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** A guarded tap on a view of the screen; returns the intent it started, if any. */
	protected static Intent tap(Activity a, int id) {
		// Without the pause, a tap within a second of the previous one would be dropped by the
		// guard.
		pause();
		a.findViewById(id).performClick();
		// Runs the work the tap posted before looking for a started activity.
		settle();
		// Null when the tap started nothing.
		return nextStarted(a);
	}

	/** The text of a TextView inside the view. */
	protected static String text(View v, int id) {
		// Throws ClassCastException if the view with that id is not a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text of a TextView of the screen. */
	protected static String text(Activity a, int id) {
		// Searches from the window's decor view, so views outside the content area are found too.
		return text(a.getWindow().getDecorView(), id);
	}

	/** Sets the text of a TextView of the screen, as typing does. */
	protected static void text(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/** Builds HomeActivity, as the log-in opens it (the test has started the app). */
	protected static HomeActivity home() {
		// Built without an intent, so HomeActivity sees no extras.
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Selects a Home tab, taken from the tab bar (the home page holds a textViewWorker too), and lets its page set up. */
	protected static void tab(HomeActivity home, int tab) {
		((View) home.findViewById(R.id.textViewHome).getParent()).findViewById(tab).performClick();
		// Lets the 200 ms page setup of the selected tab run.
		settle();
	}

	/** Selects the tab and taps the item (pages share ids: the copy with a listener); returns the started Intent. */
	protected static Intent fromTab(HomeActivity home, int tab, int item) {
		tab(home, tab);
		// Selecting the tab may register as a tap, so the pause keeps the guard from dropping the
		// item tap.
		pause();
		ViewGroup pager = home.findViewById(R.id.pager);
		// The pager keeps neighbouring pages alive with the same ids, so only the copy with a
		// click listener is the live item.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i).findViewById(item);
			if (v != null && v.hasOnClickListeners()) {
				v.performClick();
				break;
			}
		}
		// Null when no page had a clickable copy of the item.
		return nextStarted(home);
	}

	/** Opens a screen from a new Home's tab: checks the item starts it, builds it and lets it load. */
	protected static <T extends Activity> T fromTab(int tab, int item, Class<T> screen) {
		Intent started = fromTab(home(), tab, item);
		// A null intent from a missed tap also fails here, with a NullPointerException.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// Built with the started intent, so the screen receives the same extras as in the app.
		T a = Robolectric.buildActivity(screen, started).setup().get();
		settle();
		return a;
	}

	/** Taps the number into CardIdActivity's keypad, key by key. */
	protected static void keyIn(Activity pad, String number) {
		int[] keys = { R.id.buttonNum0, R.id.buttonNum1, R.id.buttonNum2, R.id.buttonNum3, R.id.buttonNum4,
				R.id.buttonNum5, R.id.buttonNum6, R.id.buttonNum7, R.id.buttonNum8, R.id.buttonNum9 };
		// c - '0' turns a digit into its key's index, for example '7' to buttonNum7. Only an
		// uppercase 'X' maps to buttonX; any other character indexes outside the array and throws.
		for (char c : number.toCharArray()) pad.findViewById(c == 'X' ? R.id.buttonX : keys[c - '0']).performClick();
	}

	/** Plays the camera: writes a JPEG where the screen asked and returns RESULT_OK with "src". */
	protected static void shoot(Activity a, int photoId) throws IOException {
		// The tap must start MyCameraPic, and its "src" extra is where the screen expects the
		// picture.
		Intent cam = tap(a, photoId);
		assertEquals(MyCameraPic.class.getName(), cam.getComponent().getClassName());
		String src = jpeg(cam.getStringExtra("src"));
		// Answers the camera request as MyCameraPic would, with the written path in "src".
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, new Intent().putExtra("src", src));
		// Runs what the screen posts after the result, such as showing the photo.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes a small (4 × 4) JPEG at the path and returns the path. */
	protected static String jpeg(String path) throws IOException {
		// Parent folders are created so the JPEG can be written into a folder the test never made.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			// A 4 × 4 blank bitmap compressed at quality 90 is enough for a real JPEG file.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return path;
	}

	/** A record's photo: under photo/ or history/, in the folder of its id's date, named head letter + id. */
	protected static File photo(String id, String head, boolean history) {
		// A reg id is the 13-character company id followed by yyyyMMdd. For
		// "C01150102000120240301001001", characters 13 to 20 are "20240301", which is the folder
		// name.
		return new File(MyFile.getSDPath() + "HDVehicleScrap/" + (history ? "history/" : "photo/") + id.substring(13, 21) + "/"
				+ head + id + ".jpg");
	}

	/** A receive record saved by the app's own Undertake.addUndertake with its photos; accident and suspect flagged together. */
	protected String seedCar(String plate, String owner, boolean flagged) throws IOException {
		Undertake u = new Undertake();
		// The temporary files below use the names photoCar, photoSend and photoAccident, which the
		// capture screen also uses.
		String temp = sd + "HDVehicleScrap/temp/";
		CarInfo car = new CarInfo();
		// Takes the next car id from the app, so consecutive seeds get different reg ids.
		car.regId = u.createCarId(context);
		car.carId = plate;
		car.owner = owner;
		car.color = "A 白";
		// substring(2) drops the two-character plate prefix, so "蒙B54321" gives "ENG54321" and,
		// below, "VIN54321".
		car.engineId = "ENG" + plate.substring(2);
		car.brand = "大众";
		car.type = "K33 轿车";
		car.vin = "VIN" + plate.substring(2);
		// One flag sets both the accident and the suspect mark to "1", or both to "0".
		car.accident = car.suspect = flagged ? "1" : "0";
		car.photo = jpeg(temp + "photoCar.jpg");
		ExchangeInfo send = new ExchangeInfo();
		send.regId = car.regId;
		send.sendCardType = "11 身份证";
		send.sendCardId = ID;
		send.sendName = "王五";
		send.sendSex = "1 男";
		send.sendNationality = "01 汉";
		send.sendBirthday = "19840807";
		send.sendRegion = "150428";
		send.sendAddress = "喀喇沁旗锦山镇1号";
		send.sendTel = "13800000000";
		send.sendPhoto = jpeg(temp + "photoSend.jpg");
		AccidentInfo accident = new AccidentInfo();
		accident.regId = car.regId;
		accident.accidentId = "SG0001";
		accident.manageUnit = "交警支队";
		accident.part = "01 车头";
		accident.comment = "前部撞毁";
		accident.photo = jpeg(temp + "photoAccident.jpg");
		SuspectInfo suspect = new SuspectInfo();
		suspect.regId = car.regId;
		suspect.type = "1 被盗抢嫌疑车辆";
		suspect.comment = "来源不明";
		// The accident and suspect objects are passed even when the car is not flagged.
		assertTrue(u.addUndertake(car, send, accident, suspect));
		return car.regId;
	}

	/** A worker in post, saved through the app's own Worker.addWorker with a photo (joined 2024-03-01). */
	protected String seedWorker(String cardId, String name) throws IOException {
		Worker worker = new Worker();
		WorkerInfo w = new WorkerInfo();
		w.workerId = worker.createWorkId(context);
		w.cardId = cardId;
		w.name = name;
		// Same sex rule as MyIDCard.parser: an odd digit at index 16 gives "1 男".
		w.sex = (cardId.charAt(16) - '0') % 2 == 1 ? "1 男" : "2 女";
		w.nation = "01 汉";
		// Birthday and region come from the card number: characters 6 to 13 and 0 to 5.
		w.birthday = cardId.substring(6, 14);
		w.region = cardId.substring(0, 6);
		w.address = "户籍地址";
		w.linkTel = "13912345678";
		w.nowRegion = "150102 新城区";
		w.nowAddress = "新城区";
		w.inDate = "20240301";
		w.rank = "13 群众";
		w.marriage = "10 未婚";
		// All workers seeded in one test write the same temporary photo path.
		w.photo = jpeg(sd + "HDVehicleScrap/temp/seed.jpg");
		assertTrue(worker.addWorker(w));
		return w.workerId;
	}

	/** A pending leave through Worker.addWorkerLogout, as registering a leave saves it. */
	protected static void leave(String cardId, String name, String date) {
		LeaveInfo l = new LeaveInfo();
		l.cardId = cardId;
		l.name = name;
		l.date = date;
		// Builds a new Worker for each call, so this needs no test instance.
		assertTrue(new Worker().addWorkerLogout(l));
	}

	/** Runs a statement on one of the app's databases ("vehicle", "log", "dic"). */
	protected static void exec(String db, String sql, Object... args) {
		// Each call opens its own connection and closes it, so no handle stays open between steps
		// of a test.
		SQLiteDatabase d = database(db);
		try {
			// args are bound to the ? placeholders in order.
			d.execSQL(sql, args);
		} finally {
			d.close();
		}
	}

	/** The first row of a query on one of the app's databases, keyed by column name in column order. */
	protected static Map<String, String> row(String db, String sql, String... args) {
		SQLiteDatabase d = database(db);
		try (Cursor c = d.rawQuery(sql, args)) {
			// Fails with the SQL in the message when the query returns nothing.
			assertTrue("no row: " + sql, c.moveToFirst());
			// LinkedHashMap keeps the columns in query order, which count depends on to read the
			// first column.
			Map<String, String> m = new LinkedHashMap<>();
			// getString gives null for a NULL column, and join later prints it as "null".
			for (int i = 0; i < c.getColumnCount(); i++) m.put(c.getColumnName(i), c.getString(i));
			return m;
		} finally {
			d.close();
		}
	}

	/** The number a COUNT query on one of the app's databases gives (its first column). */
	protected static int count(String db, String sql, String... args) {
		// COUNT(*) arrives as text, so it is parsed back to an int.
		return Integer.parseInt(row(db, sql, args).values().iterator().next());
	}

	/** Opens one of the app's databases under the SD card by name. */
	private static SQLiteDatabase database(String db) {
		// OPEN_READWRITE without CREATE makes a missing database throw instead of being silently
		// created empty.
		return SQLiteDatabase.openDatabase(MyFile.getSDPath() + "HDVehicleScrap/database/" + db + ".db3", null,
				SQLiteDatabase.OPEN_READWRITE);
	}
}
