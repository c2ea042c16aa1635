/*
 * Drives the algebraic calculator screen: an input line for typing expressions and, below it, the
 * interpreter's history of expression/result pairs. In mode 0 keys edit the input or, when it is
 * empty, act on history and memory; Enter parses and evaluates through the shared atomInter and
 * inserts the pair at the front of the history. Mode 1 browses the history with a highlighted row
 * and copies the chosen result or expression back into the input line. drawObject and
 * execActionMode1 share one row numbering in which each history entry takes two rows, result then
 * expression.
 */
package net.jalsaza.objs;

import net.jalsaza.math.atomFuncType;
import net.jalsaza.math.atomInter;
import net.jalsaza.math.atomInterHistory;
import net.jalsaza.math.atomStack;
import net.jalsaza.math.atomUtils;

public class CalcALG extends CalcObject {
	private static final String TAG = "JalsaZa+.CalcALG";
	
	/**
	 * 0 for editing, 1 for browsing history; setMode maps any non-zero value to 1.
	 */
	private int _mode;
	private atomStack _stack;
	private atomInter _inter;
	private atomInterHistory _history;
	/**
	 * _histPos is the highlighted screen row and _histDispPos the first displayed history row;
	 * their sum indexes the two-rows-per-entry list.
	 */
	private int _histPos;
	private int _histDispPos;
	
	public CalcALG(CalcHandler Owner, CalcObject Parent, String Name) {
		super(Owner, Parent, Name);
		
		_inpLine = new CalcInputLine(this);
		_inpLine.setStyle(CalcInputLine.ilsAllStyles);
		
		// Stack and interpreter come from CalcHandler and are shared with it; the history belongs
		// to that interpreter.
		_inter = CalcHandler.getInter();
		_stack = CalcHandler.getStack();
		_history = _inter.getHistory();
	}

	
	public atomStack getStack() {
		return _stack;
	}
	
	public atomInterHistory getHistory() {
		return _history;
	}
	
	public void setStack(atomStack Stack) {
		_stack = Stack;
	}

	public void setInter(atomInter Inter) {
		_inter = Inter;
	}
	
	public void setMode(int Mode) {
		_mode = (Mode == 0) ? 0 : 1; 
				
		// Resets the browse position so mode 1 opens on the first row, the result of the newest
		// entry.
		_histPos = 0;
		_histDispPos = 0;
		
		clearAllFuncKeys();
		
		switch (_mode) {
		case 0:
			setFuncKey(5, CalcAction.baClear, "CLEAR");
			break;
		case 1:
			setFuncKey(2, CalcAction.baEcho, "ECHO");
			setFuncKey(3, CalcAction.baDrop, "DROP");
			setFuncKey(5, CalcAction.baCancel, "CANCL");
			break;
		}
		
	}
	
	@Override
	public void activate() {
		super.activate();
		setMode(0);
		
		_lcd.setHeader(0, "ALG");
		drawObject();
	}
	
	@Override
	public void drawObject() {
		if (!_lcd.isInitialized()) return;
		
		String ext = String.format("%c", '\u2026');
		int rows = _lcd.rows();
		int startRow = 0;
		_lcd.clearUsable();
		_inpLine.setBounds(_lcd.getRowRect(0));
		
		atomUtils.logDebug(TAG, "Input Line: [" + _inpLine.buffer() + "] CurPos=" + _inpLine.curPos());
		atomUtils.logDebug(TAG, "LCD: cols=" + _lcd.cols() + ", rows=" + _lcd.rows());
		
		// A non-empty input line takes row 0, so history starts one row lower and one fewer row is
		// free.
		if (_inpLine.length() > 0) {
			_inpLine.draw();
			rows--;
			startRow++;
		}
		
		if (_history == null) {
			atomUtils.logDebug(TAG, "History is not attached...");
		} else {
			if (_history.count() > 0) {
				// Each entry takes two rows: even row k shows the result of entry k/2
				// right-aligned, the odd row after it shows ':' plus that entry's expression from
				// column 0, e.g. row 3 is the expression of entry 1.
				int hCount = _history.count() * 2;
				for (int j = 0; (j < rows) && ((_histDispPos+j) < hCount); j++) {
					int i = ((_histDispPos+j) / 2); 
					String s;
					int x;
					
					if ((_histDispPos+j) % 2 == 0) {
						s = _history.getResult(i).asString(_stack.prec());
						x = _lcd.cols() - s.length(); 
					} else {
						s = ":" + _history.getExpression(i);
						x = 0;
						}
					
					// Keeps cols-1 characters plus the ellipsis so the row is exactly cols wide, from
					// column 0.
					if (s.length() > _lcd.cols()) {
						s = s.substring(0, _lcd.cols()-1) + ext;
						x = 0;
					}
					
					atomUtils.logDebug(TAG, "Row=" + j + "; Index=" + (_histDispPos+j) + "; Elem=" + i + "; String=["+s+"]; x=[" + x + "]");
					
					_lcd.printText(x, j+startRow, s);
				}
			}
			
			if (_mode != 0) {
				// execAction enters mode 1 only with an empty input line, so startRow is 0 and
				// _histPos is the screen row to invert.
				_lcd.invertRow(_histPos);
			}
			
			super.drawObject();
		}		
	}	

