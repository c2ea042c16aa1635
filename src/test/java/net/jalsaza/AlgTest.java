/*
 * Tests ALG mode by sending CalcAction values straight to the handler's execAction, bypassing the
 * touch keyboard. The results are read back from the interpreter's history and the current
 * object's input line. Each test starts a fresh MainCalc through CalcKeys, so the handler and
 * history are fetched again before every test. History index 0 is the newest entry.
 */
package net.jalsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import net.jalsaza.math.atomInterHistory;
import net.jalsaza.objs.CalcAction;
import net.jalsaza.objs.CalcHandler;
import net.jalsaza.objs.CalcLCD;
import net.jalsaza.objs.CalcObject;

/**
 * The ALG working mode, driven through the handler's key dispatch.
 */
@RunWith(RobolectricTestRunner.class)
public class AlgTest {
	private CalcHandler _handler;
	private atomInterHistory _history;

	@Before
	public void startCalculator() {
		CalcKeys.start();
		_handler = CalcKeys.handler();
		// The history belongs to the interpreter of the activity just started, so it cannot be
		// kept across tests.
		_history = CalcHandler.getInter().getHistory();
	}

	private void keys(CalcAction... Actions) {
		for (CalcAction a : Actions) _handler.execAction(a);
	}

	private CalcObject alg() {
		return _handler.getCurrentObject();
	}

	@Test
	public void enterComputesIntoHistory() {
		// A result of 7 rather than 9 means multiplication binds tighter than addition. After
		// Enter the input line is expected to be empty.
		keys(CalcAction.ba1, CalcAction.baAdd, CalcAction.ba2, CalcAction.baMul, CalcAction.ba3, CalcAction.baEnter);
		assertEquals("CalcALG", alg().name());
		assertEquals("1+2*3", _history.getExpression(0));
		assertEquals("7", _history.getResult(0).asString(9));
		assertEquals("", alg().getInputLine().buffer());
		// Spaces between tokens are accepted, and the new result replaces the previous one at
		// index 0.
		keys(CalcAction.ba1, CalcAction.baSpace, CalcAction.baAdd, CalcAction.baSpace, CalcAction.ba2, CalcAction.baEnter);
		assertEquals("3", _history.getResult(0).asString(9));
	}

	/**
	 * Native graphics and a fixed screen size are needed because the test reads real pixels from
	 * the drawn LCD.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp")
	public void longLinesStartAtColumnZero() {
		// A result wider than the LCD is cut to its width, so its last column is drawn.
		keys(CalcAction.baB, CalcAction.baI, CalcAction.baN, CalcAction.baRoLBracket, CalcAction.ba0,
				CalcAction.baSub, CalcAction.ba1, CalcAction.baRoRBracket, CalcAction.baEnter);
		CalcLCD lcd = CalcHandler.getLCD();
		Bitmap screen = Bitmap.createBitmap(lcd.width(), lcd.height(), Bitmap.Config.ARGB_8888);
		lcd.draw(new Canvas(screen));
		Rect row = lcd.getRowRect(0);
		// The width of "W" is taken as one column. The scan covers the last column cell of row 0
		// and counts every pixel that differs from the background.
		int cw = lcd.getNormalTextWidth("W"), ink = 0;
		for (int x = (lcd.cols() - 1) * cw; x < lcd.cols() * cw; x++)
			for (int y = row.top; y < row.bottom; y++)
				if (screen.getPixel(x, y) != lcd.getBackColor()) ink++;
		assertTrue(ink > 0);

		// Home after the line has scrolled goes to its first character.
		for (int j = 0; j < 2 * lcd.cols(); j++) keys(CalcAction.ba1);
		// After 2*cols digits the line has scrolled. Home followed by 5 must insert at the very
		// first character, giving "51...".
		alg().getInputLine().cursorHome();
		keys(CalcAction.ba5);
		assertTrue(alg().getInputLine().buffer().startsWith("51"));
	}

	@Test
	public void errorShowsMessageUntilNextKey() {
		// "1+" is incomplete, so Enter shows a message as a child object and adds nothing to the
		// history.
		keys(CalcAction.ba1, CalcAction.baAdd, CalcAction.baEnter);
		assertTrue(alg().hasChild());
		assertEquals(0, _history.count());
		// The next key only dismisses the message; the 5 is not typed, so the line stays "1+".
		keys(CalcAction.ba5);
		assertFalse(alg().hasChild());
		assertEquals("1+", alg().getInputLine().buffer());
	}

	@Test
	public void operatorOnEmptyLineStartsFromAns() {
		// An operator on an empty line is prefixed with ANS(1), the last result. With 4 stored,
		// ANS(1)*2 gives 8.
		keys(CalcAction.ba4, CalcAction.baEnter, CalcAction.baMul);
		assertEquals("ANS(1)*", alg().getInputLine().buffer());
		keys(CalcAction.ba2, CalcAction.baEnter);
		assertEquals("8", _history.getResult(0).asString(9));
	}

	@Test
	public void historyBrowsingEchoesDropsAndClears() {
		keys(CalcAction.ba4, CalcAction.baEnter, CalcAction.ba9, CalcAction.baEnter);
		// HIST selects the newest result; ECHO (third soft key) copies it to the line.
		keys(CalcAction.baHist, CalcAction.baFunc3);
		assertEquals("9", alg().getInputLine().buffer());
		// Clear empties the line. HIST then selects the newest result (9), and the fourth soft key
		// drops it, leaving only 4.
		keys(CalcAction.baClear, CalcAction.baHist, CalcAction.baFunc4);
		assertEquals(1, _history.count());
		assertEquals("4", _history.getResult(0).asString(9));
		// The sixth soft key followed by Clear is expected to empty the whole history.
		keys(CalcAction.baHist, CalcAction.baFunc6, CalcAction.baClear);
		assertEquals(0, _history.count());
	}
}
