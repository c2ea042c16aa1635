package net.jalsaza.objs;

import net.jalsaza.math.atomFuncType;
import net.jalsaza.math.atomStack;
import net.jalsaza.math.atomUtils;

/**
 * Reverse Polish entry view: an input line on the lowest row and the stack levels above it,
 * level 1 lowest, each value right-aligned. ENTER evaluates the line onto the stack; operator
 * and function keys evaluate a typed line first and then apply their function to the stack.
 */
public class CalcRPN extends CalcObject {
	private static final String TAG = "JalsaZa+.CalcRPN";

	private atomStack _stack;

	public CalcRPN(CalcHandler Owner, CalcObject Parent, String Name) {
		super(Owner, Parent, Name);

		// Numbers, dot, letters, quotes and brackets; no operator text.
		_inpLine = new CalcInputLine(this);
		_inpLine.setStyle(CalcInputLine.ilsAllowNumber | CalcInputLine.ilsAllowDot | CalcInputLine.ilsAllowSeparator
				| CalcInputLine.ilsAllowChar | CalcInputLine.ilsAllowBracket | CalcInputLine.ilsAllowString
				| CalcInputLine.ilsAllowExpression | CalcInputLine.ilsAllowSymbol);

		_stack = CalcHandler.getStack();
	}

	@Override
	public void activate() {
		super.activate();
		clearAllFuncKeys();
		setFuncKey(0, CalcAction.baSwap, "SWAP");
		setFuncKey(1, CalcAction.baDrop, "DROP");
		setFuncKey(2, CalcAction.baUndo, "UNDO");
		setFuncKey(5, CalcAction.baClear, "CLEAR");

		_lcd.setHeader(0, "RPN");
		drawObject();
	}

	@Override
	public void drawObject() {
		if (!_lcd.isInitialized()) return;

		String ext = String.format("%c", '\u2026');
		int cols = _lcd.cols();
		int row = 0;
		_lcd.clearUsable();

		if (_inpLine.length() > 0) {
			_inpLine.setBounds(_lcd.getRowRect(0));
			_inpLine.draw();
			row++;
		}

		for (int i = 0; row < _lcd.rows() && i < _stack.count(); i++, row++) {
			String label = (i + 1) + ":";
			String s = _stack.getAtom(i).asString(_stack.prec());
			// A value too long for the row keeps its beginning and ends in the ellipsis.
			if (s.length() > cols - label.length()) s = s.substring(0, Math.max(0, cols - label.length() - 1)) + ext;
			_lcd.printText(0, row, label);
			_lcd.printText(cols - s.length(), row, s);
		}

		super.drawObject();
	}

	/**
	 * Evaluates the typed line, if any; the line is cleared only when it evaluates.
	 */
	private boolean evalLine() {
		if (_inpLine.length() == 0) return true;
		int code = _stack.Eval(_inpLine.buffer());
		if (code > 0) {
			showErrorMessage(_stack.errorMsg());
			return false;
		}
		_inpLine.clear();
		return true;
	}

	private void check(int Code) {
		if (Code > 0) showErrorMessage(_stack.errorMsg());
	}

	@Override
	public boolean execAction(CalcAction action) {
		if (_child != null) return _child.execAction(action);

		boolean lProcessed = true;
		CalcAction a = getFuncKeyAction(action);
		atomFuncType func = CalcActionToFuncMapping.getFuncByAction(a);
		atomUtils.logDebug(TAG, "execAction(" + a + "): func=" + func);

		if (a == CalcAction.baEnter) {
			evalLine();
		} else if (a == CalcAction.baSwap) {
			if (evalLine()) {
				_stack.swap(0, 1);
				check(_stack.errorCode());
			}
		} else if (a == CalcAction.baDrop || (a == CalcAction.baBackSpace && _inpLine.length() == 0)) {
			_stack.pop();
			check(_stack.errorCode());
		} else if (a == CalcAction.baUndo) {
			_stack.undo();
		} else if (a == CalcAction.baClear) {
			if (_inpLine.length() > 0) _inpLine.clear();
			else _stack.clear();
		} else if (a == CalcAction.baNeg && _inpLine.length() > 0) {
			lProcessed = _inpLine.execAction(a);
		} else if (func != atomFuncType.sfUnknown) {
			if (evalLine()) check(_stack.Eval(func));
		} else {
			lProcessed = _inpLine.execAction(a);
		}

		return lProcessed;
	}
}
