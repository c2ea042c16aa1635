/*
 * Robolectric tests that start MainCalc before each test and drive it only through CalcKeys key
 * strings. They then check the static stack, its variables and constants, the current CalcObject,
 * and the history. Covered are variables, constants, the IP calculator, angle units and memory.
 * The small helpers return the current object, the text of its input line, and the newest history
 * result formatted with asString(9).
 */
package net.jalsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.jalsaza.math.atomList;
import net.jalsaza.math.atomStack;
import net.jalsaza.math.atomStackAngleMeasure;
import net.jalsaza.objs.CalcAtomListViewer;
import net.jalsaza.objs.CalcHandler;
import net.jalsaza.objs.CalcObject;
import net.jalsaza.pro.MainCalc;

/**
 * Variables, constants, the IP calculator, the angle unit and memory, all through key presses.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	private MainCalc _calc;
	private atomStack _stack;
	private atomList _vars;

	@Before
	public void startCalculator() {
		_calc = CalcKeys.start().get();
		_stack = CalcHandler.getStack();
		_vars = _stack.getVariables();
	}

	private void press(String Keys) {
		CalcKeys.press(_calc, Keys);
	}

	private CalcObject current() {
		return CalcKeys.handler().getCurrentObject();
	}

	private String line() {
		return current().getInputLine().buffer();
	}

	private String lastResult() {
		// Index 0 is the newest entry: in the variable test, the first ENTER gives 5 and the
		// second gives 14, and 14 is what is read here.
		return CalcHandler.getInter().getHistory().getResult(0).asString(9);
	}

	@Test
	public void variablesStoreEditAndRecall() {
		// Stores 5 in X, then VARS opens the variable list with X in row 0.
		press("5 STO X ENTER VARS");
		assertEquals("CalcAtomListViewer", current().name());
		assertEquals("5", ((CalcAtomListViewer) current()).getStringAt(0));
		// F1 edits the selected row, ⌫ removes the 5 and 7 is stored; X × 2 then giving 14 proves
		// the edit took effect.
		press("F1 \u232b 7 ENTER F5");
		assertEquals("CalcALG", current().name());
		press("X \u00d7 2 ENTER");
		assertEquals("14", lastResult());
		// From RPN, OK pushes the selected value.
		press("menu:workingMode dialog:0 VARS F6");
		assertEquals("CalcRPN", current().name());
		assertEquals("7", _stack.getAtom(0).asString(9));
	}

	@Test
	public void variableDeletedButXRefused() {
		// ▼ moves to Q's row and F4 deletes it.
		press("3 STO Q ENTER VARS \u25bc F4");
		assertFalse(_vars.atomExists("Q"));
		// Deleting X is refused: a child object opens and X survives, so two F5 presses are needed
		// to get back to the expression.
		press("F4");
		assertTrue(current().hasChild());
		assertTrue(_vars.atomExists("X"));
		press("F5 F5");
		assertEquals("CalcALG", current().name());
	}

	@Test
	public void constantsGoIntoTheExpression() {
		press("CONST");
		assertEquals("Pi, circumference / diameter", ((CalcAtomListViewer) current()).getStringAt(0));
		press("F1 F4");
		assertEquals(2, _stack.getConstants().length());
		assertEquals("CalcAtomListViewer", current().name());
		press("F6");
		assertEquals("CalcALG", current().name());
		// F6 inserted the selected constant as the symbol π into the expression line; π × 2 then
		// shows 6.283185307.
		assertEquals("\u03c0", line());
		press("\u00d7 2 ENTER");
		assertEquals("6.283185307", lastResult());
	}

	@Test
	public void ipCalculatorSolvesNetwork() {
		// Row 4 holds the host address and row 5 the CIDR prefix.
		press("IPCALC \u25bc \u25bc \u25bc \u25bc F1 1 9 2 . 1 6 8 . 1 . 1 0 ENTER \u25bc F1 2 4 ENTER");
		CalcAtomListViewer ip = (CalcAtomListViewer) current();
		assertEquals("CalcIPCalc", ip.name());
		assertEquals("192.168.1.0", ip.getStringAt(0));
		assertEquals("192.168.1.255", ip.getStringAt(3));
		// With /24, 8 host bits give 256 addresses; minus network and broadcast that leaves 254.
		assertEquals("254", ip.getStringAt(6));
		// A new network replaces the one derived from the host.
		press("\u25b2 \u25b2 \u25b2 \u25b2 \u25b2 F1 CLEAR 1 0 . 0 . 0 . 0 ENTER");
		assertEquals("10.0.0.0", ip.getStringAt(0));
		assertEquals("10.0.0.255", ip.getStringAt(3));
	}

	@Test
	public void ipCalculatorRefusesInvalidAddress() {
		// 300 exceeds an octet's 255, so the entry is refused: a child object opens and row 4
		// stays empty.
		press("IPCALC \u25bc \u25bc \u25bc \u25bc F1 3 0 0 . 1 . 1 . 1 ENTER");
		assertTrue(current().hasChild());
		assertEquals("", ((CalcAtomListViewer) current()).getStringAt(4));
		// A lone sign is no CIDR.
		press("\u25bc \u25bc F1 2 \u00b1 \u232b ENTER");
		assertEquals("CalcIPCalc", current().name());
		assertEquals("", ((CalcAtomListViewer) current()).getStringAt(5));
	}

	@Test
	public void drgCyclesAngleUnit() {
		// One press gives degrees and two more return to radians, so sin 30 is 0.5 only in
		// between.
		press("DRG");
		assertEquals(atomStackAngleMeasure.samDegree, _stack.angleMeasure());
		press("SIN 3 0 ENTER");
		assertEquals("0.5", lastResult());
		press("DRG DRG");
		assertEquals(atomStackAngleMeasure.samRadian, _stack.angleMeasure());
	}

	@Test
	public void memoryKeys() {
		// 2 + 3 gives 5, MSTO stores it and MRCL brings 5 back into the line.
		press("2 + 3 ENTER MSTO MRCL");
		assertEquals("5", line());
		press("MCLR");
		assertEquals(0.0, _stack.memRcl().asDouble(), 0);
		// In RPN, 4 is stored and recalled, and + adds the two 4s, giving 8 at level 0.
		press("menu:workingMode dialog:0 4 MSTO MRCL +");
		assertEquals("8", _stack.getAtom(0).asString(9));
	}
}
