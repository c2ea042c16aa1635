/*
 * A fixed static table of calculator functions, each with a type, a display name and an argument
 * count. Every lookup scans the table from the start and returns the first match, comparing names
 * without regard to case. getSorted returns all names except the two sentinel entries in string
 * order.
 */
package net.jalsaza.math;

import java.util.Arrays;

public class atomFunc {
	private static final String TAG = "JalsaZa.atomFunc";
	
	/**
	 * The store function is named by this single character rather than letters, and STO_STR wraps
	 * it as a one-character string for the table.
	 */
	public static final char   STO_CHR = '\u25B6';
	public static final String STO_STR = String.format("%c", STO_CHR);
	
	/**
	 * The sfUnknown entry comes first and sfUnknownEnd last, both named "?" with no arguments, so
	 * a name lookup of "?" finds sfUnknown. getSorted sizes its array as length minus 2, so the
	 * table must hold exactly one entry of each of these two types.
	 */
	private static atomFunc [] _funcs = {
		new atomFunc(atomFuncType.sfUnknown, "?", 0), 
		new atomFunc(atomFuncType.sfAdd, "+", 2), 
		new atomFunc(atomFuncType.sfSub, "-", 2), 
		new atomFunc(atomFuncType.sfMul, "*", 2), 
		new atomFunc(atomFuncType.sfDiv, "/", 2), 
		new atomFunc(atomFuncType.sfNeg, "+/-", 1), 
		new atomFunc(atomFuncType.sfSign, "SIGN", 1),
		new atomFunc(atomFuncType.sf1perX, "1/", 1),
		new atomFunc(atomFuncType.sfFactorial, "!", 1),
		new atomFunc(atomFuncType.sfAbs, "ABS", 1), 
		new atomFunc(atomFuncType.sfPercent, "%", 2),
		new atomFunc(atomFuncType.sfPercentT, "%T", 2),
		new atomFunc(atomFuncType.sfPercentCH, "%CH", 2),
		new atomFunc(atomFuncType.sfSqrt, "SQRT", 1), 
		new atomFunc(atomFuncType.sfRootN, "ROOTN", 2), 
		new atomFunc(atomFuncType.sfPow2, "X^2", 1),
		new atomFunc(atomFuncType.sfPow, "^", 2),
		new atomFunc(atomFuncType.sfLn, "LN", 1), 
		new atomFunc(atomFuncType.sfLog, "LOG", 1), 
		new atomFunc(atomFuncType.sfALog, "ALOG", 1), 
		new atomFunc(atomFuncType.sfLnp1, "LNP1", 1), 
		new atomFunc(atomFuncType.sfExp, "EXP", 1), 
		new atomFunc(atomFuncType.sfExpm, "EXPM", 1), 
		new atomFunc(atomFuncType.sfSin, "SIN", 1), 
		new atomFunc(atomFuncType.sfCos, "COS", 1), 
		new atomFunc(atomFuncType.sfTan, "TAN", 1), 
		new atomFunc(atomFuncType.sfCtg, "CTG", 1), 
		new atomFunc(atomFuncType.sfSec, "SEC", 1), 
		new atomFunc(atomFuncType.sfCsc, "CSC", 1), 
		new atomFunc(atomFuncType.sfASin, "ASIN", 1), 
		new atomFunc(atomFuncType.sfACos, "ACOS", 1), 
		new atomFunc(atomFuncType.sfATan, "ATAN", 1), 
		new atomFunc(atomFuncType.sfACtg, "ACTG", 1), 
		new atomFunc(atomFuncType.sfASec, "ASEC", 1), 
		new atomFunc(atomFuncType.sfACsc, "ACSC", 1), 
		new atomFunc(atomFuncType.sfSinH, "SINH", 1), 
		new atomFunc(atomFuncType.sfCosH, "COSH", 1), 
		new atomFunc(atomFuncType.sfTanH, "TANH", 1), 
		new atomFunc(atomFuncType.sfCtgH, "CTGH", 1), 
		new atomFunc(atomFuncType.sfSecH, "SECH", 1), 
		new atomFunc(atomFuncType.sfCscH, "CSCH", 1), 
		new atomFunc(atomFuncType.sfASinH, "ASINH", 1), 
		new atomFunc(atomFuncType.sfACosH, "ACOSH", 1), 
		new atomFunc(atomFuncType.sfATanH, "ATANH", 1), 
		new atomFunc(atomFuncType.sfACtgH, "ACTGH", 1), 
		new atomFunc(atomFuncType.sfASecH, "ASECH", 1), 
		new atomFunc(atomFuncType.sfACscH, "ACSCH", 1),
		new atomFunc(atomFuncType.sfATan2, "ATAN2", 2), 
		new atomFunc(atomFuncType.sfReal2Complex, "R2C", 2), 
		new atomFunc(atomFuncType.sfReal, "RE", 1), 
		new atomFunc(atomFuncType.sfImag, "IM", 1), 
		new atomFunc(atomFuncType.sfArg, "ARG", 1), 
		new atomFunc(atomFuncType.sfConj, "CONJ", 1), 
		new atomFunc(atomFuncType.sfPolar, "POLAR", 2), 
		new atomFunc(atomFuncType.sfNorm,  "NORM", 1),
		new atomFunc(atomFuncType.sfBin, "BIN", 1), 
		new atomFunc(atomFuncType.sfOct, "OCT", 1), 
		new atomFunc(atomFuncType.sfHex, "HEX", 1), 
		new atomFunc(atomFuncType.sfDec, "DEC", 1), 
		new atomFunc(atomFuncType.sfReal2Exponent, "R2E", 1), 
		new atomFunc(atomFuncType.sfExponent2Real, "E2R", 1), 
		new atomFunc(atomFuncType.sfNot, "NOT", 1), 
		new atomFunc(atomFuncType.sfAnd, "AND", 2), 
		new atomFunc(atomFuncType.sfOr, "OR", 2), 
		new atomFunc(atomFuncType.sfXor, "XOR", 2), 
		new atomFunc(atomFuncType.sfIntDiv, "DIV", 2), 
		new atomFunc(atomFuncType.sfIntMod, "MOD", 2), 
		new atomFunc(atomFuncType.sfSlb, "SLB", 1), 
		new atomFunc(atomFuncType.sfSrb, "SRB", 1), 
		new atomFunc(atomFuncType.sfRlb, "RLB", 1), 
		new atomFunc(atomFuncType.sfRrb, "RRB", 1), 
		new atomFunc(atomFuncType.sfDeg2Rad, "DEG2RAD", 1), 
		new atomFunc(atomFuncType.sfRad2Deg, "RAD2DEG", 1), 
		new atomFunc(atomFuncType.sfGrad2Rad, "GRAD2RAD", 1), 
		new atomFunc(atomFuncType.sfRad2Grad, "RAD2GRAD", 1),
		new atomFunc(atomFuncType.sfGamma, "GAMMA", 1),
		new atomFunc(atomFuncType.sfPsi, "PSI", 1),
		new atomFunc(atomFuncType.sfIp, "IP", 1), 
		new atomFunc(atomFuncType.sfFp, "FP", 1), 
		new atomFunc(atomFuncType.sfAns, "ANS", 1),
		new atomFunc(atomFuncType.sfSto, atomFunc.STO_STR, 2),
		new atomFunc(atomFuncType.sfRcl, "RCL", 1),
		new atomFunc(atomFuncType.sfMemSto, "MSTO", 1),
		new atomFunc(atomFuncType.sfMemAdd, "MADD", 1),
		new atomFunc(atomFuncType.sfMemSub, "MSUB", 1),
		new atomFunc(atomFuncType.sfMemRcl, "MRCL", 0),
		new atomFunc(atomFuncType.sfMemClear, "MCLR", 0),
		new atomFunc(atomFuncType.sfDot, "DOT", 2), 
		new atomFunc(atomFuncType.sfCross, "CROSS", 2), 
		new atomFunc(atomFuncType.sfReal2Vector2, "R2V2", 2), 
		new atomFunc(atomFuncType.sfReal2Vector3, "R2V3", 3), 
		new atomFunc(atomFuncType.sfEvalExp, "EVAL", 1), 
		new atomFunc(atomFuncType.sfUnknownEnd, "?", 0)
	};

