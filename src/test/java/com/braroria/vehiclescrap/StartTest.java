/*
 * Checks first launch end to end: starting login creates the four database files under
 * HDVehicleScrap/database, and the login button refuses an empty or wrong password before
 * accepting the seeded one.
 */
package com.braroria.vehiclescrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.braroria.vehiclescrap.activity.home.HomeActivity;
import com.braroria.vehiclescrap.activity.login.LoginActivity;

import org.junit.Test;

import java.io.File;

public class StartTest extends AppTest {

	@Test
	public void startSetsUpAndLogsInWithTheSeededPassword() {
		LoginActivity login = startLogin().get();
		for (String db : new String[] { "dic", "log", "region", "vehicle" }) {
			assertTrue(db, new File(sd + "HDVehicleScrap/database/" + db + ".db3").isFile());
		}
		EditText pwd = login.findViewById(R.id.edtPwd);

		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入登录密码", toast());

		pwd.setText("2");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("登录密码错误", toast());
		// A wrong password starts no screen, so nextStarted returns null.
		assertNull(nextStarted(login));

		// The padded " 1 " is accepted, so the entry is trimmed before comparison; success starts
		// Home and finishes the login screen.
		pwd.setText(" 1 ");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}
}
