/*
 * Keeps an ordered list of atoms, each with a name set on the atom itself and a description held
 * at the same index in a parallel array, and lets callers add, look up, replace and delete them by
 * index or by name. Adding and deleting rebuild the arrays at the new length, so indexes stay
 * dense. The name lookups are linear scans that keep the first match. The immune flag blocks add,
 * set, clear and delete, and allowDelete separately blocks delete. toJSONArray and fromJSONArray
 * move the atoms through org.json, merging incoming atoms into the list by name.
 */
package net.jalsaza.math;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class atomList {
	private static final String TAG = "atomList";

	/**
	 * Parallel to _descs: the atom at index j has its description at _descs[j]; both are null
	 * while the list is empty.
	 */
	protected atom[] _atoms = null;
	protected String[] _descs = null;
	/**
	 * When true, add, set, clear and delete return without changing the list.
	 */
	protected boolean _immune = false;
	protected boolean _allowDelete = true;
	/**
	 * Creation time in milliseconds since the epoch, taken from Date in the constructor.
	 */
	private long _tstamp = 0;
	
	
	public atomList() {
		super();
		
		Date d = new Date();
		_tstamp = d.getTime();
	}
	
	
	public long tstamp() {
		return _tstamp;
	}
	
	public int length() { 
		// Reports 0 unless both arrays exist, so a half-built list counts as empty.
		return ((_atoms != null) && (_descs != null)) ? _atoms.length : 0; 
	}
	
	public boolean isImmune() { 
		return _immune; 
	}

	public boolean canDelete() { 
		return _allowDelete; 
	}
	
	public void setImmune(boolean Immune) {
		_immune = Immune;
	}

	public void allowDelete(boolean Allow) {
		_allowDelete = Allow;
	}

	public void clear() {
		// An immune list is left whole; otherwise each slot is nulled before both arrays are
		// dropped.
		if ((_atoms == null) || (_descs == null) || _immune) return;

		for (int j = 0; j < _atoms.length; j++) {
			_atoms[j] = null;
			_descs[j] = null;
		}

		_atoms = null;
		_descs = null;
	}
	
	
	public void addAtom(atom a, String name, String descr) {
		if (_immune) return;

		// Grows by copying into arrays one longer, e.g. with 2 atoms the new arrays have length 3
		// and the added atom lands at index 2, so each add costs a full copy.
		int count = (_atoms == null) ? 0 : _atoms.length;
		atom[] tmpAtoms = new atom[count + 1];
		String[] tmpDescs = new String[count + 1];

		for (int j = 0; j < count; j++) {
			tmpAtoms[j] = _atoms[j];
			tmpDescs[j] = _descs[j];
		}

		// The name is written onto the atom object passed in, and that same object is stored, so
		// the caller's atom is renamed too.
		a.setName(name);
		
		tmpAtoms[count] = a;
		tmpDescs[count] = descr;

		_atoms = tmpAtoms;
		_descs = tmpDescs;
		atomUtils.logDebug(TAG, "Added atom ["+a.name()+"]=" + a +" at pos " + count);
	}	
	
	public void addAtom(atom a, String name) {
		addAtom(a, name, "");
	}

	public void addAtom(atom a) {
		addAtom(a, "", "");
	}

	
	public atom getAtom(int Index) {
		atom a = null;
		if ((_atoms != null) && (Index >= 0) && (Index < _atoms.length))
				a = _atoms[Index];
		return a;
	}

	
	public atom getAtom(String Name) {
		atom a = null;

		if (_atoms == null) return a;

		// Scans the whole array but keeps only the first atom whose name equals Name, so with
		// duplicate names the earliest wins; null when none matches.
		for (int j = 0; j < _atoms.length; j++) {
			if (a == null) {
				if (_atoms[j].name().equals(Name)) {
					a = _atoms[j];
					atomUtils.logDebug(TAG, "getAtom(%s): Found [%s] at %d, list is %sLOCKED", Name, a, j, _immune?"":"UN" );
				}
			}
		}

		return a;
	}

	
	public int getAtomIndex(String Name) {
		int index = -1;

		if (_atoms == null) return index;

		// Same first-match scan as getAtom(String), giving -1 when no name matches.
		for (int j = 0; j < _atoms.length; j++) {
			if (index < 0) {
				if (_atoms[j].name().equals(Name)) {
					index = j;
					atomUtils.logDebug(TAG, "getAtomIndex(): Found ["+Name+"]="+_atoms[j]+" at "+j);
				}
			}
		}

		return index;
	}

	
	public boolean setAtom(int Index, atom Value) {
		// An empty or immune list, or an index outside 0..length-1, gives false with no change.
		if ((_atoms == null) || _immune || (Index < 0) || (Index >= _atoms.length)) return false;

		// The slot keeps its old name and takes the value and format of Value, so Value's own name
		// is ignored.
		String name = _atoms[Index].name();
		
		_atoms[Index] = new atom(Value);
		_atoms[Index].setName(name);
		_atoms[Index].setFormat(Value.format());
		
		return true;
	}

	
	public boolean setAtom(int Index, atom Value, atomFormat Format) {
		// Format is set on the caller's Value before the call, so Value changes even when setAtom
		// then returns false.
		Value.setFormat(Format);
		return setAtom(Index, Value);
	}	
	
	
	public boolean setAtom(String Name, atom Value) {
		boolean res = false;
		if ((_atoms == null) || _immune) return res;
		
		int index = getAtomIndex(Name);
		if ((index >= 0) && (index < _atoms.length)) {
			// Unlike the index form, this stores Value itself rather than a new atom built from
			// it, and renames Value to Name.
			_atoms[index] = Value;
			_atoms[index].setName(Name);
			res = true;
		}
		return res;
	}

	
	public boolean deleteAtom(int Index) {
		boolean res = false;
		
		if ((_atoms == null) || _immune || !_allowDelete || (Index < 0) || (Index >= _atoms.length)) return res;

		int count = _atoms.length;
		// Removing the only atom resets both arrays to null instead of building zero-length ones,
		// matching the empty state of a new list.
		if (count > 1) {
			atom[] tmp = new atom[count - 1];
			String[] tmpDescs = new String[count - 1];
			int i = 0;
			
			// i trails j and skips Index, e.g. deleting index 1 of [a,b,c] copies a to 0 and c to
			// 1.
			for (int j = 0; j < count; j++) {
				if (j != Index) {
					tmp[i] = _atoms[j];
					if ((_descs != null) && (j < _descs.length))
						tmpDescs[i] = _descs[j];
					i++;
				}
			}
			
			_atoms = tmp;
			if (_descs != null)
				_descs = tmpDescs;
		} else {
			_atoms = null;
			_descs = null;
		}
		
		res = true;
		
		return res;
	}
	
	
	public boolean deleteAtom(String Name) {
		boolean res = false;
		
		int index = getAtomIndex(Name);
		// An unknown name returns false without touching the list.
		if (index >= 0)
			res = deleteAtom(index);
		
		return res;
	}
	
	
	public String getName(int Index) {
		String s = null;
		if ((_atoms != null) && (Index >= 0) && (Index < _atoms.length)) {
			s = _atoms[Index].name();
		}
		return s;
	}

	
	public String getDescription(int Index) {
		// Out of range gives an empty string, whereas getName gives null.
		String s = "";
		if ((_atoms != null) && (_descs != null) && (Index >= 0) && (Index < _atoms.length)) {
			s = _descs[Index];
		}
		return s;
	}
		
	
	public boolean atomExists(String Name) {
		boolean res = false;
		
		if (_atoms == null) return res;
		
		for (int j = 0; j < _atoms.length; j++) {
			if (!res) {
				if (_atoms[j].name().equals(Name)) {
					res = true;
					atomUtils.logDebug(TAG, "Found ["+Name+"]="+_atoms[j]+" at "+j);
				}
			}
		}
		
		return res;
	}

	
	public JSONArray toJSONArray() throws JSONException {
		JSONArray a = new JSONArray();
	
		if (_atoms != null) {
			for (int j = 0; j < _atoms.length; j++) {
				JSONObject o = _atoms[j].toJSONObject();
				// Atoms whose toJSONObject returns null are left out, so the array can be shorter
				// than the list.
				if (o != null) {
					a.put(o);
				}
			}
		}
		
		return a;
	}

	
	public void fromJSONArray(JSONArray arr) {
		if (arr == null) return;
		
		// A name already in the list replaces that atom through setAtom(String, atom); any other
		// is appended. An element that fails to parse is logged and skipped, and later elements
		// are still read.
		for (int j = 0; j < arr.length(); j++) {
			try {
				atom a = atom.fromJSONObject(arr.getJSONObject(j));
				if (atomExists(a.name())) {
					atomUtils.logDebug(TAG, "Setting atom ["+a.name()+"] to Value="+a);
					setAtom(a.name(), a);
				} else {
					atomUtils.logDebug(TAG, "Adding atom ["+a.name()+"] with Value="+a);
					addAtom(a, a.name());
				}
			} catch (JSONException e) {
				atomUtils.logError(TAG, "fromJSONArray(): JSONException "+e.getLocalizedMessage());
			}
		}		
	}
	
}
