/*
 * Drives MainCalc under Robolectric the way a user would. press splits a whitespace-separated
 * string into tokens and runs each one as a menu click, a dialog item click or a keyboard touch.
 * The main looper is drained after every token so that work posted by the app finishes before the
 * next token. pressKey searches labels in order: base layer, then shift, then alpha; the first
 * match wins.
 */
package net.jalsaza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import net.jalsaza.objs.CalcHandler;
import net.jalsaza.objs.CalcKeyboard;
import net.jalsaza.objs.CalcSkin;
import net.jalsaza.pro.MainCalc;
import net.jalsaza.pro.R;

/**
 * Starts MainCalc as a user does and presses keys by touching the keyboard at each key's centre.
 * A label on the shift layer is reached through SHIFT, one on the alpha layer through ALPHA;
 * "menu:<id>" picks a menu item and "dialog:<n>" the n-th item of the open dialog.
 */
public final class CalcKeys {
	public static ActivityController<MainCalc> start() {
		ActivityController<MainCalc> c = Robolectric.buildActivity(MainCalc.class).setup();
		// Window focus is delivered and the looper drained so that anything the activity queued
		// has run before callers read its state.
		c.windowFocusChanged(true);
		idle();
		return c;
	}

	public static CalcHandler handler() {
		// The handler is reached through the LCD held statically by CalcHandler, so it belongs to
		// the most recently started activity.
		return CalcHandler.getLCD().getCalcHandler();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void press(MainCalc activity, String Keys) {
		for (String label : Keys.trim().split("\\s+")) {
			if (label.startsWith("menu:")) {
				// The id is resolved by resource name, so "menu:settings" clicks the item whose id
				// is R.id.settings.
				int id = activity.getResources().getIdentifier(label.substring(5), "id", activity.getPackageName());
				shadowOf(activity).clickMenuItem(id);
			} else if (label.startsWith("dialog:")) {
				// The index is zero-based into the items of the most recently shown alert dialog.
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(label.substring(7)));
			} else {
				pressKey(activity, label);
			}
			idle();
		}
	}

	private static void pressKey(MainCalc activity, String label) {
		// The keyboard is taken to be the second child of the main layout, after the LCD.
		CalcKeyboard kb = (CalcKeyboard) ((LinearLayout) activity.findViewById(R.id.mainCalcLayout)).getChildAt(1);
		for (CalcSkin.Key k : kb.getKeys()) {
			if (label.equals(k.label)) {
				touch(kb, k);
				return;
			}
		}
		for (CalcSkin.Key k : kb.getKeys()) {
			if (label.equals(k.shiftLabel)) {
				// SHIFT is pressed once before the key.
				pressKey(activity, "SHIFT");
				touch(kb, k);
				return;
			}
		}
		for (CalcSkin.Key k : kb.getKeys()) {
			if (label.equals(k.alphaLabel)) {
				// ALPHA is pressed both before and after the key, unlike SHIFT.
				pressKey(activity, "ALPHA");
				touch(kb, k);
				pressKey(activity, "ALPHA");
				return;
			}
		}
		// A label found on no layer fails at once instead of being skipped.
		throw new IllegalArgumentException("No key labelled " + label);
	}

	private static void touch(CalcKeyboard kb, CalcSkin.Key k) {
		long t = SystemClock.uptimeMillis();
		// Down and up are sent with the same timestamp at the centre of k.rect. The rect is read
		// as it stands, so the keyboard must already have been laid out.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, k.rect.exactCenterX(), k.rect.exactCenterY(), 0);
			kb.dispatchTouchEvent(e);
			// recycle returns the event to MotionEvent's pool once it has been dispatched.
			e.recycle();
		}
	}
}
