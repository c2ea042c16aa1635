/*
 * Keeps an editable one-line text buffer with a cursor and draws the visible slice of it on the
 * calculator LCD. The cursor's index in the buffer is _visPos + _curPos: _visPos scrolls the
 * window and _curPos is the column inside it. cursorLeft and cursorRight move that pair, while
 * insertText, backSpace and setSign2 edit the buffer at that index. execAction turns key actions
 * into these calls, and most insertions are allowed only when the matching style bits are set.
 * setBounds must run before draw and the cursor moves, because it sets _cols, which decides when
 * text scrolls and is cut.
 */
package net.jalsaza.objs;

import android.graphics.Rect;
import android.graphics.RectF;

import net.jalsaza.math.atomFunc;
import net.jalsaza.math.atomUtils;

/**
 * Single-line text input with a cursor and horizontal scrolling.
 */
public class CalcInputLine {
    private static final String TAG = "JalsaZa.CalcInputLine";

    //constants
    public static final int ilsAllowNumber      = 1, ilsAllowDot= 2, ilsAllowSeparator = 4,
            ilsAllowChar = 8, ilsAllowBracket = 16, ilsAllowString = 32,
            ilsAllowExpression = 64, ilsAllowOperator = 128,
            ilsAllowFunc = 256, ilsAllowSymbol = 512, ilsAllStyles = 0xffff;

	//fields
    private CalcObject _owner = null;
	/**
	 * Replaced by the handler's current LCD in setBounds, so it can differ from the owner's LCD
	 * taken in the constructor.
	 */
	private CalcLCD _lcd = null;
    private String _buffer;
    private int _curPos, _visPos; //cursor position within the visible part, index of the first visible char
    /**
     * _cols is the number of "W"-wide characters that fit in _width. It stays 0 until setBounds
     * succeeds.
     */
    private int _width, _height, _top, _left, _cols;
    /**
     * _origStyle is what setStyle set; _style can be widened to ilsAllStyles by an expression
     * quote, and clear or deleting a quote restores it from _origStyle.
     */
    private int _style, _origStyle;

    public CalcInputLine(CalcObject Owner) {
        _owner = Owner;
        if (_owner != null) _lcd = _owner.getLCD();
        _buffer = "";
        _curPos = 0;
        _visPos = 0;
        _style = 0;
    }

    /**
     * Silently ignores bounds whose origin lies outside the LCD. A width that would run past the
     * right edge is clipped, so Left 100, Width 80 on a 150-wide LCD gives _width 50.
     */
    public void setBounds(int Left, int Top, int Width, int Height) {
        //always take the current LCD from the handler
        _lcd = CalcHandler.getLCD();

        if (Left < 0 || Left >= _lcd.width() || Top < 0 || Top >= _lcd.height()) {
        	return;
        }

        _left = Left;
        _top = Top;
        _width = (Left + Width >= _lcd.width()) ? _lcd.width() - Left : Width;
        _height = Height;
        _cols = _width / _lcd.getNormalTextWidth("W");
    }

    public void setBounds(Rect r) { setBounds(r.left, r.top, r.width(), r.height()); }

    public void setStyle(int Style) { _origStyle = Style; _style = Style; }

    public void setBuffer(String Text) {
        _buffer = Text;
        _curPos = 0;
        _visPos = 0;
    }
    
    /**
     * For a buffer at least as long as the visible column count, the cursor is parked at column 1
     * and the window starts one character earlier, so the absolute index still equals Pos. Column
     * 1 rather than 0 is used because draw shows a marker in column 0 once scrolled.
     */
    public void setPos(int Pos) {
    	if (Pos < 0 || Pos > _buffer.length()) return;
    	int w = _width / _lcd.getNormalTextWidth("W");
    	if (_buffer.length() >= w) {
    		_curPos = 1;
    		_visPos = Pos - 1;
    		atomUtils.logDebug(TAG, "Setting position 1: w=" + w + "; _curPos=" + _curPos + "; _visPos=" + _visPos);
        } else {
            _visPos = 0;
            _curPos = Pos;
    		atomUtils.logDebug(TAG, "Setting position 2: w=" + w + "; _curPos=" + _curPos + "; _visPos=" + _visPos);
    	}
    }

    public float left() { return _left; }

    public float top() { return _top; }

    public float width() { return _width; }

    public float height() { return _height; }

    public int cols() { return _cols; }

    public String buffer() { return _buffer; }

    public int curPos() { return _curPos; }

    public int length() { return _buffer.length(); }

