/*
 * Holds one fixed table that links each calculator action to a math function type and a display
 * string, and answers lookups over it in three directions. Each static lookup walks the table from
 * the start and keeps the first row that matches. A lookup stops early once its result differs
 * from the value it started with. The last row pairs the unknown action with the unknown function
 * and a null string, so a key found nowhere else ends the scan on the defaults each lookup starts
 * from.
 */
package net.jalsaza.objs;

import net.jalsaza.math.atomFuncType;
import net.jalsaza.math.atomUtils;

public class CalcActionToFuncMapping
{
  private static final String TAG = "CalcActionToFuncMapping";

  /**
   * Row order decides which row a lookup returns, because every lookup keeps the first match. The
   * text "-" is used for both subtraction and negation. The closing unknown row is the only one
   * with a null string, so a string lookup that reaches it still returns null.
   */
  private static CalcActionToFuncMapping[] _mappings =
  { 
    new CalcActionToFuncMapping(atomFuncType.sfAdd, CalcAction.baAdd, "+"),
    new CalcActionToFuncMapping(atomFuncType.sfSub, CalcAction.baSub, "-"),
    new CalcActionToFuncMapping(atomFuncType.sfMul, CalcAction.baMul, "*"),
    new CalcActionToFuncMapping(atomFuncType.sfDiv, CalcAction.baDiv, "/"),
    new CalcActionToFuncMapping(atomFuncType.sf1perX, CalcAction.ba1perX, "1/"),
    new CalcActionToFuncMapping(atomFuncType.sfNeg, CalcAction.baNeg, "-"),
    new CalcActionToFuncMapping(atomFuncType.sfSign, CalcAction.baSign, "SIGN()"),
    new CalcActionToFuncMapping(atomFuncType.sfSqrt, CalcAction.baSqrt, "SQRT()"),
    new CalcActionToFuncMapping(atomFuncType.sfRootN, CalcAction.baRootN, "ROOTN()"),
    new CalcActionToFuncMapping(atomFuncType.sfPow, CalcAction.baYpowX, "^"),
    new CalcActionToFuncMapping(atomFuncType.sfPow2, CalcAction.baXpow2, "^2"),
    new CalcActionToFuncMapping(atomFuncType.sfFactorial, CalcAction.baFactorial, "!"),
    new CalcActionToFuncMapping(atomFuncType.sfAbs, CalcAction.baAbs, "ABS()"),
    new CalcActionToFuncMapping(atomFuncType.sfLn, CalcAction.baLn, "LN()"),
    new CalcActionToFuncMapping(atomFuncType.sfLog, CalcAction.baLog, "LOG()"),
    new CalcActionToFuncMapping(atomFuncType.sfALog, CalcAction.baALog, "ALOG()"),
    new CalcActionToFuncMapping(atomFuncType.sfLnp1, CalcAction.baLnp1, "LNP1()"),
    new CalcActionToFuncMapping(atomFuncType.sfExp, CalcAction.baExp, "EXP()"),
    new CalcActionToFuncMapping(atomFuncType.sfExpm, CalcAction.baExpm, "EXPM()"),
    new CalcActionToFuncMapping(atomFuncType.sfSin, CalcAction.baSin, "SIN()"),
    new CalcActionToFuncMapping(atomFuncType.sfCos, CalcAction.baCos, "COS()"),
    new CalcActionToFuncMapping(atomFuncType.sfTan, CalcAction.baTan, "TAN()"),
    new CalcActionToFuncMapping(atomFuncType.sfCtg, CalcAction.baCtg, "CTG()"),
    new CalcActionToFuncMapping(atomFuncType.sfSec, CalcAction.baSec, "SEC()"),
    new CalcActionToFuncMapping(atomFuncType.sfCsc, CalcAction.baCsc, "CSC()"),
    new CalcActionToFuncMapping(atomFuncType.sfASin, CalcAction.baASin, "ASIN()"),
    new CalcActionToFuncMapping(atomFuncType.sfACos, CalcAction.baACos, "ACOS()"),
    new CalcActionToFuncMapping(atomFuncType.sfATan, CalcAction.baATan, "ATAN()"),
    new CalcActionToFuncMapping(atomFuncType.sfACtg, CalcAction.baACtg, "ACTG()"),
    new CalcActionToFuncMapping(atomFuncType.sfASec, CalcAction.baASec, "ASEC()"),
    new CalcActionToFuncMapping(atomFuncType.sfACsc, CalcAction.baACsc, "ACSC()"),
    new CalcActionToFuncMapping(atomFuncType.sfSinH, CalcAction.baSinH, "SINH()"),
    new CalcActionToFuncMapping(atomFuncType.sfCosH, CalcAction.baCosH, "COSH()"),
    new CalcActionToFuncMapping(atomFuncType.sfTanH, CalcAction.baTanH, "TANH()"),
    new CalcActionToFuncMapping(atomFuncType.sfCtgH, CalcAction.baCtgH, "CTGH()"),
    new CalcActionToFuncMapping(atomFuncType.sfSecH, CalcAction.baSecH, "SECH()"),
    new CalcActionToFuncMapping(atomFuncType.sfCscH, CalcAction.baCscH, "CSCH()"),
    new CalcActionToFuncMapping(atomFuncType.sfASinH, CalcAction.baASinH, "ASINH()"),
    new CalcActionToFuncMapping(atomFuncType.sfACosH, CalcAction.baACosH, "ACOSH()"),
    new CalcActionToFuncMapping(atomFuncType.sfATanH, CalcAction.baATanH, "ATANH()"),
    new CalcActionToFuncMapping(atomFuncType.sfACtgH, CalcAction.baACtgH, "ACTGH()"),
    new CalcActionToFuncMapping(atomFuncType.sfASecH, CalcAction.baASecH, "ASECH()"),
    new CalcActionToFuncMapping(atomFuncType.sfACscH, CalcAction.baACscH, "ACSCH()"),
    new CalcActionToFuncMapping(atomFuncType.sfATan2, CalcAction.baATan2, "ATAN2()"),
    new CalcActionToFuncMapping(atomFuncType.sfReal2Complex, CalcAction.baReal2Complex, "R2C()"),
    new CalcActionToFuncMapping(atomFuncType.sfReal2Exponent, CalcAction.baReal2Exponent, "R2E()"),
    new CalcActionToFuncMapping(atomFuncType.sfExponent2Real, CalcAction.baExponent2Real, "E2R()"),
    new CalcActionToFuncMapping(atomFuncType.sfDeg2Rad, CalcAction.baDeg2Rad, "DEG2RAD()"),
    new CalcActionToFuncMapping(atomFuncType.sfRad2Deg, CalcAction.baRad2Deg, "RAD2DEG()"),
    new CalcActionToFuncMapping(atomFuncType.sfBin, CalcAction.ba2Bin, "BIN()"),
    new CalcActionToFuncMapping(atomFuncType.sfDec, CalcAction.ba2Dec, "DEC()"),
    new CalcActionToFuncMapping(atomFuncType.sfHex, CalcAction.ba2Hex, "HEX()"),
    new CalcActionToFuncMapping(atomFuncType.sfOct, CalcAction.ba2Oct, "OCT()"),
    new CalcActionToFuncMapping(atomFuncType.sfRlb, CalcAction.baRlb, "RLB()"),
    new CalcActionToFuncMapping(atomFuncType.sfRrb, CalcAction.baRrb, "RRB()"),
    new CalcActionToFuncMapping(atomFuncType.sfSlb, CalcAction.baSlb, "SLB()"),
    new CalcActionToFuncMapping(atomFuncType.sfSrb, CalcAction.baSrb, "SRB()"),
    new CalcActionToFuncMapping(atomFuncType.sfPercent, CalcAction.baPercent, "%"),
    new CalcActionToFuncMapping(atomFuncType.sfPercentT, CalcAction.baPercentT, "%T"),
    new CalcActionToFuncMapping(atomFuncType.sfPercentCH, CalcAction.baPercentCH, "%CH"),
    new CalcActionToFuncMapping(atomFuncType.sfSto, CalcAction.baSto, ":="),
    new CalcActionToFuncMapping(atomFuncType.sfRcl, CalcAction.baRcl, "RCL()"),
    new CalcActionToFuncMapping(atomFuncType.sfMemSto, CalcAction.baMemSto, "MSTO"),
    new CalcActionToFuncMapping(atomFuncType.sfMemRcl, CalcAction.baMemRcl, "MRCL"),
    new CalcActionToFuncMapping(atomFuncType.sfMemAdd, CalcAction.baMemAdd, "MADD"),
    new CalcActionToFuncMapping(atomFuncType.sfMemSub, CalcAction.baMemSub, "MSUB"),
    new CalcActionToFuncMapping(atomFuncType.sfMemClear, CalcAction.baMemClear, "MCLR"),
    new CalcActionToFuncMapping(atomFuncType.sfDot, CalcAction.baDotVector, "DOT()"),
    new CalcActionToFuncMapping(atomFuncType.sfCross, CalcAction.baCrossVector, "CROSS()"),
    new CalcActionToFuncMapping(atomFuncType.sfReal2Vector2, CalcAction.baReal2Vector2, "R2V2()"),
    new CalcActionToFuncMapping(atomFuncType.sfReal2Vector3, CalcAction.baReal2Vector3, "R2V3()"),
    new CalcActionToFuncMapping(atomFuncType.sfEvalExp, CalcAction.baEval, "EVAL()"),

    new CalcActionToFuncMapping(atomFuncType.sfUnknown, CalcAction.baUnknown, null)
  };

