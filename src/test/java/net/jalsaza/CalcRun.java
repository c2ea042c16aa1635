/*
 * Runs MainCalc and, if any keys are given, presses them. It then prints the current object's
 * name, whether it shows a message, and its input line. In ALG mode it lists the history;
 * otherwise it lists the stack. Both are numbered from 1 and formatted with the stack's precision.
 * Finally it renders the whole window and writes it as a PNG.
 */
package net.jalsaza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import net.jalsaza.math.atomInterHistory;
import net.jalsaza.math.atomStack;
import net.jalsaza.objs.CalcHandler;
import net.jalsaza.objs.CalcObject;
import net.jalsaza.pro.MainCalc;

/**
 * The start: runs MainCalc under Robolectric, presses the keys of -Dkeys="..." (see CalcKeys),
 * prints what the current object shows and writes a PNG of the screen (-Dpng=FILE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalcRun {
	@Test
	public void run() throws Exception {
		MainCalc activity = CalcKeys.start().get();
		String keys = System.getProperty("keys", "");
		// A blank value is skipped because splitting an empty string yields one empty token, which
		// pressKey would reject as an unknown label.
		if (!keys.trim().isEmpty()) CalcKeys.press(activity, keys);

		CalcObject obj = CalcKeys.handler().getCurrentObject();
		System.out.println("object: " + obj.name() + (obj.hasChild() ? " (showing a message)" : ""));
		if (obj.getInputLine() != null) System.out.println("line: " + obj.getInputLine().buffer());
		atomStack stack = CalcHandler.getStack();
		// The object's name decides whether history or stack is printed.
		if (obj.name().equals("CalcALG")) {
			atomInterHistory h = CalcHandler.getInter().getHistory();
			for (int j = 0; j < h.count(); j++)
				System.out.println("history " + (j + 1) + ": " + h.getExpression(j) + " = " + h.getResult(j).asString(stack.prec()));
		} else {
			for (int j = 0; j < stack.count(); j++)
				System.out.println("stack " + (j + 1) + ": " + stack.getAtom(j).asString(stack.prec()));
		}

		View root = activity.getWindow().getDecorView();
		// setup has already measured and laid out the decor view, so its size is known.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// FileOutputStream fails if the folder of the path does not exist.
		String png = System.getProperty("png", "target/calc.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png);
	}
}
