/*
 * Opens the real settings activity from the calculator's menu and changes preferences through its
 * Preference objects. The running calculator must apply each change once the looper is drained.
 * Other tests check that a full restart restores saved state, that the doc viewer loads its URL,
 * that exit finishes the activity, that full screen is applied on resume, and that the app keeps
 * portrait after rotation.
 */
package net.jalsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.jalsaza.math.atomInterHistory;
import net.jalsaza.math.atomStack;
import net.jalsaza.math.atomStackAngleMeasure;
import net.jalsaza.objs.CalcDocViewer;
import net.jalsaza.objs.CalcHandler;
import net.jalsaza.objs.CalcSettings;
import net.jalsaza.pro.MainCalc;
import net.jalsaza.pro.R;

/**
 * The settings screen applied to the running calculator, saved state, the documentation viewer,
 * exit, full screen and portrait.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private CalcSettings openSettings(MainCalc Calc) {
		CalcKeys.press(Calc, "menu:settings");
		// Robolectric records the intent fired by the menu instead of starting the activity, so
		// the test builds the activity itself from that intent.
		Intent next = shadowOf(Calc).getNextStartedActivity();
		assertEquals(CalcSettings.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(CalcSettings.class, next).setup().get();
	}

	@Test
	@SuppressWarnings("deprecation")
	public void precisionAndComplexApplied() {
		MainCalc calc = CalcKeys.start().get();
		CalcSettings settings = openSettings(calc);
		((ListPreference) settings.findPreference(calc.getString(R.string.precisionKey))).setValue("3");
		((CheckBoxPreference) settings.findPreference(calc.getString(R.string.allowComplexKey))).setChecked(true);
		// Idling lets the calculator react to the changed preferences before keys are pressed.
		CalcKeys.idle();
		atomInterHistory h = CalcHandler.getInter().getHistory();
		// With precision 3, 2÷3 prints as 0.667.
		CalcKeys.press(calc, "2 \u00f7 3 ENTER");
		assertEquals("0.667", h.getResult(0).asString(CalcHandler.getStack().prec()));
		CalcKeys.press(calc, "\u221a \u2212 4 ENTER");
		assertTrue(h.getResult(0).isComplex());
		((CheckBoxPreference) settings.findPreference(calc.getString(R.string.allowComplexKey))).setChecked(false);
		// With complex off again, √−4 gives NaN instead of 2i.
		CalcKeys.press(calc, "\u221a \u2212 4 ENTER");
		assertEquals("NaN", h.getResult(0).toString());
	}

	@Test
	public void stateSurvivesRestart() {
		ActivityController<MainCalc> c = CalcKeys.start();
		// 2+3 makes the first history entry, and MSTO stores 5 in memory. "7 STO Q ENTER" stores 7
		// in Q and adds a second entry. One DRG press is expected to select degrees. RPN mode then
		// holds 4 and 6.
		CalcKeys.press(c.get(), "2 + 3 ENTER MSTO 7 STO Q ENTER DRG menu:workingMode dialog:0 4 ENTER 6 ENTER");
		c.pause().stop().destroy();

		c = CalcKeys.start();
		atomStack stack = CalcHandler.getStack();
		assertEquals("CalcRPN", CalcKeys.handler().getCurrentObject().name());
		assertEquals(2, stack.count());
		assertEquals("6", stack.getAtom(0).asString(9));
		assertEquals("4", stack.getAtom(1).asString(9));
		assertEquals(2, CalcHandler.getInter().getHistory().count());
		// Index 1 is the older entry, "2+3".
		assertEquals("2+3", CalcHandler.getInter().getHistory().getExpression(1));
		assertEquals("7", stack.getVariables().getAtom("Q").asString(9));
		assertEquals("5", stack.memRcl().asString(9));
		assertEquals(atomStackAngleMeasure.samDegree, stack.angleMeasure());
	}

	@Test
	public void docViewerLoadsItsUrl() {
		MainCalc calc = CalcKeys.start().get();
		CalcKeys.press(calc, "menu:doc");
		Intent next = shadowOf(calc).getNextStartedActivity();
		assertEquals(CalcDocViewer.class.getName(), next.getComponent().getClassName());
		CalcDocViewer doc = Robolectric.buildActivity(CalcDocViewer.class, next).setup().get();
		WebView web = doc.findViewById(R.id.docViewer);
		assertEquals("https://docs.example/doc/d.php", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void exitFinishes() {
		MainCalc calc = CalcKeys.start().get();
		CalcKeys.press(calc, "menu:exit");
		assertTrue(calc.isFinishing());
	}

	@Test
	public void fullScreenOnResumeAndPortraitAfterRotation() {
		ActivityController<MainCalc> c = CalcKeys.start();
		CalcSettings settings = openSettings(c.get());
		((CheckBoxPreference) settings.findPreference(c.get().getString(R.string.fullScreenModeKey))).setChecked(true);
		// Full screen is applied on resume, so pausing and resuming picks up the new preference.
		c.pause().resume();
		int flags = c.get().getWindow().getAttributes().flags;
		assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// After a change to landscape, the activity is expected to request portrait.
		Configuration land = new Configuration(c.get().getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(land);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, c.get().getRequestedOrientation());
	}
}
