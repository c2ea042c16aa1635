package net.jalsaza.objs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard under the LCD: each key of the skin as a rounded shape in its colour with its
 * label (the shift label small above it, the alpha label small at its lower right). A touch
 * hands the key to the CalcHandler, which picks the action of the current layer.
 */
public class CalcKeyboard extends View {
	private CalcHandler _handler;
	private CalcSkin _skin;
	private List<CalcSkin.Key> _keys = new ArrayList<CalcSkin.Key>();
	private CalcSkin.Key _pressed = null;
	private Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalcKeyboard(Context context, CalcHandler Handler) {
		super(context);
		_handler = Handler;
		_paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Lays the skin's keys out over Width x Height pixels; each row shares the width by weight.
	 */
	public void setSkin(CalcSkin Skin, int Width, int Height) {
		_skin = Skin;
		_keys.clear();
		List<List<CalcSkin.Key>> rows = Skin.rows();
		for (int r = 0; r < rows.size(); r++) {
			float total = 0;
			for (CalcSkin.Key k : rows.get(r)) total += k.weight;
			float x = 0;
			for (CalcSkin.Key k : rows.get(r)) {
				float w = Width * k.weight / total;
				k.rect.set(Math.round(x), Height * r / rows.size(), Math.round(x + w), Height * (r + 1) / rows.size());
				x += w;
				_keys.add(k);
			}
		}
		invalidate();
	}

	public List<CalcSkin.Key> getKeys() {
		return _keys;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (_skin == null) return;
		canvas.drawColor(_skin.background());
		for (CalcSkin.Key k : _keys) {
			Rect r = k.rect;
			float small = r.height() * 0.22f;
			float m = Math.max(1, r.width() / 20f);
			RectF face = new RectF(r.left + m, r.top + small + m, r.right - m, r.bottom - m);
			_paint.setColor(k == _pressed ? _skin.pressed() : k.color);
			canvas.drawRoundRect(face, face.height() / 5, face.height() / 5, _paint);
			_paint.setTextSize(Math.min(face.height() * 0.45f, face.width() * 0.3f));
			_paint.setColor(_skin.text());
			canvas.drawText(k.label, face.centerX(), face.centerY() - (_paint.ascent() + _paint.descent()) / 2, _paint);
			_paint.setTextSize(small * 0.9f);
			if (k.shiftLabel != null) {
				_paint.setColor(_skin.shiftText());
				canvas.drawText(k.shiftLabel, face.centerX(), r.top + small - _paint.descent(), _paint);
			}
			if (k.alphaLabel != null) {
				_paint.setColor(_skin.alphaText());
				canvas.drawText(k.alphaLabel, face.right - small * 0.6f, face.bottom - _paint.descent(), _paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			for (CalcSkin.Key k : _keys) {
				if (k.rect.contains((int) event.getX(), (int) event.getY())) {
					_pressed = k;
					invalidate();
					_handler.keyPressed(k);
					break;
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			_pressed = null;
			invalidate();
		}
		return true;
	}
}
