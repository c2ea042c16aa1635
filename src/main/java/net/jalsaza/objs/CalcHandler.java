/*
 * One handler builds the math engine and links its parts, then sets up the views and screen
 * objects. The calls must come in this order: the constructor, then initialize(layout), then
 * resize once the layout has a size, then loadState. loadState and showAngle use the LCD and the
 * RPN and ALG objects that initialize creates. A touch on the keyboard goes to keyPressed, which
 * picks the action for the current layer, then to execAction, and then to the current object's
 * execAction and drawObject. A settings change arrives through onSharedPreferenceChanged, and
 * destroy unregisters that listener and releases the click sound.
 */
package net.jalsaza.objs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.jalsaza.math.atom;
import net.jalsaza.math.atomInter;
import net.jalsaza.math.atomInterHistory;
import net.jalsaza.math.atomList;
import net.jalsaza.math.atomStack;
import net.jalsaza.math.atomStackAngleMeasure;
import net.jalsaza.math.atomStackUndo;
import net.jalsaza.math.atomUtils;
import net.jalsaza.pro.R;

/**
 * Joins the math engine to the screen and the keys: it builds and wires the engine, adds the LCD
 * and the keyboard to the activity's layout, keeps the current screen object, dispatches the
 * keys, applies the settings and saves and restores the state. One per activity; the engine parts
 * are static because the screen objects reach them statically.
 */