  /**
   * One row's three columns. _str is the operator or function text for display, and is null only
   * in the closing unknown row.
   */
  private atomFuncType _func;
  private CalcAction _action;
  private String _str;


  /**
   * Stores the three values as given, with no checks. Only the static table in this class builds
   * rows here.
   */
  public CalcActionToFuncMapping(atomFuncType F, CalcAction A, String S)
  {
    _func = F;
    _action = A;
    _str = S;
  }


  /**
   * Compares each row's action with a using == and returns the function of the first hit.
   * sfUnknown is both the start value and the loop's keep-going marker, so a row whose function is
   * sfUnknown does not stop the scan. Example: baMul matches the third row and yields sfMul after
   * three comparisons. A null a, or an action absent from the table, matches nothing and gives
   * sfUnknown.
   */
  public static atomFuncType getFuncByAction(CalcAction a)
  {
    atomFuncType f = atomFuncType.sfUnknown;

    for (int j = 0; j < _mappings.length && f == atomFuncType.sfUnknown; j++)
    {
      if (_mappings[j]._action == a)
      {
        f = _mappings[j]._func;
        // Runs at most once per call for this table, since the loop ends as soon as f changes. The
        // unknown row is the only row that leaves f unchanged, and it is last.
        atomUtils.logDebug(TAG, "getFuncByAction(" + a + ")=" + f);
      }
    }

    return f;
  }


