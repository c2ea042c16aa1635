/*
 * Robolectric tests that start MainCalc through CalcKeys and check key input, click sound and
 * haptic feedback, and the skin select dialog. Before each test, two files are written into the
 * app's external "skins" folder. One is a copy of the bundled classic skin renamed "Big" and cut
 * to 3 rows. The other is truncated JSON, which the dialog tests expect to be left out of the
 * list. Results are read back from CalcHandler's static getters, and its private sound pool is
 * reached by reflection.
 */
package net.jalsaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.media.SoundPool;
import android.view.HapticFeedbackConstants;
import android.widget.LinearLayout;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import net.jalsaza.objs.CalcHandler;
import net.jalsaza.pro.MainCalc;
import net.jalsaza.pro.R;

/**
 * Keys by touch, click and haptic feedback, and the skin dialog with external skins.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {
	private Application _app;

	@Before
	public void writeExternalSkins() throws Exception {
		_app = RuntimeEnvironment.getApplication();
		File dir = _app.getExternalFilesDir("skins");
		try (InputStream in = _app.getAssets().open("skins/classic.json")) {
			String classic = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// Both replacements need an exact text match in classic.json, such as "rows": 5 with
			// one space. If either fails, big.json stays a plain copy and the dialog test fails on
			// the name or on rows 3.
			String big = classic.replace("\"Classic\"", "\"Big\"").replace("\"rows\": 5", "\"rows\": 3");
			Files.write(new File(dir, "big.json").toPath(), big.getBytes(StandardCharsets.UTF_8));
		}
		// Cut off after the first key, so the file cannot be parsed; only "Classic" and "Big" may
		// appear in the dialog.
		Files.write(new File(dir, "broken.json").toPath(), "{ \"name\": ".getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void touchReachesCurrentObjectWithClickAndHaptic() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_app);
		// commit() writes the preferences before start(), so click and haptic are already on when
		// the activity is created.
		prefs.edit().putBoolean(_app.getString(R.string.keyboardClickKey), true)
			.putBoolean(_app.getString(R.string.keyboardHapticKey), true).commit();
		MainCalc a = CalcKeys.start().get();
		// 7 shows that × binds tighter than +: 2 × 3 = 6, then 1 + 6 = 7, not (1 + 2) × 3 = 9.
		CalcKeys.press(a, "1 + 2 \u00d7 3 ENTER");
		assertEquals("7", CalcHandler.getInter().getHistory().getResult(0).toString());
		CalcKeys.press(a, "X");
		assertEquals("X", CalcKeys.handler().getCurrentObject().getInputLine().buffer());
		// _sounds is private and is read by name, so renaming it breaks this test only at run
		// time.
		Field sounds = CalcHandler.class.getDeclaredField("_sounds");
		sounds.setAccessible(true);
		assertTrue(shadowOf((SoundPool) sounds.get(CalcKeys.handler())).wasResourcePlayed(R.raw.click1));
		LinearLayout layout = a.findViewById(R.id.mainCalcLayout);
		// Child 1 of mainCalcLayout is taken as the view that must have performed the keyboard tap
		// feedback.
		assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, shadowOf(layout.getChildAt(1)).lastHapticFeedbackPerformed());
	}

	@Test
	public void skinDialogSwitchesSkinAndKeepsItAfterRestart() {
		ActivityController<MainCalc> c = CalcKeys.start();
		CalcKeys.press(c.get(), "menu:skins");
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		assertArrayEquals(new CharSequence[] { "Classic", "Big" }, items);
		// Picks index 1 of the list shown above, the external "Big" skin.
		CalcKeys.press(c.get(), "dialog:1");
		assertEquals("Big", CalcKeys.handler().getCurrentSkin().skinName());
		assertEquals(3, CalcHandler.getLCD().rows());
		// Destroys the activity so the next start() must restore the chosen skin from stored
		// state.
		c.pause().stop().destroy();

		CalcKeys.start();
		assertEquals("Big", CalcKeys.handler().getCurrentSkin().skinName());
		assertEquals(3, CalcHandler.getLCD().rows());
	}

	@Test
	public void externalSkinsOnlyWhenAllowed() {
		CalcKeys.start();
		// Turned off after start but before the dialog opens; big.json still exists from the
		// setup, yet only the bundled skin is listed.
		CalcKeys.handler().allowExternalSkins(false);
		CalcKeys.handler().openSkinSelectDialog();
		assertArrayEquals(new CharSequence[] { "Classic" }, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}
}
