/*
 * Checks two shared helpers: MyText.getNextOrderId's increment with zero padding, and
 * MyHintEditText switching out of and back from detail mode.
 */
package com.braroria.vehiclescrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.braroria.utils.MyText;
import com.braroria.widgets.MyHintEditText;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The shared text and field helpers the screens rest on. */
public class UtilsTest extends AppTest {

	@Test
	public void nextOrderIdKeepsTheWidthAndTakesLongIds() {
		// The id is incremented and left-padded to the given width: 0042 becomes 0043 at width 4.
		// The 15-digit case lies beyond int range, so the increment must not overflow there.
		assertEquals("0043", MyText.getNextOrderId("0042", 4));
		assertEquals("202412150000100", MyText.getNextOrderId("202412150000099", 15));
	}

	@Test
	public void hintFieldIsEditableAgainAfterDetailMode() {
		MyHintEditText field = new MyHintEditText(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.hint, "姓名").addAttribute(R.attr.is_detail, "true").build());
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888));
		// The field is laid out and drawn before the flags are read, matching how it appears on
		// screen.
		field.layout(0, 0, 300, 60);
		field.draw(canvas);
		assertFalse(field.isFocusable() || field.isClickable());

		// Turning detail mode off and drawing again must restore focus, click and long-click
		// together.
		field.setIsDetail(false);
		field.draw(canvas);
		assertTrue(field.isFocusable() && field.isClickable() && field.isLongClickable());
	}
}