  /**
   * Works like getFuncByAction in the other direction, with baUnknown as both the default and the
   * loop marker. Example: sfPow returns baYpowX and sfBin returns ba2Bin. A function absent from
   * the table returns baUnknown.
   */
  public static CalcAction getActionByFunc(atomFuncType f)
  {
    CalcAction a = CalcAction.baUnknown;

    for (int j = 0; j < _mappings.length && a == CalcAction.baUnknown; j++)
    {
      if (_mappings[j]._func == f)
      {
        a = _mappings[j]._action;
        atomUtils.logDebug(TAG, "getActionByFunc(" + f + ")=" + a);
      }
    }

    return a;
  }


  /**
   * The scan stops at the first matching row whose string is non-null. Only the closing row holds
   * null, so this is the first match. Example: baXpow2 gives "^2". baUnknown, or any action not in
   * the table, gives null, so callers must handle a null result.
   */
  public static String getStringByAction(CalcAction a)
  {
    String s = null;

    for (int j = 0; j < _mappings.length && s == null; j++)
    {
      if (_mappings[j]._action == a)
      {
        s = _mappings[j]._str;
        atomUtils.logDebug(TAG, "getStringByAction(" + a + ")='" + s + "'");
      }
    }

    return s;
  }


  /**
   * Same scan as getStringByAction, but keyed by function. Example: sfPercentCH gives "%CH". sfSub
   * and sfNeg both return "-", so the text alone does not tell them apart.
   */
  public static String getStringByFunc(atomFuncType f)
  {
    String s = null;

    for (int j = 0; j < _mappings.length && s == null; j++)
    {
      if (_mappings[j]._func == f)
      {
        s = _mappings[j]._str;
        atomUtils.logDebug(TAG, "getStringByFunc(" + f + ")='" + s + "'");
      }
    }

    return s;
  }
}
