/*
 * Exercises the screens of Home's system tab: the log viewer with paging and date and level
 * queries, backup and restore under HDVehicleScrap, and the user and device information lists.
 * Each test first starts the app so the databases exist. It then plants data through MyLog, direct
 * SQLite access or plain files, and builds the screen from the Intent Home started. Results are
 * read from views, dialogs and the databases. Backup and restore finish after the click returns,
 * so those tests poll with waitFor until the result dialog's message appears.
 */
package com.braroria.vehiclescrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyLog;
import com.braroria.vehiclescrap.activity.SysInfoActivity;
import com.braroria.vehiclescrap.activity.backup.BackupActivity;
import com.braroria.vehiclescrap.activity.log.LogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public class SystemTest extends AppTest {

	/** Opens Home's 系统 tab, taps the item and returns the Intent it started. */
	private static Intent fromSystemTab(int item) {
		return fromTab(home(), R.id.textViewSystem, item);
	}

	/**
	 * Opens a database file directly, outside the app's own access, so a test can plant rows in a
	 * copy inside a backup folder.
	 */
	private SQLiteDatabase open(String path) {
		return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Creates the missing parent folders first; the file's content is its own relative path, so
	 * every planted file has distinct bytes.
	 */
	private File touch(String path) throws IOException {
		File f = new File(sd + path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), path.getBytes());
		return f;
	}

	/** Takes a date from DateTimeActivity the way the query field asks for it. */
	private void pickDate(LogActivity log, View field, String date) {
		pause();
		field.performClick();
		Intent picker = nextStarted(log);
		shadowOf(log).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("date", date));
	}

	@Test
	public void logViewerPagesQueriesAndShowsDetail() {
		startLogin();
		// Fifty-five verbose rows plus one error give more than one 50-row page, so load-more has
		// rows to add.
		for (int i = 1; i <= 55; i++) MyLog.v("运行" + i);
		MyLog.e("出错了");
		// Totals are read from the table, not fixed, so the assertions hold whatever else is
		// already logged.
		int all = count("log", "SELECT COUNT(*) FROM Log");
		int errors = count("log", "SELECT COUNT(*) FROM Log WHERE Level='E'");

		LogActivity log = Robolectric.buildActivity(LogActivity.class, fromSystemTab(R.id.rlLog)).setup().get();
		settle();
		// Only the first page of 50 is loaded at first, although more rows exist.
		assertEquals("当前共计：50条记录", text(log, R.id.txt_list_msg));
		ListView list = log.findViewById(R.id.listView);
		// Position 0 is the pull-down header; position 1 is the newest row.
		View first = list.getAdapter().getView(1, null, list);
		// The error was written last and shows in the first data row, so the list runs newest
		// first.
		assertEquals("异常日志", text(first, R.id.txt_title));
		assertEquals("运行日志", text(list.getAdapter().getView(2, null, list), R.id.txt_title));
		pause();
		// Tapping a row opens a dialog whose message is that row's content.
		list.performItemClick(first, 1, 1);
		assertEquals("出错了", dialogMessage());

		log.findViewById(R.id.loadMoreButton).performClick();
		settle();
		// After load-more the count equals every row in the table.
		assertEquals("当前共计：" + all + "条记录", text(log, R.id.txt_list_msg));

		pause();
		log.findViewById(R.id.textViewMore).performClick();
		AlertDialog query = dialog();
		// The date picker is skipped; its result carries the date as a yyyy-MM-dd string, the form
		// LocalDate.toString gives.
		String today = LocalDate.now().toString();
		pickDate(log, query.findViewById(R.id.editLogQueryMinTime), today);
		pickDate(log, query.findViewById(R.id.editLogQueryMaxTime), today);
		// With both bounds set to today, choosing the error level leaves only the error rows
		// counted above.
		query.findViewById(R.id.rbtELog).performClick();
		query.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("当前共计：" + errors + "条记录", text(log, R.id.txt_list_msg));

		pause();
		log.findViewById(R.id.textViewMore).performClick();
		// The minimum stays at today from the earlier pick, so moving the maximum to yesterday
		// leaves an empty range and the count drops to 0.
		pickDate(log, query.findViewById(R.id.editLogQueryMaxTime), LocalDate.now().minusDays(1).toString());
		query.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("当前共计：0条记录", text(log, R.id.txt_list_msg));
	}

	@Test
	public void backupCopiesTheDatabasesAndPhotoFolders() throws IOException {
		startLogin();
		touch("HDVehicleScrap/photo/20260101/CA.jpg");
		touch("HDVehicleScrap/history/20251231/WB.jpg");

		// The BACKUP folder is empty, so the spinner shows a placeholder, a notice dialog opens,
		// and restore stays disabled.
		BackupActivity backup = Robolectric.buildActivity(BackupActivity.class, fromSystemTab(R.id.rlBackup)).setup().get();
		Spinner spinner = backup.findViewById(R.id.spinnerBakupFile);
		assertEquals("没有备份文件", spinner.getSelectedItem());
		assertEquals("您还没有进行过数据备份", dialogMessage());
		assertFalse(backup.findViewById(R.id.buttonComeback).isEnabled());

		pause();
		backup.findViewById(R.id.buttonBackup).performClick();
		assertEquals("确定要备份吗？", dialogMessage());
		// On this screen the confirm choice of the dialog is the neutral button.
		dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(() -> "数据备份成功".equals(dialogMessage()));

		// Each backup is one folder named by a timestamp, holding its own HDVehicleScrap tree.
		String[] made = new File(sd + "HDVehicleScrap/BACKUP/").list();
		assertEquals(1, made.length);
		String to = sd + "HDVehicleScrap/BACKUP/" + made[0] + "/HDVehicleScrap/";
		String live = sd + "HDVehicleScrap/";
		for (String db : new String[] { "vehicle.db3", "dic.db3" }) {
			// Files.mismatch returns -1 only for identical content, so these two databases are
			// copied byte for byte. log.db3 is only checked to exist, and region.db3 is left out.
			assertEquals(db, -1, Files.mismatch(new File(live + "database/" + db).toPath(), new File(to + "database/" + db).toPath()));
		}
		assertTrue(new File(to + "database/log.db3").isFile());
		assertFalse(new File(to + "database/region.db3").exists());
		assertTrue(new File(to + "photo/20260101/CA.jpg").isFile());
		assertTrue(new File(to + "history/20251231/WB.jpg").isFile());
		// The spinner lists each backup by its folder name passed through MyDateTime.toLong, and
		// the new backup is selected and enables restore.
		assertEquals(MyDateTime.toLong(made[0]), spinner.getSelectedItem());
		assertTrue(backup.findViewById(R.id.buttonComeback).isEnabled());
	}

	@Test
	public void restoreCopiesThePickedBackupBack() throws IOException {
		startLogin();
		String live = sd + "HDVehicleScrap/";
		// The backup is planted by hand in the layout backup produces: a timestamp folder holding
		// HDVehicleScrap/database.
		String from = live + "BACKUP/20250102030405/HDVehicleScrap/";
		for (String db : new String[] { "vehicle.db3", "log.db3", "dic.db3" }) {
			new File(from + "database").mkdirs();
			Files.copy(new File(live + "database/" + db).toPath(), new File(from + "database/" + db).toPath());
		}
		// One marker row in each of the three copies proves that each file was copied back.
		SQLiteDatabase d = open(from + "database/vehicle.db3");
		d.execSQL("INSERT INTO T_LEAVE(F_CARD_ID,F_NAME,F_DATE) VALUES('150428198408070011','李四','20250101')");
		d.close();
		d = open(from + "database/log.db3");
		d.execSQL("INSERT INTO Log(Level,Content,Time) VALUES('V','备份里的日志','2025-01-02 03:04:05.000')");
		d.close();
		d = open(from + "database/dic.db3");
		d.execSQL("INSERT INTO T_Brand VALUES('99','备份品牌')");
		d.close();
		touch("HDVehicleScrap/BACKUP/20250102030405/HDVehicleScrap/photo/20250101/CNEW.jpg");
		touch("HDVehicleScrap/photo/20260101/COLD.jpg");
		touch("HDVehicleScrap/history/20260101/WKEEP.jpg");

		BackupActivity backup = Robolectric.buildActivity(BackupActivity.class, fromSystemTab(R.id.rlBackup)).setup().get();
		// The folder's digits are shown formatted as a date and time.
		assertEquals("2025-01-02 03:04:05", ((Spinner) backup.findViewById(R.id.spinnerBakupFile)).getSelectedItem());
		pause();
		backup.findViewById(R.id.buttonComeback).performClick();
		assertEquals("确定要恢复吗？", dialogMessage());
		dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(() -> "数据恢复成功".equals(dialogMessage()));

		assertEquals(1, count("vehicle", "SELECT COUNT(*) FROM T_LEAVE WHERE F_NAME='李四'"));
		assertEquals(1, count("log", "SELECT COUNT(*) FROM Log WHERE Content='备份里的日志'"));
		assertEquals(1, count("dic", "SELECT COUNT(*) FROM T_Brand WHERE F_NAME='备份品牌'"));
		assertTrue(new File(live + "photo/20250101/CNEW.jpg").isFile());
		// Restore replaces photo/ as a whole: a file that only existed in the live folder is gone,
		// not merged.
		assertFalse(new File(live + "photo/20260101/COLD.jpg").exists());
		// The backup has no history/ folder, so the live one stays.
		assertTrue(new File(live + "history/20260101/WKEEP.jpg").isFile());
	}

	/**
	 * Maps each row's title to its content; duplicate titles would collapse, which the size checks
	 * of 7 would catch.
	 */
	private Map<String, String> rows(SysInfoActivity info) {
		ListView list = info.findViewById(R.id.listViewSysInfo);
		Map<String, String> rows = new HashMap<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.put(text(row, R.id.textViewTitle), text(row, R.id.textViewContent));
		}
		return rows;
	}

	private ShadowTelephonyManager telephony() {
		// The shadow lets a test set SIM state, serial, device id and phone type before the screen
		// reads them.
		return shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
	}

	@Test
	public void userInfoShowsTheCompanyServerAndOperator() {
		// The activated start is what gives the company rows their values here.
		startActivated();
		// With no SIM, the serial row shows fixed text instead of a number.
		telephony().setSimState(TelephonyManager.SIM_STATE_ABSENT);

		SysInfoActivity info = Robolectric.buildActivity(SysInfoActivity.class, fromSystemTab(R.id.rlUserInfo)).setup().get();
		assertEquals("用户信息", text(info, R.id.textViewTitle));
		Map<String, String> rows = rows(info);
		assertEquals(7, rows.size());
		assertEquals("C011501020001", rows.get("企业编码"));
		assertEquals("测试回收公司", rows.get("企业名称"));
		assertEquals("C01 机动车拆解", rows.get("企业类型"));
		assertEquals("001", rows.get("设备序号"));
		assertEquals("无SIM卡", rows.get("SIM卡序列号"));
		assertEquals("c02.server.example:7026", rows.get("服务器"));
		assertEquals("张三", rows.get("操作人"));
	}

	@Test
	public void deviceInfoShowsTheTelephonyAndStorage() {
		startLogin();
		telephony().setDeviceId("860000000000001");
		telephony().setSimState(TelephonyManager.SIM_STATE_READY);
		telephony().setSimSerialNumber("89860000000000000001");
		telephony().setPhoneType(TelephonyManager.PHONE_TYPE_GSM);

		SysInfoActivity info = Robolectric.buildActivity(SysInfoActivity.class, fromSystemTab(R.id.rlDevice)).setup().get();
		assertEquals("设备信息", text(info, R.id.textViewTitle));
		Map<String, String> rows = rows(info);
		assertEquals(7, rows.size());
		assertEquals("860000000000001", rows.get("设备编号"));
		assertEquals(android.os.Build.VERSION.RELEASE, rows.get("Android 版本"));
		assertEquals(sd, rows.get("程序目录"));
		// Only the shape width X height is checked, because the value depends on the emulated
		// display.
		assertTrue(rows.get("屏幕分辨率").matches("\\d+ X \\d+"));
		assertEquals("89860000000000000001", rows.get("SIM卡序列号"));
		assertEquals("GSM信号", rows.get("手机类型"));
		assertEquals(LocalDate.now().toString(), rows.get("设备当前日期"));
	}
}
