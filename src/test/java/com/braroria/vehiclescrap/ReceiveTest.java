/*
 * Tests of the Receive (收车) tab. Each test drives the screens from Home's tab: registering a car
 * with its sender, accident and suspect details and photos; filling the sender from a card reader
 * and from recognition; the capture screen's preview; prefill by plate; the not-uploaded and
 * uploaded lists with query, view, edit and delete; and the save rules in the order they are
 * checked. Results are checked against rows of T_CAR, T_EXCHANGE, T_ACCIDENT and T_SUSPECT and
 * against photo files under photo/ and history/. Pickers are run for real and their results handed
 * back with back(), or their results are delivered directly with receiveResult.
 */
package com.braroria.vehiclescrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.utils.MyCameraPic;
import com.braroria.vehiclescrap.activity.CarTypeActivity;
import com.braroria.vehiclescrap.activity.CardIdActivity;
import com.braroria.vehiclescrap.activity.DateTimeActivity;
import com.braroria.vehiclescrap.activity.DicListActivity;
import com.braroria.vehiclescrap.activity.RegionListActivity;
import com.braroria.vehiclescrap.activity.undertake.UndertakeActivity;
import com.braroria.vehiclescrap.activity.undertake.UndertakeDetailActivity;
import com.braroria.vehiclescrap.activity.undertake.UndertakeEditActivity;
import com.braroria.vehiclescrap.activity.undertake.UndertakeNoUploadActivity;
import com.braroria.vehiclescrap.activity.undertake.UndertakeUploadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** Receive tab (收车) jobs: from Home's tab, through the screens, to the rows and files. */
public class ReceiveTest extends AppTest {

