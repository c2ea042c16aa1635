/*
 * Keeps a fixed 32-slot stack of atoms for a postfix calculator. Eval(String) splits input into
 * tokens and goes through them in order: values and resolved symbols are pushed, and function
 * names go to Eval(atomFuncType). That method pops the function's arguments, computes a result and
 * pushes it, or puts the arguments back when it fails. Most operations reset and then set
 * _errCode, which is how callers learn of failure. The angle unit, precision, memory register and
 * the injected constant, variable, undo and history objects are shared by every evaluation, and
 * symbol lookup, sto/rcl and ans only work once the matching setters have been called.
 */
package net.jalsaza.math;

public class atomStack {
	/**
	 * The numeric value of each code is also its index into _errMsgs, so codes and messages must
	 * stay in the same order.
	 */
	public static final int 		OK 							= 0;
	public static final int 		UNKNOWN_STACK_FUNC 			= 1;
	public static final int 		NOT_ENOUGH_ARGS 			= 2;
	public static final int 		NULL_STACK_ARG				= 3;
	public static final int 		DIVISION_BY_ZERO 			= 4;
	public static final int 		NULL_RESULT 				= 5;
	public static final int 		EMPTY_STACK 				= 6;
	public static final int 		FULL_STACK 					= 7;
	public static final int 		OUT_OF_BOUNDS 				= 8;
	public static final int 		INCONSISTENT_ARGS 			= 9;
	public static final int 		OPERATION_NOT_ALLOWED 		= 10;
	public static final int 		INVALID_RESULT				= 11;
	public static final int 		INVALID_ARGS				= 12;
	public static final int 		INVALID_INPUT				= 13;
	public static final int 		VARIABLE_NOT_FOUND			= 14;
	public static final int 		UNKNOWN_ERROR 				= 15;
	private static final String 	TAG 						= "JalsaZa.atomStack";
	// Members
	private int 					_size						= 0;
	private atom[]					_atoms						= null;
	private atomStackUndo			_undo						= null;
	/**
	 * Array index of the top item, -1 when empty; slots 0.._ptr are in use and count() is _ptr+1.
	 */
	private int						_ptr						= -1;
	/**
	 * Digits used by isLessThanExpo, kept within 0..10 by setPrecision.
	 */
	private int						_prec						= 5;
	private boolean					_allowComplex				= false;
	private atomFormat				_defaultIntFormat			= atomFormat.afDec;
	private atomFormat				_defaultRealFormat			= atomFormat.afDec;
	/**
	 * Memory register used by memSto/memRcl and the sfMem* functions.
	 */
	private atom					_mem						= null;
	private atomInter				_inter						= null;
	private atomList				_const						= null;
	private atomList				_vars						= null;
	private atomInterHistory		_history					= null;
	
	private int						_errCode					= OK;
	/**
	 * One message per error code, indexed by the code value, so a new code needs a message at the
	 * matching position.
	 */
	private String[]				_errMsgs					= {"OK!","Unknown stack function!","Not enough arguments on stack!","NULL stack argument!","Division by zero!","NULL result!","Empty stack!","Stack is full!","Index out of bounds!","Inconsistent arguments!","Operation not allowed!", "Invalid result!", "Invalid argument(s)!", "Invalid input", "Variable not found","Unknown error!"};
	
	private atomStackAngleMeasure 	_angleMeasure			= atomStackAngleMeasure.samRadian;
	
