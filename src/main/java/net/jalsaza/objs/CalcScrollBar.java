/*
 * Draws a vertical scroll bar on the owner's LCD as a frame around the bounds with a filled thumb
 * inside it. setBounds, setParams and setPos only store geometry. draw does nothing until show()
 * has been called and the LCD exists and is initialized.
 */
package net.jalsaza.objs;

import android.graphics.Rect;

/**
 * Vertical scroll bar drawn on the LCD: a frame and a thumb that shows which part of Count items
 * is visible.
 */
public class CalcScrollBar {
	private CalcObject _owner;
	private Rect _bounds = new Rect();
	private int _count = 1, _visible = 1, _pos = 0;
	private boolean _isVisible = false;

	public CalcScrollBar(CalcObject Owner) {
		_owner = Owner;
	}

	public void setBounds(int Left, int Top, int Width, int Height) {
		_bounds.set(Left, Top, Left + Width, Top + Height);
	}

	public void setParams(int Count, int Visible) {
		_count = Math.max(1, Count);
		// Visible is clamped to 1..Count, so the thumb never exceeds the track.
		_visible = Math.max(1, Math.min(Visible, _count));
	}

	public void setPos(int Pos) {
		_pos = Math.max(0, Math.min(Pos, _count - 1));
	}

	public void show() {
		_isVisible = true;
	}

	public void hide() {
		_isVisible = false;
	}

	public boolean isVisible() {
		return _isVisible;
	}

	public int width() {
		return _bounds.width();
	}

	public void draw() {
		CalcLCD lcd = _owner.getLCD();
		if (!_isVisible || lcd == null || !lcd.isInitialized()) return;
		lcd.drawRoundedRect(_bounds, 0, 0, false);
		int h = _bounds.height() - 2;
		int thumb = Math.max(3, h * _visible / _count);
		// With a bounds height of 42, h is 40. For Count 10 and Visible 4 the thumb is 16. At Pos
		// 9 it starts at top+1+24, so it ends exactly at the inner bottom edge.
		int top = _bounds.top + 1 + (_count > 1 ? (h - thumb) * _pos / (_count - 1) : 0);
		lcd.fillRect(_bounds.left + 1, top, _bounds.width() - 2, thumb, lcd.getForeColor());
	}
}
