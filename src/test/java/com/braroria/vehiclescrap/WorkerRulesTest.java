/*
 * Tests the rules the worker screens rely on: MyIDCard's checks by level, conversion from 15 to 18
 * digits, and parsing. It also covers the order in which the registration form validates its
 * fields, refusals driven by a card's leave and upload state, and detail opened for a missing id.
 * It reuses WorkerTest's fixed IDs and static helpers. save taps the title-bar button and returns
 * the latest toast, so each assertion sees the first check that failed.
 */
package com.braroria.vehiclescrap;

import static com.braroria.vehiclescrap.WorkerTest.MAN;
import static com.braroria.vehiclescrap.WorkerTest.WOMAN;
import static com.braroria.vehiclescrap.WorkerTest.open;
import static com.braroria.vehiclescrap.WorkerTest.popupButton;
import static com.braroria.vehiclescrap.WorkerTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.braroria.utils.MyIDCard;
import com.braroria.vehiclescrap.activity.CardIdActivity;
import com.braroria.vehiclescrap.activity.worker.WorkerAddActivity;
import com.braroria.vehiclescrap.activity.worker.WorkerDetailActivity;
import com.braroria.vehiclescrap.activity.worker.WorkerLogoutActivity;
import com.braroria.vehiclescrap.activity.worker.WorkerLogoutAddActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.List;

/** The rules the worker jobs rest on: ID checks, duplicate checks, validation order. */
public class WorkerRulesTest extends AppTest {

	@Test
	public void idNumbersAreCheckedByLevelConvertedAndParsed() {
		// level 1: the length only
		assertTrue(MyIDCard.check("ABCDEFGHIJKLMNO", 1));
		// At level 1, fifteen characters pass even as letters, while seventeen fail.
		assertFalse(MyIDCard.check("15042819840807001", 1));
		// level 2: province, real birth date, digits; not the check digit
		assertTrue(MyIDCard.check("150428198408070018", 2));
		assertFalse("no province 99", MyIDCard.check("990428198408070019", 2));
		assertFalse("30 February", MyIDCard.check("150428198402300019", 2));
		assertFalse("born in the future", MyIDCard.check("150428209901010019", 2));
		assertTrue("15 digits: 1984-08-07", MyIDCard.check("150428840807001", 2));
		// A trailing X is refused in the 15-digit form, which has no check digit.
		assertFalse(MyIDCard.check("15042884080700X", 2));
		// level 3 (and any other level): the GB 11643 check digit too
		assertTrue(MyIDCard.check(MAN, 3));
		assertFalse(MyIDCard.check("150428198408070018", 3));
		assertFalse(MyIDCard.check("150428198408070018", 0));
		assertTrue("check digit X, either case", MyIDCard.check("15042819840807006x", 3));

		// Conversion adds the century and appends the computed check digit, giving MAN; an
		// 18-digit input only has its lowercase x upper-cased.
		assertEquals(MAN, MyIDCard.toCardId18("150428840807001"));
		assertEquals("15042819840807006X", MyIDCard.toCardId18("15042819840807006x"));

		MyIDCard.ParseResult man = MyIDCard.parser("150428840807001");
		// sex is 1 or 2 from the odd or even sequence digit, and region is the first six digits.
		assertEquals(List.of("1", "19840807", "150428"), List.of(man.sex, man.birthday, man.region));
		MyIDCard.ParseResult woman = MyIDCard.parser(WOMAN);
		assertEquals(List.of("2", "19840807", "150102"), List.of(woman.sex, woman.birthday, woman.region));
		// parser returns null for an invalid check digit, so callers must handle null.
		assertNull(MyIDCard.parser("150428198408070018"));

		// the keypad refuses a wrong check digit at the configured level 3
		startLogin();
		CardIdActivity pad = Robolectric.buildActivity(CardIdActivity.class,
				new Intent().putExtra("cardid", "150428198408070018")).setup().get();
		pad.findViewById(R.id.buttonOK).performClick();
		assertEquals("身份证号码有误,请检查", toast());
		// A refusal only shows a toast; the pad is not finished, so no result reaches the caller.
		assertFalse(pad.isFinishing());
	}