	public atomStack(){
		atomUtils.logDebug(TAG, "Allocating AtomStack, it can handle: %d function(s)...", atomFunc.getFuncCount());
		_size = 32;
		_atoms = new atom[_size]; 
		// Unused slots hold atom.Null rather than null, so reads of cleared slots never return a
		// Java null.
		for (int i = 0; i < _size; i++) _atoms[i] = atom.Null;
		
		_angleMeasure = atomStackAngleMeasure.samRadian;
		_mem = new atom(0.0);
	}

	
	@Override
	public void finalize(){
		atomUtils.logDebug(TAG, "finalize(): destroying stack object...");
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

    /**
     * Turns a radian result into the current angle unit; in radian mode the value is returned as
     * is.
     */
    private atom convertFromRadIfNeeded(atom value){
    	if (_angleMeasure == atomStackAngleMeasure.samDegree) value = value.rad2deg();
    	else if (_angleMeasure == atomStackAngleMeasure.samGradian) value = value.rad2grad();
    	return value;
    }
    
    /**
     * Turns an angle given in the current unit into radians before a forward trig function.
     */
    private atom convertToRadIfNeeded(atom value){
    	if (_angleMeasure == atomStackAngleMeasure.samDegree) value = value.deg2rad();
    	else if (_angleMeasure == atomStackAngleMeasure.samGradian) value = value.grad2rad();
    	return value;
    }
	
	/**
	 * The threshold is 10 to the power -_prec: with the default 5, expo is 0.00001, so 0.000001
	 * gives true. Zero also gives true, because it lies strictly between -expo and expo.
	 */
	private boolean isLessThanExpo(double value){
		boolean result = false;
		double expo = 1;
		for (int i = 0; i < _prec; i++) expo /= 10;
		if (value < expo && value > -1 * expo)
			result = true;
		return result;
	}
	
	private boolean isGreaterThanExpo(double value){
		boolean result = false;
		// 10e9 is 1e10, so only magnitudes above ten billion count as large.
		double expo = 10e9;
		if (value < -1 * expo || value > expo)
			result = true;
		return result;
	}
	
	/**
	 * Switches the atom's own format to exponent notation in place when its value is too small or
	 * too large. For complex values one part out of range is enough. Other types keep their
	 * format.
	 */
	private void convertDouble2ExpIfNeeded(atom value){
		if (value.isDouble()){
			if (isLessThanExpo(value.asDouble()) || isGreaterThanExpo(value.asDouble()))
				value.setFormat(atomFormat.afExp);
		}else if (value.isComplex()){
			CComplex c = value.asComplex();
			if (isLessThanExpo(c.real()) || isLessThanExpo(c.imag()) || isGreaterThanExpo(c.real()) || isGreaterThanExpo(c.imag()))
				value.setFormat(atomFormat.afExp);
		}
	}
    
    
    
    public int ptr(){
		return _ptr;
	}
	
	public int count(){
		return _ptr+1;
	}
	
	/**
	 * Returns the backing array itself, indexed from the bottom, with length _size; this differs
	 * from the top-relative indexes used by getAtom.
	 */
	public atom[] atoms(){
		return _atoms;
	}
	
	public int size(){
		return _size;
	}
	
	public int prec(){
		return _prec;
	}
	
	public atom getMem(){
		return _mem;
	}
	
	public atomList getConstants(){
		return _const;
	}
	
	public atomList getVariables(){
		return _vars;
	}
	
	public atomStackUndo getStackUndo(){
		return _undo;
	}
	
	public atomStackAngleMeasure angleMeasure(){
		return _angleMeasure;
	}
	
	public boolean allowComplex(){
		return _allowComplex;
	}
	
	public atomFormat defaultIntFormat(){
		return _defaultIntFormat;
	}
	
	public atomFormat defaultRealFormat(){
		return _defaultRealFormat;
	}
	
	public int errorCode(){
		return _errCode;
	}
	
	/**
	 * The -1 that Eval leaves for empty input reads as invalid input.
	 */
	public String errorMsg(){
		return _errMsgs[_errCode < 0 ? INVALID_INPUT : _errCode];
	}
	
	
	/**
	 * Returns the new setting, so the caller can chain on it.
	 */
	public boolean allowComplex(boolean Allow){
		atomUtils.logDebug(TAG, "Setting allowComplex to [" + Allow + "]");
		_allowComplex = Allow;
		return _allowComplex;
	}
	
    public void setAngleMeasure(atomStackAngleMeasure Measure){
    	_angleMeasure = Measure;
    }
	
	/**
	 * Values outside 0..10 are ignored and the previous precision stays.
	 */
	public void setPrecision(int prec){
		if (prec >= 0 && prec <= 10){
			_prec = prec;
		}
	}
	
	public void setDefaultIntFormat(atomFormat Format){
		_defaultIntFormat = Format;
	}
	
	public void setDefaultRealFormat(atomFormat Format){
		_defaultRealFormat = Format;
	}

	public void setInter(atomInter Inter){
		_inter = Inter;
	}
	
	public void setConst(atomList Const){
		_const = Const;
	}

	public void setVars(atomList Vars){
		_vars = Vars;
	}
	
	public void setUndo(atomStackUndo Undo){
		_undo = Undo;
	}

	public void setHistory(atomInterHistory History){
		_history = History;
	}
	
	/**
	 * Atoms that are neither integer, double nor complex get afNone.
	 */
	public atomFormat getDefaultFormat4Atom(atom value){
		atomFormat format = atomFormat.afNone;
		if (value.type() == atomType.aInteger){
			format = _defaultIntFormat;
		}else if (value.type() == atomType.aDouble || value.type() == atomType.aComplex){
			format = _defaultRealFormat;
		}
		return format;
	}
	
	/**
	 * Stores a copy, not v itself. A complex value while complex is disallowed is stored as a NaN
	 * double. When the stack is full, v is dropped and FULL_STACK is set. Because push always
	 * resets _errCode first, callers that push after an error must set the code again.
	 */
	public void push(atom v){
		_errCode = OK;
		if (_ptr < _size-1){
			_ptr++;
			if (v.isComplex() && (!_allowComplex)){
				atomUtils.logError(TAG, "Pushing complex atom when _allowComplex=" + _allowComplex);
				_atoms[_ptr] = new atom(Double.NaN);
			}else{
				_atoms[_ptr] = new atom(v);
			}
		}else{
			_errCode = FULL_STACK;
		}
	}
	
	/**
	 * The undo object is asked for a snapshot before the top slot is cleared. Popping an empty
	 * stack returns atom.Null with EMPTY_STACK.
	 */
	public atom pop(){
		atom res;
		_errCode = OK;
		if (_ptr >= 0){
			if (_undo != null) _undo.takeSnapshot(this);
			res = _atoms[_ptr];
			_atoms[_ptr] = atom.Null;
			_ptr--;
		}else{
			res = atom.Null;
			_errCode = EMPTY_STACK;
		}
		return res;
	}
	
	/**
	 * Index 0 is the top; for example, with _ptr 4, Index 1 reads slot 3. Out-of-range indexes
	 * return atom.Null and OUT_OF_BOUNDS.
	 */
	public atom getAtom(int Index){
		atom res;
		_errCode = OK;
		if (Index >= 0 && Index <= _ptr){
			res = _atoms[_ptr - Index];
		}else{
			res = atom.Null;
			_errCode = OUT_OF_BOUNDS;
		}
		return res;
	}
	
	/**
	 * Replaces the item at a top-relative index with a copy of Value.
	 */
	public void setAtom(int Index, atom Value){
		_errCode = OK;
		if (Index >= 0 && Index <= _ptr){
			_atoms[_ptr - Index] = new atom(Value);
		}else{
			_errCode = OUT_OF_BOUNDS;
		}
	}
	
	/**
	 * Only the used slots are reset; the slots above _ptr already hold atom.Null.
	 */
	public void clear(){
		_errCode = OK;
		for(int i = 0; i <= _ptr; i++){
			_atoms[i] = atom.Null;
		}
		_ptr = -1;
	}
	
	public boolean isEmpty(){
		return (_ptr == -1);
	}
	
	/**
	 * Removes the item at a top-relative index and shifts the items above it down. Example: with
	 * _ptr 3 and Index 1, slot 2 is removed, slot 3 moves to slot 2, slot 3 becomes Null and _ptr
	 * drops to 2.
	 */
	public void drop(int Index){
		_errCode = OK;
		if (Index >= 0 && Index <= _ptr){
			for (int i = _ptr - Index; i < _ptr; i++) _atoms[i] = _atoms[i+1];
			_atoms[_ptr] = atom.Null;
			_ptr--;
		}else
			_errCode = OUT_OF_BOUNDS;
	}

	/**
	 * Exchanges the references of two top-relative positions; no atom is copied.
	 */
	public void swap(int Index1, int Index2){
		atom tmp;
		_errCode = OK;
		if (Index1 >= 0 && Index1 <= _ptr && Index2 >= 0 && Index2 <= _ptr){
			tmp = _atoms[_ptr - Index1];
			_atoms[_ptr - Index1] = _atoms[_ptr - Index2];
			_atoms[_ptr - Index2] = tmp;
		}else
			_errCode = OUT_OF_BOUNDS;
	}

	/**
	 * Rotates the item at Index to the top. Example: with _ptr 3 and Index 2, slot 1 is saved,
	 * slots 2 and 3 shift down to 1 and 2, and the saved atom lands in slot 3. Index 0 changes
	 * nothing.
	 */
	public void toTop(int Index){
		atom tmp;
		_errCode = OK;
		if (Index >= 0 && Index <= _ptr){
			tmp = _atoms[_ptr - Index];
			for (int i = _ptr - Index; i < _ptr; i++) _atoms[i] = _atoms[i+1];
			_atoms[_ptr] = tmp;
		}else
			_errCode = OUT_OF_BOUNDS;
	}

	/**
	 * Returns false when no undo object has been set.
	 */
	public boolean undo(){
		return (_undo != null)?_undo.restoreSnapshot(this):false;
	}
	
	/**
	 * Clones into the existing _mem object, so references obtained earlier from getMem or memRcl
	 * see the new value; memClear instead replaces the object.
	 */
	public void memSto(atom Value){
		_mem.clone(Value);
	}
	
	public atom memRcl(){
		return _mem;
	}
	
	public void memClear(){
		_mem = new atom(0.0);
	}	
	
	/**
	 * Applies one function to the stack. The argument count comes from atomFunc: a negative count
	 * takes the whole stack, and zero selects the memory-only branch at the end. Returns the
	 * resulting _errCode.
	 */
	public int Eval(atomFuncType func){
		atom[] ArgV;
		atom res;
		int ArgC,i;
		boolean isOk = true;
		String s = "";
		
		_errCode = OK;
		ArgC = atomFunc.getArgCountByFuncType(func);
		int resCode = OK;
		if (ArgC != 0){
			if (ArgC < 0)
				ArgC = _ptr + 1;
			else if (ArgC > (_ptr + 1)){
				isOk = false;
				// EMPTY_STACK is reported only when nothing at all is on the stack; otherwise too
				// few items give NOT_ENOUGH_ARGS.
				resCode = (_ptr == -1)?EMPTY_STACK:NOT_ENOUGH_ARGS;
			}
			if (isOk){
				res = null;
				ArgV = new atom[ArgC];
				// Pops from the top into the highest index, so ArgV[0] is the deepest argument.
				// For example, stack [8, 2] with sfSub gives ArgV[0]=8 and ArgV[1]=2, which
				// computes 8-2.
				for (i = ArgC - 1; i >= 0 && isOk; i--){
					// The top is checked before it is popped. On a Null, the arguments already
					// popped (ArgV[i+1..]) are pushed back in their original order, and the Null
					// item stays where it was.
					if (getAtom(0).isNull()){
						isOk = false; resCode = NULL_STACK_ARG;
						atomUtils.logDebug(TAG, "NULL Argument at " + i + "; pushing args back...");
						for (int j = i + 1; j < ArgC; j++){
							push(ArgV[j]);
						}
					}else{
						atomUtils.logDebug(TAG, "Popping ArgV[" + i + "]: " + getAtom(0).toString());
						ArgV[i] = pop();
						s = ArgV[i].asString() + " " + s;
					}
				}
				if (isOk && resCode == OK){
					atomUtils.logDebug(TAG, "Evaluating: " + func + " on [" + s.trim() + "]");
					switch (func){
					case sfAdd:
						res = atom.add(ArgV[0], ArgV[1]);
						break;
					case sfSub:
						res = atom.sub(ArgV[0], ArgV[1]);
						break;
					case sfMul:
						res = atom.mul(ArgV[0], ArgV[1]);
						break;
					case sfDiv:
						// Only a numeric divisor equal to 0.0 is caught here; any other divisor
						// goes to atom.div.
						if (ArgV[1].isNumeric() && ArgV[1].asDouble() == 0.0){
							res = atom.Null; resCode = DIVISION_BY_ZERO;
						}else{
							res = atom.div(ArgV[0], ArgV[1]);
						}
						break;
					case sfPercent:
						res = atom.percent(ArgV[0], ArgV[1]);
						break;
					case sfPercentT:
						res = atom.percentt(ArgV[0], ArgV[1]);
						break;
					case sfPercentCH:
						res = atom.percentch(ArgV[0], ArgV[1]);
						break;
					case sfNeg:
						res = atom.neg(ArgV[0]);
						// Negation keeps the argument's display format.
						res.setFormat(ArgV[0].format());
						break;
					case sfPow:
						res = atom.pow(ArgV[0], ArgV[1]);
						break;
					case sfPow2:
						res = atom.mul(ArgV[0], ArgV[0]);
						break;
					case sf1perX:
						res = atom.div(new atom(1.0), ArgV[0]);
						break;
					case sfSign:
						res = atom.sign(ArgV[0]);
						break;
					case sfFactorial:
						res = atom.factorial(ArgV[0]);
						break;
					case sfSqrt:
						res = atom.sqrt(ArgV[0]);
						break;
					case sfRootN:{
							// The nth root is computed as x raised to 1/n; for example, 8 and 3
							// give 8^(1/3), which is 2.
							atom e = atom.div(new atom(1.0), ArgV[1]);
							res = atom.pow(ArgV[0], e);
						}
						break;
					case sfAbs:
						res = atom.abs(ArgV[0]);
						break;
					case sfExp:
						res = atom.exp(ArgV[0]);
						break;
					case sfLn:
						res = atom.ln(ArgV[0]);
						break;
					case sfLog:
						res = atom.log(ArgV[0]);
						break;
					case sfALog:
						// tmp is declared in this case but is in scope for the whole switch, so
						// the inverse trig cases below reuse it.
						atom tmp = new atom(10.0);
						res = atom.pow(tmp, ArgV[0]);
						break;
					case sfLnp1:{
						res = atom.lnp1(ArgV[0]);
					}
						break;
					case sfExpm:{
						res = atom.expm(ArgV[0]);
					}
						break;
					// Forward functions take their argument in the current angle unit and convert
					// it to radians; inverse functions convert their radian result back.
					// Hyperbolic functions take and give plain values.
					case sfSin:
						res = atom.sin(convertToRadIfNeeded(ArgV[0]));
						break;
					case sfSinH:
						res = atom.sinh(ArgV[0]);
						break;
					case sfASin:
						tmp = atom.asin(ArgV[0]);
						res = convertFromRadIfNeeded(tmp);
						break;
					case sfASinH:
						res = atom.asinh(ArgV[0]);
						break;
					case sfCos:
						res = atom.cos(convertToRadIfNeeded(ArgV[0]));
						break;
					case sfCosH:
						res = atom.cosh(ArgV[0]);
						break;
					case sfACos:
						tmp = atom.acos(ArgV[0]);
						res = convertFromRadIfNeeded(tmp);
						break;
					case sfACosH:
						res = atom.acosh(ArgV[0]);
						break;
					case sfTan:
						res = atom.tan(convertToRadIfNeeded(ArgV[0]));
						break;
					case sfTanH:
						res = atom.tanh(ArgV[0]);
						break;
					case sfATan:
						tmp = atom.atan(ArgV[0]);
						res = convertFromRadIfNeeded(tmp);
						break;
					case sfATanH:
						res = atom.atanh(ArgV[0]);
						break;
					case sfATan2:
						tmp = atom.atan2(ArgV[0], ArgV[1]);
						res = convertFromRadIfNeeded(tmp);
						break;
					case sfCtg:
						res = atom.cot(convertToRadIfNeeded(ArgV[0]));
						break;
					case sfCtgH:
						res = atom.coth(ArgV[0]);
						break;
					case sfACtg:
						tmp = atom.acot(ArgV[0]);
						res = convertFromRadIfNeeded(tmp);
						break;
					case sfACtgH:
						res = atom.acoth(ArgV[0]);
						break;
					case sfSec:
						res = atom.sec(convertToRadIfNeeded(ArgV[0]));
						break;
					case sfSecH:
						res = atom.sech(ArgV[0]);
						break;
					case sfASec:
						tmp = atom.asec(ArgV[0]);
						res = convertFromRadIfNeeded(tmp);
						break;
					case sfASecH:
						res = atom.asech(ArgV[0]);
						break;
					case sfCsc:
						res = atom.csc(convertToRadIfNeeded(ArgV[0]));
						break;
					case sfCscH:
						res = atom.csch(ArgV[0]);
						break;
					case sfACsc:
						tmp = atom.acsc(ArgV[0]);
						res = convertFromRadIfNeeded(tmp);
						break;
					case sfACscH:
						res = atom.acsch(ArgV[0]);
						break;
					case sfDeg2Rad:
						res = atom.deg2rad(ArgV[0]);
						break;
					case sfRad2Deg:
						res = atom.rad2deg(ArgV[0]);
						break;
					case sfGrad2Rad:
						res = atom.grad2rad(ArgV[0]);
						break;
					case sfRad2Grad:
						res = atom.rad2grad(ArgV[0]);
						break;
					case sfReal:{
						res = atom.real(ArgV[0]);
					}
						break;
					case sfImag:
						res = atom.imag(ArgV[0]);
						break;
					case sfArg:
						res = atom.arg(ArgV[0]);
						break;
					case sfConj:
						res = atom.conj(ArgV[0]);
						break;
					case sfNorm:
						res = atom.norm(ArgV[0]);
						break;
					case sfPolar:
						res = atom.polar(ArgV[0], ArgV[1]);
						break;
					case sfIp:
						res = atom.ip(ArgV[0]);
						break;
					case sfFp:
						res = atom.fp(ArgV[0]);
						break;
					case sfCross:
						// Non-vector arguments leave res null and report INVALID_ARGS.
						if (ArgV[0].isVector() && ArgV[1].isVector()) res = atom.cross(ArgV[0], ArgV[1]);
						else resCode = INVALID_ARGS;
						break;
					case sfDot:
						if (ArgV[0].isVector() && ArgV[1].isVector()) res = atom.dot(ArgV[0], ArgV[1]);
						else resCode = INVALID_ARGS;
						break;
					case sfBin:
						res = atom.int2bin(ArgV[0]);
						break;
					case sfDec:
						res = atom.int2dec(ArgV[0]);
						break;
					case sfHex:
						res = atom.int2hex(ArgV[0]);
						break;
					case sfOct:
						res = atom.int2oct(ArgV[0]);
						break;
					case sfAnd:
						res = atom.aand(ArgV[0], ArgV[1]);
						break;
					case sfOr:
						res = atom.aor(ArgV[0], ArgV[1]);
						break;
					case sfXor:
						res = atom.axor(ArgV[0], ArgV[1]);
						break;
					case sfNot:
						res = atom.anot(ArgV[0]);
						break;
					case sfIntDiv:
						res = atom.adiv(ArgV[0], ArgV[1]);
						break;
					case sfIntMod:
						res = atom.amod(ArgV[0], ArgV[1]);
						break;
					case sfSlb:
						res = atom.aslb(ArgV[0]);
						break;
					case sfSrb:
						res = atom.asrb(ArgV[0]);
						break;
					case sfRlb:
						res = atom.arlb(ArgV[0]);
						break;
					case sfRrb:
						res = atom.arrb(ArgV[0]);
						break;
					case sfGamma:
						res = atom.gamma(ArgV[0]);
						break;
					case sfPsi:
						res = atom.psi(ArgV[0]);
						break;
					case sfReal2Complex:
						res = atom.Real2Complex(ArgV[0], ArgV[1]);
						break;
					case sfReal2Exponent:
						res = atom.real2exponent(ArgV[0]);
						break;
					case sfExponent2Real:
						res = atom.exponent2real(ArgV[0]);
						break;
					case sfReal2Vector2:
						if (ArgV[0].isNumeric() && ArgV[1].isNumeric()){
							Vector v = new Vector(ArgV[0].asDouble(), ArgV[1].asDouble());
							res = new atom(v);
						}else{
							resCode = INVALID_ARGS;
						}
						break;
					case sfReal2Vector3:
						if (ArgV[0].isNumeric() && ArgV[1].isNumeric() && ArgV[2].isNumeric()){
							Vector v = new Vector(ArgV[0].asDouble(), ArgV[1].asDouble(), ArgV[2].asDouble());
							res = new atom(v);
						}else{
							resCode = INVALID_ARGS;
						}
						break;
					case sfEvalExp:
						if (ArgV[0].isExpression()){
							// A non-expression argument, or a failed evaluation, leaves res null,
							// which is later reported as NULL_RESULT.
							res = evalExpression(ArgV[0].asExpression());
						}
						break;
					case sfAns:
						if (ArgV[0].isNumeric()){
							// The history index is 1-based: an argument of 1 reads getResult(0).
							// An out-of-range index or a missing history leaves res null.
							i = ArgV[0].asInteger() - 1;
							if (_history != null && i >= 0 && i < _history.count()){
								res = _history.getResult(i);
							}
						}else{
							resCode = INVALID_ARGS;
						}
						break;
					case sfSto:{
							// The value sits below the name, so the name must be the last item
							// pushed before sto.
							if ((ArgV[1].isExpression() || ArgV[1].isSymbol()) && atomUtils.isSymbolStr(ArgV[1].asExpression())){
								res = storeVariable(ArgV[1], ArgV[0]);
							}else{
								resCode = INVALID_ARGS;
							}
						}
						break;
					case sfRcl:
						if ((ArgV[0].isExpression() || ArgV[0].isSymbol()) && atomUtils.isSymbolStr(ArgV[0].asExpression())){
							res = recallVariable(ArgV[0]);
						}else{
							resCode = INVALID_ARGS;
						}
						break;
					case sfMemSto:
						// The stored value is also the result, so storing leaves it on the stack.
						res = new atom(ArgV[0]);
						memSto(res);
						break;
					case sfMemAdd:
						res = atom.add(_mem, ArgV[0]);
						// Memory is updated only when the sum is a real result; otherwise _mem
						// keeps its old value.
						if (res != null && res != atom.Null) _mem.clone(res);
						break;
					case sfMemSub:
						res = atom.sub(_mem, ArgV[0]);
						if (res != null && res != atom.Null) _mem.clone(res);
						break;						
					default:
						res = atom.Null;
						break;
					}
					// Helpers such as storeVariable, recallVariable and evalExpression report
					// failures by setting _errCode directly, so that code is used here when no
					// case set one.
					if (resCode == OK && _errCode != OK) resCode = _errCode;
					if (isOk && resCode == OK && res != null && !res.isNull()){
						atomUtils.logDebug(TAG, "Result = [" + res.toString() + "]");
						push(res);
					}else{
						// A missing result becomes NULL_RESULT unless a more specific code was
						// already set. The arguments are then pushed back from deepest to top,
						// restoring their original order.
						if (res == null){
							if (resCode == OK) resCode = NULL_RESULT;
						}else if (res.isNull()){
							if (resCode == OK) resCode = NULL_RESULT;
						}
						atomUtils.logDebug(TAG, "Res=" + res + ";resCode=" + resCode + ";isOk=" + isOk + "; pushing args back...");
						for (i = 0; i < ArgC; i++){
							push(ArgV[i]);
						}
					}
				}
			}
			// The pushes above reset _errCode to OK, so the failure code is applied again here
			// unless a push itself failed.
			if (_errCode == OK && resCode != OK) _errCode = resCode;
		}else{
			// Only memory recall and memory clear take no arguments; any other zero-argument
			// function yields UNKNOWN_ERROR. Recall pushes a copy, so later changes to the stack
			// item do not alter _mem.
			if (func == atomFuncType.sfMemRcl && ArgC == 0){
				push(new atom(_mem));
			}else if (func == atomFuncType.sfMemClear && ArgC == 0){
				_mem = new atom(0.0);
			}else
				_errCode = UNKNOWN_ERROR;
		}
		atomUtils.logDebug(TAG, "Eval(" + func + "): _errCode=" + _errCode + " (" + _errMsgs[_errCode] + ")");
		return _errCode;
	}
	
	/**
	 * Empty input, or input with no tokens, returns -1. Otherwise tokens are handled left to right
	 * and processing stops at the first failing code. Items pushed and functions applied before
	 * the failure stay on the stack.
	 */
	public int Eval(String input){
		int resCode = -1;
		
		
		if (input.length() > 0){
			String[] tokens = atomTokenizator.makeTokens(input);
			if (tokens.length > 0){
				resCode = OK;
				for(int i = 0; i < tokens.length && resCode == OK; i++){
					// Function names are checked before value parsing, so a token that matches
					// both is treated as a function.
					if (atomFunc.isFunc(tokens[i])){
						atomFunc f = atomFunc.getFuncByName(tokens[i]);
						resCode = Eval(f.type());
					}else if (atomUtils.isAtom(tokens[i])){
						atom parsed = atomUtils.String2Atom(tokens[i]);
						if (!parsed.isNull()){
							// A symbol is resolved against constants first, then variables. An
							// unresolved symbol is pushed as itself, so it can serve as a name for
							// sto or rcl.
							if (parsed.isSymbol()){
								atomUtils.logDebug(TAG, "a=" + parsed + " is Symbol...");
								String name = parsed.asExpression();
								atom val = null;
								if (_const != null){
									if (_const.atomExists(name)){
										atomUtils.logDebug(TAG, "Symbol [" + name + "] IS a Constant");
										val = _const.getAtom(name);
									}else{
										atomUtils.logDebug(TAG, "Symbol [" + name + "] is NOT a Constant");
									}
								}
								if (val == null && _vars != null){
									if (_vars.atomExists(name)){
										atomUtils.logDebug(TAG, "Symbol [" + name + "] IS a Variable");
										val = _vars.getAtom(name);
									}else{
										atomUtils.logDebug(TAG, "Symbol [" + name + "] is NOT a Variable");
									}
								}
								if (val != null){
									push(val);
								}else{
									push(parsed);
								}
							}else push(parsed);
							// A full stack refuses the value with FULL_STACK.
							resCode = _errCode;
						}else resCode = INVALID_INPUT;
					}else resCode = UNKNOWN_STACK_FUNC;
				}
			}
		}
		_errCode = resCode;
		return _errCode;
	}
	
	/**
	 * A name that is already a constant is refused with OPERATION_NOT_ALLOWED. Otherwise the
	 * variable is updated or created, and the atom now held by the list is returned. When _vars is
	 * null, null is returned without an error code, and Eval then reports NULL_RESULT.
	 */
	private atom storeVariable(atom Name, atom Value){
		atom result = null;
		atomUtils.logDebug(TAG,"storeVariable(): Name=[" + Name + "]; Value=[" + Value + "]");
		if (_vars != null){
			String varName = Name.asExpression();
			atomUtils.logDebug(TAG, "storeVariable(): Name as Experession = [" + varName + "]");
			if (_const != null && _const.atomExists(varName)){
				atomUtils.logError(TAG, "'" + varName + "' is already defined as constant!");
				_errCode = OPERATION_NOT_ALLOWED;
			}else{
				if (atomUtils.isSymbolStr(varName)){
					atomUtils.logDebug(TAG, "'" + varName + "' IS a symbol!");
					if (_vars.atomExists(varName)){
						atomUtils.logDebug(TAG, "Updating variable '" + varName + "' with Value=" + Value);
						_vars.setAtom(varName, Value);
					}else{
						atomUtils.logDebug(TAG, "Creating variable '" + varName + "' with Value=" + Value);
						_vars.addAtom(Value, varName);
					}
					result = _vars.getAtom(varName);
					// The loop below only logs the variable list.
					atomUtils.logDebug(TAG, "Variables list: %d", _vars.tstamp());
					for(int i = 0; i < _vars.length(); i++){
						atom item = _vars.getAtom(i);
						atomUtils.logDebug(TAG, "%d: Variable name=[%s]; Value=[%s]", i, item.name(), item);
					}
				}else{
					atomUtils.logDebug(TAG, "'" + varName + "' is NOT a symbol!");
					_errCode = INVALID_ARGS;
				}
			}
		}else{
			atomUtils.logDebug(TAG,"Variables are NULL!");
		}
		return result;
	}
	
	/**
	 * Returns the stored atom, or null. A missing variable sets VARIABLE_NOT_FOUND, and a
	 * non-symbol name sets INVALID_ARGS.
	 */
	private atom recallVariable(atom Name){
		atom result = null;
		if (_vars != null){
			String varName = Name.asExpression();
			if (atomUtils.isSymbolStr(varName)){
				result = _vars.getAtom(varName);
				if (result == null) {
					_errCode = VARIABLE_NOT_FOUND;
					atomUtils.logDebug(TAG, "Variable " + varName + "not found!");
				}
			}else{
				_errCode = INVALID_ARGS;
				atomUtils.logDebug(TAG,"Not a symbol: " + varName);
			}
		}else{
			atomUtils.logDebug(TAG,"Variables are NULL!");
		}
		return result;
	}
	
	
	/**
	 * Runs the expression in a new interpreter that shares this stack and its constants and
	 * variables. The result is null unless both parsing and calculation succeed, and any positive
	 * interpreter error code becomes UNKNOWN_ERROR.
	 */
	private atom evalExpression(String Expr){
		atom result = null;
		atomInter i = new atomInter();
		i.setConst(_const);
		i.setVars(_vars);
		i.setStack(this);
		
		if (i.parseExpression(Expr)){
			if (i.calcExp()){
				result = i.getResult();
			}
		}
		if (i.errorCode() > 0) _errCode = UNKNOWN_ERROR;
		return result;
	}
}