    public int style() { return _style; }
    
    /**
     * Right and bottom are inclusive, hence the minus one.
     */
    public RectF getRect() { return new RectF(_left, _top, _left + _width - 1, _top + _height - 1); }

    /**
     * Passing a sum of flags returns true if any one of them is set, since the flags are distinct
     * bits.
     */
    public boolean isStyleSet(int Bit) { return (_style & Bit) != 0; }

    public void clear() {
        _buffer = "";
        _curPos = 0;
        _visPos = 0;
        _style = _origStyle;
    }

    /**
     * A buffer of _cols characters or more is cut to fit, with a marker character standing for the
     * hidden part. With _cols 10 and a length-15 buffer: _visPos 0 shows chars 0..8 plus the
     * marker; _visPos 6 (len - _cols + 1) shows the marker plus chars 7..14; _visPos 3 shows the
     * marker, chars 4..11 and the marker. The cursor's x offset is the text width of the first
     * _curPos characters of that displayed string.
     */
    public void draw() {
        if (_lcd != null) {
            String ext = String.format("%c", (char)0x2026);
            String substr = "";
            String p = _buffer;
            // Records which substring branch ran (1 to 4, plus 10 once the cursor width is
            // measured) so the crash report below shows where the index went out of range.
            int errorStage = 0;
            try {
                _lcd.fillRect(_left, _top, _width, _height, _lcd.getBackColor());
                if (p.length() > 0) {
                    int l, len = p.length();
                    if (len >= _cols) {
                        if (_visPos == 0) {
                            errorStage = 1;
                            substr = String.format("p.substring( 0, _cols:%d - 1 )", _cols);
                            p = p.substring(0, _cols - 1) + ext;
                        } else if (_visPos == len - _cols + 1) {
                            errorStage = 2;
                            substr = String.format("p.substring( _visPos:%d + 1 )", _visPos);
                            p = ext + p.substring(_visPos + 1);
                        } else {
                            l = _visPos + _cols - 1;
                            if (l > _buffer.length()) {
                                errorStage = 3;
                                substr = String.format("p.substring( _visPos:%d + 1 )", _visPos);
                                p = ext + p.substring(_visPos + 1);
                            } else {
                                errorStage = 4;
                                substr = String.format("p.substring( _visPos:%d + 1, l:%d )", _visPos, l);
                                p = ext + p.substring(_visPos + 1, l) + ext;
                            }
                        }
                    }
                    int pos = 0;
                    if (_curPos > 0) {
                        errorStage += 10;
                        substr = String.format("p.substring( 0, _curPos:%d )", _curPos);
                        pos = _lcd.getNormalTextWidth(p.substring(0, _curPos));
                    }
                    _lcd.drawText(_left, _top - _lcd.getNormalTextAscent(), p);
                    _lcd.drawTextCursor(_left + pos, _top - _lcd.getNormalTextAscent());
                } else {
                    _lcd.drawTextCursor(_left, _top - _lcd.getNormalTextAscent());
                }
            } catch (StringIndexOutOfBoundsException sioobe) {
                String skinName = "Unknown";

                if ((_lcd != null) && (_lcd.getCalcHandler() != null)
                        && (_lcd.getCalcHandler().getCurrentSkin() != null))
                    skinName = _lcd.getCalcHandler().getCurrentSkin().skinName();

                String msg = String.format("draw(): errorStage=%d; _curPos=%d; _visPos=%d; " +
                        "; cols=%d; LCD Cols=%d; buffer.length=%d; buffer='%s';" +
                        "\np='%s'; p.length=%d; Substr: %s; skinName=%s\n*** StringIndexOutOfBoundsException ***\n%s",
                        errorStage, _curPos, _visPos, _cols, _lcd.cols(), _buffer.length(), _buffer, p,
                        p.length(), substr, skinName,
                        CalcExceptionHandler.exceptionToString(sioobe));

                CalcExceptionHandler.sendLogToServer(_lcd.getContext(), msg);

                _visPos = 0; _curPos = 0;
                _lcd.drawText(_left, _top - _lcd.getNormalTextAscent(), _buffer);
                _lcd.drawTextCursor(_left, _top - _lcd.getNormalTextAscent());
            } catch (Exception e) {
                CalcExceptionHandler.sendStackTraceToServer(_lcd.getContext(), e);
            }
        }
    }