	@Test
	public void registrationValidatesEveryFieldInOrderAndStoresA15DigitIdAs18() throws IOException {
		startActivated();
		WorkerAddActivity add = open(R.id.rlAddNew, WorkerAddActivity.class);
		ViewPager pages = add.findViewById(R.id.pager);
		// Fields are filled one at a time in form order, so each save reports the first field
		// still failing.
		assertEquals("请输入身份证号码", save(add));
		text(add, R.id.etCardId, "150428198408070018");
		// A wrong check digit fails here, so the form applies the full check level.
		assertEquals("请输入正确的身份证号码", save(add));
		text(add, R.id.etCardId, "150428840807001");
		assertEquals("请输入姓名", save(add));
		text(add, R.id.etName, "李四");
		// Entering the ID fills nation with a default and address from the ID's region, so these
		// two are blanked to reach their own checks.
		text(add, R.id.etNation, "");
		assertEquals("请选择民族", save(add));
		text(add, R.id.etNation, "01 汉");
		text(add, R.id.etAddress, "");
		assertEquals("请输入户籍地址", save(add));
		text(add, R.id.etAddress, "锦山镇");
		assertEquals("请输入联系电话", save(add));
		text(add, R.id.etLinkTel, "12345");
		// Five digits fail the phone format, while a landline with an area code passes below.
		assertEquals("联系电话格式有误", save(add));
		text(add, R.id.etLinkTel, "0476-8881234");
		assertEquals("请拍摄从业人员照片", save(add));
		assertEquals(0, pages.getCurrentItem());
		shoot(add, R.id.takePhoto);
		// Once the first page passes, the next failure is on the second page, and the pager
		// switches to it.
		assertEquals("请选择现住地区划", save(add));
		assertEquals("the other page is shown", 1, pages.getCurrentItem());
		text(add, R.id.etNowRegion, "150102 新城区");
		text(add, R.id.etNowAddress, "");
		assertEquals("请输入现住地详址", save(add));
		text(add, R.id.etNowAddress, "新华大街1号");
		assertEquals("请选择入职日期", save(add));
		text(add, R.id.etInDate, "2024-03-01");
		save(add);
		assertEquals("登记成功，是否继续登记？", dialogMessage());
		// The 15-digit entry was stored in 18-digit form, with sex derived from it.
		assertEquals(List.of(MAN, "1 男", "锦山镇"), values("SELECT F_CARD_ID,F_SEX,F_ADDRESS FROM T_WORKER"));
	}

	@Test
	public void registrationIsRefusedWhileALeaveIsPendingOrTheWorkerIsInPost() throws IOException {
		startActivated();
		seedWorker(MAN, "王五");
		leave(MAN, "王五", "20240401"); // left, leave not uploaded yet
		seedWorker(WOMAN, "赵六"); // in post
		String rehired = "150102199001010019";
		seedWorker(rehired, "钱七");
		// This worker has the leave flag set but no T_LEAVE row.
		exec("vehicle", "UPDATE T_WORKER SET F_IS_LEAVE='1' WHERE F_CARD_ID=?", rehired); // left, leave uploaded
		WorkerAddActivity add = open(R.id.rlAddNew, WorkerAddActivity.class);
		View saveButton = add.findViewById(R.id.textViewMore);

		text(add, R.id.etCardId, "150428840807001"); // the 15-digit form of MAN
		// The lookup runs as soon as the card is entered and hides save; the 15-digit form still
		// matched the stored 18-digit card.
		assertEquals("该人员存在未上传的离职信息，请先上传离职信息", dialogMessage());
		assertEquals(View.GONE, saveButton.getVisibility());

		text(add, R.id.etCardId, WOMAN);
		assertEquals("该人员未离职，请先登记离职信息并上传", dialogMessage());
		assertEquals(View.GONE, saveButton.getVisibility());

		text(add, R.id.etCardId, rehired);
		// A worker whose leave was uploaded may be registered again, so save shows.
		assertEquals(View.VISIBLE, saveButton.getVisibility());

		// registering a leave: a second one for a card whose leave is still pending
		WorkerLogoutActivity list = open(R.id.rlLogout, WorkerLogoutActivity.class);
		WorkerLogoutAddActivity logout = Robolectric.buildActivity(WorkerLogoutAddActivity.class,
				popupButton(list, R.id.btnAdd)).setup().get();
		assertEquals("请输入身份证号码", save(logout));
		text(logout, R.id.etCardId, MAN);
		assertEquals("请输入姓名", save(logout));
		text(logout, R.id.etName, "王五");
		assertEquals("请选择离职日期", save(logout));
		text(logout, R.id.etLogoutDate, "2024-05-01");
		save(logout);
		// All fields pass, so only the pending-leave rule refuses the save, and the count confirms
		// no second T_LEAVE row was written.
		assertEquals("该从业人员已离职且未上传，不能继续采集", dialogMessage());
		assertEquals(View.GONE, logout.findViewById(R.id.textViewMore).getVisibility());
		assertEquals(1, count("vehicle", "SELECT COUNT(*) FROM T_LEAVE"));
	}

	@Test
	public void detailOfAWorkerDeletedMeanwhileSaysSoAndCloses() {
		startActivated();
		WorkerDetailActivity detail = Robolectric.buildActivity(WorkerDetailActivity.class,
				new Intent().putExtra("workerId", "C0115010200012024030100100001")).setup().get();
		// In a fresh database no worker has this id, so detail reports that and finishes.
		assertEquals("该从业人员不存在或已被删除", toast());
		assertTrue(detail.isFinishing());
	}

	/** Taps the title-bar 保存 and returns the latest toast. */
	private static String save(Activity a) {
		tap(a, R.id.textViewMore);
		return toast();
	}
}