	private atomFuncType _type;
	private String       _name;
	/**
	 * Operand count: 2 for binary operators, 1 for most functions, 0 for MRCL and MCLR, 3 for
	 * R2V3.
	 */
	private int          _argc;
	
	public atomFunc(atomFuncType Type, String Name, int Argc) {
		_type = Type;
		_name = Name;
		_argc = Argc;
	}
	
	/**
	 * Matches without regard to case, so "sqrt" finds "SQRT" and logs its index. No match, or a
	 * null name (equalsIgnoreCase returns false for null), yields null.
	 */
	public static atomFunc getFuncByName(String Name) {
		atomFunc a = null;
		for (int j = 0; j < _funcs.length && a == null; ++j) {
			if (_funcs[j]._name.equalsIgnoreCase(Name)) {
				atomUtils.logDebug(TAG, "getFuncByName(" + Name + "): found at " + j);
				a = _funcs[j];
			}
		}
		return a;
	}

	/**
	 * Maps a failed name lookup to sfUnknown instead of null.
	 */
	public static atomFuncType getFuncTypeByName(String Name) {
		atomFunc f = getFuncByName(Name);
		return (f != null)? f._type : atomFuncType.sfUnknown;
	}
	
	/**
	 * Returns null for a type with no entry in the table.
	 */
	public static atomFunc getFuncByType(atomFuncType Type) {
		atomFunc a = null;
		for (int j = 0; j < _funcs.length && a == null; ++j) {
			if (_funcs[j]._type == Type) {
				atomUtils.logDebug(TAG, "getFuncByType(" + Type + "): found at " + j);
				a = _funcs[j];
			}
		}
		return a;
	}
	
