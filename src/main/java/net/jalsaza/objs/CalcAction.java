/*
 * Every key maps to one constant of this enum, and the calculator's objects dispatch on these
 * constants. The declaration order matters: CalcObject finds a soft key's index from the ordinals,
 * and CalcHandler uses the same values in its switch.
 */
package net.jalsaza.objs;

/**
 * Every key action of the calculator. ba0..ba9 and baA..baZ keep their names: CalcInputLine
 * inserts toString().substring(2). baFunc1..baFunc6 are the six soft keys under the LCD.
 */
public enum CalcAction {
	ba0, ba1, ba2, ba3, ba4, ba5, ba6, ba7, ba8, ba9,
	baA, baB, baC, baD, baE, baF, baG, baH, baI, baJ, baK, baL, baM, baN, baO, baP, baQ, baR, baS, baT, baU, baV, baW, baX, baY, baZ,
	baDot, baSpace, baNeg, baEex, baSeparator, baHash, baHashH, baHashB, baHashO, baPi, baConstE, baComplexI,
	baAdd, baSub, baMul, baDiv, baYpowX, baXpow2, ba1perX, baSign, baSqrt, baRootN, baFactorial, baAbs, baPercent, baPercentT, baPercentCH,
	baLn, baLog, baALog, baLnp1, baExp, baExpm,
	baSin, baCos, baTan, baCtg, baSec, baCsc, baASin, baACos, baATan, baACtg, baASec, baACsc,
	baSinH, baCosH, baTanH, baCtgH, baSecH, baCscH, baASinH, baACosH, baATanH, baACtgH, baASecH, baACscH, baATan2,
	baReal2Complex, baReal2Exponent, baExponent2Real, baDeg2Rad, baRad2Deg, ba2Bin, ba2Dec, ba2Hex, ba2Oct, baRlb, baRrb, baSlb, baSrb,
	baSto, baRcl, baMemSto, baMemRcl, baMemAdd, baMemSub, baMemClear, baDotVector, baCrossVector, baReal2Vector2, baReal2Vector3, baEval,
	baRoLBracket, baRoRBracket, baRndBrackets, baSqLBracket, baSqRBracket, baSqrBrackets, baExpression,
	baEnter, baBackSpace, baClear, baUp, baDown, baLeft, baRight, baAns, baHist,
	baEcho, baDrop, baCancel, baClose, baEdit, baDel, baOk,
	/**
	 * baFunc1..baFunc6 must stay next to each other and in this order. getFuncKeyAction subtracts
	 * baFunc1's ordinal to get the soft-key index, so baFunc3 gives 2.
	 */
	baFunc1, baFunc2, baFunc3, baFunc4, baFunc5, baFunc6, baShift, baAlpha, baVars, baConst, baIPCalc, baSwap, baUndo, baDRG,
	/**
	 * getFuncKeyAction returns baUnknown for a soft key that has no action set.
	 */
	baUnknown;
}
