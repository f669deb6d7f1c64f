/*
 * Runs the app's upload, activation and time-sync jobs under Robolectric against a local web
 * service process, then checks both sides. Before each test a registry file listing the device,
 * company, company name and device number is written, and the service is launched with that
 * registry and a data folder. The app is then pointed at the port the service reports. Each test
 * drives a screen that starts a ComActivity, reads the message it ends with, and inspects the
 * app's vehicle.db3 tables, its photo files and the JSON records the service stored under the data
 * folder.
 */
package com.braroria.vehiclescrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.utils.MyDateTime;
import com.braroria.vehiclescrap.activity.ComActivity;
import com.braroria.vehiclescrap.activity.home.HomeActivity;
import com.braroria.vehiclescrap.activity.settings.SettingsActivity;
import com.braroria.vehiclescrap.activity.undertake.UndertakeActivity;
import com.braroria.vehiclescrap.activity.undertake.UndertakeNoUploadActivity;
import com.braroria.vehiclescrap.activity.worker.WorkerLogoutActivity;
import com.braroria.vehiclescrap.activity.worker.WorkerNoUploadActivity;
import com.braroria.vehiclescrap.impls.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The jobs that talk to the regulator's web service, against the stand-in started as README says. */
public class ServiceTest extends AppTest {
	/**
	 * The phone reports this as its device ID, and enrol lists it so that the service recognises
	 * the phone.
	 */
	private static final String IMEI = "866123045678901";
	/**
	 * The company ID written to the registry; activation copies it into Settings, and the service
	 * files records under a folder with this name.
	 */
	private static final String COMPANY = "C011501020001";

	/**
	 * Holds the registry, the data folder and the service log, and is deleted after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File registry;
	private File data;
	/**
	 * The service process, which is stopped in stopService.
	 */
	private Process server;
	/**
	 * Kept as the text the service announced, since Settings.setServerPort is given a String.
	 */
	private String port;

