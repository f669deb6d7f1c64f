/*
 * End-to-end tests of the worker screens reached from Home's worker tab. They cover registration
 * through the keypad, region and date pickers, the not-uploaded and uploaded lists with their
 * query dialogs, read-only detail, long-press edit and delete, and leave records. The @Before
 * method runs startActivated, so the company code and city are set. A child screen is driven by
 * building it from the Intent its parent started, then giving its result code and data to the
 * parent through receiveResult. Where the child itself is not under test, the result Intent is
 * built by hand. The static helpers below are also used by WorkerRulesTest.
 */
package com.braroria.vehiclescrap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.braroria.vehiclescrap.activity.CardIdActivity;
import com.braroria.vehiclescrap.activity.DateTimeActivity;
import com.braroria.vehiclescrap.activity.RegionListActivity;
import com.braroria.vehiclescrap.activity.worker.WorkerAddActivity;
import com.braroria.vehiclescrap.activity.worker.WorkerDetailActivity;
import com.braroria.vehiclescrap.activity.worker.WorkerEditActivity;
import com.braroria.vehiclescrap.activity.worker.WorkerLogoutActivity;
import com.braroria.vehiclescrap.activity.worker.WorkerLogoutAddActivity;
import com.braroria.vehiclescrap.activity.worker.WorkerNoUploadActivity;
import com.braroria.vehiclescrap.activity.worker.WorkerUploadActivity;
import com.braroria.widgets.MyListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The 从业人员 jobs, each started from Home's worker tab. */
public class WorkerTest extends AppTest {
	// Valid 18-digit IDs (GB 11643 check digits): the 17th digit odd = 男, even = 女.
	static final String MAN = "150428198408070019";
	static final String WOMAN = "150102198408070043";

	@Before
	public void start() {
		// The activated start sets the company, which the worker id prefix and the region picker's
		// starting city both come from.
		startActivated();
	}