	@Test
	public void registerSavesCarSenderAccidentSuspectAndPhotos() throws Exception {
		// Activation and an operator must be set before the collect item opens the screen.
		startActivated();
		UndertakeActivity a = fromReceiveTab(R.id.rlCollect, UndertakeActivity.class);

		// Car page: plate from the prefix and letter pickers, then typed on.
		pickDic(a, R.id.editTextPrefix, "15 蒙");
		// The prefix and letter pickers together fill the plate field.
		pickDic(a, R.id.editTextLetter, "01 A");
		assertEquals("蒙A", text(a, R.id.editTextCarId));
		// Typing replaces the picked start of the plate with the full plate.
		type(a, R.id.editTextCarId, "蒙A12345");
		type(a, R.id.editTextCarOwner, "李四");
		pickDic(a, R.id.editTextColor, "J 黑");
		// Typed in lowercase; the saved row holds "E123", so the screen upper-cases it.
		type(a, R.id.editTextEngineId, "e123");
		Intent req = tap(a, R.id.editTextType);
		CarTypeActivity carType = open(CarTypeActivity.class, req);
		ListView types = carType.findViewById(R.id.listViewCarType);
		// The type list loads asynchronously, so the test waits for its adapter.
		waitFor(() -> types.getAdapter() != null);
		clickRow(types, R.id.textViewDic, "K00 载客汽车");
		// Picking a top-level type opens its sub-types; the list shows this group's three rows
		// once they load.
		waitFor(() -> rowCount(types) == 3);
		clickRow(types, R.id.textViewDic, "K31 小型普通客车");
		back(a, req, carType);
		// A brand not yet in the dictionary; after the save it appears in T_Brand.
		type(a, R.id.editTextBrand, "红旗H9");
		type(a, R.id.editTextCarVin, "lfv123");
		// Writes the car photo where the capture screen was asked to save it.
		shoot(a, R.id.imageViewCarPhoto);

		// Sender page (内地): the number comes from the keypad, and fills sex, birthday and region.
		req = tap(a, R.id.editTextSendCardId);
		CardIdActivity keypad = open(CardIdActivity.class, req);
		// Keys in the 18-character number, whose last digit is the valid check digit.
		keyIn(keypad, ID);
		keypad.findViewById(R.id.buttonOK).performClick();
		back(a, req, keypad);
		assertEquals(ID, text(a, R.id.editTextSendCardId));
		// The screen fills sex, birthday and region from the number, the same parts
		// MyIDCard.parser reads.
		assertEquals("1 男", text(a, R.id.editTextInternalSex));
		assertEquals("1984-08-07", text(a, R.id.editTextInternalBirthday));
		assertEquals("150428", text(a, R.id.editTextSendRegionId));
		// The region name is looked up from the six-digit code.
		assertEquals("喀喇沁旗", text(a, R.id.editTextSendRegion));
		type(a, R.id.editTextSendName, "王五");
		pickDic(a, R.id.editTextSendNation, "02 蒙古");
		req = tap(a, R.id.editTextInternalBirthday);
		DateTimeActivity date = open(DateTimeActivity.class, req);
		((DatePicker) date.findViewById(R.id.datePickerDate)).updateDate(1984, 7, 7);
		// DatePicker months start at 0, so month 7 is August and the date stays 1984-08-07,
		// matching the card number.
		date.findViewById(R.id.buttonOK).performClick();
		back(a, req, date);
		req = tap(a, R.id.editTextSendRegion);
		RegionListActivity region = open(RegionListActivity.class, req);
		ListView regions = region.findViewById(R.id.listViewRegion);
		// The region picker goes down level by level, from province to city to county.
		clickRow(regions, R.id.textViewName, "内蒙古自治区");
		clickRow(regions, R.id.textViewName, "赤峰市");
		clickRow(regions, R.id.textViewName, "喀喇沁旗");
		back(a, req, region);
		// Picking a region also puts its name into the address, which is then typed over.
		assertEquals("喀喇沁旗", text(a, R.id.editTextSendAddress));
		type(a, R.id.editTextSendAddress, "喀喇沁旗锦山镇1号");
		type(a, R.id.editTextSendTel, "13800000000");
		shoot(a, R.id.imageViewSenderPhoto);

		// Accident and suspect pages, both flagged.
		a.findViewById(R.id.rbtAccident).performClick();
		// Set only after the accident option is chosen, since that page counts only while flagged.
		type(a, R.id.editTextAccidentId, "SG2024001");
		type(a, R.id.editTextManageUnit, "赤峰市交警支队");
		pickDic(a, R.id.editTextPart, "01 车头");
		type(a, R.id.editTextAccidentComment, "前部撞毁");
		shoot(a, R.id.imageViewAccidentPhoto);
		a.findViewById(R.id.rbtSuspect).performClick();
		pickDic(a, R.id.editTextSuspectType, "2 拼装改装嫌疑车辆");
		type(a, R.id.editTextSuspectComment, "车架号不清");

		tap(a, R.id.textViewMore);
		// The save posts its work with a delay, so the test waits for the screen to finish.
		waitFor(a::isFinishing);
		assertEquals("车辆承接信息登记成功", toast());

		Map<String, String> car = row("vehicle", "SELECT * FROM T_CAR WHERE F_CAR_ID='蒙A12345'");
		String regId = car.get("F_REG_ID");
		// The reg id is the company id, then today's date, then the device number "001" from the
		// settings.
		assertTrue(regId.startsWith("C011501020001" + today() + "001"));
		// Both flags are stored as "1", and the new record is neither taken nor uploaded.
		assertEquals("李四|J 黑|E123|K31 小型普通客车|红旗H9|LFV123|1|1|0|0", join(car, "F_OWNER", "F_COLOR", "F_ENGINE_ID",
				"F_TYPE", "F_BRAND", "F_VIN", "F_ACCIDENT", "F_SUSPECT", "F_IS_TAKE", "F_IS_UPLOAD"));
		Map<String, String> send = row("vehicle", "SELECT * FROM T_EXCHANGE WHERE F_REG_ID='" + regId + "'");
		// F_SEND_TYPE "0" is the 内地 sender. The card type was never picked, so "72 驾驶证" is the
		// screen's default. The receiving company and operator come from the settings.
		assertEquals("0|72 驾驶证|" + ID + "|王五|1 男|02 蒙古|19840807|150428|喀喇沁旗锦山镇1号|13800000000|测试回收公司|张三",
				join(send, "F_SEND_TYPE", "F_SEND_CARD_TYPE", "F_SEND_CARD_ID", "F_SEND_NAME", "F_SEND_SEX",
						"F_SEND_NATIONALITY", "F_SEND_BIRTHDAY", "F_SEND_REGION", "F_SEND_ADDRESS", "F_SEND_TEL",
						"F_SEND_RECEIVE_ORG", "F_SEND_OPERATOR"));
		assertEquals("SG2024001|赤峰市交警支队|01 车头|前部撞毁|张三", join(row("vehicle",
				"SELECT * FROM T_ACCIDENT WHERE F_REG_ID='" + regId + "'"), "F_ACCIDENT_ID", "F_MANAGE_UNIT", "F_PART",
				"F_COMMENT", "F_REPORTER"));
		assertEquals("2 拼装改装嫌疑车辆|车架号不清", join(row("vehicle",
				"SELECT * FROM T_SUSPECT WHERE F_REG_ID='" + regId + "'"), "F_TYPE", "F_COMMENT"));
		// Heads C, O and A are the car, sender and accident photos, filed under today's folder.
		for (String head : new String[] { "C", "O", "A" }) {
			assertTrue(head, new File(sd + "HDVehicleScrap/photo/" + today() + "/" + head + regId + ".jpg").isFile());
		}
		// The temporary photos have been moved, not copied, so none are left in temp/.
		for (String temp : new String[] { "photoCar", "photoSend", "photoAccident" }) {
			assertFalse(temp, new File(sd + "HDVehicleScrap/temp/" + temp + ".jpg").exists());
		}
		// The new brand was added to the brand dictionary with id 3.
		assertEquals("3", row("dic", "SELECT F_ID FROM T_Brand WHERE F_NAME='红旗H9'").get("F_ID"));
	}

