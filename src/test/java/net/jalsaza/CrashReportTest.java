/*
 * Checks that the calculator's uncaught-exception handler posts a report form to a ReportReceiver
 * and then passes the same exception on to the handler that was default before the app started.
 * @Before installs a recording lambda as that earlier default. @After stops any receiver and
 * restores the saved default so that later tests are unaffected.
 */
package net.jalsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Looper;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.jalsaza.objs.CalcExceptionHandler;
import net.jalsaza.pro.MainCalc;
import net.jalsaza.stubs.ReportReceiver;

/**
 * Crash and error reports posted to the report URL, which stubs/hosts points at the receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	private Throwable _passedOn;
	private Thread.UncaughtExceptionHandler _saved;
	private ReportReceiver _receiver;

	@Before
	public void installRecordingHandler() {
		_saved = Thread.getDefaultUncaughtExceptionHandler();
		// This runs before CalcKeys.start() in each test, so the app's handler finds the recording
		// lambda as the previous default.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> _passedOn = e);
	}

	@After
	public void restore() {
		if (_receiver != null) _receiver.stop();
		Thread.setDefaultUncaughtExceptionHandler(_saved);
	}

	@Test
	public void uncaughtExceptionReachesReceiverAndPreviousHandler() throws Exception {
		// The receiver is started before the calculator so that the report has a listener to
		// reach.
		_receiver = new ReportReceiver(80);
		CalcKeys.start();
		RuntimeException boom = new IllegalStateException("boom");
		// The exception is handed directly to the now-default handler, with the main thread as its
		// thread, instead of being thrown.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), boom);

		assertEquals(1, _receiver.forms().size());
		Map<String, String> form = _receiver.forms().get(0);
		assertEquals("net.jalsaza.pro 1.0 (1)", form.get("package"));
		assertEquals(Build.MODEL, form.get("model"));
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), form.get("sdk"));
		assertTrue(form.get("stacktrace").contains("IllegalStateException: boom"));
		// assertSame proves the original object was passed on, not a copy or wrapper.
		assertSame(boom, _passedOn);
	}

	@Test
	public void logArrivesFormatted() throws Exception {
		_receiver = new ReportReceiver(80);
		MainCalc a = CalcKeys.start().get();
		// sendLogToServer formats its arguments in the style of String.format; the stacktrace
		// field holds the formatted text alone.
		CalcExceptionHandler.sendLogToServer(a, "draw(): errorStage=%d; buffer='%s'", 12, "1+2");
		assertEquals("draw(): errorStage=12; buffer='1+2'", _receiver.forms().get(0).get("stacktrace"));
	}

	@Test
	public void withoutServerPreviousHandlerStillRuns() {
		CalcKeys.start();
		RuntimeException boom = new IllegalStateException("no server");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), boom);
		assertSame(boom, _passedOn);
	}
}