    /**
     * Splices Text in at the absolute cursor index and then moves the cursor past it. Example:
     * buffer "123" with the cursor at 1 and Text "9" gives "1923" with the cursor at 2. A null
     * Text changes nothing.
     */
    public void insertText(String Text) {
        atomUtils.logDebug(TAG, "Inserting Text=[" + Text + "] at _curPos=[" +
              _curPos + "]; _visPos=[" + _visPos + "]");

        if (Text == null) return;
        if (_curPos + _visPos > 0) {
            String s = (_curPos + _visPos == _buffer.length()) ? _buffer : _buffer.substring(0, _curPos + _visPos);
            String p = s + Text;
            if (_curPos + _visPos < _buffer.length()) { p += _buffer.substring(_curPos + _visPos); }
            _buffer = p;
        } else if (_buffer.length() > 0) { _buffer = Text + _buffer; }
        else _buffer = Text;
        cursorRight(Text.length());
    }

    /**
     * Flips the sign of the mantissa when the cursor is at or before the 'E', otherwise of the
     * exponent. "1.5E3" with the cursor at 2 becomes "-1.5E3", and the cursor moves right one so
     * it stays on the same digit. Without an 'E', the buffer is flipped only if it parses as a
     * number.
     */
    public void setSign() {
        String s = _buffer;

        if (s.length() > 0) {
            int e_pos = s.indexOf("E");
            int cursorMove = 0;

            if (e_pos >= 0) {
                String p;

                if (_visPos + _curPos <= e_pos) {
                    p = s.substring(0, e_pos);
                    s = s.substring(e_pos + 1);
                } else {
                    p = s.substring(e_pos + 1);
                    s = s.substring(0, e_pos);
                }

                if (p.length() > 0) {
                    if (p.charAt(0) == '-') { p = p.substring(1); cursorMove = -1; }
                    else { p = "-" + p; cursorMove = 1; }
                }

                if (_visPos + _curPos <= e_pos) s = p + "E" + s;
                else s += "E" + p;
            } else if (atomUtils.isDoubleStr(s)) {
                if (s.charAt(0) == '-') { s = s.substring(1); cursorMove = -1; }
                else { s = "-" + s; cursorMove = 1; }
            }
            _buffer = s;
            if (cursorMove > 0) cursorRight(cursorMove);
            else cursorLeft(cursorMove * -1);
        }
    }

    /**
     * Finds the number around the cursor and toggles its sign. The left scan crosses digits and
     * dots and takes one leading '-' or '+'. The right scan crosses digits and dots, plus a '-'
     * only at index 0. Example: "2*35" with the cursor at the end gives "2*-35", then "2*+35",
     * then "2*-35" again.
     */
    public void setSign2() {
        int len = _buffer.length();
        int start = _visPos + _curPos - 1;
        int stop = _visPos + _curPos;
        int pos =0;
        boolean lOk=true;

        while (start >= 0 && lOk) {
            char z = _buffer.charAt(start);
            if (z >='0' && z <= '9' || z == '.') start--;
            else if (z == '-' || z == '+') {start--; lOk = false;}
            else lOk = false;
        }

        if (stop < len) {
            lOk =true;
            while (stop < len && lOk) {
                char z = _buffer.charAt(stop);
                if (z >='0' && z <= '9' || z == '.') stop++;
                else if (z == '-' && stop == 0) stop++;
                else lOk =false;
            }
        }

        try {
            String s;

            if (stop == len) s = _buffer.substring(start + 1);
            else s = _buffer.substring(start + 1, stop);

            atomUtils.logDebug(TAG, "setSign2(): _cur=" + _curPos + ";_vis=" + _visPos +
                    ";_start=" + start + ";stop=" + stop + ";s=[" + s + "]");

            if (atomUtils.isDoubleStr(s)) {
                double d = atomUtils.String2Double(s);

                // A number that does not start the buffer swaps '-' for '+' instead of dropping
                // the sign, so its length and the cursor stay put. At the buffer start the sign is
                // removed, and the cursor steps back one to match.
                if (d >= 0 && s.charAt(0) == '+') s = "-" + s.substring(1);
                else if (d >= 0 && s.charAt(0) != '-') { s = "-" + s; pos = 1; }
                else if (d < 0 && start + 1 > 0) s = "+" + s.substring(1);
                else { s = s.substring(1); pos = -1; }

                String p = "";
                if (start > -1) p = _buffer.substring(0, start + 1);
                p += s;
                if (stop < len) p += _buffer.substring(stop);
                atomUtils.logDebug(TAG, "setSign2():p=[" + p + "]");

                _buffer = p;
                if (pos > 0) cursorRight(1);
                else if (pos < 0) cursorLeft(1);
            }
        } catch (StringIndexOutOfBoundsException e) { atomUtils.logError(TAG,"Error: " + e.getLocalizedMessage());
        } catch (NumberFormatException e) { atomUtils.logError(TAG, "Error: " + e.getLocalizedMessage()); }
    }