	public boolean execActionMode1(CalcAction action) {
		boolean lProcessed = true;
		
		if (action == CalcAction.baCancel) {
			setMode(0);
		} else if ((action == CalcAction.baEnter) || (action == CalcAction.baEcho)) {
			// Same mapping as drawObject, e.g. _histPos 1 with _histDispPos 2 is row 3, entry 1,
			// odd, so the expression is copied.
			int i = (_histPos + _histDispPos) / 2;
			int mod = (_histPos + _histDispPos) % 2; 
			String s = mod == 0 ? _history.getResult(i).asString(_stack.prec()) : _history.getExpression(i);
			_inpLine.clear();
			_inpLine.insertText(s);
			setMode(0);
		} else if (action == CalcAction.baUp)  {
			// Up moves the highlight down the screen towards older entries until it reaches the
			// last screen row or the last history row, then scrolls by raising _histDispPos
			// instead.
			if ((_histPos < _lcd.rows()-1) && (_histPos < _history.count()*2-1))
				_histPos++;
			else
				if ((_histPos + _histDispPos) < (_history.count()*2-1))
					_histDispPos++;
		} else if (action == CalcAction.baDown) {
			// Down is the reverse: move the highlight up, then scroll back until the first row is
			// shown.
			if (_histPos > 0)
				_histPos--;
			else
				if ((_histPos + _histDispPos) > 0)
					_histDispPos--;
		} else if ((action == CalcAction.baBackSpace) || (action == CalcAction.baDrop)) {
			// Deletes the whole entry under the highlight, result and expression alike, and leaves
			// browse mode.
			int i = (_histPos + _histDispPos) / 2;
			_history.deleteElem(i);
			setMode(0);
		} else {
			lProcessed = false;
		}
		
		return lProcessed;
	}
	
	
	@Override
	public boolean execAction(CalcAction action) {
		boolean lProcessed = true;
		
		// An open child object takes every action, and this object does nothing else with it.
		if (_child != null) {
			lProcessed = _child.execAction(action);	
		} else {
			// Keys are first translated through the function-key bindings set in setMode.
			CalcAction funcKeyAction = getFuncKeyAction(action);
				
			if (_mode > 0) {
				lProcessed = execActionMode1(funcKeyAction);
			} else if (funcKeyAction == CalcAction.baEnter) {
					if (_inpLine.length() > 0) {
						String exp = _inpLine.buffer();
						try {
							// History and input change only when both parsing and evaluation
							// succeed; any error code the interpreter reports afterwards is shown
							// either way.
							if (_inter.parseExpression(exp)) {
								if (_inter.calcExp()) {
									_history.insertElem(0, exp, _inter.getResult());
									_inpLine.clear();
								}
							}
							if (_inter.errorCode() > 0)
								showErrorMessage(_inter.errorMsg());
						} catch (StackOverflowError soe) {
							String msg = String.format("CalcALG::execAction(): expression='%s', exception --> %s",
									exp, CalcExceptionHandler.exceptionToString(soe));
							CalcExceptionHandler.sendLogToServer(_lcd.getContext(), msg);
							showErrorMessage("Stack overflow!");
						}
					}
				} else if (funcKeyAction == CalcAction.baHist) {
					// Browsing needs an empty input line; otherwise the key is reported as
					// unprocessed.
					if ((_history.count() > 0) && (_inpLine.length() == 0)) {
						setMode(1);
					} else {
						lProcessed = false;
					}
				} else if (funcKeyAction == CalcAction.baUp) {
					// With an empty input Up opens history browsing; with text it goes to the
					// input line.
					if (_inpLine.length() == 0) {
						if (_history.count() > 0)
							setMode(1);
					} else {
						lProcessed = _inpLine.execAction(funcKeyAction);
					}
				} else if (funcKeyAction == CalcAction.baDown) {
					if (_inpLine.length() > 0)
						lProcessed = _inpLine.execAction(funcKeyAction);
				} else if ((funcKeyAction == CalcAction.baBackSpace) && (_inpLine.length() == 0)) {
					if (_history.count() > 0)
						_history.deleteElem(0);
				} else if (funcKeyAction == CalcAction.baClear) {
					// Clear empties the input line if it has text; only a Clear on the empty line
					// wipes the history.
					if (_inpLine.length() == 0) {
						_history.clear();
					} else {
						_inpLine.clear();
					}
				} else if (funcKeyAction == CalcAction.baMemSto) {
					// Stores the newest result, the one Enter inserted at index 0.
					if (_history.count() > 0)
						_stack.memSto(_history.getResult(0));
				} else if (funcKeyAction == CalcAction.baMemRcl) {
					_inpLine.insertText(_stack.memRcl().asString(_stack.prec()));
				} else if (funcKeyAction == CalcAction.baMemClear) {
					_stack.Eval(atomFuncType.sfMemClear);
				} else if (	(funcKeyAction == CalcAction.baAdd) ||
							(funcKeyAction == CalcAction.baSub) ||
							(funcKeyAction == CalcAction.baMul) ||
							(funcKeyAction == CalcAction.baDiv) ||
							(funcKeyAction == CalcAction.baYpowX) ||
							(funcKeyAction == CalcAction.baXpow2)) {
					// On an empty input line with some history, an operator key inserts ANS(1)
					// followed by the operator's text from CalcActionToFuncMapping; otherwise the
					// input line handles the key.
					if ((_inpLine.length() == 0) && (_history.count() > 0)) {
						String s = "ANS(1)" + CalcActionToFuncMapping.getStringByAction(funcKeyAction);
						_inpLine.insertText(s);
					} else {
						lProcessed = _inpLine.execAction(funcKeyAction);	
					}
				} else {
					lProcessed = _inpLine.execAction(funcKeyAction);	
				}
		}
		
		return lProcessed;
	}
}
