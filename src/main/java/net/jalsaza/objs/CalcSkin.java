package net.jalsaza.objs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.jalsaza.math.atomUtils;

/**
 * A keyboard skin read from a JSON file: name, colours, the LCD's share of the height and its row
 * count, and rows of keys. A skin is named by its id: an asset path ("skins/...") or the absolute
 * path of a file in the app's external files folder "skins/".
 */
public class CalcSkin {
	private static final String TAG = "JalsaZa.CalcSkin";
	public static final String ASSET_DIR = "skins";

	/**
	 * One key: label and action of each layer (shift and alpha may be null) and its colour.
	 */
	public static class Key {
		public String label, shiftLabel, alphaLabel;
		public CalcAction action, shift, alpha;
		public int color;
		public float weight;
		public final Rect rect = new Rect();
	}

	private String _id;
	private String _name;
	private int _width;
	private int _background, _lcdBack, _lcdFore, _text, _shiftText, _alphaText, _pressed;
	private float _lcdShare;
	private int _lcdRows;
	private List<List<Key>> _rows = new ArrayList<List<Key>>();

	public static CalcSkin load(Context context, String Id) throws IOException, JSONException {
		InputStream in = Id.startsWith("/") ? new FileInputStream(Id) : context.getAssets().open(Id);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		} finally {
			in.close();
		}
		return new CalcSkin(Id, new JSONObject(out.toString("UTF-8")));
	}

	/**
	 * The built-in skins, then, when External is true, every .json file in the external
	 * files folder "skins/".
	 */
	public static List<String> listSkins(Context context, boolean External) {
		List<String> ids = new ArrayList<String>();
		try {
			String[] names = context.getAssets().list(ASSET_DIR);
			Arrays.sort(names);
			for (String n : names) ids.add(ASSET_DIR + "/" + n);
		} catch (IOException e) {
			atomUtils.logError(TAG, "listSkins(): " + e);
		}
		File dir = External ? context.getExternalFilesDir(ASSET_DIR) : null;
		File[] files = dir != null ? dir.listFiles() : null;
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) if (f.getName().endsWith(".json")) ids.add(f.getAbsolutePath());
		}
		return ids;
	}

	private CalcSkin(String Id, JSONObject o) throws JSONException {
		_id = Id;
		_name = o.getString("name");
		_width = o.optInt("width", 320);
		_background = color(o, "background");
		_text = color(o, "text");
		_shiftText = color(o, "shiftText");
		_alphaText = color(o, "alphaText");
		_pressed = color(o, "pressed");
		JSONObject lcd = o.getJSONObject("lcd");
		_lcdShare = (float) lcd.getDouble("share");
		_lcdRows = lcd.getInt("rows");
		_lcdBack = color(lcd, "back");
		_lcdFore = color(lcd, "fore");
		JSONObject colors = o.getJSONObject("colors");
		JSONArray rows = o.getJSONArray("rows");
		for (int r = 0; r < rows.length(); r++) {
			JSONArray keys = rows.getJSONArray(r);
			List<Key> row = new ArrayList<Key>();
			for (int k = 0; k < keys.length(); k++) {
				JSONObject ko = keys.getJSONObject(k);
				Key key = new Key();
				key.label = ko.getString("label");
				key.action = action(ko.getString("action"));
				key.shiftLabel = ko.optString("shiftLabel", null);
				key.shift = ko.has("shift") ? action(ko.getString("shift")) : null;
				key.alphaLabel = ko.optString("alphaLabel", null);
				key.alpha = ko.has("alpha") ? action(ko.getString("alpha")) : null;
				if (key.alpha != null && key.alphaLabel == null) key.alphaLabel = key.alpha.toString().substring(2);
				key.color = color(colors, ko.getString("color"));
				key.weight = (float) ko.optDouble("w", 1.0);
				row.add(key);
			}
			_rows.add(row);
		}
	}

	private static int color(JSONObject o, String Name) throws JSONException {
		try {
			return Color.parseColor(o.getString(Name));
		} catch (IllegalArgumentException e) {
			throw new JSONException("Bad colour " + Name + ": " + e.getMessage());
		}
	}

	/**
	 * Action names are CalcAction names without the "ba" prefix, e.g. "7", "Add", "Enter".
	 */
	private static CalcAction action(String Name) throws JSONException {
		try {
			return CalcAction.valueOf("ba" + Name);
		} catch (IllegalArgumentException e) {
			throw new JSONException("Unknown action: " + Name);
		}
	}

	public String id() { return _id; }

	public String skinName() { return _name; }

	public int width() { return _width; }

	public int background() { return _background; }

	public int lcdBack() { return _lcdBack; }

	public int lcdFore() { return _lcdFore; }

	public int text() { return _text; }

	public int shiftText() { return _shiftText; }

	public int alphaText() { return _alphaText; }

	public int pressed() { return _pressed; }

	public float lcdShare() { return _lcdShare; }

	public int lcdRows() { return _lcdRows; }

	public List<List<Key>> rows() { return _rows; }
}