	@Test
	public void registerSavesAWorkerWithPhotoAndOffersToContinue() throws IOException {
		WorkerAddActivity add = open(R.id.rlAddNew, WorkerAddActivity.class);

		// ID keypad, driven as the user does
		Intent padIntent = tap(add, R.id.etCardId);
		// The real keypad runs here, so the shape of its result Intent is covered once.
		CardIdActivity pad = Robolectric.buildActivity(CardIdActivity.class, padIntent).setup().get();
		keyIn(pad, MAN);
		pad.findViewById(R.id.buttonOK).performClick();
		// Handing back the pad's result fills the card field and, from the ID's region, the
		// household address.
		shadowOf(add).receiveResult(padIntent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
		assertEquals("household address from the ID's region", "喀喇沁旗", text(add, R.id.etAddress));

		text(add, R.id.etName, "李四");
		text(add, R.id.etLinkTel, "13912345678");
		shoot(add, R.id.takePhoto);

		// region picker, driven once: the company's city (1501) at district level
		Intent regionIntent = tap(add, R.id.etNowRegion);
		assertEquals("1501", regionIntent.getStringExtra("region"));
		RegionListActivity regions = Robolectric.buildActivity(RegionListActivity.class, regionIntent).setup().get();
		ListView list = regions.findViewById(R.id.listViewRegion);
		assertEquals(9, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(add).receiveResult(regionIntent, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
		assertEquals("150102 新城区", text(add, R.id.etNowRegion));
		assertEquals("current address seeded from the region", "新城区", text(add, R.id.etNowAddress));

		Intent dateIntent = tap(add, R.id.etInDate);
		assertEquals(DateTimeActivity.class.getName(), dateIntent.getComponent().getClassName());
		// DateTimeActivity is not run; a result carrying a date extra is enough.
		shadowOf(add).receiveResult(dateIntent, Activity.RESULT_OK, new Intent().putExtra("date", "2024-03-01"));

		tap(add, R.id.textViewMore);
		assertEquals("登记成功，是否继续登记？", dialogMessage());

		// After the id: the nation defaults to 01 汉, rank and marriage get defaults without input,
		// and dates are stored as yyyyMMdd.
		List<String> row = values("SELECT F_WORKER_ID,F_NAME,F_SEX,F_NATION,F_BIRTHDAY,F_REGION,F_ADDRESS,F_NOW_REGION,"
				+ "F_NOW_ADDRESS,F_IN_DATE,F_RANK,F_MARRIAGE,F_IS_LEAVE,F_IS_UPLOAD FROM T_WORKER WHERE F_CARD_ID=?", MAN);
		String workerId = row.get(0);
		// The worker id starts with the company code and is 28 characters long.
		assertTrue(workerId, workerId.startsWith("C011501020001") && workerId.length() == 28);
		assertEquals(List.of("李四", "1 男", "01 汉", "19840807", "150428", "喀喇沁旗", "150102 新城区", "新城区",
				"20240301", "13 群众", "10 未婚", "0", "0"), row.subList(1, row.size()));
		// Saving moves the shared temp photo to the worker's photo path, leaving no temp file
		// behind.
		assertTrue("photo moved", photo(workerId, "W", false).isFile());
		assertFalse(new File(sd + "HDVehicleScrap/temp/photo.jpg").exists());

		// In this screen's dialogs the negative button is yes; continuing clears the card field
		// but restores the nation default.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 是，继续登记
		settle();
		assertEquals("", text(add, R.id.etCardId));
		assertEquals("01 汉", text(add, R.id.etNation));

		// Back asks before abandoning the current entry.
		tap(add, R.id.imageButtonBack);
		assertEquals("确定要放弃本次登记吗？", dialogMessage());
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 是
		settle();
		assertTrue(add.isFinishing());
		// The result is OK because a worker was saved in this session, even though the form was
		// cleared since.
		assertEquals("one worker saved", Activity.RESULT_OK, shadowOf(add).getResultCode());
	}

	@Test
	public void listAndQueryNotUploadedWorkers() throws IOException {
		// Both workers are not uploaded, and one has a leave, so the leave filter has two rows to
		// separate.
		seedWorker(MAN, "王五");
		seedWorker(WOMAN, "赵六");
		leave(WOMAN, "赵六", "20240401");
		WorkerNoUploadActivity list = open(R.id.rlNoUpload, WorkerNoUploadActivity.class);
		// A worker with a pending leave still appears in the not-uploaded list.
		assertEquals("当前共计：2条记录", text(list, R.id.txt_list_msg));

		AlertDialog query = openQuery(list);
		((RadioButton) query.findViewById(R.id.rbtNoLogout)).setChecked(true);
		confirmQuery(query);
		assertEquals("当前共计：1条记录", text(list, R.id.txt_list_msg));
		// Row 1 is the first data row; row 0 is the list header.
		assertEquals("王五", rowText(list, 1, R.id.txt_title));

		query = openQuery(list);
		query.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // 清空 resets and keeps the dialog open
		settle();
		assertTrue(query.isShowing());
		assertTrue(((RadioButton) query.findViewById(R.id.rbtLogoutAll)).isChecked());
		((EditText) query.findViewById(R.id.editName)).setText("赵");
		((RadioButton) query.findViewById(R.id.rbtWoman)).setChecked(true);
		confirmQuery(query);
		assertEquals("当前共计：1条记录", text(list, R.id.txt_list_msg));
		// Workers who left show the card number followed by a leave mark.
		assertEquals(WOMAN + "    离职", rowText(list, 1, R.id.txt_memo));
	}

	@Test
	public void tapAWorkerToViewItReadOnly() throws IOException {
		String id = seedWorker(MAN, "王五");
		leave(MAN, "王五", "20240401");
		WorkerNoUploadActivity list = open(R.id.rlNoUpload, WorkerNoUploadActivity.class);
		pause();
		MyListView lv = list.findViewById(R.id.listView);
		lv.performItemClick(rowView(lv, 1), 1, 0);
		Intent intent = nextStarted(list);
		// get().toString() accepts the id extra whatever type it was put as.
		assertEquals(id, intent.getExtras().get("workerId").toString());

		WorkerDetailActivity detail = Robolectric.buildActivity(WorkerDetailActivity.class, intent).setup().get();
		assertEquals("王五", text(detail, R.id.etName));
		// Detail shows the nation name without its stored code.
		assertEquals("汉", text(detail, R.id.etNation));
		// The yyyyMMdd stored date is shown with dashes.
		assertEquals("2024-03-01", text(detail, R.id.etInDate));
		assertEquals("left: the leave date shows", View.VISIBLE, detail.findViewById(R.id.etLogoutDate).getVisibility());
		assertEquals("2024-04-01", text(detail, R.id.etLogoutDate));
		// The upload time row stays hidden for a worker not yet uploaded.
		assertEquals(View.GONE, detail.findViewById(R.id.etUploadDate).getVisibility());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void longPressEditChangesTheWorkerAndItsPhoto() throws IOException {
		String id = seedWorker(MAN, "王五");
		WorkerNoUploadActivity list = open(R.id.rlNoUpload, WorkerNoUploadActivity.class);
		// Edit is reached by long-press; a plain tap opens the read-only detail.
		Intent intent = longPressMenu(list, R.id.menu_edit);
		assertEquals(WorkerEditActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("workerId"));

		WorkerEditActivity edit = Robolectric.buildActivity(WorkerEditActivity.class, intent).setup().get();
		// Edit opens pre-filled with the stored card number.
		assertEquals(MAN, text(edit, R.id.etCardId));
		text(edit, R.id.etLinkTel, "0471-1234567");
		text(edit, R.id.etNowAddress, "新华大街1号");
		shoot(edit, R.id.takePhoto);
		tap(edit, R.id.textViewMore);
		assertEquals("从业人员修改成功", dialogMessage());
		// Fields that were not touched, such as the entry date and sex, keep their stored values.
		assertEquals(List.of("0471-1234567", "新华大街1号", "20240301", "1 男"),
				values("SELECT F_LINK_TEL,F_NOW_ADDRESS,F_IN_DATE,F_SEX FROM T_WORKER WHERE F_WORKER_ID=?", id));
		assertFalse("the new photo replaced the W photo", new File(sd + "HDVehicleScrap/temp/photo.jpg").exists());
		assertTrue(photo(id, "W", false).isFile());

		pause();
		edit.findViewById(R.id.imageButtonBack).performClick();
		// Going back after a successful edit returns OK.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

		// A photo left in the shared slot by an earlier screen does not replace the stored one.
		byte[] stored = Files.readAllBytes(photo(id, "W", false).toPath());
		Files.write(Paths.get(sd + "HDVehicleScrap/temp/photo.jpg"), "leftover".getBytes());
		// A second session saves without taking a photo.
		WorkerEditActivity again = Robolectric.buildActivity(WorkerEditActivity.class, intent).setup().get();
		tap(again, R.id.textViewMore);
		assertEquals("从业人员修改成功", dialogMessage());
		assertArrayEquals(stored, Files.readAllBytes(photo(id, "W", false).toPath()));
	}

	@Test
	public void longPressDeleteRemovesANotUploadedWorker() throws IOException {
		String id = seedWorker(MAN, "王五");
		WorkerNoUploadActivity list = open(R.id.rlNoUpload, WorkerNoUploadActivity.class);
		deleteAndCheck(list, id, false);
	}

	@Test
	public void uploadedWorkersListQueryAndView() throws IOException {
		String shown = seedWorker(MAN, "王五");
		// markUploaded moves the photo into history/, where detail then reads it.
		markUploaded(shown);
		markUploaded(seedWorker(WOMAN, "赵六"));
		seedWorker("150102199001010019", "钱七"); // not uploaded: not listed
		WorkerUploadActivity list = open(R.id.rlUpload, WorkerUploadActivity.class);
		// Only uploaded workers are listed.
		assertEquals("当前共计：2条记录", text(list, R.id.txt_list_msg));

		AlertDialog query = openQuery(list);
		((EditText) query.findViewById(R.id.editCardId)).setText("150428");
		confirmQuery(query);
		assertEquals("当前共计：1条记录", text(list, R.id.txt_list_msg));
		assertEquals("王五", rowText(list, 1, R.id.txt_title));

		// tap → the detail screen, showing the uploaded worker's upload time
		pause();
		MyListView lv = list.findViewById(R.id.listView);
		lv.performItemClick(rowView(lv, 1), 1, 0);
		WorkerDetailActivity detail = Robolectric.buildActivity(WorkerDetailActivity.class, nextStarted(list)).setup().get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.etUploadDate).getVisibility());
		// The stored yyyyMMddHHmmss upload time is shown formatted with separators.
		assertEquals("2024-05-06 07:08:09", text(detail, R.id.etUploadDate));
		Drawable photo = ((ImageView) detail.findViewById(R.id.imgPhoto)).getDrawable();
		assertEquals("the seeded photo, read from history/", 4, ((BitmapDrawable) photo).getBitmap().getWidth());
	}

	@Test
	public void longPressDeleteRemovesAnUploadedWorkerLocally() throws IOException {
		String id = seedWorker(MAN, "王五");
		markUploaded(id);
		WorkerUploadActivity list = open(R.id.rlUpload, WorkerUploadActivity.class);
		deleteAndCheck(list, id, true);
	}

	/** Long-press → 删除信息 on the only row (王五), confirmed: the row and its photo (in history/ once uploaded) are gone. */
	private static void deleteAndCheck(Activity list, String id, boolean history) {
		longPressMenu(list, R.id.menu_del);
		assertEquals("确定删除王五的信息吗？", dialogMessage());
		// For deletes, the neutral button confirms.
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		settle();
		assertEquals("删除成功", toast());
		assertEquals("当前共计：0条记录", text(list, R.id.txt_list_msg));
		assertEquals(0, count("vehicle", "SELECT COUNT(*) FROM T_WORKER"));
		// history picks the folder photo() checks: history/ once uploaded, photo/ before.
		assertFalse(photo(id, "W", history).exists());
	}

	@Test
	public void leaveRecordsListViewAndQuery() {
		leave(MAN, "王五", "20240401");
		leave(WOMAN, "赵六", "20240301");
		WorkerLogoutActivity list = open(R.id.rlLogout, WorkerLogoutActivity.class);
		assertEquals("当前共计：2条记录", text(list, R.id.txt_list_msg));

		pause();
		MyListView lv = list.findViewById(R.id.listView);
		lv.performItemClick(rowView(lv, 1), 1, 0);
		// Tapping a leave row shows a message dialog instead of starting a screen, with the date
		// shown with dashes.
		assertEquals("姓名：王五\r\n身份证：" + MAN + "\r\n离职日期：2024-04-01", dialogMessage());

		popupButton(list, R.id.btnQuery);
		AlertDialog query = dialog();
		// The title distinguishes this dialog from the worker query dialogs.
		assertEquals("离职信息查询", shadowOf(query).getTitle().toString());
		((EditText) query.findViewById(R.id.editName)).setText("赵");
		confirmQuery(query);
		assertEquals("当前共计：1条记录", text(list, R.id.txt_list_msg));
		// Leave rows show only the card number in the memo, without a leave mark.
		assertEquals(WOMAN, rowText(list, 1, R.id.txt_memo));
	}

	@Test
	public void registerSavesALeaveAndRefusesOneStillPending() throws IOException {
		String id = seedWorker(MAN, "王五");
		WorkerLogoutActivity list = open(R.id.rlLogout, WorkerLogoutActivity.class);
		Intent intent = popupButton(list, R.id.btnAdd);
		WorkerLogoutAddActivity add = Robolectric.buildActivity(WorkerLogoutAddActivity.class, intent).setup().get();

		Intent pad = tap(add, R.id.etCardId);
		assertEquals(CardIdActivity.class.getName(), pad.getComponent().getClassName());
		// The keypad is skipped; its result carries the number under the cardid extra.
		shadowOf(add).receiveResult(pad, Activity.RESULT_OK, new Intent().putExtra("cardid", MAN));
		text(add, R.id.etName, "王五");
		Intent date = tap(add, R.id.etLogoutDate);
		shadowOf(add).receiveResult(date, Activity.RESULT_OK, new Intent().putExtra("date", "2024-04-01"));
		tap(add, R.id.textViewMore);
		assertEquals("从业人员离职成功", dialogMessage());
		// After a saved leave the form clears for the next entry.
		assertEquals("", text(add, R.id.etCardId));
		assertEquals(List.of(MAN, "王五", "20240401"), values("SELECT F_CARD_ID,F_NAME,F_DATE FROM T_LEAVE"));
		// Saving a leave also marks the worker as left, with the same date.
		assertEquals(List.of("1", "20240401"), values("SELECT F_IS_LEAVE,F_LEAVE_DATE FROM T_WORKER WHERE F_WORKER_ID=?", id));

		// The same number again: its leave is pending, so save hides; picking another number brings it back.
		shadowOf(add).receiveResult(tap(add, R.id.etCardId), Activity.RESULT_OK, new Intent().putExtra("cardid", MAN));
		text(add, R.id.etName, "王五");
		shadowOf(add).receiveResult(tap(add, R.id.etLogoutDate), Activity.RESULT_OK, new Intent().putExtra("date", "2024-04-02"));
		tap(add, R.id.textViewMore);
		assertEquals("该从业人员已离职且未上传，不能继续采集", dialogMessage());
		assertEquals(View.GONE, add.findViewById(R.id.textViewMore).getVisibility());
		shadowOf(add).receiveResult(tap(add, R.id.etCardId), Activity.RESULT_OK, new Intent().putExtra("cardid", WOMAN));
		// Picking a card with no pending leave shows save again.
		assertEquals(View.VISIBLE, add.findViewById(R.id.textViewMore).getVisibility());

		pause();
		add.findViewById(R.id.imageButtonBack).performClick();
		assertTrue(add.isFinishing());
		// The result code goes back with no data Intent, and the list then shows the one saved
		// leave.
		shadowOf(list).receiveResult(intent, shadowOf(add).getResultCode(), null);
		settle();
		assertEquals("当前共计：1条记录", text(list, R.id.txt_list_msg));
	}

	@Test
	public void longPressDeleteRemovesALeaveAndTheWorkerIsBackInPost() throws IOException {
		String id = seedWorker(MAN, "王五");
		leave(MAN, "王五", "20240401");
		WorkerLogoutActivity list = open(R.id.rlLogout, WorkerLogoutActivity.class);
		longPressMenu(list, R.id.menu_del);
		assertEquals("确定删除王五的信息吗？", dialogMessage());
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		settle();
		assertEquals("离职信息删除成功", toast());
		assertEquals("当前共计：0条记录", text(list, R.id.txt_list_msg));
		assertEquals(0, count("vehicle", "SELECT COUNT(*) FROM T_LEAVE"));
		// Deleting the leave resets the worker: leave flag 0 and an empty leave date (values reads
		// null as "").
		assertEquals(List.of("0", ""), values("SELECT F_IS_LEAVE,F_LEAVE_DATE FROM T_WORKER WHERE F_WORKER_ID=?", id));
	}

	// ---- steps shared by the worker tests ----

	/** Home → 从业人员 tab → item, then builds the started screen from the started intent. */
	static <T extends Activity> T open(int item, Class<T> screen) {
		// Delegates to the fromTab overload that also builds the started screen.
		return fromTab(R.id.textViewWorker, item, screen);
	}

	static View rowView(MyListView lv, int position) {
		// Passing no convertView inflates a fresh row, so rows can be read without being laid out
		// on screen.
		return lv.getAdapter().getView(position, null, lv);
	}

	static String rowText(Activity a, int position, int id) {
		MyListView lv = a.findViewById(R.id.listView);
		return text(rowView(lv, position), id);
	}

	/** Long-presses the first row and taps an entry of the menu dialog; returns a started intent. */
	static Intent longPressMenu(Activity a, int menu) {
		MyListView lv = a.findViewById(R.id.listView);
		// The listener is called directly on position 1, the first data row below the header.
		lv.getOnItemLongClickListener().onItemLongClick(lv, rowView(lv, 1), 1, 0);
		dialog().findViewById(menu).performClick();
		settle();
		// When the menu entry only opens a dialog, as delete does, callers ignore the returned
		// value.
		return nextStarted(a);
	}

	static AlertDialog openQuery(Activity a) {
		// On these lists the title-bar button opens the query dialog; on the leave list it opens a
		// popup, which popupButton handles.
		tap(a, R.id.textViewMore);
		return dialog();
	}

	static void confirmQuery(AlertDialog query) {
		query.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
		settle();
	}

	/** Opens the 操作 popup of the leave list and taps one of its buttons. */
	static Intent popupButton(Activity a, int button) {
		tap(a, R.id.textViewMore);
		// The latest popup window of the application is taken, so the title-bar tap just before
		// must be what opened it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
		settle();
		return nextStarted(a);
	}

	/** Stands in for a successful upload without the server: the flags and time it sets, photo to history/. */
	static void markUploaded(String workerId) {
		// The upload time is stored as yyyyMMddHHmmss text.
		exec("vehicle", "UPDATE T_WORKER SET F_IS_UPLOAD='1', F_UPLOAD_TIME='20240506070809' WHERE F_WORKER_ID=?", workerId);
		File moved = photo(workerId, "W", true);
		moved.getParentFile().mkdirs();
		// renameTo fails when no photo exists at the not-uploaded path, so the worker must have
		// one there.
		assertTrue(photo(workerId, "W", false).renameTo(moved));
	}

	/** The first row of a query on vehicle.db3, every column as text ("" for null). */
	static List<String> values(String sql, String... args) {
		List<String> values = new ArrayList<>();
		// These list comparisons rely on the row map iterating in SELECT column order.
		for (String v : row("vehicle", sql, args).values()) values.add(v == null ? "" : v);
		return values;
	}
}
