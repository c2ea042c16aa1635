/*
 * The LCD is a View whose drawing methods paint onto an off-screen canvas and then call
 * invalidate, and onDraw only copies that bitmap to the screen. Every position comes from
 * _lineHeight, which setup computes. The header takes the first line, the text rows follow, and
 * the soft keys take the last line. Until setup has run there is no canvas, so drawing calls do
 * nothing. Screen objects draw through printText, drawFuncKey and invertRow, and the handler sets
 * the header fields.
 */
package net.jalsaza.objs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import net.jalsaza.math.atomUtils;

/**
 * The calculator display. It draws into its own bitmap, which onDraw shows: a header row on top,
 * the usable text area of rows() rows (row 0 is the lowest) and the soft-key row at the bottom.
 */
public class CalcLCD extends View {
	private static final String TAG = "JalsaZa.CalcLCD";
	/**
	 * The header row is split into this many equal-width fields.
	 */
	private static final int HEADER_FIELDS = 4;

	private CalcHandler _handler;
	private Bitmap _bitmap = null;
	private Canvas _canvas = null;
	private Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint _small = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * These colours are only placeholders until setup replaces them with the skin's colours.
	 */
	private int _backColor = 0xFFC8D4B0, _foreColor = 0xFF102010;
	private int _rows = 4, _cols = 1, _lineHeight = 1, _charWidth = 1;
	/**
	 * Header texts are kept here so drawHeader can repaint them on every new bitmap that setup
	 * creates.
	 */
	private String[] _header = new String[HEADER_FIELDS];

	public CalcLCD(Context context, CalcHandler Handler) {
		super(context);
		_handler = Handler;
		_paint.setTypeface(Typeface.MONOSPACE);
		_small.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
	}

	/**
	 * Builds the bitmap and sizes the monospace font so that the header, Rows text rows and the
	 * soft-key row fit the height.
	 */
	public void setup(int Width, int Height, int Rows, int BackColor, int ForeColor) {
		_rows = Math.max(1, Rows);
		_backColor = BackColor;
		_foreColor = ForeColor;
		// The height is shared among the header, the text rows and the soft-key row. Height 480
		// with Rows 4 gives 480 / 6 = 80 pixels per line.
		_lineHeight = Math.max(1, Height / (_rows + 2));
		_paint.setTextSize(_lineHeight);
		Paint.FontMetrics fm = _paint.getFontMetrics();
		float h = fm.descent - fm.ascent;
		// Scales the font so the span from ascent to descent equals the line height. A size of 80
		// that spans 94 pixels becomes 80 * 80 / 94, about 68.
		if (h > 0) _paint.setTextSize(_lineHeight * _lineHeight / h);
		_small.setTextSize(_paint.getTextSize() * 0.8f);
		// The width of "W" in the monospace face sets the column width, so 1080 pixels at 40
		// pixels per character gives 27 columns.
		_charWidth = Math.max(1, getNormalTextWidth("W"));
		_cols = Math.max(1, Width / _charWidth);
		// Each setup builds a new bitmap, so earlier drawing is lost. Only the background and the
		// header are restored here, and the current object has to redraw the rest.
		_bitmap = Bitmap.createBitmap(Math.max(1, Width), Math.max(1, Height), Bitmap.Config.ARGB_8888);
		_canvas = new Canvas(_bitmap);
		_canvas.drawColor(_backColor);
		drawHeader();
		atomUtils.logDebug(TAG, "setup(): %dx%d rows=%d cols=%d line=%d", Width, Height, _rows, _cols, _lineHeight);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (_bitmap != null) canvas.drawBitmap(_bitmap, 0, 0, null);
	}

	public boolean isInitialized() { return _bitmap != null; }

	public CalcHandler getCalcHandler() { return _handler; }

	public int rows() { return _rows; }

	public int cols() { return _cols; }

	public int width() { return _bitmap != null ? _bitmap.getWidth() : 0; }

	public int height() { return _bitmap != null ? _bitmap.getHeight() : 0; }

	public int usableLeft() { return 0; }

	/**
	 * The usable area starts right below the header line.
	 */
	public int usableTop() { return _lineHeight; }

	public int usableRight() { return width(); }

	public int usableHeight() { return _rows * _lineHeight; }

	public int getBackColor() { return _backColor; }

	public int getForeColor() { return _foreColor; }

	public int getNormalTextWidth(String Text) { return Math.round(_paint.measureText(Text)); }

	/**
	 * The ascent is negative, so a baseline at the row top minus the ascent puts the top of the
	 * glyphs at the row top.
	 */
	public int getNormalTextAscent() { return Math.round(_paint.ascent()); }

	public int getNormalTextHeight() { return _lineHeight; }

	public Rect getRealNormalTextBounds(String Text) {
		Rect r = new Rect();
		_paint.getTextBounds(Text, 0, Text.length(), r);
		return r;
	}

	/**
	 * Rows count from the bottom of the usable area: row 0 is the lowest.
	 */
	public Rect getRowRect(int Row) {
		// With 4 rows and 80-pixel lines, row 0 starts at 80 + 3 * 80 = 320 and row 3 starts at
		// 80.
		int top = usableTop() + (_rows - 1 - Row) * _lineHeight;
		return new Rect(usableLeft(), top, usableRight(), top + _lineHeight);
	}