    /**
     * Returns false when the action was not consumed (empty-buffer backspace, no function mapping,
     * or a disallowed function/operator), so the caller can handle it elsewhere. Gated insertions
     * that are refused still return true.
     */
    public boolean execAction(CalcAction a) {
        boolean lProcessed = true;
        atomUtils.logDebug(TAG, "Processing Action=[" + a + "]");

        switch (a) {
            case ba0: case ba1: case ba2: case ba3: case ba4: case ba5: case ba6: case ba7: case ba8: case ba9: {
                if (isStyleSet(ilsAllowNumber)) {
                    // Action names carry a two-character prefix, so stripping it leaves the key
                    // text, e.g. ba7 gives "7".
                    String s = a.toString().substring(2);
                    insertText(s);
                }
            } break;

            case baSpace: { insertText(" "); } break;
            case baA: case baB: case baC: case baD:
            case baE: case baF: case baH: case baO:
            {
                atomUtils.logDebug(TAG, "Found action: " + a);
                // A-F, H and O also pass when only ilsAllowNumber is set, unlike the other letters
                // below.
                if (isStyleSet(ilsAllowChar + ilsAllowNumber + ilsAllowSymbol)) {
                    String s = a.toString().substring(2);
                    atomUtils.logDebug(TAG, "Injecting string: [" + s + "]");
                    insertText(s);
                }
            } break;

            case baG: case baI: case baJ: case baK: case baL:
            case baM: case baN: case baP: case baQ: case baR:
            case baS: case baT: case baU: case baV: case baW:
            case baX: case baY: case baZ:
            {
                if (isStyleSet(ilsAllowChar + ilsAllowSymbol)) {
                    String s = a.toString().substring(2);
                    insertText(s);
                }
            } break;

            case baDot: { if (isStyleSet(ilsAllowDot)) insertText("."); } break;
            case baNeg: { if (isStyleSet(ilsAllowNumber)) setSign2(); } break;

            case baBackSpace: {
                if (_buffer.length() > 0) backSpace();
                else lProcessed = false;
            } break;

            // Reports the key as processed even when the buffer was already empty.
            case baClear: { if (_buffer.length() > 0) clear(); } break;

            case baEex: {
                // An exponent key on an empty buffer also needs a mantissa, so "1E" is inserted.
                if (isStyleSet(ilsAllowNumber)) //inject "1E" for new _buffer or "E" for non empty
                    insertText((_buffer.length() == 0) ? "1E" : "E");
                else if (isStyleSet(ilsAllowSymbol)) //inject "E" for non numbers
                    insertText("E");
            } break;

            case baSto: { if (isStyleSet(ilsAllowFunc+ilsAllowOperator)) insertText(atomFunc.STO_STR); } break;

            case baAns: {
                if (isStyleSet(ilsAllowFunc) || _owner.name().equals("CalcALG"))
                    insertText("ANS(1)");
            } break;

            case baUp: case baLeft: { cursorLeft(1); } break;

            case baDown: case baRight: { cursorRight(1); } break;

            case baRoLBracket: { if (isStyleSet(ilsAllowBracket)) insertText("("); } break;
            case baRoRBracket: { if (isStyleSet(ilsAllowBracket)) insertText(")"); } break;
            case baRndBrackets: { if (isStyleSet(ilsAllowBracket)) { insertText("()"); cursorLeft(1); } } break;
            case baSqLBracket: { if (isStyleSet(ilsAllowBracket)) insertText("["); } break;
            case baSqRBracket: { if (isStyleSet(ilsAllowBracket)) insertText("]"); } break;
            case baSqrBrackets: { if (isStyleSet(ilsAllowBracket)) { insertText("[]"); cursorLeft(1); } } break;

            case baExpression: {
                if (isStyleSet(ilsAllowExpression + ilsAllowSymbol)) {
                    int len = _buffer.length();
                    if (len > 0) {
                        if (_buffer.charAt(0) == '\'') _buffer.charAt(len - 1);
                    } else {
                        insertText("''");
                        cursorLeft(1);
                        _style = ilsAllStyles;
                    }
                }
            } break;

            case baPi: { if (isStyleSet(ilsAllowSymbol)) insertText("π"); } break;
            case baConstE: { if (isStyleSet(ilsAllowSymbol)) insertText("e"); } break;
            case baComplexI: { if (isStyleSet(ilsAllowSymbol)) insertText("i"); } break;

            case baHash: { if (isStyleSet(ilsAllowNumber)) insertText("#"); } break;
            case baHashH: { if (isStyleSet(ilsAllowNumber)) insertText("#h"); } break;
            case baHashB: { if (isStyleSet(ilsAllowNumber)) insertText("#b"); } break;
            case baHashO: { if (isStyleSet(ilsAllowNumber)) insertText("#o"); } break;
            case baSeparator: { if (isStyleSet(ilsAllowNumber)) insertText(","); } break;

            default: {
                if (isStyleSet(ilsAllowFunc + ilsAllowOperator)) {
                    String s = CalcActionToFuncMapping.getStringByAction(a);
                    if (s == null) lProcessed = false;
                    else {
                        insertText(s);
                        // Steps back one character so the cursor lands before the last character
                        // of the inserted name, between its "()" when they come last.
                        if (s.contains("()")) { //cursor position correction!
                            cursorLeft(1);
                        }
                    }
                } else lProcessed = false;
            } break;
        }
        return lProcessed;
    }