public class CalcHandler implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = "JalsaZa.CalcHandler";
	/**
	 * STATE is a private preferences file used only by saveState and loadState, kept apart from
	 * the default settings.
	 */
	private static final String STATE = "CalcState";
	private static final String DEFAULT_SKIN = CalcSkin.ASSET_DIR + "/classic.json";
	/**
	 * showAngle indexes this array by atomStackAngleMeasure's ordinal, so the labels must follow
	 * that enum's declared order.
	 */
	private static final String[] ANGLE_LABELS = { "RAD", "DEG", "GRAD" };

	/**
	 * Each new handler replaces these static engine parts, so getStack, getInter and getLCD return
	 * the most recently built ones.
	 */
	private static atomStack _stack;
	private static atomInter _inter;
	private static atomInterHistory _history;
	private static atomList _const;
	private static atomList _vars;
	private static atomStackUndo _undo;
	private static CalcLCD _lcd = null;
	/**
	 * resize sets this to the layout width divided by the skin width. A 1080-pixel layout with a
	 * 360-unit skin gives 3.0.
	 */
	private static float _scale = 1.0f;

	private Activity _activity;
	private SharedPreferences _prefs;
	private LinearLayout _layout;
	private CalcKeyboard _keyboard;
	private CalcSkin _skin = null;
	/**
	 * _current receives every key. _previous holds the object that was current before the last
	 * activateObject call.
	 */
	private CalcObject _current = null, _previous = null, _rpn, _alg;
	private boolean _allowConstants = false, _allowExternalSkins = false, _skinLoaded = false;
	private boolean _shift = false, _alpha = false, _click = false, _haptic = false;
	private SoundPool _sounds;
	private int _clickSound;

	public CalcHandler(Activity activity) {
		_activity = activity;
		_prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		_stack = new atomStack();
		_inter = new atomInter();
		_history = new atomInterHistory();
		_const = new atomList();
		_const.addAtom(new atom(Math.PI), "\u03c0", "Pi, circumference / diameter");
		_const.addAtom(new atom(Math.E), "e", "Euler's number, base of LN");
		_const.setImmune(true);
		_vars = new atomList();
		// The variables list starts with X set to 0.
		_vars.addAtom(new atom(0), "X");
		_undo = new atomStackUndo(10);

		// The stack and the interpreter point at each other and share the same constants and
		// variables lists, and the history points back to the stack. All of this is wired before
		// anything is evaluated.
		_inter.setStack(_stack);
		_inter.setHistory(_history);
		_inter.setConst(_const);
		_inter.setVars(_vars);
		_stack.setInter(_inter);
		_stack.setConst(_const);
		_stack.setVars(_vars);
		_stack.setUndo(_undo);
		_history.setStack(_stack);

		// Built before it is installed, so it passes crashes on to the handler installed now.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CalcExceptionHandler))
			Thread.setDefaultUncaughtExceptionHandler(new CalcExceptionHandler(getPackageInfo(activity)));
	}

	public static atomStack getStack() { return _stack; }

	public static atomInter getInter() { return _inter; }

	public static CalcLCD getLCD() { return _lcd; }

	/**
	 * With _scale 3.0, scaleWidth(10) returns 30.
	 */
	public static int scaleWidth(int Width) { return Math.round(Width * _scale); }

	public void allowConstants(boolean Allow) { _allowConstants = Allow; }

	public void allowExternalSkins(boolean Allow) { _allowExternalSkins = Allow; }

	public boolean isSkinLoaded() { return _skinLoaded; }

	public CalcSkin getCurrentSkin() { return _skin; }

	public CalcObject getPreviousObject() { return _previous; }

	public CalcObject getCurrentObject() { return _current; }

	/**
	 * Turns a string resource id into the preference key stored under it.
	 */
	private String key(int Id) { return _activity.getString(Id); }

	/**
	 * Package name, version name and version code as one string.
	 */
	public static String getPackageInfo(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return String.format("%s %s (%d)", pi.packageName, pi.versionName, pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package manager does not know the package, only the package name is returned.
			return context.getPackageName();
		}
	}

	public static void checkFullScreenMode(Activity activity) {
		boolean full = PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean(activity.getString(R.string.fullScreenModeKey), false);
		// The flag is cleared when the setting is off, so this call also undoes full-screen mode.
		if (full) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void initialize(LinearLayout Layout) {
		_layout = Layout;
		_lcd = new CalcLCD(_activity, this);
		_keyboard = new CalcKeyboard(_activity, this);
		// Both views start with height 0. resize gives them their real heights from the skin's
		// lcdShare.
		_layout.addView(_lcd, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		_layout.addView(_keyboard, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// The screen objects are created after _lcd because the CalcObject constructor takes
		// CalcHandler.getLCD().
		_rpn = new CalcRPN(this, null, "CalcRPN");
		_alg = new CalcALG(this, null, "CalcALG");
		_sounds = new SoundPool.Builder().setMaxStreams(2).build();
		_clickSound = _sounds.load(_activity, R.raw.click1, 1);
		// Settings are applied before the listener is registered, then the angle header is drawn
		// and the mode object becomes current.
		applySettings();
		_prefs.registerOnSharedPreferenceChangeListener(this);
		showAngle();
		activateObject(modeObject());
	}

	private CalcObject modeObject() {
		String mode = _prefs.getString(key(R.string.workingModeKey), _alg.name());
		// Any stored value other than RPN's name, and a missing setting, selects ALG.
		return mode.equals(_rpn.name()) ? _rpn : _alg;
	}

	/**
	 * Activates the working mode's object unless it is already the current one.
	 */
	private void showWorkingMode() {
		if (_current != modeObject()) activateObject(modeObject());
	}

	private void applySettings() {
		try {
			// A precision that is not a number is logged, and the previous precision stays.
			_stack.setPrecision(Integer.parseInt(_prefs.getString(key(R.string.precisionKey), "9")));
		} catch (NumberFormatException e) {
			atomUtils.logError(TAG, "applySettings(): " + e);
		}
		_stack.allowComplex(_prefs.getBoolean(key(R.string.allowComplexKey), false));
		_click = _prefs.getBoolean(key(R.string.keyboardClickKey), false);
		_haptic = _prefs.getBoolean(key(R.string.keyboardHapticKey), false);
		// An open list viewer is given the new precision as well.
		if (_current instanceof CalcAtomListViewer) ((CalcAtomListViewer) _current).setPrecision(_stack.prec());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences Prefs, String Key) {
		// Changes that arrive before an object is current, or after destroy, are ignored.
		if (_current == null) return;
		// A change of working mode only switches objects. Any other change reapplies every setting
		// and redraws.
		if (key(R.string.workingModeKey).equals(Key)) {
			showWorkingMode();
		} else {
			applySettings();
			_current.drawObject();
		}
	}

	/**
	 * Loads the current skin if needed and sizes LCD and keyboard to the layout; Height 0 takes
	 * the layout's own height.
	 */
	public void resize(int Height) {
		// The skin is loaded once: first the saved id, then the default if that fails. If the
		// default also fails, _skin stays null and nothing is sized.
		if (_skin == null && !loadSkin(_prefs.getString(key(R.string.skinKey), DEFAULT_SKIN))) loadSkin(DEFAULT_SKIN);
		int h = Height > 0 ? Height : _layout.getHeight();
		int w = _layout.getWidth();
		// The method returns before the layout has been measured.
		if (_skin == null || w <= 0 || h <= 0) return;
		_scale = (float) w / _skin.width();
		// With h 1600 and lcdShare 0.3, the LCD gets 480 pixels and the keyboard gets 1120.
		int lcdHeight = Math.round(h * _skin.lcdShare());
		_lcd.getLayoutParams().height = lcdHeight;
		_keyboard.getLayoutParams().height = h - lcdHeight;
		_lcd.setup(w, lcdHeight, _skin.lcdRows(), _skin.lcdBack(), _skin.lcdFore());
		_keyboard.setSkin(_skin, w, h - lcdHeight);
		_layout.requestLayout();
		// This is set only after a successful sizing pass.
		_skinLoaded = true;
		if (_current != null) _current.drawObject();
	}

	private boolean loadSkin(String Id) {
		try {
			_skin = CalcSkin.load(_activity, Id);
			return true;
		} catch (Exception e) {
			atomUtils.logError(TAG, "loadSkin(" + Id + "): " + e);
			return false;
		}
	}

	public void activateObject(CalcObject Obj) {
		_previous = _current;
		_current = Obj;
		// activate runs before drawObject because activate fetches the current LCD and sets up the
		// soft keys.
		Obj.activate();
		Obj.drawObject();
	}

	/**
	 * Picks the key's action for the current layer (SHIFT once, ALPHA until pressed again) and
	 * dispatches it, with click and haptic feedback as set.
	 */
	public void keyPressed(CalcSkin.Key Key) {
		if (_click) _sounds.play(_clickSound, 1f, 1f, 0, 0, 1f);
		if (_haptic) _keyboard.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		// SHIFT takes precedence over ALPHA, and a layer without its own action falls back to the
		// plain action. If both layers are on and the key has no shift action, its alpha action is
		// used.
		CalcAction a = (_shift && Key.shift != null) ? Key.shift : (_alpha && Key.alpha != null) ? Key.alpha : Key.action;
		// SHIFT is cleared by any action other than SHIFT itself, so pressing SHIFT again reaches
		// execAction and turns it off there.
		if (_shift && a != CalcAction.baShift) {
			_shift = false;
			showLayers();
		}
		execAction(a);
	}

	/**
	 * SHIFT, ALPHA, VARS, CONST, IPCALC and DRG are handled here; every other action goes to the
	 * current object, which is then drawn again.
	 */
	public boolean execAction(CalcAction Action) {
		// This is true only when ALG or RPN is current and has no child such as an error message.
		// Otherwise VARS, CONST and IPCALC go on to the current object.
		boolean mode = (_current == _rpn || _current == _alg) && !_current.hasChild();
		switch (Action) {
			case baShift:
				_shift = !_shift;
				showLayers();
				return true;
			case baAlpha:
				_alpha = !_alpha;
				showLayers();
				return true;
			case baDRG:
				atomStackAngleMeasure[] m = atomStackAngleMeasure.values();
				// Steps to the next angle unit in enum order and wraps from the last unit back to
				// the first.
				_stack.setAngleMeasure(m[(_stack.angleMeasure().ordinal() + 1) % m.length]);
				showAngle();
				return true;
			case baVars:
				if (!mode) break;
				openList(_vars, CalcAtomListViewer.NAME_VALUE, "VARIABLES");
				return true;
			case baConst:
				if (!mode || !_allowConstants) break;
				openList(_const, CalcAtomListViewer.NAME_DESCR, "CONSTANTS");
				return true;
			case baIPCalc:
				if (!mode) break;
				// The IP calculator is opened with the current object as its parent.
				activateObject(new CalcIPCalc(this, _current, "CalcIPCalc"));
				return true;
			default:
				break;
		}
		// The current object is redrawn whether or not it handled the action.
		boolean processed = _current.execAction(Action);
		_current.drawObject();
		return processed;
	}

	private void openList(atomList List, int Format, String Title) {
		// The viewer's parent is whichever object was current when it opened.
		CalcAtomListViewer v = new CalcAtomListViewer(this, _current, "CalcAtomListViewer");
		v.setAtomList(List);
		v.setFormat(Format);
		v.setTitle(Title);
		v.setPrecision(_stack.prec());
		activateObject(v);
	}

	private void showLayers() {
		// Header field 1 shows the angle unit, field 2 SHIFT and field 3 ALPHA. A null value
		// clears the field.
		_lcd.setHeader(2, _shift ? "SHIFT" : null);
		_lcd.setHeader(3, _alpha ? "ALPHA" : null);
	}

	private void showAngle() {
		_lcd.setHeader(1, ANGLE_LABELS[_stack.angleMeasure().ordinal()]);
	}

	public void openSkinSelectDialog() {
		final List<CalcSkin> skins = new ArrayList<CalcSkin>();
		List<String> names = new ArrayList<String>();
		// Skins that fail to load are skipped in both lists, so the dialog's index always points
		// at the matching skin.
		for (String id : CalcSkin.listSkins(_activity, _allowExternalSkins)) {
			try {
				CalcSkin s = CalcSkin.load(_activity, id);
				skins.add(s);
				names.add(s.skinName());
			} catch (Exception e) {
				atomUtils.logError(TAG, "openSkinSelectDialog(): skipping " + id + ": " + e);
			}
		}
		new AlertDialog.Builder(_activity)
			.setTitle(R.string.skinTitle)
			.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					_skin = skins.get(which);
					// The skin's id is saved so the next resize after a restart loads the same
					// skin.
					_prefs.edit().putString(key(R.string.skinKey), _skin.id()).apply();
					resize(_layout.getHeight());
				}
			})
			.show();
	}

	public void openModeSelectDialog() {
		final String[] values = _activity.getResources().getStringArray(R.array.workingModeValues);
		new AlertDialog.Builder(_activity)
			.setTitle(R.string.workingModeTitle)
			.setItems(R.array.workingModeDescriptions, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					_prefs.edit().putString(key(R.string.workingModeKey), values[which]).apply();
					// showWorkingMode does nothing when the mode object is already current, so a
					// repeat call from the preference listener is harmless.
					showWorkingMode();
				}
			})
			.show();
	}

	public void openSettings() {
		_activity.startActivity(new Intent(_activity, CalcSettings.class));
	}

	public void openDocViewer() {
		_activity.startActivity(new Intent(_activity, CalcDocViewer.class));
	}

	/**
	 * Stack (lowest level first), ALG history, variables, memory and angle unit as JSON; the
	 * working mode is kept in its setting.
	 */
	public void saveState() {
		try {
			JSONArray stack = new JSONArray();
			// The loop runs from the highest index down so that loadState, pushing the entries in
			// array order, rebuilds the same order.
			for (int j = _stack.count() - 1; j >= 0; j--) stack.put(_stack.getAtom(j).toJSONObject());
			JSONArray history = new JSONArray();
			for (int j = 0; j < _history.count(); j++) {
				JSONObject o = new JSONObject();
				o.put("Exp", _history.getExpression(j));
				o.put("Result", _history.getResult(j).toJSONObject());
				history.put(o);
			}
			_activity.getSharedPreferences(STATE, Context.MODE_PRIVATE).edit()
				.putString("stack", stack.toString())
				.putString("history", history.toString())
				.putString("vars", _vars.toJSONArray().toString())
				.putString("mem", _stack.memRcl().toJSONObject().toString())
				.putString("angle", _stack.angleMeasure().name())
				.apply();
		} catch (JSONException e) {
			atomUtils.logError(TAG, "saveState(): " + e);
		}
	}

	/**
	 * A missing saved state leaves the engine empty; an unreadable one empties stack and history.
	 */
	public void loadState() {
		SharedPreferences st = _activity.getSharedPreferences(STATE, Context.MODE_PRIVATE);
		try {
			JSONArray stack = new JSONArray(st.getString("stack", "[]"));
			// The entries are pushed onto the existing stack, so this method expects an empty
			// engine.
			for (int j = 0; j < stack.length(); j++) _stack.push(atom.fromJSONObject(stack.getJSONObject(j)));
			JSONArray history = new JSONArray(st.getString("history", "[]"));
			for (int j = 0; j < history.length(); j++) {
				JSONObject o = history.getJSONObject(j);
				_history.addElem(o.getString("Exp"), atom.fromJSONObject(o.getJSONObject("Result")));
			}
			_vars.fromJSONArray(new JSONArray(st.getString("vars", "[]")));
			String mem = st.getString("mem", null);
			if (mem != null) _stack.memSto(atom.fromJSONObject(new JSONObject(mem)));
			// If no angle is stored, radians are used. An unknown name throws
			// IllegalArgumentException, which is caught below.
			_stack.setAngleMeasure(atomStackAngleMeasure.valueOf(st.getString("angle", atomStackAngleMeasure.samRadian.name())));
		} catch (JSONException | IllegalArgumentException e) {
			atomUtils.logError(TAG, "loadState(): " + e);
			// Variables, memory and angle keep whatever had already been read before the failure.
			_stack.clear();
			_history.clear();
		}
		// Even after a failure, the angle header is shown and the mode object is activated.
		showAngle();
		activateObject(modeObject());
	}

	public void destroy() {
		_prefs.unregisterOnSharedPreferenceChangeListener(this);
		if (_sounds != null) _sounds.release();
		_sounds = null;
		// With _current null, later preference callbacks do nothing. The static engine parts are
		// left as they are.
		_current = null;
		_previous = null;
	}
}