	public void clearUsable() {
		// Only the text rows are cleared; the header and the soft keys stay.
		fillRect(0, usableTop(), width(), usableHeight(), _backColor);
	}

	public void fillRect(int Left, int Top, int Width, int Height, int Color) {
		if (_canvas == null) return;
		Paint p = new Paint();
		p.setColor(Color);
		_canvas.drawRect(Left, Top, Left + Width, Top + Height, p);
		invalidate();
	}

	public void printText(int Col, int Row, String Text) {
		Rect r = getRowRect(Row);
		// The column is turned into pixels with the fixed character width.
		drawText(r.left + Col * _charWidth, r.top - getNormalTextAscent(), Text);
	}

	public void drawText(int X, int Y, String Text) {
		drawText(X, Y, Text, false, false);
	}

	/**
	 * Inverted text is drawn in the background colour; bold text uses the bold monospace face.
	 */
	public void drawText(int X, int Y, String Text, boolean Inverted, boolean Bold) {
		if (_canvas == null || Text == null) return;
		// The paint is copied so that colour and typeface changes do not carry over into _paint.
		Paint p = new Paint(_paint);
		p.setColor(Inverted ? _backColor : _foreColor);
		if (Bold) p.setTypeface(_small.getTypeface());
		_canvas.drawText(Text, X, Y, p);
		invalidate();
	}

	public void drawTextCursor(int X, int Y) {
		// The bar is a tenth of a line wide, at least one pixel, and runs from the ascent line
		// down to the baseline.
		fillRect(X, Y + getNormalTextAscent(), Math.max(1, _lineHeight / 10), -getNormalTextAscent(), _foreColor);
	}

	public void drawRoundedRect(Rect R, int Rx, int Ry, boolean Filled) {
		if (_canvas == null) return;
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(_foreColor);
		p.setStyle(Filled ? Paint.Style.FILL : Paint.Style.STROKE);
		_canvas.drawRoundRect(new RectF(R), Rx, Ry, p);
		invalidate();
	}

	public void invertRow(int Row) {
		invertRect(getRowRect(Row));
	}

	/**
	 * Swaps foreground and background inside the rectangle, blended pixels included.
	 */
	public void invertRect(Rect R) {
		if (_bitmap == null) return;
		Rect r = new Rect(R);
		// The rectangle is clipped to the bitmap, and nothing happens if it lies entirely outside.
		if (!r.intersect(0, 0, width(), height())) return;
		int[] px = new int[r.width() * r.height()];
		_bitmap.getPixels(px, 0, r.width(), r.left, r.top, r.width(), r.height());
		for (int j = 0; j < px.length; j++) {
			int c = 0xFF000000;
			for (int s = 0; s < 24; s += 8) {
				// Each channel becomes fore + back - pixel, clamped to 0..255, and alpha is forced
				// opaque. With fore 0x10 and back 0xC8, a pixel of 0x10 turns into 0xC8 and 108
				// stays 108.
				int v = ((_foreColor >> s) & 0xFF) + ((_backColor >> s) & 0xFF) - ((px[j] >> s) & 0xFF);
				c |= Math.max(0, Math.min(255, v)) << s;
			}
			px[j] = c;
		}
		_bitmap.setPixels(px, 0, r.width(), r.left, r.top, r.width(), r.height());
		invalidate();
	}

	/**
	 * Header field 0 is the working mode; the others show e.g. the angle unit and SHIFT/ALPHA.
	 */
	public void setHeader(int Field, String Text) {
		// Field numbers outside 0..3 are ignored.
		if (Field < 0 || Field >= HEADER_FIELDS) return;
		_header[Field] = Text;
		drawHeader();
	}

	private void drawHeader() {
		if (_canvas == null) return;
		// Clears the header line, draws each field in its quarter, then draws a one-pixel rule
		// along the bottom of the header line.
		fillRect(0, 0, width(), _lineHeight, _backColor);
		for (int j = 0; j < HEADER_FIELDS; j++) {
			if (_header[j] != null) {
				Paint p = new Paint(_small);
				p.setColor(_foreColor);
				_canvas.drawText(_header[j], j * width() / HEADER_FIELDS + 2, _lineHeight - p.descent(), p);
			}
		}
		fillRect(0, _lineHeight - 1, width(), 1, _foreColor);
	}

	/**
	 * Soft key Index (0..5) in the bottom row: its label inverted in a box, or an empty cell.
	 */
	public void drawFuncKey(int Index, String Label) {
		if (_canvas == null) return;
		// Each soft key gets a sixth of the width, so 1080 pixels gives 180. Leftover pixels on
		// the right are not used.
		int w = width() / CalcObject.FUNC_KEY_COUNT;
		int top = height() - _lineHeight;
		fillRect(Index * w, top, w, _lineHeight, _backColor);
		if (Label == null) return;
		// The filled box is inset by one pixel so neighbouring keys stay visibly apart.
		fillRect(Index * w + 1, top + 1, w - 2, _lineHeight - 1, _foreColor);
		Paint p = new Paint(_small);
		String s = Label;
		while (s.length() > 1 && p.measureText(s) > w - 2) s = s.substring(0, s.length() - 1);
		p.setColor(_backColor);
		// The label is centred horizontally in its cell and sits just above the bottom edge.
		_canvas.drawText(s, Index * w + (w - p.measureText(s)) / 2, height() - p.descent() - 1, p);
		invalidate();
	}
}
