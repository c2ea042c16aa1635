/*
 * An ordered list of expression and result pairs in an array that each insert or delete replaces
 * with a new one. setStack links a stack to this history in both directions. getStrings flattens
 * the list newest-first, formatting each result with _prec.
 */
package net.jalsaza.math;

public class atomInterHistory {
	@SuppressWarnings("unused")
	private static final String TAG = "JalsaZa.atomInterHistory";
	
	private int _prec;

	private atomStack _stack = null;

	/**
	 * Null when empty, which count() reports as 0.
	 */
	private atomInterHistoryElem[] _elems = null;
	/**
	 * Holds the array built by the latest getStrings call.
	 */
	private String[] _strings = null;
	
	public int count() {
		return (_elems == null)? 0 : _elems.length; 
	}
		
	public void setStack(atomStack Stack) {
		_stack = Stack;
		if (_stack != null) {
			_stack.setHistory(this);
		}
	}

	public String getExpression(int Index) {
		// An out-of-range index yields null.
		return (Index >= 0 && Index < count())? _elems[Index]._exp : null;
	}
	
	public atom getResult(int Index) {
		return (Index >= 0 && Index < count())? _elems[Index]._result : null;
	}
	
	/**
	 * Elements [A, B] give [B result, B expression, A result, A expression]. The result is null
	 * when nothing was ever added.
	 */
	public String[] getStrings() {
		if (_elems != null) {
			_strings = new String[_elems.length*2];
			for (int j = _elems.length-1, i = 0; j >= 0; --j, i += 2) {
				_strings[i    ] = _elems[j]._result.asString(_prec);
				_strings[i + 1] = _elems[j]._exp;
			}
		} else {
			_strings = null;
		}
		return _strings;
	}
	
	public void clear() {
		if (_elems != null) {
			for (int j = 0; j < _elems.length; ++j) {
				_elems[j] = null;
			}
			_elems = null;
		}
	}

	/**
	 * Index may equal count to append; any other out-of-range index is ignored. Elements from
	 * Index onward shift right, so inserting at 1 into [A, B] gives [A, new, B].
	 */
	public void insertElem(int Index, String Expression, atom Result) {
		int count = count();
		if (Index >= 0 && Index <= count) {
			atomInterHistoryElem[] tmp = new atomInterHistoryElem[count+1];
			boolean found = false;
			for (int j = 0; j < count; ++j) {
				if (j == Index) found = true;
				tmp[j + (found?1:0)] = _elems[j];
			}
			tmp[Index] = new atomInterHistoryElem(Expression, Result);
			_elems = tmp;
		}
	}

	public void addElem(String Expression, atom Result) {
		insertElem(count(), Expression, Result);
	}

	/**
	 * Removing the only element leaves a zero-length array rather than null, and count() still
	 * reports 0.
	 */
	public void deleteElem(int Index) {
		int count = count();
		if (Index >= 0 && Index < count) {
			atomInterHistoryElem[] tmp = new atomInterHistoryElem[count-1];
			for (int j = 0, i = 0; j < count; ++j) {
				if (j != Index) {
					tmp[i++] = _elems[j];
				}
			}
			_elems = tmp;
		}
	}

	private class atomInterHistoryElem {
		@SuppressWarnings("unused")
		private static final String TAG = "JalsaZa.atomInterHistoryElem";
		
		private String _exp;
		private atom _result;
		
		public atomInterHistoryElem(String Expression, atom Result) {
			_exp = Expression;
			_result = Result;
		}
	}
}