	@Test
	public void readerAndRecognitionResultsFillTheSender() throws Exception {
		startActivated();
		UndertakeActivity a = fromReceiveTab(R.id.rlCollect, UndertakeActivity.class);

		Intent req = tap(a, R.id.btnReadCard);
		// The reader is started by an intent action, with "save" false.
		assertEquals("com.braroria.action.CVR", req.getAction());
		assertFalse(req.getBooleanExtra("save", true));
		// Stands in for the face picture the reader hands back by path.
		String face = jpeg(sd + "HDVehicleScrap/reader.jpg");
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("idcard", "{\"id\":\"" + ID
				+ "\",\"name\":\"王五\",\"sex\":\"男\",\"sexCode\":\"1\",\"nation\":\"蒙古\",\"nationCode\":\"02\","
				+ "\"birthday\":\"19840807\",\"address\":\"喀喇沁旗锦山镇1号\",\"photoPath\":\"" + face + "\"}"));
		// The birthday is reformatted as yyyy-MM-dd. Sex and nation become "code name". The region
		// comes from the number's first six digits.
		assertEquals(ID + "|王五|1984-08-07|1 男|02 蒙古|150428|喀喇沁旗|喀喇沁旗锦山镇1号", texts(a, R.id.editTextSendCardId,
				R.id.editTextSendName, R.id.editTextInternalBirthday, R.id.editTextInternalSex, R.id.editTextSendNation,
				R.id.editTextSendRegionId, R.id.editTextSendRegion, R.id.editTextSendAddress));
		// The reader's picture is moved into temp/photoSend.jpg and no longer exists at its
		// original path.
		assertFalse(new File(face).exists());
		assertTrue(new File(sd + "HDVehicleScrap/temp/photoSend.jpg").isFile());
		// The delete icon appears once a sender photo exists.
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewSenderDelete).getVisibility());

		// The recognition app answers in plain text (no decrypting add-on installed) and always
		// gives a resident ID card.
		req = tap(a, R.id.btnRecognitionCard);
		// Recognition uses its own action, separate from the reader's.
		assertEquals("com.braroria.action.CI", req.getAction());
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("idcard",
				"{\"id\":\"110105199003070017\",\"name\":\"赵六\",\"sexCode\":\"1\",\"sex\":\"男\"}"));
		// No card type was sent, yet "11 身份证" is set, and the region is derived from the number
		// and named from the dictionary.
		assertEquals("11 身份证|110105199003070017|赵六|110105|朝阳区", texts(a, R.id.editTextSendCardType,
				R.id.editTextSendCardId, R.id.editTextSendName, R.id.editTextSendRegionId, R.id.editTextSendRegion));

		// A newer recognition app (version 11) answers encrypted; an answer that does not decrypt
		// leaves the number and name empty and the region as it was.
		PackageInfo ci = new PackageInfo();
		ci.packageName = "com.hdic.ci.v2.extend";
		ci.versionCode = 11;
		// Installing a package with that name and version makes the screen treat the next answer
		// as encrypted.
		shadowOf(context.getPackageManager()).installPackage(ci);
		req = tap(a, R.id.btnRecognitionCard);
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("idcard",
				"{\"id\":\"110105199003070017\",\"name\":\"赵六\"}"));
		// The plain-text answer does not decrypt, so the number and name are emptied and the
		// region keeps "110105".
		assertEquals("110105||", texts(a, R.id.editTextSendRegionId, R.id.editTextSendCardId, R.id.editTextSendName));
	}

	/** The capture screen: the camera is back after the screen is left and resumed, and after a save that fails. */
	@Test
	public void captureScreenKeepsItsPreviewAfterAPauseAndAFailedSave() throws Exception {
		// The folder in "src" is never created, so saving the picture must fail.
		Intent intent = new Intent(context, MyCameraPic.class).putExtra("src", sd + "HDVehicleScrap/missing/shot.jpg");
		ActivityController<MyCameraPic> screen = Robolectric.buildActivity(MyCameraPic.class, intent).setup();
		settle();
		// Pausing releases the camera and resuming must open it again and start its preview.
		screen.pause().resume();
		settle();
		// The camera field is read by reflection, because the screen does not expose it.
		Camera camera = ReflectionHelpers.getField(screen.get(), "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());

		// The picture cannot be written (no such folder); a device has stopped the preview on takePicture.
		ByteArrayOutputStream shot = new ByteArrayOutputStream();
		// An 8 × 6 JPEG stands in for the bytes a camera delivers.
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, shot);
		// Stops the preview, as some devices do on takePicture.
		camera.stopPreview();
		Camera.PictureCallback jpeg = ReflectionHelpers.getField(screen.get(), "jpegCallback");
		// Calls the screen's own picture callback directly, as the camera would after a shot.
		jpeg.onPictureTaken(shot.toByteArray(), camera);
		assertEquals("照片保存失败", toast());
		// The field is read again, so the check also holds if the screen replaced its camera
		// object.
		assertTrue(shadowOf((Camera) ReflectionHelpers.getField(screen.get(), "mCamera")).isPreviewing());
	}

	@Test
	public void prefillFromAnEarlierRecordByPlate() throws Exception {
		startActivated();
		// An earlier record with this plate gives the data to prefill from.
		seedCar("蒙B54321", "李四", false);
		UndertakeActivity a = fromReceiveTab(R.id.rlCollect, UndertakeActivity.class);

		type(a, R.id.editTextCarId, "蒙B54321");
		tap(a, R.id.btnFindCarId);
		// The lookup runs in the background, so the test waits until the owner is filled.
		waitFor(() -> text(a, R.id.editTextCarOwner).length() > 0);
		assertEquals("李四|A 白|ENG54321|大众|K33 轿车|VIN54321", texts(a, R.id.editTextCarOwner, R.id.editTextColor,
				R.id.editTextEngineId, R.id.editTextBrand, R.id.editTextType, R.id.editTextCarVin));
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewCarDelete).getVisibility());
		// The earlier record's car photo is copied into temp/, where a new record takes its photos
		// from.
		assertTrue(new File(sd + "HDVehicleScrap/temp/photoCar.jpg").isFile());
		// Only car fields are prefilled; the sender stays empty.
		assertEquals("", text(a, R.id.editTextSendName));

		type(a, R.id.editTextCarId, "蒙B00000");
		tap(a, R.id.btnFindCarId);
		// An unknown plate answers with a dialog instead of filling anything.
		waitFor(() -> "车辆信息不存在或已删除".equals(dialogMessage()));
	}

	@Test
	public void listAndQueryNotUploadedRecords() throws Exception {
		startActivated();
		seedCar("蒙B54321", "李四", false);
		seedCar("京C11111", "周七", true);
		// This record is marked uploaded, so the not-uploaded list shows only the other two.
		markUploaded(seedCar("蒙D22222", "吴八", false), "20240310120000");
		UndertakeNoUploadActivity list = fromReceiveTab(R.id.rlNoUpload, UndertakeNoUploadActivity.class);
		settle();
		assertEquals("未上传承接记录", text(list, R.id.textViewTitle));
		assertEquals("当前共计：2条记录", text(list, R.id.txt_list_msg));
		ListView rows = list.findViewById(R.id.listView);
		findRow(rows, R.id.txt_title, "蒙B54321");
		findRow(rows, R.id.txt_title, "京C11111");

		tap(list, R.id.textViewMore);
		AlertDialog query = dialog();
		((EditText) query.findViewById(R.id.editCarId)).setText("蒙");
		query.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
		settle();
		// Filtering by plate with "蒙" keeps 蒙B54321 and drops 京C11111.
		assertEquals("当前共计：1条记录", text(list, R.id.txt_list_msg));
		findRow(rows, R.id.txt_title, "蒙B54321");
	}

	@Test
	public void tapARecordToViewIt() throws Exception {
		startActivated();
		String regId = seedCar("京C11111", "周七", true);
		UndertakeNoUploadActivity list = fromReceiveTab(R.id.rlNoUpload, UndertakeNoUploadActivity.class);
		settle();

		// Lets the guard pass, because the row tap counts as a guarded tap.
		pause();
		clickRow(list.findViewById(R.id.listView), R.id.txt_title, "京C11111");
		Intent started = nextStarted(list);
		// The detail screen is told which record to show only through the "regId" extra.
		assertEquals(regId, started.getStringExtra("regId"));
		UndertakeDetailActivity detail = open(UndertakeDetailActivity.class, started);
		assertEquals("京C11111|周七|王五|喀喇沁旗|SG0001|1 被盗抢嫌疑车辆", texts(detail, R.id.editTextCarIdAll,
				R.id.editTextCarOwner, R.id.editTextSendName, R.id.editTextSendRegion, R.id.editTextAccidentId,
				R.id.editTextSuspectType));
		// A record not yet uploaded has no upload time, so that field is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.editTextUploadTime).getVisibility());
	}

	@Test
	public void longPressEditChangesTheRecordAndDropsTheAccident() throws Exception {
		startActivated();
		String regId = seedCar("京C11111", "周七", true);
		UndertakeNoUploadActivity list = fromReceiveTab(R.id.rlNoUpload, UndertakeNoUploadActivity.class);
		settle();

		longPress(list, "京C11111");
		// The long-press menu is an AlertDialog, and its edit entry starts the edit screen.
		dialog().findViewById(R.id.menu_edit).performClick();
		Intent started = nextStarted(list);
		assertEquals(regId, started.getStringExtra("regId"));
		UndertakeEditActivity edit = open(UndertakeEditActivity.class, started);
		assertEquals("京C11111|周七|喀喇沁旗", texts(edit, R.id.editTextCarIdAll, R.id.editTextCarOwner,
				R.id.editTextSendRegion));
		type(edit, R.id.editTextCarOwner, "郑九");
		// Clearing the accident flag deletes the accident row and photo at save, shown by the
		// checks below.
		edit.findViewById(R.id.rbtNotAccident).performClick();
		tap(edit, R.id.textViewMore);
		waitFor(() -> "车辆承接信息修改成功".equals(toast()));

		// The owner and the accident flag change, while the suspect flag stays "1".
		assertEquals("郑九|0|1", join(row("vehicle", "SELECT * FROM T_CAR WHERE F_REG_ID='" + regId + "'"),
				"F_OWNER", "F_ACCIDENT", "F_SUSPECT"));
		assertEquals(0, records("T_ACCIDENT", regId));
		assertFalse(photo(regId, "A", false).exists());
		// The car photo is kept while the accident photo is deleted.
		assertTrue(photo(regId, "C", false).isFile());

		// Even a cancelled result makes the list reload, so the row's memo shows the new owner.
		shadowOf(list).receiveResult(started, Activity.RESULT_CANCELED, null);
		settle();
		ListView rows = list.findViewById(R.id.listView);
		TextView memo = rows.getAdapter().getView(findRow(rows, R.id.txt_title, "京C11111"), null, rows)
				.findViewById(R.id.txt_memo);
		assertTrue(memo.getText().toString().contains("郑九"));
	}

	@Test
	public void editOfARecordDeletedMeanwhileSaysSoAndCloses() {
		startActivated();
		// This reg id was never saved, so the edit screen finds no record.
		UndertakeEditActivity edit = open(UndertakeEditActivity.class,
				new Intent().putExtra("regId", "C01150102000120240301001001"));
		assertEquals("车辆承接信息不存在或已删除", toast());
		// The screen closes right after saying so.
		assertTrue(edit.isFinishing());
	}

	@Test
	public void longPressDeleteRemovesTheRecordAndPhotos() throws Exception {
		startActivated();
		String regId = seedCar("京C11111", "周七", true);
		seedCar("蒙B54321", "李四", false);
		UndertakeNoUploadActivity list = fromReceiveTab(R.id.rlNoUpload, UndertakeNoUploadActivity.class);
		settle();

		longPress(list, "京C11111");
		dialog().findViewById(R.id.menu_del).performClick();
		// Deleting asks for confirmation first.
		assertEquals("确定要删除吗？", dialogMessage());
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // 确定
		waitFor(() -> "删除成功".equals(toast()));
		settle();

		// Every table holding the record is cleared, not just T_CAR.
		for (String table : new String[] { "T_CAR", "T_EXCHANGE", "T_ACCIDENT", "T_SUSPECT" }) {
			assertEquals(table, 0, records(table, regId));
		}
		for (String head : new String[] { "C", "O", "A" }) {
			assertFalse(head, photo(regId, head, false).exists());
		}
		// The list reloads and shows only the other record.
		assertEquals("当前共计：1条记录", text(list, R.id.txt_list_msg));
	}

	@Test
	public void uploadedRecordsListQueryViewAndDelete() throws Exception {
		startActivated();
		seedCar("蒙B54321", "李四", false);
		String early = seedCar("京C11111", "周七", true);
		String late = seedCar("蒙D22222", "吴八", false);
		markUploaded(early, "20240105120000");
		markUploaded(late, "20240310120000");
		// The uploaded list is a subclass, so it is typed as UndertakeNoUploadActivity.
		UndertakeNoUploadActivity list = fromReceiveTab(R.id.rlUpload, UndertakeUploadActivity.class);
		settle();
		assertEquals("已上传承接记录", text(list, R.id.textViewTitle));
		// Only the two uploaded records are listed; the first seed is not uploaded.
		assertEquals("当前共计：2条记录", text(list, R.id.txt_list_msg));

		// The upload-time range applies: from 2024-03-01 on leaves the later upload only.
		tap(list, R.id.textViewMore);
		AlertDialog query = dialog();
		pause();
		query.findViewById(R.id.editTextUploadTimeMin).performClick();
		// Answers the date picker directly with its "date" extra, as DateTimeActivity would.
		shadowOf(list).receiveResult(nextStarted(list), Activity.RESULT_OK, new Intent().putExtra("date", "2024-03-01"));
		query.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
		settle();
		// Only the upload on 2024-03-10 is from 2024-03-01 on.
		assertEquals("当前共计：1条记录", text(list, R.id.txt_list_msg));
		ListView rows = list.findViewById(R.id.listView);
		findRow(rows, R.id.txt_title, "蒙D22222");

		pause();
		clickRow(rows, R.id.txt_title, "蒙D22222");
		UndertakeDetailActivity detail = open(UndertakeDetailActivity.class, nextStarted(list));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.editTextUploadTime).getVisibility());
		// The stored "20240310120000" is shown in the dashed form.
		assertEquals("蒙D22222|2024-03-10 12:00:00", texts(detail, R.id.editTextCarIdAll, R.id.editTextUploadTime));

		// Uploaded records can only be deleted; their photos are taken from history/.
		longPress(list, "蒙D22222");
		// Upload and edit are hidden for uploaded records, leaving delete only.
		assertEquals(View.GONE, dialog().findViewById(R.id.menu_upload).getVisibility());
		assertEquals(View.GONE, dialog().findViewById(R.id.menu_edit).getVisibility());
		dialog().findViewById(R.id.menu_del).performClick();
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // 确定
		waitFor(() -> "删除成功".equals(toast()));
		assertEquals(0, records("T_CAR", late));
		// The uploaded record's photo was under history/ and is deleted from there.
		assertFalse(photo(late, "C", true).exists());
		// Only the chosen record is removed; the other uploaded one stays.
		assertEquals(1, records("T_CAR", early));
	}

	/** checkInfo's rules, in the order it checks them, down to a save with a foreign sender. */
	@Test
	public void saveIsRefusedUntilEveryRuleHolds() throws Exception {
		startActivated();
		UndertakeActivity a = fromReceiveTab(R.id.rlCollect, UndertakeActivity.class);

		// With nothing entered, the first rule reached is the plate.
		refused(a, "请填写车牌号");
		type(a, R.id.editTextCarId, "蒙A1234567890123"); // 15 characters, 16 wide: 蒙 counts 2
		refused(a, "车牌号码过长");
		// 14 characters are 15 wide, which passes, so the limit is 15.
		type(a, R.id.editTextCarId, "蒙A123456789012");
		// The brand is checked before the owner, matching the order of the rules.
		refused(a, "请填写车辆品牌");
		type(a, R.id.editTextBrand, "大众");
		refused(a, "请填写车主姓名");
		type(a, R.id.editTextCarOwner, "李四");
		// Typing into picker fields directly is enough, since only their text is checked.
		type(a, R.id.editTextColor, "J 黑");
		type(a, R.id.editTextEngineId, "E123");
		type(a, R.id.editTextCarVin, "LFV123");
		refused(a, "请拍摄车辆正面照片");
		shoot(a, R.id.imageViewCarPhoto);

		// 内地: types 11/72 need a valid ID number; a region typed by hand is cleared.
		refused(a, "请填写证件号码");
		// The correct check digit for these first 17 digits is '9', so the trailing 0 fails the ID
		// check.
		type(a, R.id.editTextSendCardId, "150428198408070010");
		refused(a, "请填写正确的证件号码");
		type(a, R.id.editTextSendCardId, ID);
		refused(a, "请填写人员姓名");
		type(a, R.id.editTextSendName, "王五");
		refused(a, "请选择出生日期");
		type(a, R.id.editTextInternalBirthday, "1984-08-07");
		// A region typed by hand has no region id.
		type(a, R.id.editTextSendRegion, "喀喇沁旗");
		refused(a, "请选择户籍区划");
		// The refused save also cleared the typed region.
		assertEquals("", text(a, R.id.editTextSendRegion));
		Intent req = tap(a, R.id.editTextSendRegion);
		// The picker's result supplies both the region id and the name.
		shadowOf(a).receiveResult(req, Activity.RESULT_OK,
				new Intent().putExtra("region_id", "150428").putExtra("region_name", "喀喇沁旗"));
		refused(a, "请填写联系电话");
		type(a, R.id.editTextSendTel, "13800000000");
		// The last 内地 rule; the test then switches to 境外, still with no sender photo.
		refused(a, "请拍摄送车人照片");

		// 境外: the card number is not an ID number; visa type M asks for no visa number.
		a.findViewById(R.id.rbtForeign).performClick();
		// Switching to 境外 sets this card type by default.
		assertEquals("60 边境通行证", text(a, R.id.editTextSendCardType));
		refused(a, "请填写证件号码");
		// A foreign card number is not run through the ID check.
		type(a, R.id.editTextSendCardId, "E12345678");
		refused(a, "请填写送车人名");
		type(a, R.id.editTextSendNameFirst, "john");
		// Entered in lowercase; the saved row holds the name upper-cased, with the surname first
		// in F_SEND_NAME.
		type(a, R.id.editTextSendSurname, "smith");
		refused(a, "请选择人员国籍");
		type(a, R.id.editTextSendNationality, "USA 美国");
		type(a, R.id.editTextForeignBirthday, "1980-01-02");
		refused(a, "请选择签证类型");
		// Type M asks for no visa number, so the next refusal is about the stay date.
		visa(a, "M 【M】商贸签证");
		refused(a, "请选择在华停留期至");
		// Type Z makes the visa number required.
		visa(a, "Z 【Z】职业签证");
		refused(a, "请填写签证号码");
		type(a, R.id.editTextSendVisaNum, "V001");
		type(a, R.id.editTextSendStayDate, "2026-12-31");
		type(a, R.id.editTextSendEntryDate, "2024-01-15");
		type(a, R.id.editTextSendEntryPort, "F150781 满洲里");
		type(a, R.id.editTextSendStayWhy, "05 就业");
		// The sender photo is still missing, so the same message comes back for the foreign
		// sender.
		refused(a, "请拍摄送车人照片");
		shoot(a, R.id.imageViewSenderPhoto);

		// The accident and suspect pages count only while flagged.
		a.findViewById(R.id.rbtAccident).performClick();
		refused(a, "请填写事故证明编号");
		type(a, R.id.editTextAccidentId, "SG" + "0123456789".repeat(4)); // 42 wide
		refused(a, "事故证明编号过长");
		// A short number passes the length rule.
		type(a, R.id.editTextAccidentId, "SG1");
		type(a, R.id.editTextManageUnit, "交警支队");
		type(a, R.id.editTextPart, "01 车头");
		type(a, R.id.editTextAccidentComment, "前部撞毁");
		// Every accident field is filled, so only the photo is missing.
		refused(a, "请拍摄损毁部位照片");
		// Clearing the flag drops the whole accident page from the checks, so the save no longer
		// needs its photo.
		a.findViewById(R.id.rbtNotAccident).performClick();
		a.findViewById(R.id.rbtSuspect).performClick();
		refused(a, "请选择可疑情况类别");
		type(a, R.id.editTextSuspectType, "9 其他可疑情况");
		refused(a, "请填写可疑描述");
		// Clearing the suspect flag likewise removes its two rules.
		a.findViewById(R.id.rbtNotSuspect).performClick();

		tap(a, R.id.textViewMore);
		waitFor(a::isFinishing);
		Map<String, String> car = row("vehicle", "SELECT * FROM T_CAR WHERE F_CAR_ID='蒙A123456789012'");
		String regId = car.get("F_REG_ID");
		// Both flags were cleared before the save.
		assertEquals("0|0", join(car, "F_ACCIDENT", "F_SUSPECT"));
		assertEquals(0, records("T_ACCIDENT", regId));
		// F_SEND_TYPE "1" is the foreign sender. Dates are stored as yyyyMMdd. The region is NULL,
		// printed as "null", even though one was picked on the 内地 page.
		assertEquals("1|60 边境通行证|E12345678|SMITHJOHN|SMITH|JOHN|USA 美国|19800102|Z 【Z】职业签证|V001|20261231|20240115|F150781 满洲里|05 就业|null",
				join(row("vehicle", "SELECT * FROM T_EXCHANGE WHERE F_REG_ID='" + regId + "'"), "F_SEND_TYPE",
						"F_SEND_CARD_TYPE", "F_SEND_CARD_ID", "F_SEND_NAME", "F_SEND_EN_SURNAME", "F_SEND_EN_NAME",
						"F_SEND_NATIONALITY", "F_SEND_BIRTHDAY", "F_SEND_VISETYPE", "F_SEND_VISENUM",
						"F_SEND_STAYDATE", "F_SEND_ENTRYDATE", "F_SEND_ENTRYPORT", "F_SEND_STAYWHY", "F_SEND_REGION"));
	}

	// ---- helpers: the Receive tab, taps, pickers, the camera and the databases ----

	/** Opens Home's 收车 tab (the app started and activated) and taps one of its items; builds what it starts. */
	private static <T extends Activity> T fromReceiveTab(int itemId, Class<T> expected) {
		// Shorthand for the generic fromTab in AppTest, always on the Receive tab.
		return fromTab(R.id.textViewReceive, itemId, expected);
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Runs what the screen posted while it was being set up.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Sets the text directly, without key events; throws ClassCastException if the view is not an
	 * EditText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps 保存 and expects it refused with the message. */
	private static void refused(UndertakeActivity a, String message) {
		tap(a, R.id.textViewMore);
		assertEquals(message, toast());
		// A refused save must leave the screen open.
		assertFalse(a.isFinishing());
	}

	/** Picks the visa type; the picker's result decides whether the visa number is asked for. */
	private static void visa(UndertakeActivity a, String value) {
		Intent req = tap(a, R.id.editTextSendVisaType);
		// Answers the visa picker directly with its "value" extra.
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("value", value));
	}

	/** Hands the picker's result back to the screen that started it. */
	private static void back(Activity caller, Intent request, Activity picker) {
		// The picker must have finished, so its result is final before it is handed back.
		assertTrue(picker.isFinishing());
		// Passes the picker's own result code and intent to the screen's onActivityResult.
		shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a dictionary field and picks the row "code name" in DicListActivity. */
	private static void pickDic(Activity a, int id, String value) {
		// Taps the field and opens the dictionary list with the request, so the list knows which
		// dictionary to show.
		Intent req = tap(a, id);
		DicListActivity dic = open(DicListActivity.class, req);
		clickRow(dic.findViewById(R.id.listDic), R.id.textViewDic, value);
		back(a, req, dic);
	}

	/**
	 * Marks a record uploaded by SQL, as a successful upload (which needs the server) leaves
	 * it: F_IS_UPLOAD='1' with the upload time, and its photos moved from photo/ to history/.
	 */
	private void markUploaded(String regId, String time) {
		// The time and reg id are bound to the placeholders.
		exec("vehicle", "UPDATE T_CAR SET F_IS_UPLOAD='1', F_UPLOAD_TIME=? WHERE F_REG_ID=?", time, regId);
		for (String head : new String[] { "C", "O", "A" }) {
			File from = photo(regId, head, false);
			File to = photo(regId, head, true);
			to.getParentFile().mkdirs();
			// A head with no photo on disk, such as A for an unflagged car, is skipped.
			if (from.exists()) assertTrue(from.renameTo(to));
		}
	}

	/** How many rows of the table belong to the record. */
	private static int records(String table, String regId) {
		// The reg id is written into the SQL directly, so it must not contain quotes.
		return count("vehicle", "SELECT COUNT(*) AS N FROM " + table + " WHERE F_REG_ID='" + regId + "'");
	}

	/** Long-presses the list row of the plate, as MyListView reports it. */
	private static void longPress(UndertakeNoUploadActivity a, String plate) {
		ListView list = a.findViewById(R.id.listView);
		// Fails the test if no row shows the plate.
		int pos = findRow(list, R.id.txt_title, plate);
		// Calls the long-press listener directly with a freshly built row view, passing the
		// position as the id as well.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String texts(Activity a, int... ids) {
		StringBuilder b = new StringBuilder();
		// Joins the texts with "|" in the order the ids are given.
		for (int id : ids) b.append(b.length() == 0 ? "" : "|").append(text(a, id));
		return b.toString();
	}

	/** Clicks the list row whose text view shows the text, as a finger would. */
	private static void clickRow(ListView list, int textId, String text) {
		int pos = findRow(list, textId, text);
		// Passes the row view and the adapter's id, as a real tap on that row would.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int findRow(ListView list, int textId, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built with getView, so rows that are not on screen are found too.
			TextView t = adapter.getView(i, null, list).findViewById(textId);
			if (t != null && text.equals(t.getText().toString())) return i;
		}
		// fail throws, so the -1 below is never returned.
		fail("no row " + text);
		return -1;
	}

	private static int rowCount(ListView list) {
		// 0 until the list has an adapter.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static String today() {
		// Today's local date in the form used by photo folders and reg ids.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	private static String join(Map<String, String> row, String... keys) {
		StringBuilder b = new StringBuilder();
		// A missing key and a NULL column both print as "null".
		for (String k : keys) b.append(b.length() == 0 ? "" : "|").append(row.get(k));
		return b.toString();
	}
}
