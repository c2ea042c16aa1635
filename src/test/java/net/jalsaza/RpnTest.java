/*
 * Each test switches to RPN in @Before through the working-mode menu and its first dialog item,
 * then presses keys by label. level(n) reads stack level n, counted from 1 at the top, which is
 * index n-1.
 */
package net.jalsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.jalsaza.math.atomStack;
import net.jalsaza.objs.CalcHandler;
import net.jalsaza.pro.MainCalc;

/**
 * The RPN working mode through key presses, and the working-mode dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class RpnTest {
	private ActivityController<MainCalc> _calc;
	private atomStack _stack;

	@Before
	public void startInRpn() {
		_calc = CalcKeys.start();
		CalcKeys.press(_calc.get(), "menu:workingMode dialog:0");
		_stack = CalcHandler.getStack();
	}

	private String level(int Level) {
		return _stack.getAtom(Level - 1).asString(9);
	}

	@Test
	public void operatorsActOnTheStack() {
		assertEquals("CalcRPN", CalcKeys.handler().getCurrentObject().name());
		// 2 is entered, and 3 on the line is taken as the second argument of +, giving 5.
		CalcKeys.press(_calc.get(), "2 ENTER 3 +");
		assertEquals("5", level(1));
		// The typed 4 multiplies level 1 directly, so one item, 20, remains.
		CalcKeys.press(_calc.get(), "4 \u00d7");
		assertEquals(1, _stack.count());
		assertEquals("20", level(1));
	}

	@Test
	public void softKeysSwapDropUndoClear() {
		// F1 swaps the top two items, so 2 comes to level 1 and 3 to level 2.
		CalcKeys.press(_calc.get(), "1 ENTER 2 ENTER 3 ENTER F1");
		assertEquals("2", level(1));
		assertEquals("3", level(2));
		CalcKeys.press(_calc.get(), "F2");
		assertEquals(2, _stack.count());
		// F2 drops one item, and F3 brings it back with 2 again on top.
		CalcKeys.press(_calc.get(), "F3");
		assertEquals(3, _stack.count());
		assertEquals("2", level(1));
		// With 9 on the line, F6 clears only the line; a second F6 clears the whole stack.
		CalcKeys.press(_calc.get(), "9 F6");
		assertEquals(3, _stack.count());
		CalcKeys.press(_calc.get(), "F6");
		assertEquals(0, _stack.count());
	}

	@Test
	public void missingArgumentShowsMessageAndKeepsStack() {
		// + with a single item shows a message and leaves 7 on the stack.
		CalcKeys.press(_calc.get(), "7 ENTER +");
		assertTrue(CalcKeys.handler().getCurrentObject().hasChild());
		assertEquals(1, _stack.count());
		assertEquals("7", level(1));
		// The next key only dismisses the message and is not typed.
		CalcKeys.press(_calc.get(), "1");
		assertFalse(CalcKeys.handler().getCurrentObject().hasChild());
		assertEquals("", CalcKeys.handler().getCurrentObject().getInputLine().buffer());
	}

	@Test
	public void fullStackRefusesEntry() {
		// The test expects 32 items to fill the stack, so ENTER is refused and 9 stays on the
		// line.
		for (int j = 0; j < 32; j++) _stack.Eval("1");
		CalcKeys.press(_calc.get(), "9 ENTER");
		assertTrue(CalcKeys.handler().getCurrentObject().hasChild());
		assertEquals("9", CalcKeys.handler().getCurrentObject().getInputLine().buffer());
	}

	@Test
	public void workingModeSurvivesRestartAndSwitchesBack() {
		// After a full teardown, the new start must restore RPN mode; dialog item 1 then switches
		// back to ALG.
		_calc.pause().stop().destroy();
		_calc = CalcKeys.start();
		assertEquals("CalcRPN", CalcKeys.handler().getCurrentObject().name());
		CalcKeys.press(_calc.get(), "menu:workingMode dialog:1");
		assertEquals("CalcALG", CalcKeys.handler().getCurrentObject().name());
	}
}