	/**
	 * An unknown name returns 0, the same as MRCL or MCLR, so 0 alone does not show that the name
	 * was missing.
	 */
	public static int getArgCountByFuncName(String Name) {
		atomFunc a = atomFunc.getFuncByName(Name);
		return (a == null)? 0 : a.argc(); 
	}

	public static int getArgCountByFuncType(atomFuncType Type) {
		atomFunc a = atomFunc.getFuncByType(Type);
		return (a == null)? 0 : a.argc(); 
	}

	/**
	 * Returns the table array itself, so writes into it change every later lookup.
	 */
	public static atomFunc[] getFuncs() {
		return _funcs;
	}
	
	public static int getFuncCount() {
		return _funcs.length;
	}
	
	/**
	 * Sorts by String natural order, so symbols such as "!" and "%" come before letters, and the
	 * store character, above every ASCII code, sorts last.
	 */
	public static String[] getSorted() {
		String [] strings = new String[_funcs.length-2]; // w/o sfUnknown and sfUnknownEnd
		int i = 0;
		for (int j = 0; j < _funcs.length; ++j)
			if ((_funcs[j]._type != atomFuncType.sfUnknown) &&
				(_funcs[j]._type != atomFuncType.sfUnknownEnd))
				strings[i++] = _funcs[j]._name; 
		Arrays.sort(strings);
		return strings;
	}

	public atomFuncType type() {
		return _type;
	}

	public String name() {
		return _name;
	}

	public int argc() {
		return _argc;
	}

	/**
	 * Uses the same match as getFuncByName but without logging; it is true for "?" because of the
	 * sentinel entries.
	 */
	public static boolean isFunc(String s) {
		boolean res = false;
		for (int j = 0; j < _funcs.length && !res; ++j) {
			res = _funcs[j]._name.equalsIgnoreCase(s);
		}
		return res;
	}
}
