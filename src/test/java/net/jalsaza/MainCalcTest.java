/*
 * Checks that MainCalc, once created and focused, puts CalcHandler's LCD first in the main layout
 * and that the LCD reports itself initialized.
 */
package net.jalsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import net.jalsaza.objs.CalcAction;
import net.jalsaza.objs.CalcHandler;
import net.jalsaza.objs.CalcLCD;
import net.jalsaza.pro.MainCalc;
import net.jalsaza.pro.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainCalcTest {
	@Test
	public void startShowsLcdAboveKeyboard() {
		ActivityController<MainCalc> c = Robolectric.buildActivity(MainCalc.class).setup();
		// Focus is given as in CalcKeys.start, but without draining the looper.
		c.windowFocusChanged(true);
		LinearLayout layout = c.get().findViewById(R.id.mainCalcLayout);
		CalcLCD lcd = CalcHandler.getLCD();
		assertEquals(lcd, layout.getChildAt(0));
		assertTrue(lcd.isInitialized());
	}
}