    /**
     * Moves left one character per step. While the window is scrolled the cursor stays at column 1
     * and the window shifts instead; it reaches column 0 only when _visPos is 0. Always returns
     * true.
     */
    public boolean cursorLeft(int Chrs) {
        boolean lResult = true;

        while (Chrs > 0) {
            if (_curPos > 1) _curPos--;
            else if ((_curPos == 1) && (_visPos > 0)) _visPos--;
            else if ((_curPos == 1) && (_visPos == 0)) _curPos--;
            Chrs--;
        }
        return lResult;
    }

    /**
     * Moves right without passing the buffer end. Once the cursor reaches column _cols - 1 the
     * window scrolls: with _cols 10 and a length-15 buffer, further steps raise _visPos up to 6.
     * blen is read once, so callers must update _buffer before calling, as insertText does.
     */
    public boolean cursorRight(int Chrs) {
        boolean lResult = true;
        int blen = _buffer.length();

        while (Chrs > 0) {
            if ((_curPos + 1 < _cols) && (_curPos + _visPos < blen)) _curPos++;
            else if ((_curPos == _cols - 1) && (_curPos + _visPos < blen)) _visPos++;
            Chrs--;
        }
        return lResult;
    }

    /**
     * Returns false and leaves the cursor alone for an empty buffer.
     */
    public boolean cursorHome() {
        boolean lResult = false;
        if (_buffer.length() > 0) { _curPos = 0; _visPos = 0; lResult = true; }
        return lResult;
    }

    /**
     * For a long buffer, places the cursor in the last column with the window that draw treats as
     * scrolled to the end. For example, width 10 and length 15 give _curPos 9 and _visPos 6, so
     * the absolute index is 15. Shorter buffers just put _curPos at the length.
     */
    public boolean cursorEnd() {
        boolean lResult = false;
    	if (_buffer.length() > 0) {
            int wchar = _width / _lcd.getNormalTextWidth("W");
    		if (_buffer.length() >= wchar) {
                _curPos = wchar - 1;
                _visPos = _buffer.length() - wchar + 1;
                atomUtils.logDebug(TAG, "Setting position 1: wchar=" + wchar + "; _curPos=" + _curPos + "; _visPos=" + _visPos);
            } else {
                _visPos = 0;
                _curPos = _buffer.length();
                atomUtils.logDebug(TAG, "Setting position 2: wchar=" + wchar + "; _curPos=" + _curPos + "; _visPos=" + _visPos);
            }
            lResult = true;
    	}
        return lResult;
    }
    
    /**
     * Removes the character just before the cursor and moves the cursor back one. Returns false
     * when the buffer is empty or the cursor is at the start.
     */
    public boolean backSpace() {
        boolean lResult = false;

        if ((_buffer.length() > 0) && (_visPos + _curPos > 0)) {
            String p = _buffer.substring(0, _visPos + _curPos - 1);
            char z = _buffer.charAt(_visPos + _curPos - 1);
            if (_visPos + _curPos != _buffer.length()) p += _buffer.substring(_visPos + _curPos);
            if ((z == '\'') && (_origStyle != _style)) { //deleting an expression quote restores the original style
                _style = _origStyle;
            }
            cursorLeft(1);
            _buffer = p;
            lResult = true;
        }
        return lResult;
    }
}
