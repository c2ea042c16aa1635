/*
 * Keeps a bounded history of snapshots of an atomStack's contents so the stack can be rolled back.
 * takeSnapshot shifts older snapshots one slot back, dropping the one in the last slot, and stores
 * a fresh snapshot at slot 0. restoreSnapshot rebuilds the stack from slot 0 and then shifts the
 * rest forward, so snapshots come back newest first.
 */
package net.jalsaza.math;

public class atomStackUndo {
	private static final String TAG = "atomStackUndo";
	/**
	 * Holds one snapshot: a new atom built from each stack entry, stored in the order
	 * Stack.getAtom(0..count-1) returns them.
	 */
	private class atomStackUndoElem {
		private static final String TAG = "atomStackUndoElem";

		private atom[] _atoms = null;
	
		
		public atomStackUndoElem() {
			super();
		}
		
		public void copyFromStack(atomStack Stack) {
			if (Stack == null) return;
			
			int count = Stack.count();
			atomUtils.logDebug(TAG, "Taking snapshot of "+count+" atom(s)");
			_atoms = new atom[count];
			String s = "[";
			
			for (int j = 0; j < count; j++) {
				atom a = Stack.getAtom(j);
				s += a + ((j < count-1) ? ";" : "");
				_atoms[j] = new atom(a);
			}
			
			s += "]";
			atomUtils.logDebug(TAG, "Snapshot contains: "+s);
		}
		
		public int count() {
			return (_atoms != null) ? _atoms.length : 0;
		}
		
		public atom getAtom(int Index) {
			atom a = null;
			
			if ((_atoms != null) && (Index >=0) && (Index < _atoms.length))
				a = _atoms[Index];
			
			return a;
		}
	}

	private atomStackUndoElem[] _elems = null;
	/**
	 * Number of snapshot slots; it must be at least 1, since slot 0 is read and written by both
	 * snapshot methods.
	 */
	private int _size = 10;
	
	public atomStackUndo(int Size) {
		super();
		
		_size = Size;
		_elems = new atomStackUndoElem[_size];
		
		for (int j = 0; j < _size; j++)
			_elems[j] = null;
	}
	
	public void takeSnapshot(atomStack Stack) {
		atomUtils.logDebug(TAG, "Taking a snapshot...");
		for (int j = _size-2; j >= 0; j--) {
			_elems[j+1] = _elems[j]; 
		}
		_elems[0] = new atomStackUndoElem();
		_elems[0].copyFromStack(Stack);
	}
	
	public boolean restoreSnapshot(atomStack Stack) {
		atomUtils.logDebug(TAG, "Trying to restore the snapshot");
		if (_elems[0] == null) {
			atomUtils.logDebug(TAG, "No snapshots to restore");
			return false;
		}
		
		if (Stack == null) {
			atomUtils.logDebug(TAG, "Stack is NULL");
			return false;
		}
		
		atomUtils.logDebug(TAG, "Clearing stack");
		Stack.clear();
		int count = _elems[0].count();
		atomUtils.logDebug(TAG, "Attempting to restore "+count+" atom(s)");
		
		// Pushes from the last index down to 0, so the atom taken from index 0 is pushed last.
		for (int j = count-1; j >= 0; j--) {
			atom a = _elems[0].getAtom(j);
			atomUtils.logDebug(TAG, "Restoring elem "+j+" = "+a);
			Stack.push(a);
		}
		
		// Drops the restored snapshot, so a second restore goes one step further back.
		for (int j = 1; j < _size; j++) {
			_elems[j-1] = _elems[j];
		}
		_elems[_size-1] = null;
		
		return true;
	}
	
}