	@Before
	public void startService() throws IOException {
		// Must match the registry entry written next, or activation and uploads are refused.
		shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
		registry = tmp.newFile("registry.txt");
		enrol(IMEI);
		data = tmp.newFolder("data");
		// Runs the service source with the current JDK's launcher. Its error output goes to a log
		// file, so an unread pipe can never fill and stall it.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/VehicleService.java", "0",
				registry.getPath(), data.getPath()).redirectError(tmp.newFile("service.log")).start();
		// Blocks until the service prints its first line; if it exits first this is null and the
		// assertion fails.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		assertTrue(line, line != null && line.startsWith("listening on "));
		port = line.substring("listening on ".length());
	}

	@After
	public void stopService() throws InterruptedException {
		// Null when startService failed before the process started.
		if (server != null) {
			server.destroy();
			// Waits for the process to exit so that it no longer uses the temporary files when the
			// folder rule deletes them.
			server.waitFor();
		}
	}

	@Test
	public void activationFillsTheConfigAndOpensTheCollectionScreens() {
		open(false);
		Settings.setOperator(context, "张三");
		HomeActivity home = home();
		// Before activation the collect entry opens nothing, and a dialog asks for activation
		// instead.
		assertNull(fromTab(home, R.id.textViewReceive, R.id.rlCollect));
		assertEquals("设备未激活，请先激活设备！", dialogMessage());

		Intent settings = fromTab(home, R.id.textViewSystem, R.id.rlSettings);
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		pause();
		screen.findViewById(R.id.textViewMore).performClick();
		// Activation copies the three registry fields into Settings.
		assertEquals("激活成功", runCom(nextStarted(screen)));
		assertEquals(COMPANY, Settings.getCompanyId(context));
		assertEquals("测试回收公司", Settings.getCompanyName(context));
		assertEquals("001", Settings.getDeviceNum(context));

		// Once activated, the same entry opens the collection screen.
		assertEquals(UndertakeActivity.class.getName(), fromTab(home, R.id.textViewReceive, R.id.rlCollect).getComponent().getClassName());
	}

	@Test
	public void timeCalibrationShowsPhoneAndServerTime() {
		open(true);
		String shown = runCom(fromTab(home(), R.id.textViewSystem, R.id.rlSync));
		String today = MyDateTime.toLong(MyDateTime.getNowShort(false));
		// Both times must carry today's date, separated by a blank line. For example,
		// "本手机时间:<today> 12:00:00\r\n\r\n服务器时间:<today> 12:00:01".
		assertTrue(shown, shown.matches("本手机时间:" + today + " [0-9:]{8}\r\n\r\n服务器时间:" + today + " [0-9:]{8}"));
	}

	@Test
	public void uploadOneReceiveRecord() throws IOException {
		open(true);
		String regId = seedCar("蒙D12345", "李四", false);
		Intent list = fromTab(home(), R.id.textViewReceive, R.id.rlNoUpload);
		Intent upload = longPressUpload(Robolectric.buildActivity(UndertakeNoUploadActivity.class, list).setup().get());
		// The upload Intent's "key" is the regId of the seeded record.
		assertEquals(regId, upload.getStringExtra("key"));
		assertEquals("共上传 1 条承接车辆信息 ,成功 1 条,失败 0 条", runCom(upload));
		assertCarUploaded(regId);
	}

	@Test
	public void batchUploadReceiveRecords() throws IOException {
		open(true);
		// Two records with the same plate and owner still get distinct regIds, and both must be
		// sent.
		String[] regIds = { seedCar("蒙D12345", "李四", false), seedCar("蒙D12345", "李四", false) };
		// The home button uploads every pending record, without going through a list.
		assertEquals("共上传 2 条承接车辆信息 ,成功 2 条,失败 0 条", runCom(fromTab(home(), R.id.textViewHome, R.id.btnUndertake)));
		for (String regId : regIds) {
			assertCarUploaded(regId);
		}
	}

	@Test
	public void uploadOneWorker() throws IOException {
		open(true);
		String workerId = seedWorker("150428198408070011", "赵六");
		Intent list = fromTab(home(), R.id.textViewWorker, R.id.rlNoUpload);
		Intent upload = longPressUpload(Robolectric.buildActivity(WorkerNoUploadActivity.class, list).setup().get());
		assertEquals("共上传 1 条从业人员信息 ,成功 1 条,失败 0 条", runCom(upload));
		assertWorkerUploaded(workerId);
	}

	@Test
	public void batchUploadWorkers() throws IOException {
		open(true);
		String[] workerIds = { seedWorker("150428198408070011", "赵六"), seedWorker("150102199001010023", "赵六") };
		assertEquals("共上传 2 条从业人员信息 ,成功 2 条,失败 0 条", runCom(fromTab(home(), R.id.textViewHome, R.id.btnWorker)));
		for (String workerId : workerIds) {
			assertWorkerUploaded(workerId);
		}
	}

	@Test
	public void uploadOneLeaveSendsTheWorkerNotYetUploaded() throws IOException {
		open(true);
		String workerId = seedWorker("150428198408070011", "赵六");
		// The worker is still pending when the leave is recorded.
		leave("150428198408070011", "离职人员", "20240601");
		Intent list = fromTab(home(), R.id.textViewWorker, R.id.rlLogout);
		Intent upload = longPressUpload(Robolectric.buildActivity(WorkerLogoutActivity.class, list).setup().get());
		assertEquals("150428198408070011", upload.getStringExtra("key"));
		assertEquals("共上传 1 条离职信息 ,成功 1 条,失败 0 条", runCom(upload));
		// The leave upload sends the pending worker itself, flagged as leaving.
		assertWorkerUploaded(workerId);
		assertEquals("1", value("SELECT F_LEAVE_UPLOAD FROM T_WORKER WHERE F_WORKER_ID='" + workerId + "'"));
		// The leave row is removed once it is sent.
		assertEquals("0", value("SELECT COUNT(*) FROM T_LEAVE"));
		assertTrue(stored("uploadWorker", workerId).contains("\"isLeave\":\"1\""));
	}

	@Test
	public void batchUploadLeavesSendsTheLeaveRecords() throws IOException {
		open(true);
		// No worker rows exist here, so the leaves go to the uploadLeave method, keyed by card
		// number.
		String[] cards = { "150428198408070011", "150102199001010023" };
		for (String card : cards) {
			leave(card, "离职人员", "20240601");
		}
		assertEquals("共上传 2 条离职信息 ,成功 2 条,失败 0 条", runCom(fromTab(home(), R.id.textViewHome, R.id.btnLeave)));
		assertEquals("0", value("SELECT COUNT(*) FROM T_LEAVE"));
		for (String card : cards) {
			assertTrue(stored("uploadLeave", card).contains("\"name\":\"离职人员\""));
		}
	}

	@Test
	public void aDeviceNotEnrolledIsRefused() throws IOException {
		open(true);
		// Overwrites the registry, so the phone's ID is no longer listed.
		enrol("0000000000000000");
		String regId = seedCar("蒙D12345", "李四", false);
		assertEquals("软件未注册", runCom(fromTab(home(), R.id.textViewHome, R.id.btnUndertake)));
		// A refused upload leaves the record pending, its photo in place, and nothing stored by
		// the service.
		assertEquals("0", value("SELECT F_IS_UPLOAD FROM T_CAR WHERE F_REG_ID='" + regId + "'"));
		assertTrue(photo(regId, "C", false).exists());
		assertFalse(new File(data, "uploadCar").exists());

		Intent settings = fromTab(home(), R.id.textViewSystem, R.id.rlSettings);
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		pause();
		screen.findViewById(R.id.textViewMore).performClick();
		assertEquals("软件未注册", runCom(nextStarted(screen)));
		// A refused activation keeps the company ID set by startActivated.
		assertEquals(COMPANY, Settings.getCompanyId(context));
	}

	// --- helpers ---

	private void enrol(String deviceId) throws IOException {
		// Files.write truncates the file, so each call replaces the only entry. The fields are
		// tab-separated in this order: device, company, company name, device number.
		Files.write(registry.toPath(), (deviceId + "\t" + COMPANY + "\t测试回收公司\t001\n").getBytes(StandardCharsets.UTF_8));
	}

	/** Starts the app (activated or not) and points it at the stand-in, as 系统设置 does. */
	private void open(boolean activated) {
		if (activated) {
			startActivated();
		} else {
			startLogin();
		}
		// Set after startup, so the jobs started later in the test reach the local service.
		Settings.setServerIP(context, "127.0.0.1");
		Settings.setServerPort(context, port);
	}

	/** Long-presses the first row of a list screen and picks 上传信息; returns the started Intent. */
	private static Intent longPressUpload(Activity list) {
		settle();
		ListView lv = list.findViewById(R.id.listView);
		// Calls the listener directly with position 1, id 1 and no row view.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		dialog().findViewById(R.id.menu_upload).performClick();
		return nextStarted(list);
	}

	/** Runs the ComActivity a screen started: 继续, then waits for its end; returns the message it shows. */
	private static String runCom(Intent started) {
		assertEquals(ComActivity.class.getName(), started.getComponent().getClassName());
		ComActivity com = Robolectric.buildActivity(ComActivity.class, started).setup().get();
		TextView cont = com.findViewById(R.id.buttonContinue);
		View finish = com.findViewById(R.id.buttonFinish);
		View finishBar = com.findViewById(R.id.linearLayoutFinish);
		TextView message = com.findViewById(R.id.textViewMessage);
		cont.performClick();
		// Done once the finish bar shows with its button enabled, or once Continue turns into
		// "设置时间". The message must also have left a progress text: "正在连接..." would keep waiting,
		// while "开始上传..." is matched literally.
		waitFor(() -> (finishBar.getVisibility() == View.VISIBLE && finish.isEnabled() || cont.getText().toString().equals("设置时间"))
				&& !message.getText().toString().matches("正在.*|开始上传\\.\\.\\."));
		return message.getText().toString();
	}

	private void assertCarUploaded(String regId) throws IOException {
		String today = MyDateTime.getNowShort(false);
		assertEquals("1", value("SELECT F_IS_UPLOAD FROM T_CAR WHERE F_REG_ID='" + regId + "'"));
		// Only the date part is compared, because the time of day depends on when the upload ran.
		assertTrue(value("SELECT F_UPLOAD_TIME FROM T_CAR WHERE F_REG_ID='" + regId + "'").startsWith(today));
		assertTrue(value("SELECT F_UPLOAD_TIME FROM T_EXCHANGE WHERE F_REG_ID='" + regId + "'").startsWith(today));
		// The photos under heads C and O must have left the current location and exist in history.
		assertMovedToHistory(regId, "C", "O");
		assertTrue(stored("uploadCar", regId).contains("\"regId\":\"" + regId + "\""));
	}

	private void assertWorkerUploaded(String workerId) throws IOException {
		assertEquals("1", value("SELECT F_IS_UPLOAD FROM T_WORKER WHERE F_WORKER_ID='" + workerId + "'"));
		assertTrue(value("SELECT F_UPLOAD_TIME FROM T_WORKER WHERE F_WORKER_ID='" + workerId + "'").startsWith(MyDateTime.getNowShort(false)));
		assertMovedToHistory(workerId, "W");
		assertTrue(stored("uploadWorker", workerId).contains("\"workerId\":\"" + workerId + "\""));
	}

	private void assertMovedToHistory(String id, String... heads) {
		for (String head : heads) {
			assertFalse(head + id, photo(id, head, false).exists());
			assertTrue(head + id, photo(id, head, true).exists());
		}
	}

	/** The record the stand-in holds for this company. */
	private String stored(String method, String key) throws IOException {
		// The path is data/<method>/<COMPANY>/<key>.json. For example, a car upload lands in
		// data/uploadCar/<COMPANY>/<regId>.json.
		return new String(Files.readAllBytes(new File(data, method + "/" + COMPANY + "/" + key + ".json").toPath()), StandardCharsets.UTF_8);
	}

	/** The first column of a query's first row on vehicle.db3. */
	private static String value(String sql) {
		// Takes the first value of the map that row returns for the query.
		return row("vehicle", sql).values().iterator().next();
	}
}
