package net.jalsaza.objs;

import net.jalsaza.math.atomUtils;

/**
 * Base of every screen object drawn on the LCD: ALG, RPN and the list viewers. It owns the six
 * soft keys shown in the LCD's bottom row and at most one child object (e.g. an error message)
 * that takes every key until it closes.
 */
public class CalcObject {
	private static final String TAG = "JalsaZa.CalcObject";
	public static final int FUNC_KEY_COUNT = 6;

	protected CalcHandler _owner;
	protected CalcObject _parent;
	protected CalcLCD _lcd;
	protected CalcInputLine _inpLine;
	protected CalcObject _child;

	private String _name;
	private CalcAction[] _funcActions = new CalcAction[FUNC_KEY_COUNT];
	private String[] _funcLabels = new String[FUNC_KEY_COUNT];

	public CalcObject(CalcHandler Owner, CalcObject Parent, String Name) {
		_owner = Owner;
		_parent = Parent;
		_name = Name;
		_lcd = CalcHandler.getLCD();
	}

	public CalcObject(CalcObject Parent, String Name) {
		this(Parent._owner, Parent, Name);
	}

	public CalcObject(CalcObject Parent) {
		this(Parent, "");
	}

	public String name() {
		return _name;
	}

	public CalcLCD getLCD() {
		return _lcd;
	}

	public CalcInputLine getInputLine() {
		return _inpLine;
	}

	public boolean hasChild() {
		return _child != null;
	}

	public void setFuncKey(int Index, CalcAction Action, String Label) {
		if (Index >= 0 && Index < FUNC_KEY_COUNT) {
			_funcActions[Index] = Action;
			_funcLabels[Index] = Label;
		}
	}

	public void clearAllFuncKeys() {
		for (int j = 0; j < FUNC_KEY_COUNT; j++) setFuncKey(j, null, null);
	}

	/**
	 * A soft-key action gives the action set on that key (baUnknown for an empty key); any other
	 * action comes back unchanged.
	 */
	public CalcAction getFuncKeyAction(CalcAction Action) {
		int j = Action.ordinal() - CalcAction.baFunc1.ordinal();
		if (j < 0 || j >= FUNC_KEY_COUNT) return Action;
		return _funcActions[j] != null ? _funcActions[j] : CalcAction.baUnknown;
	}

	public void activate() {
		_lcd = CalcHandler.getLCD();
		atomUtils.logDebug(TAG, "activate(): " + _name);
	}

	/**
	 * Draws the soft-key labels, then the child, if any, on top.
	 */
	public void drawObject() {
		if (!_lcd.isInitialized()) return;
		for (int j = 0; j < FUNC_KEY_COUNT; j++) _lcd.drawFuncKey(j, _funcLabels[j]);
		if (_child != null) _child.drawObject();
	}

	public boolean execAction(CalcAction Action) {
		return false;
	}

	/**
	 * The message stays until the next key, which only closes it.
	 */
	public void showErrorMessage(String Msg) {
		atomUtils.logDebug(TAG, "showErrorMessage(): " + Msg);
		_child = new CalcMessage(this, Msg);
	}

	/**
	 * Shows a message over its parent's usable area; any key closes it and the parent is
	 * activated and drawn again.
	 */
	private static class CalcMessage extends CalcObject {
		private String _msg;

		CalcMessage(CalcObject Parent, String Msg) {
			super(Parent, "CalcMessage");
			_msg = Msg != null ? Msg : "";
		}

		@Override
		public void drawObject() {
			if (!_lcd.isInitialized()) return;
			_lcd.clearUsable();
			int cols = Math.max(1, _lcd.cols());
			int row = _lcd.rows() - 1;
			for (int j = 0; j < _msg.length() && row >= 0; j += cols, row--) {
				_lcd.printText(0, row, _msg.substring(j, Math.min(_msg.length(), j + cols)));
			}
		}

		@Override
		public boolean execAction(CalcAction Action) {
			_parent._child = null;
			_parent.activate();
			_parent.drawObject();
			return true;
		}
	}
}
