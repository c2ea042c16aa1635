/*
 * Exercises the math engine through the instances held by the running calculator's CalcHandler.
 * alg parses and evaluates with the interpreter. rpn clears the stack, evaluates one line and
 * reads level 1. Both format to 9 digits and put the engine's error message in any assertion
 * failure. Settings made on the stack, such as complex mode and degrees, also change alg results.
 */
package net.jalsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.jalsaza.math.PNode;
import net.jalsaza.math.PTree;
import net.jalsaza.math.Vector;
import net.jalsaza.math.atomInter;
import net.jalsaza.math.atomStack;
import net.jalsaza.math.atomStackAngleMeasure;
import net.jalsaza.math.atomUtils;
import net.jalsaza.objs.CalcHandler;

/**
 * The engine as MainCalc's CalcHandler wires it: ALG expressions through the interpreter, RPN
 * lines through the stack.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	private atomStack _stack;

	@Before
	public void startCalculator() {
		CalcKeys.start();
		_stack = CalcHandler.getStack();
	}

	private String alg(String Expression) {
		atomInter inter = CalcHandler.getInter();
		// calcExp runs only if parsing succeeded, because of the short-circuit &&.
		assertTrue(Expression + ": " + inter.errorMsg(), inter.parseExpression(Expression) && inter.calcExp());
		return inter.getResult().asString(9);
	}

	private String rpn(String Line) {
		// The stack is cleared first so that level 1 is this line's own result.
		_stack.clear();
		assertEquals(Line + ": " + _stack.errorMsg(), atomStack.OK, _stack.Eval(Line));
		return _stack.getAtom(0).asString(9);
	}

	@Test
	public void functionTableGivesEachNameItsFunction() {
		assertEquals("2", alg("IP(2.7)"));
		assertEquals("0.7", alg("FP(2.7)"));
		assertEquals("5", alg("IP(5)"));
		// 200 grads is a half turn, so the result is π.
		assertEquals("3.141592654", alg("GRAD2RAD(200)"));
		assertEquals(200, Double.parseDouble(rpn("\u03c0 RAD2GRAD")), 1e-9);
		assertEquals(6227020800.0, Double.parseDouble(alg("13!")), 0);
		// Compared as a double with a 1e10 tolerance.
		assertEquals(2432902008176640000.0, Double.parseDouble(alg("20!")), 1e10);
		assertEquals("1.0", alg("SEC(0)"));
		assertEquals("0.523598776", alg("ACSC(2)"));
		assertEquals("0.648054274", alg("SECH(1)"));
	}

	@Test
	public void complexArithmetic() {
		_stack.allowComplex(true);
		_stack.clear();
		// POLAR with magnitude 2 and angle 0.5 radians gives 2cos0.5 ≈ 1.755 and 2sin0.5 ≈ 0.959.
		assertEquals(atomStack.OK, _stack.Eval("2 0.5 POLAR"));
		assertEquals("(1.755165124,0.958851077i)", _stack.getAtom(0).asString(9));
		assertEquals("(1.755165124,0.958851077i)", alg("POLAR(2,0.5)"));
		assertEquals("(-2.0,-2.0i)", alg("(1,2)-(3,4)"));
		// i^i equals e^(-π/2) ≈ 0.2079, which is real, and RE extracts it.
		assertEquals("0.207879576", rpn("(0,1) (0,1) ^ RE"));
		assertEquals("(1.017221968,0.402359478i)", alg("ATAN((1,1))"));
		// ASECH(0.5) equals ACOSH(2) ≈ 1.317.
		assertEquals("1.316957897", rpn("0.5 ASECH RE"));
		assertEquals("(0.881373587,1.570796327i)", rpn("(0,1) ACOSH"));
		assertEquals("(0.530637531,-2.023074774i)", rpn("(-1,1) ASECH"));
	}

	@Test
	public void trigonometryAndAngleUnits() {
		// ACTG(0.5) equals atan(2) ≈ 1.107.
		assertEquals("1.107148718", alg("ACTG(0.5)"));
		_stack.setAngleMeasure(atomStackAngleMeasure.samDegree);
		assertEquals("0.5", alg("SIN(30)"));
		// The hyperbolic functions give the same values after the switch to degrees.
		assertEquals("1.175201194", alg("SINH(1)"));
		assertEquals("0.881373587", alg("ASINH(1)"));
	}

	@Test
	public void formatsMinusInfinity() {
		// The engine formats LN(0) as "-Inf", while Double2StringE spells it "-Infinity".
		assertEquals("-Inf", alg("LN(0)"));
		assertEquals("1.570796327", rpn("\u03c0 2 /"));
		assertEquals("-Infinity", atomUtils.Double2StringE(Double.NEGATIVE_INFINITY, 9));
	}

	@Test
	public void formatsLargeValuesAndDigests() {
		// 99999999.5 rounded to 5 digits becomes 1.0E8.
		rpn("99999999.5");
		assertEquals("1.0E8", _stack.getAtom(0).asString(5));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", atomUtils.md5("a"));
		// An empty line sets the error message "Invalid input".
		_stack.Eval("");
		assertEquals("Invalid input", _stack.errorMsg());
	}

	@Test
	public void equalVectorsHashAlike() {
		// The set keeps one element only if equal vectors also share a hash code.
		assertEquals(1, new HashSet<>(Arrays.asList(new Vector(1, 2), new Vector(1, 2))).size());
	}

	@Test
	public void parseTreeKeepsLinksAndDepth() {
		PTree t = new PTree();
		PNode a = new PNode("a"), b = new PNode("b"), c = new PNode("c"), x = new PNode("x"), y = new PNode("y");
		t.addNode(a, null);
		t.addNode(b, null);
		t.addNode(c, a);
		a.moveTo(b);
		// A child of the root is at level 1, so moving a under b puts c at level 3.
		assertEquals(3, c.getLevel());
		t.addNode(x, c);
		t.addNode(y, c);
		c.detachNodes();
		PNode.insertChildBefore(x, b);
		assertEquals(1, x.getLevel());
		// y also ends at level 1 although only x was inserted, so the test expects the nodes from
		// detachNodes to move together with x.
		assertEquals(1, y.getLevel());
		PNode p = new PNode("p");
		t.addNode(p, null);
		PNode.reparentNode(b, p);
		assertEquals(1, p.count());
		// The root then holds p, x and y; b under p pushes c to level 4.
		assertEquals(3, t.getRoot().count());
		assertEquals(4, c.getLevel());
		PNode z = new PNode("z");
		t.addNode(z, c);
		c.detachNodes();
		PNode.insertChildAfter(z, p);
		assertEquals(1, z.getLevel());
	}

	@Test
	public void storesUnderAPlainName() {
		// ▶ stores level 1 under the name before it, leaving 5 on the stack; "Q" then recalls it.
		assertEquals("5", rpn("5 Q \u25b6"));
		assertEquals("5", _stack.getVariables().getAtom("Q").asString(9));
		assertEquals("10", rpn("Q 2 *"));
	}
}
