/*
 * Android activity that hosts the calculator: it sets the log level, inflates the main layout and
 * hands it to a CalcHandler, which all later lifecycle and menu callbacks drive. The handler is
 * built in onCreate, saves state on every pause, loads its skin and saved state once the window
 * gains focus with no skin loaded, and is released in onDestroy.
 */
package net.jalsaza.pro;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import net.jalsaza.math.atomUtils;
import net.jalsaza.objs.CalcHandler;
import net.jalsaza.objs.CalcLCD;
import net.jalsaza.tools.PLog;

public class MainCalc extends Activity {
	/**
	 * Besides the log tag, this flag turns on constants and external skins in the handler.
	 */
	public static final boolean			PRO = true;
	/**
	 * With PRO true the tag is "JalsaZa+".
	 */
	private static final String			TAG = "JalsaZa" + (PRO ? "+" : "");

	private CalcLCD 					_lcd = null;
	private LinearLayout 				_mainLayout = null;
	private CalcHandler 				_handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Prepare PLog: debug logging only on the emulator
		PLog.setLogLevel(
			Build.MODEL.equalsIgnoreCase("google_sdk") ? PLog.DEBUG : PLog.ERROR
		);
		atomUtils.logDebug(TAG, "onCreate(): ...");
	    super.onCreate(savedInstanceState);
	    // Inflate our UI from its XML layout description
	    this.setContentView(R.layout.main);
	    this._mainLayout	= (LinearLayout) findViewById(R.id.mainCalcLayout);
	    this._handler 		= new CalcHandler(this);
	    // Both flags are set before initialize() receives the layout, so they are already in place
	    // when it runs.
	    this._handler.allowConstants(MainCalc.PRO);
	    this._handler.allowExternalSkins(MainCalc.PRO);
	    this._handler.initialize(this._mainLayout);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		atomUtils.logDebug(TAG, "onResume(): ...");
		CalcHandler.checkFullScreenMode(this);
		this._handler.isSkinLoaded();
		super.onResume();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		atomUtils.logDebug(TAG, "onPause(): Starting...");
		// State is saved on every pause, not just before destruction, so it is stored whenever the
		// activity leaves the foreground.
		this._handler.saveState();
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		atomUtils.logDebug(TAG, "onDestroy(): destroying...");
		super.onDestroy();
		// The handler is released once and nulled, so a later call here skips destroy().
		if (this._handler != null) {
			this._handler.destroy();
			this._handler = null;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		atomUtils.logDebug(TAG, "onWindowFocusChanged(): hasFocus=%s isVisible=%s mainLayout.height=%d",
				hasFocus == true ? "TRUE" : "FALSE",
				this._mainLayout.getVisibility() == View.VISIBLE ? "TRUE" : "FALSE",
				this._mainLayout.getHeight()
			);
		// Runs on each focus gain until a skin reports loaded: resize(0) comes before loadState(),
		// and both wait for focus rather than running in onCreate.
		if (hasFocus == true && !this._handler.isSkinLoaded()) {
			this._handler.resize(0);
			this._handler.loadState();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		atomUtils.logDebug(TAG, "onConfigurationChanged(): changing configuration...");
		super.onConfigurationChanged(newConfig);
		// Any configuration change pins the activity back to portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true; // okay show menu
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The skins, settings and exit items return true; working mode and doc open their dialogs
		// and then fall through to return false.
		switch (item.getItemId()) {
			case R.id.skins:
				this._handler.openSkinSelectDialog();
				return true; // okay we've handled this
			case R.id.workingMode:
				this._handler.openModeSelectDialog();
				break;
			case R.id.settings:
				this._handler.openSettings();
				return true; // okay we've handled this
			case R.id.doc:
				this._handler.openDocViewer();
				break;
			case R.id.exit:
				this.exitApp();
				return true; // okay we've handled this
		}
		return false; // let normal menu processing continue
	}

	/**
	 * finish() runs at once, while a Handler bound to the calling thread's looper ends the whole
	 * process with System.exit(0) 2000 ms later.
	 */
	private void exitApp() {
		Handler h = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				System.exit(0);
			}
		};
		h.postDelayed(r, 2000);
		this.finish();
	}
}
