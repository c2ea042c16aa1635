/*
 * Holds one calculator value (an int, double, complex number, vector, quoted string, expression
 * text or symbol) together with a display format and an optional name, and supplies the
 * arithmetic, bitwise, transcendental, comparison and conversion operations on such values. A type
 * tag decides how the untyped value field is cast, and the operations dispatch on the tags of
 * their arguments. Integers are promoted to doubles, and real numbers to complex, where a mix of
 * types requires it. Unsupported type combinations yield the shared Null instance. Text output
 * goes through asString, which toJSONObject stores and fromJSONObject parses again to rebuild an
 * atom.
 */
package net.jalsaza.math;

import org.json.JSONException;
import org.json.JSONObject;

public class atom
{
	/**
	 * Tag passed to every atomUtils logging call in this class.
	 */
	private static final String TAG = "JalsaZa.atom";

	/**
	 * Shared sentinel with type aUnknown and a null value, so isNull() is true. Many operations
	 * hand out this same instance, so calling setName or clone on a returned Null changes it for
	 * every holder.
	 */
	public static final atom Null = new atom();

	/**
	 * Holds an Integer, Double, CComplex, Vector or String, chosen by type; the as... accessors
	 * cast according to type, so the two must always be changed together.
	 */
	private Object    value = null;
	/**
	 * An empty string means unnamed; hasName and toJSONObject call length() on it, so it must not
	 * become null.
	 */
	private String    name = "";
	private atomType  type = atomType.aUnknown;
	/**
	 * Each type accepts only certain formats. setFormat enforces those pairs, but the formatted
	 * constructors and the bitwise operations assign this field directly.
	 */
	private atomFormat format = atomFormat.afNone;

	// constructors

	public atom ()
	{
	}

	public atom (double Value)
	{
		type   = atomType.aDouble;
		value  = new Double (Value);
		format = atomFormat.afDec;
	}

	/**
	 * Format is stored as given, without the checks that setFormat applies.
	 */
	public atom(double Value, atomFormat Format)
	{
		type   = atomType.aDouble;
		value  = new Double (Value);
		format = Format;
	}

	public atom (int Value)
	{
		type   = atomType.aInteger;
		value  = new Integer (Value);
		format = atomFormat.afDec;
	}

	public atom(int Value, atomFormat Format)
	{
		type   = atomType.aInteger;
		value  = new Integer (Value);
		format = Format;
	}

    // either integer or double depending on the size of the long
    public atom (long Value)
    {
        // Values that fit in an int become aInteger, and larger ones become aDouble; for example,
        // 3000000000L is stored as the double 3.0E9.
        if (Value >= Integer.MIN_VALUE && Value <= Integer.MAX_VALUE)
        {
            type   = atomType.aInteger;
            value  = new Integer ((int)Value);
            format = atomFormat.afDec;
        }
        else
        {
            type   = atomType.aDouble;
            value  = new Double (Value);
            format = atomFormat.afDec;
        }
    }

    // either integer or double depending on the size of the long
    public atom(long Value, atomFormat Format)
    {
        // The same int-range split as above; the Format argument is used only inside the int
        // range, and out-of-range values get afDec.
        if (Value >= Integer.MIN_VALUE && Value <= Integer.MAX_VALUE)
        {
            type   = atomType.aInteger;
            value  = new Integer ((int)Value);
            format = Format;
        }
        else
        {
            type   = atomType.aDouble;
            value  = new Double (Value);
            format = atomFormat.afDec;
        }
    }

	/**
	 * The atomUtils predicates are tried in order: expression text, quoted string, symbol, then
	 * the empty string. For the first two, the first and last characters are stripped, matching
	 * the quotes that asString() adds. If nothing matches, type stays aUnknown and value stays
	 * null, so the atom reports isNull().
	 */
	public atom (String Value)
	{
		if (atomUtils.isExpressionStr(Value))
		{
			int len = Value.length();
			type   = atomType.aExpression;
			value  = new String (Value.substring(1, len - 1));
			format = atomFormat.afNone;
		}
		else if (atomUtils.isStringStr(Value))
		{
			int len = Value.length();
			type   = atomType.aString;
			value  = new String (Value.substring(1, len - 1));
			format = atomFormat.afNone;
		}
		else if (atomUtils.isSymbolStr(Value))
		{
			type   = atomType.aSymbol;
			value  = new String (Value);
			format = atomFormat.afNone;
		}
        else if (Value.length() == 0)
        {
            type   = atomType.aString;
            value  = new String("");
            format = atomFormat.afNone;
        }

		atomUtils.logDebug(TAG, "String [" + Value + "] has been translated into [" + type + "]");
	}

	public atom (CComplex Value)
	{
		type   = atomType.aComplex;
		value  = new CComplex (Value);
		format = atomFormat.afDec;
	}

	public atom (Vector Value)
	{
		type   = atomType.aVector;
		value  = new Vector (Value);
		format = atomFormat.afDec;
	}

	/**
	 * Takes over name, type and format, and builds value as a new wrapper object for each type
	 * instead of sharing the source's reference; an aUnknown source leaves value null.
	 */
	public atom (atom Value)
	{
		type   = Value.type;
		format = Value.format;
        name   = Value.name;

		switch (type)
		{
			case aInteger:
				value = new Integer (Value.asInteger());
				break;

			case aDouble:
				value = new Double (Value.asDouble());
				break;
			case aComplex:
				value = new CComplex (Value.asComplex());
				break;

			case aVector:
				value = new Vector ((Vector)(Value.value));
				break;

			case aString:
				value = new String ((String) Value.value);
				break;

			case aExpression:
				value = new String ((String) Value.value);
				break;

			case aSymbol:
				value = new String ((String) Value.value);
				break;

			default:
				// do not do anything
				break;
		}
	}

    // forces the local object to be clone of the argument
	public void clone(atom Value)
	{
		// Overwrites this atom in place, using the same per-type rebuilding as the copy
		// constructor; for a source of any other type, value is not reassigned and keeps what this
		// atom already held.
		type   = Value.type;
		format = Value.format;
        name   = Value.name;

		switch (type)
		{
			case aInteger:
				value = new Integer (Value.asInteger());
				break;

			case aDouble:
				value = new Double (Value.asDouble());
				break;
			case aComplex:
				value = new CComplex (Value.asComplex());
				break;

			case aVector:
				value = new Vector ((Vector)(Value.value));
				break;

			case aString:
				value = new String ((String) Value.value);
				break;

			case aExpression:
				value = new String ((String) Value.value);
				break;

			case aSymbol:
				value = new String ((String) Value.value);
				break;

			default:
				// do not do anything
				break;
		}
	}

	/**
	 * Name must not be null, because hasName and toJSONObject call length() on it.
	 */
	public void setName(String Name)
	{
		name = Name;
	}

	/**
	 * Integers accept dec, hex, oct and bin; doubles and complexes accept dec, exp and fin. Any
	 * other request, or any other type, leaves the format unchanged without error; for example,
	 * setFormat(afHex) on a double has no effect.
	 */
	public void setFormat(atomFormat Format)
	{
		switch (type)
		{
			case aInteger:
				if (Format == atomFormat.afDec || Format == atomFormat.afHex || Format == atomFormat.afOct || Format == atomFormat.afBin)
					format = Format;

				break;

			case aDouble:
			case aComplex:
				if (Format == atomFormat.afDec || Format == atomFormat.afExp || Format == atomFormat.afFin)
					format = Format;

				break;

			default:
				// do not do anything
		}
	}


	/**
	 * The stored Type string is only checked by atomType.valueOf, which throws
	 * IllegalArgumentException for an unknown name. The real type comes from parsing the Value
	 * text again through atomUtils.String2Atom, so the text written by toJSONObject must stay
	 * parseable.
	 */
	public static atom fromJSONObject(JSONObject o)
	{
		atom a = atom.Null;

		// optString with a null default yields null when the Value key is absent, and in that case
		// the method returns Null.
		String value = o.optString("Value", null);
		if (value != null)
		{
			// validates the stored type name
			atomType.valueOf (o.optString("Type", "aUnknown"));
			atomFormat format = atomFormat.valueOf (o.optString("Format", "afNone"));
			String name = o.optString("Name", null);
			// The parsed atom then takes the stored format only if setFormat accepts it for the
			// parsed type.
			a = atomUtils.String2Atom(value);
			a.setFormat(format);

			if (name != null)
				a.setName(name);
		}

		return a;
	}

	public Object value()
	{
		return value;
	}

	public String name()
	{
		return name;
	}

	public atomType type()
	{
		return type;
	}

	public atomFormat format()
	{
		return format;
	}

	/**
	 * Doubles are truncated toward zero by Double.intValue, so -2.7 gives -2, and values beyond
	 * the int range clamp to Integer.MIN_VALUE or MAX_VALUE. All non-numeric types give 0.
	 */
	public int asInteger()
	{
		int v = 0;

		if (type == atomType.aInteger)
			v = ((Integer)value).intValue();
		else if (type == atomType.aDouble)
			v = ((Double)value).intValue();

		return v;
	}

    public long asLong()
    {
        // Widens asInteger, so a double above the int range still comes back clamped; for example,
        // 3.0E9 gives 2147483647.
        return asInteger();
    }

	/**
	 * Integers are widened exactly; all non-numeric types give 0.0.
	 */
	public double asDouble()
	{
		double v = 0.0;

		if (type == atomType.aInteger)
			v = ((Integer)value).intValue();
		else if (type == atomType.aDouble)
			v = ((Double)value).doubleValue();

		return v;
	}

	/**
	 * Integers and doubles are promoted to a complex built from their real value, a complex is
	 * rebuilt through the CComplex constructor, and any other type yields a default-constructed
	 * CComplex.
	 */
	public CComplex asComplex()
	{
		CComplex c;

		if (type == atomType.aInteger)
			c = new CComplex((double) ((Integer)value).intValue());
		else if (type == atomType.aDouble)
			c = new CComplex(((Double)value).doubleValue());
		else if (type == atomType.aComplex)
			c = new CComplex((CComplex)value);
		else
			c = new CComplex();

		return c;
	}

	/**
	 * Non-vector types yield an empty Vector rather than null.
	 */
	public Vector asVector()
	{
		Vector v;

		if (type == atomType.aVector)
			v = new Vector((Vector)value);
		else
			v = new Vector();

		return v;
	}

	// unparses itself and returns a String
	public String asExpression()
	{
		// Expressions and symbols return their raw text without quotes; every other type goes
		// through asString(), so strings come back wrapped in double quotes.
		String s;

		if (type == atomType.aExpression || type == atomType.aSymbol)
			s = (String)value;
		else
			s = asString();

		return s;
	}

	// unparses itself and returns a String
	public String asString(int Precision)
	{
		// Precision affects only doubles, complexes and vectors; integers, strings, expressions
		// and symbols use asString(). The aUnknown check comes last, so every typed atom is
		// formatted first. A type that no branch handles leaves s null.
		String s = null;


atomUtils.logDebug(TAG, "asString(perc=" + Precision + "): type=" + type);

		if (type == atomType.aInteger)
		{
			s = asString();
		}
		else if (type == atomType.aDouble)
		{
			// can be NaN, Inf or -Inf
			Double d = (Double) value;
			// NaN and the infinities go through asString(), so they print as NaN, Inf or -Inf
			// instead of reaching the number formatters.
			if (d.isNaN() || d == Double.POSITIVE_INFINITY || d == Double.NEGATIVE_INFINITY)
			{
				s = asString();
			}
			else
			{
				if (format == atomFormat.afExp)
					s = atomUtils.Double2StringE(d, Precision);
				else if (format == atomFormat.afFin)
					s = atomUtils.Double2StringFin(d);
				else if (format == atomFormat.afDec)
				{
					// switch to exponential notation
					if (Double.toString(d).contains("E"))
					{
						// Double.toString uses E notation for magnitudes of at least 10^7 or below
						// 10^-3; for example, 12345678.0 prints as 1.2345678E7. The atom's format
						// is switched to afExp permanently, so later output and toJSONObject keep
						// the exponential form.
						format = atomFormat.afExp;
						s = atomUtils.Double2StringE(d, Precision);
						atomUtils.logDebug(TAG, "Changing atom format to " + format);
					}
					else
					{
						s = atomUtils.Double2String(d, Precision);
					}
				}
				else
					atomUtils.logDebug(TAG, "Unknown format: " + format);
			}
		}
		else if (type == atomType.aComplex)
		{
			CComplex v = (CComplex) value;
			s = v.asString(Precision);
		}
		else if (type == atomType.aVector)
		{
			Vector v = (Vector) value;
			s = v.asString(Precision);
		}
        else if (type == atomType.aExpression || type == atomType.aString || type == atomType.aSymbol)
        {
            s = asString();

            atomUtils.logDebug(TAG, "Calling asString()... for atom type=[" + type
                            + "] returned string=[" + s + "]");
        }
		else if (this == Null || isNull())
		{
			// Unknown-type atoms with no value print as NULL.
			s = "NULL";
		}

		atomUtils.logDebug(TAG, "asString(" + Precision + ") atom={" + s + "}(" + type + ")(" + format + ")");
		return s;
	}

	// unparses itself and returns a String
	public String asString ()
	{
		// Integers print with a #b, #o or #h prefix according to format, with hex upper-cased, so
		// 255 in afHex gives #hFF. The Integer conversion methods treat the bits as unsigned, so
		// -1 in afHex gives #hFFFFFFFF.
		String s = null;

		if (type == atomType.aInteger)
		{
			Integer v = (Integer)value;

			if (format == atomFormat.afBin)
				s = "#b" + Integer.toBinaryString(v);
			else if (format == atomFormat.afOct)
				s = "#o" + Integer.toOctalString(v);
			else if (format == atomFormat.afHex)
				s = "#h" + Integer.toHexString(v).toUpperCase();
			else
				s = v.toString();
		}
		else if (type == atomType.aDouble)
		{
			// handle here special values: NaN, Inf, -Inf
			double v = (Double)value;

			if (Double.isNaN(v))
				s = "NaN";  // Not a Number, an invalid result
			else if (Double.isInfinite(v))
				s = (v > 0) ? "Inf" : "-Inf"; // Infinity
			else if (format == atomFormat.afDec)
			{
				// As in asString(int), E notation in the produced text switches this atom to afExp
				// as a side effect of printing it.
				s = atomUtils.Double2String(v);
				// switch to exponential notation when the string uses it
				if (s.contains("E"))
				{
					format = atomFormat.afExp;
					atomUtils.logDebug(TAG, "Changing atom format to " + format);
				}
			}
			else if (format == atomFormat.afExp)
				s = atomUtils.Double2StringE(v);
			else if (format == atomFormat.afFin)
				s = atomUtils.Double2StringFin(v);
		}
		else if (type == atomType.aComplex)
		{
			CComplex v = (CComplex) value;
			s = v.toString();
		}
		else if (type == atomType.aVector)
		{
			Vector v = (Vector) value;
			s = v.toString();
		}
		else if (type == atomType.aExpression)
		{
			// 'format' uses locale by default
			s = String.format("'%s'", value);
		}
		else if (type == atomType.aString)
		{
			// Strings get double quotes and expressions get single quotes; the String constructor
			// strips these again as the first and last characters.
			s = String.format("\"%s\"", value);
		}
		else if (type == atomType.aSymbol)
		{
			s = (String)value;

			atomUtils.logDebug(TAG, "Type is [" + type + "]; Value is [" + s + "]");
		}
		else if (this == Null)
		{
			s = "NULL";
		}

		return s;
	}

	/**
	 * Printing an afDec double through toString can switch its format to afExp, as asString()
	 * does.
	 */
	@Override
	public String toString()
	{
		return asString();
	}

	/**
	 * On a JSONException the error is logged and the partly filled object is returned; the name is
	 * written only when it is not empty.
	 */
	public JSONObject toJSONObject()
	{
		JSONObject o = null;

		try
		{
			o = new JSONObject();

			// Value is put before Format, so if asString() switches a double from afDec to afExp,
			// the switched format is the one that gets stored.
			o.put("Value", asString());
			o.put("Type", type.toString());
			o.put("Format", format.toString());

			if (name.length() > 0)
				o.put("Name", name);
		}
		catch(JSONException e)
		{
			atomUtils.logError(TAG, "toJSONObject(): JSONException " + e.getLocalizedMessage());
		}

		return o;
	}

	public boolean isInteger()
	{
		return type == atomType.aInteger;
	}

	public boolean isDouble()
	{
        return type == atomType.aDouble;
	}

	public boolean isNumeric()
	{
		return type == atomType.aInteger || type == atomType.aDouble;
	}

	public boolean isComplex()
	{
		return type == atomType.aComplex;
	}

	public boolean isVector()
	{
		return type == atomType.aVector;
	}

	public boolean isExpression()
	{
		return type == atomType.aExpression;
	}

	public boolean isSymbol()
	{
		return type == atomType.aSymbol;
	}

	public boolean isString()
	{
		return type == atomType.aString;
	}

	// primarily used for atom.Null to indicate its Null type
	public boolean isNull()
	{
		// True for the shared Null and also for any atom whose String constructor matched no
		// pattern.
		return (type == atomType.aUnknown) && (value == null);
	}

	public boolean hasName()
	{
		return name.length() > 0;
	}

	// convertore da radianti a gradi
	public atom rad2deg()
	{
		atom c = Null;

		// Numeric and aExponent types are accepted; the result is always a new double atom, so an
		// angle of π/2 gives about 90.0.
		if (type == atomType.aInteger || type == atomType.aDouble || type == atomType.aExponent)
		{
			double v = asDouble();
			c = new atom(180*v/Math.PI);
		}

		return c;
	}

	public static atom rad2deg(atom a)
	{
		return a.rad2deg();
	}

	// convertore da gradi a radianti
	public atom deg2rad()
	{
		atom c = Null;

		if (type == atomType.aInteger || type == atomType.aDouble || type == atomType.aExponent)
		{
			double v = asDouble();
			c = new atom(Math.PI*v/180);
		}

		return c;
	}

	public static atom deg2rad(atom a)
	{
		return a.deg2rad();
	}

	// convertore da radianti a gradi centesimali
	public atom rad2grad()
	{
		atom c = Null;

		if (type == atomType.aInteger || type == atomType.aDouble || type == atomType.aExponent)
		{
			double v = asDouble();
			// Dividing by .90 turns 180/π into 200/π, so π radians give about 200 grads.
			c = new atom(180*v/Math.PI/.90);
		}

		return c;
	}

	public static atom rad2grad(atom a)
	{
		return a.rad2grad();
	}

	// convertore da gradi centesimali a radianti
	public atom grad2rad()
	{
		atom c = Null;

		if (type == atomType.aInteger || type == atomType.aDouble || type == atomType.aExponent)
		{
			double v = asDouble();
			// Multiplying by .90 makes the factor π/200, so 100 grads give about π/2.
			c = new atom(Math.PI*v/180*.90);
		}

		return c;
	}

	public static atom grad2rad(atom a)
	{
		return a.grad2rad();
	}

	// convertore da intero a binario
	public static atom int2bin(atom a)
	{
		atom c = Null;

		if (a.isNumeric())
		{
			// Doubles are truncated toward zero first, so 5.9 becomes 5 and prints as #b101.
			// Because new atom(int) is aInteger, setFormat accepts afBin; int2oct, int2hex and
			// int2dec work the same way.
			c = new atom(a.asInteger());
			c.setFormat(atomFormat.afBin);
		}

		return c;
	}

	// convertore da intero a ottale
	public static atom int2oct(atom a)
	{
		atom c = Null;

		if (a.isNumeric())
		{
			c = new atom(a.asInteger());
			c.setFormat(atomFormat.afOct);
		}

		return c;
	}

	// convertore da intero a esadecimale
	public static atom int2hex(atom a)
	{
		atom c = Null;

		if (a.isNumeric())
		{
			c = new atom(a.asInteger());
			c.setFormat(atomFormat.afHex);
		}

		return c;
	}

	// convertore da intero a decimale
	public static atom int2dec(atom a)
	{
		atom c = Null;

		if (a.isNumeric())
		{
			c = new atom(a.asInteger());
			c.setFormat(atomFormat.afDec);
		}

		return c;
	}

	// convertore da un valore in virgola mobile a notazioni esponenziale
	public static atom real2exponent(atom a)
	{
		atom c = Null;

		if (a.isNumeric())
		{
			// An integer is turned into a double so that setFormat accepts afExp; for example, 5
			// becomes 5.0 printed through Double2StringE.
			c = new atom(a.asDouble());
			c.setFormat(atomFormat.afExp);
		}

		return c;
	}

	// convertore da numero in notazione esponenziale a valore in virgola mobile
	public static atom exponent2real(atom a)
	{
		atom c = Null;

		if (a.isNumeric())
		{
			c = new atom(a.asDouble());
			c.setFormat(atomFormat.afDec);
		}

		return c;
	}

	/**
	 * Complements the truncated int, so 0 gives -1. The format is copied without setFormat's
	 * check, so a double's afExp or afFin can end up on the integer result, which asString() then
	 * prints in plain decimal.
	 */
	public static atom anot (atom a)
	{
		atom c = Null;

		if (a.isNumeric())
		{
			int v1 = a.asInteger();
			c = new atom(~v1);
			c.format = a.format;
		}

		return c;
	}

	/**
	 * Both operands are truncated to int, and only b's format is kept; for example, 255 in afHex
	 * and 12 in afDec give 12, printed as decimal.
	 */
	public static atom aand(atom a, atom b)
	{
		atom c = Null;

		if (a.isNumeric() && b.isNumeric())
		{
			int v1 = a.asInteger();
			int v2 = b.asInteger();
			c = new atom(v1 & v2);
			// inherit the format from the second argument b
			c.format = b.format;
		}

		return c;
	}

	public static atom aor(atom a, atom b)
	{
        atom c = Null;

        if (a.isNumeric() && b.isNumeric())
        {
            int v1 = a.asInteger();
            int v2 = b.asInteger();
            c = new atom(v1 | v2);
            // inherit the format from the second argument b
            c.format = b.format;
        }

        return c;
    }

	public static atom axor(atom a, atom b)
	{
        atom c = Null;

        if (a.isNumeric() && b.isNumeric())
        {
            int v1 = a.asInteger();
            int v2 = b.asInteger();
            c = new atom(v1 ^ v2);
            // inherit the format from the second argument b
            c.format = b.format;
        }

        return c;
    }

	/**
	 * The quotient is truncated toward zero, so -7 and 2 give -3. A divisor that truncates to 0,
	 * such as 0.5, throws ArithmeticException, whereas div returns NaN.
	 */
	public static atom adiv(atom a, atom b)
	{
		atom c = Null;

		if (a.isNumeric() && b.isNumeric())
		{
			int v1 = a.asInteger();
			int v2 = b.asInteger();
			c = new atom(v1 / v2);
			// inherit the format from the second argument b
			c.format = b.format;
		}

		return c;
	}

	/**
	 * The remainder takes the sign of the dividend, so -7 and 2 give -1. A divisor that truncates
	 * to 0 throws ArithmeticException.
	 */
	public static atom amod(atom a, atom b)
	{
		atom c = Null;

		if (a.isNumeric() && b.isNumeric())
		{
			int v1 = a.asInteger();
			int v2 = b.asInteger();
			c = new atom(v1 % v2);
			// inherit the format from the second argument b
			c.format = b.format;
		}

		return c;
	}

	/**
	 * Bit 31 is shifted out and bit 30 moves into the sign, so 0x40000000 becomes
	 * Integer.MIN_VALUE.
	 */
	public static atom aslb (atom a)
	{
		atom c = Null;

		if (a.isNumeric())
		{
			int v1 = a.asInteger();
			c = new atom(v1 << 1);
			c.format = a.format;
		}

		return c;
	}

	/**
	 * The arithmetic shift copies the sign bit, so -4 gives -2 and -1 stays -1.
	 */
	public static atom asrb (atom a)
	{
		atom c = Null;

		if (a.isNumeric())
		{
			int v1 = a.asInteger();
			c = new atom(v1 >> 1);
			c.format = a.format;
		}

		return c;
	}

	// rotate left within a 31-bit word
	public static atom arlb (atom a)
	{
		atom c = Null;

		if (a.isNumeric())
		{
			int v = a.asInteger();

			// Bit 30 is the top bit of the 31-bit word. It wraps into bit 0 while the mask clears
			// bit 31, so 0x40000001 becomes 0x00000003.
			int i = ( ( v & 0x40000000) == 0x40000000 ) ? 1:0;
			c = new atom( ( ( v << 1 ) & 0x7FFFFFFF ) | i );
			c.format = a.format;
		}

		return c;
	}

	// rotate right within a 31-bit word
	public static atom arrb (atom a)
	{
		atom c = Null;

		if (a.isNumeric())
		{
			int v = a.asInteger();

			// Bit 0 wraps into bit 30, so 3 becomes 0x40000001.
			int i = ( ( v & 0x00000001) == 0x00000001 ) ? 0x40000000 : 0x00000000;
			c = new atom(( v >> 1 ) | i);
			c.format = a.format;
		}

		return c;
	}

	/**
	 * Unlike the static add, the int sum is not widened to long, so Integer.MAX_VALUE + 1 wraps to
	 * Integer.MIN_VALUE. Complex plus complex and vector operands return Null here.
	 */
	public atom add (atom v)
	{
		atom res;

		if (isInteger() && v.isInteger())
		{
			int v1 = asInteger();
			int v2 = v.asInteger();
			res = new atom(v1+v2);
		}
		else if (isNumeric() && v.isNumeric())
		{
			double v1 = asDouble();
			double v2 = v.asDouble();
			res = new atom(v1+v2);
		}
		else if ((isNumeric() && v.isComplex()) || (isComplex() && v.isNumeric()))
		{
			CComplex v1 = asComplex();
			CComplex v2 = v.asComplex();
			res = new atom (CComplex.add(v1, v2));
		}
		else
			res = Null;

		return res;
	}

	public static atom add (atom a, atom b)
	{
		atom c;

		// The ints are widened to long so the sum cannot overflow, and a result outside the int
		// range becomes a double; for example, 2147483647 + 1 gives 2147483648.0.
		if (a.isInteger() && b.isInteger())
		{
			long v1 = a.asInteger();
			long v2 = b.asInteger();
			long x = v1 + v2;

			if (x >= Integer.MIN_VALUE && x <= Integer.MAX_VALUE)
				c = new atom((int) x);
			else
				c = new atom((double) x);
		}
		else if (a.isNumeric() && b.isNumeric())
		{
			double v1 = a.asDouble();
			double v2 = b.asDouble();
			c = new atom(v1+v2);
		}
		else if ((a.isComplex() && b.isComplex())
				|| (a.isNumeric() && b.isComplex())
				|| (a.isComplex() && b.isNumeric()))
		{
			CComplex v1 = a.asComplex();
			CComplex v2 = b.asComplex();
			c = new atom(CComplex.add (v1, v2));
		}
        else if (a.isVector() && b.isVector())
        {
            c = new atom(Vector.add(a.asVector(), b.asVector()));
        }
		else
			c = Null;

		return c;
	}

	public static atom sub (atom a, atom b)
	{
		atom c;

		// Uses the same widening as add, so -2147483648 - 1 gives -2147483649.0.
		if (a.isInteger() && b.isInteger())
		{
			long v1 = a.asInteger();
			long v2 = b.asInteger();
			long x = v1 - v2;

			if (x >= Integer.MIN_VALUE && x <= Integer.MAX_VALUE)
				c = new atom((int) x);
			else
				c = new atom((double) x);
		}
		else if (a.isNumeric() && b.isNumeric())
		{
			double v1 = a.asDouble();
			double v2 = b.asDouble();
			c = new atom(v1 - v2);
		}
		else if ((a.isComplex() && b.isComplex())
				|| (a.isNumeric() && b.isComplex())
				|| (a.isComplex() && b.isNumeric()))
		{
			CComplex v1 = a.asComplex();
			CComplex v2 = b.asComplex();
			c = new atom(CComplex.sub(v1, v2));
		}
        else if (a.isVector() && b.isVector())
        {
            c = new atom(Vector.sub(a.asVector(), b.asVector()));
        }
		else
			c = Null;

		return c;
	}

	public static atom mul (atom a, atom b)
	{
		atom c;

		if (a.isInteger() && b.isInteger())
		{
			// The product of two ints always fits in a long, so the range check is exact; for
			// example, 65536 * 65536 gives 4294967296.0.
			long v1 = a.asInteger();
			long v2 = b.asInteger();
			long x = v1 * v2;
			if (x >= Integer.MIN_VALUE && x <= Integer.MAX_VALUE)
				c = new atom((int) x);
			else
				c = new atom((double) x);
		}
		else if (a.isNumeric() && b.isNumeric())
		{
			double v1 = a.asDouble();
			double v2 = b.asDouble();
			c = new atom(v1*v2);
		}
		else if (a.isNumeric() && b.isComplex())
		{
			double v1 = a.asDouble();
			CComplex v2 = b.asComplex();
			c = new atom(CComplex.mul(v1, v2));
		}
		else if (a.isComplex() && b.isNumeric())
		{
			CComplex v1 = a.asComplex();
			double v2 = b.asDouble();
			c = new atom (CComplex.mul(v1, v2));
		}
		else if (a.isComplex() && b.isComplex())
		{
			CComplex v1 = a.asComplex();
			CComplex v2 = b.asComplex();
			c = new atom(CComplex.mul(v1, v2));
		}
		else if (a.isNumeric() && b.isVector())
		{
			// A scalar can multiply a vector from either side, but vector times vector and complex
			// with vector return Null.
			c = new atom(Vector.mul(a.asDouble(), b.asVector()));
		}
		else if (a.isVector() && b.isNumeric())
		{
			c = new atom(Vector.mul(a.asVector(), b.asDouble()));
		}
		else
			c = Null;

		return c;
	}

	public static atom div (atom a, atom b)
	{
		atom c;

		if (a.isInteger() && b.isInteger())
		{
			long v1 = a.asInteger();
			long v2 = b.asInteger();
			// A zero divisor gives NaN. A quotient that is not exact becomes a double, so 7/2
			// gives 3.5, while an exact one stays an int, so 6/3 gives 2. The range check catches
			// Integer.MIN_VALUE / -1, whose quotient 2147483648 becomes a double.
			if (v2 == 0)
				c = new atom(Double.NaN);
			else if (v1 % v2 != 0)
				c = new atom((double)v1/(double)v2);
			else
			{
				long x = v1 / v2;
				if (x >= Integer.MIN_VALUE && x <= Integer.MAX_VALUE)
					c = new atom((int) x);
				else
					c = new atom((double) x);
			}
		}
		else if (a.isNumeric() && b.isNumeric())
		{
			double v1 = a.asDouble();
			double v2 = b.asDouble();
			// When either operand is a double, a zero divisor returns Null, unlike the int branch
			// above, which returns NaN.
			if (v2 == 0.0)
				c = Null;
			else
				c = new atom(v1/v2);
		}
		else if (a.isNumeric() && b.isComplex())
		{
			double v1 = a.asDouble();
			CComplex v2 = b.asComplex();
			c = new atom (CComplex.div(v1, v2));
		}
		else if (a.isComplex() && b.isNumeric())
		{
			CComplex v1 = a.asComplex();
			double v2 = b.asDouble();
			c = new atom (CComplex.div(v1, v2));
		}
		else if (a.isComplex() && b.isComplex())
		{
			CComplex v1 = a.asComplex();
			CComplex v2 = b.asComplex();
			c = new atom (CComplex.div(v1, v2));
		}
		else if (a.isVector() && b.isNumeric())
		{
			// Only a vector divided by a scalar is handled; a scalar divided by a vector returns
			// Null.
			c = new atom(Vector.div(a.asVector(), b.asDouble()));
		}
		else
			c = Null;

		return c;
	}

	public static atom neg(atom a)
	{
		atom c;

		if (a.isInteger())
		{
			int v = a.asInteger();
			// In int arithmetic, Integer.MIN_VALUE * -1 overflows back to Integer.MIN_VALUE.
			c = new atom(v * -1);
		}
		else if (a.isDouble())
		{
			double v = a.asDouble();
			c = new atom(-1.0 * v);
		}
		else if (a.isComplex())
		{
			CComplex v = a.asComplex();
			c = new atom (CComplex.neg(v));
		}
		else
			c = Null;

		return c;
	}


	public static atom sign(atom a)
	{
		atom c = Null;

		if (a.isNumeric())
		{
			double v = a.asDouble();
			// Zero counts as positive, and NaN fails the test, so sign(0) is 1 and sign(NaN) is
			// -1; the result is always an int atom.
			c = new atom(v >= 0 ? 1 : -1);
		}

		return c;
	}

	/**
	 * Whole non-negative values, integer or double, use an exact product loop, so 5 gives 120.0 as
	 * a double. Negative or fractional inputs, and doubles beyond the int range (where asInteger
	 * clamps and i no longer equals d), go to atomUtils.gamma(1 + d), so 2.5 uses gamma(3.5).
	 */
	public static atom factorial(atom a)
	{
		atom c = Null;

		if ((a.type == atomType.aInteger) || (a.type == atomType.aDouble))
		{
			int i = a.asInteger();
			double d = a.asDouble();

			if (i == d && i >= 0)
			{
				double res = 0;

				if (i == 0 || i == 1)
				{
					res = 1;
				}
				else
				{
					if (i > 1)
					{
						res = 1;
						for (int j = 2; j <= i; j++)
							res = res * j;
					}
				}

				c = new atom(res);
			}
            else
            {
                c = new atom(atomUtils.gamma(1.0 + d));
            }
		}

		return c;
	}

    // function handles the argument of type being a Number or a number-like
	public static atom sqrt(atom a)
	{
		atom c = Null;

		if (a.isNumeric())
		{
			double v = a.asDouble();
            // Zero gives a real 0.0, and a negative real becomes a complex result through
            // CComplex.sqrt instead of NaN from Math.sqrt.
            if (v == 0.0)
            {
                c = new atom(0.0);
            }
            else if (v < 0.0)
            {
                CComplex z = new CComplex(v, 0.0);
                c = new atom(z.sqrt());
            }
			else
			{

				c = new atom(Math.sqrt(v));
			}
		}
        else if (a.isComplex())
        {
            c = new atom(a.asComplex().sqrt());
        }

		return c;
	}

	public static atom pow(atom a, atom b)
	{
		atom c = Null;

		if (a.isNumeric() && b.isNumeric())
		{
			// Real powers always use Math.pow and return a double, so 2^3 gives 8.0. A negative
			// base with a fractional exponent gives NaN here rather than a complex result.
			c = new atom(Math.pow(a.asDouble(), b.asDouble()));
		}
        else if (a.isComplex() && b.isNumeric())
        {
            c = new atom(CComplex.pow(a.asComplex(), b.asDouble()));

        }
        else if (a.isNumeric() && b.isComplex())
        {
            c = new atom(CComplex.pow(a.asDouble(), b.asComplex()));

        }
        else if (a.isComplex() && b.isComplex())
        {
            c = new atom(CComplex.pow(a.asComplex(), b.asComplex()));
        }

		return c;
	}

	public static atom pow2(atom a)
	{
		// The exponent is the double 2.0, so an integer argument yields a double; for example, 3
		// gives 9.0.
		return pow(a, new atom(2.));
	}

	// 2.3026*lg()
	public static atom ln(atom a)
	{
		atom c = Null;

		if (a.isNumeric() || a.isComplex())
		{
			// The logarithm is computed in CComplex so that negative reals can give a complex
			// result. A real input whose result has an imaginary part of exactly zero comes back
			// as a plain double.
			CComplex z = CComplex.log(a.asComplex());

			if (z.imag() == 0 && a.isNumeric())
				c = new atom(z.real());
			else
				c = new atom(z);
		}

		return c;
	}

	public static atom log(atom a)
	{
		atom c = Null;

		if (a.isNumeric() || a.isComplex())
		{
			// Uses the same reduction to a double as ln, applied to CComplex.log10.
			CComplex z = CComplex.log10(a.asComplex());

			if (z.imag() == 0 && a.isNumeric())
				c = new atom(z.real());
			else
				c = new atom(z);
		}

		return c;
	}

	// natural log of a number plus 1
	public static atom lnp1(atom a)
	{
		atom c = Null;

		if (a.isNumeric())
		{
			double d = a.asDouble();
			// Real arguments only; Math.log gives -Infinity for d = -1 and NaN for d < -1.
			c = new atom(Math.log(1 + d));
		}

		return c;
	}

	// Exponential Function
	public static atom exp(atom a)
	{
		atom c = Null;

		if (a.isNumeric() || a.isComplex())
		{
			CComplex z = CComplex.exp(a.asComplex());

			if (a.isNumeric() && z.imag() == 0)
				c = new atom(z.real());
			else
				c = new atom(z);
		}

		return c;
	}

	// computes e^x-1
	public static atom expm(atom a)
	{
		atom c = Null;

		if (a.isNumeric())
		{
			double d = a.asDouble();
			c = new atom(Math.exp(d) - 1);
		}

		return c;
	}

	public static atom abs(atom a)
	{
		atom c = Null;

		// Integers, doubles and complexes all go through the complex magnitude, so the result is a
		// double even for -3. A vector gives its Vector.length(), and other types give Null.
		if (a.isNumeric() || a.isComplex())
			c = new atom (CComplex.abs(a.asComplex()));
		else if (a.isVector())
			c = new atom (a.asVector().length());

		return c;
	}

	public static atom sin(atom a)
	{
		atom c = Null;

		if (a.isNumeric())
		{
			// Math.sin(Math.PI) returns about 1.22e-16 rather than 0, so that exact argument is
			// mapped to 0.0; other multiples of π are not special-cased.
			if (a.asDouble() == Math.PI)
				c = new atom(0.0);
			else
				c = new atom (Math.sin (a.asDouble()));
		}
		else if (a.isComplex())
			c = new atom (CComplex.sin(a.asComplex()));

		return c;
	}

	public static atom sinh(atom a)
	{
		atom c = Null;

		if (a.isNumeric())
			c = new atom (Math.sinh (a.asDouble()));
		else if (a.isComplex())
			c = new atom (CComplex.sinh(a.asComplex()));

		return c;
	}

	public static atom asin(atom a)
	{
		atom c = Null;

		// Math.asin returns NaN when |x| > 1 rather than switching to complex, so asin(2) is NaN;
		// the same holds for acos.
		if (a.isNumeric())
			c = new atom (Math.asin (a.asDouble()));
		else if (a.isComplex())
			c = new atom (CComplex.asin(a.asComplex()));

		return c;
	}

	public static atom asinh(atom a)
	{
		atom c = Null;

		if (a.isNumeric() || a.isComplex())
		{
			// Unlike asin, real input goes through CComplex and is reduced to a double only when
			// the imaginary part is exactly zero.
			CComplex z = CComplex.asinh(a.asComplex());
			if (z.imag() == 0.0 && a.isNumeric())
				c = new atom(z.real());
			else
				c = new atom(z);
		}

		return c;
	}

	public static atom cos(atom a)
	{
		atom c = Null;

		if (a.isNumeric())
			c = new atom (Math.cos (a.asDouble()));
		else if (a.isComplex())
			c = new atom (CComplex.cos(a.asComplex()));

		return c;
	}

	public static atom cosh(atom a)
	{
		atom c = Null;

		if (a.isNumeric())
			c = new atom (Math.cosh (a.asDouble()));
		else if (a.isComplex())
			c = new atom (CComplex.cosh(a.asComplex()));

		return c;
	}

	public static atom acos(atom a)
	{
		atom c = Null;

		// Real arguments outside [-1, 1] give NaN from Math.acos.
		if (a.isNumeric())
			c = new atom (Math.acos (a.asDouble()));
		else if (a.isComplex())
			c = new atom (CComplex.acos(a.asComplex()));

		return c;
	}

	public static atom acosh(atom a)
	{
		atom c = Null;

		if (a.isNumeric() || a.isComplex())
		{
			// Real input goes through CComplex, so a result with a nonzero imaginary part stays
			// complex instead of becoming NaN.
			CComplex z = CComplex.acosh(a.asComplex());
			if (z.imag() == 0.0 && a.isNumeric())
				c = new atom(z.real());
			else
				c = new atom(z);
		}

		return c;
	}

	public static atom tan(atom a)
	{
		atom c = Null;

		if (a.isNumeric())
		{
			// Math.tan(Math.PI) is about -1.22e-16, so that exact argument is mapped to 0.0.
			if (a.asDouble() == Math.PI)
				c = new atom (0.0);
			else
				c = new atom (Math.tan(a.asDouble()));
		}
		else if (a.isComplex())
			c = new atom (CComplex.tan(a.asComplex()));

		return c;
	}

	public static atom tanh(atom a)
	{
		atom c = Null;

		if (a.isNumeric())
			c = new atom (Math.tanh (a.asDouble()));
		else if (a.isComplex())
			c = new atom (CComplex.tanh(a.asComplex()));

		return c;
	}

	public static atom atan(atom a)
	{
		atom c = Null;

		if (a.isNumeric())
			c = new atom (Math.atan (a.asDouble()));
		else if (a.isComplex())
			c = new atom (CComplex.atan(a.asComplex()));

		return c;
	}

	public static atom atanh(atom a)
	{
		atom c = Null;

		if (a.isNumeric() || a.isComplex())
		{
			CComplex z = CComplex.atanh(a.asComplex());
			if (a.isNumeric() && z.imag() == 0)
				c = new atom(z.real());
			else
				c = new atom(z);
		}

		return c;
	}

	public static atom atan2(atom a, atom b)
	{
		atom c = Null;

		// a is the y coordinate and b is the x coordinate, as in Math.atan2, and the result lies
		// in [-π, π].
		if (a.isNumeric() && b.isNumeric())
			c = new atom (Math.atan2(a.asDouble(), b.asDouble()));

		return c;
	}

	public static atom cot(atom a)
	{
		atom c = Null;

		if (a.isNumeric() || a.isComplex())
		{
			// The reciprocal and inverse-reciprocal functions from here on have no real-only
			// branch: real input is computed in CComplex and reduced to a double only when the
			// imaginary part is exactly zero.
			CComplex z = CComplex.cot(a.asComplex());

			if (a.isNumeric() && z.imag() == 0)
				c = new atom(z.real());
			else
				c = new atom(z);
		}

		return c;
	}

	public static atom coth(atom a)
	{
		atom c = Null;

		if (a.isNumeric() || a.isComplex())
		{
			CComplex z = CComplex.coth(a.asComplex());

			if (a.isNumeric() && z.imag() == 0)
				c = new atom(z.real());
			else
				c = new atom(z);
		}

		return c;
	}

	public static atom acot(atom a)
	{
		atom c = Null;

		if (a.isNumeric() || a.isComplex())
		{
			CComplex z = CComplex.acot(a.asComplex());

			if (a.isNumeric() && z.imag() == 0)
				c = new atom(z.real());
			else
				c = new atom(z);
		}

		return c;
	}

	public static atom acoth(atom a)
	{
		atom c = Null;

		if (a.isNumeric() || a.isComplex())
		{
			CComplex z = CComplex.acoth(a.asComplex());

			if (a.isNumeric() && z.imag() == 0)
				c = new atom(z.real());
			else
				c = new atom(z);
		}

		return c;
	}

	public static atom sec(atom a)
	{
		atom c = Null;

		if (a.isNumeric() || a.isComplex())
		{
			CComplex z = CComplex.sec(a.asComplex());
			if (a.isNumeric() && z.imag() == 0)
				c = new atom(z.real());
			else
				c = new atom(z);
		}

		return c;
	}

	public static atom sech(atom a)
	{
		atom c = Null;

		if (a.isNumeric() || a.isComplex())
		{
			CComplex z = CComplex.sech(a.asComplex());
			if (a.isNumeric() && z.imag() == 0)
				c = new atom(z.real());
			else
				c = new atom(z);
		}

		return c;
	}

	// asec(x) = acos(1/x)
	public static atom asec(atom a)
	{
		atom c = Null;

		// Only numeric arguments are accepted here, so a complex argument returns Null even though
		// the work is done in CComplex.
		if (a.isNumeric())
		{
			CComplex z = CComplex.asec(a.asComplex());
			if (a.isNumeric() && z.imag() == 0)
				c = new atom(z.real());
			else
				c = new atom(z);
		}

		return c;
	}

	public static atom asech(atom a)
	{
		atom c = Null;

		if (a.isNumeric() || a.isComplex())
		{
			// The result is always a complex atom, even for real input whose imaginary part is
			// zero.
			c = new atom(CComplex.asech(a.asComplex()));
		}

		return c;
	}

	public static atom csc(atom a)
	{
		atom c = Null;

		if (a.isNumeric() || a.isComplex())
		{
			CComplex z = CComplex.csc(a.asComplex());
			if (a.isNumeric() && z.imag() == 0)
				c = new atom(z.real());
			else
				c = new atom(z);
		}

		return c;
	}

	public static atom csch(atom a)
	{
		atom c = Null;

		if (a.isNumeric() || a.isComplex())
		{
			CComplex z = CComplex.csch(a.asComplex());
			if (a.isNumeric() && z.imag() == 0)
				c = new atom(z.real());
			else
				c = new atom(z);
		}

		return c;
	}

	// acsc(x) = asin(1/x)
	public static atom acsc(atom a)
	{
		atom c = Null;

		if (a.isNumeric() || a.isComplex())
		{
			CComplex z = CComplex.acsc(a.asComplex());
			if (a.isNumeric() && z.imag() == 0)
				c = new atom(z.real());
			else
				c = new atom(z);
		}

		return c;
	}

	// acsch(x) = ln(1/x+sqrt(1+x*x)/abs(x))
	public static atom acsch(atom a)
	{
		atom c = Null;

		if (a.isNumeric() || a.isComplex())
		{
			CComplex z = CComplex.acsch(a.asComplex());
			if (a.isNumeric() && z.imag() == 0)
				c = new atom(z.real());
			else
				c = new atom(z);
		}

		return c;
	}

	public static atom Real2Complex(atom a, atom b)
	{
		atom c = Null;

		// a becomes the real part and b the imaginary part, with integers widened to double.
		if (a.isNumeric() && b.isNumeric())
			c = new atom(new CComplex (a.asDouble(), b.asDouble()));

		return c;
	}

	public static atom real(atom a)
	{
		atom c = Null;

		// Only complex atoms are accepted, so a real input returns Null rather than itself; imag,
		// arg, conj and norm work the same way.
		if (a.isComplex())
			c = new atom(a.asComplex().real());

		return c;
	}

	public static atom imag(atom a)
	{
		atom c = Null;

		if (a.isComplex())
			c = new atom(a.asComplex().imag());

		return c;
	}

	public static atom arg(atom a)
	{
		atom c = Null;

		if (a.isComplex())
			c = new atom(a.asComplex().arg());

		return c;
	}

	public static atom conj(atom a)
	{
		atom c = Null;

		if (a.isComplex())
			c = new atom(a.asComplex().conj());

		return c;
	}

	public static atom polar(atom a, atom b)
	{
		atom c = Null;

		if (a.isNumeric() && b.isNumeric())
			c = new atom(CComplex.polar(a.asDouble(), b.asDouble()));

		return c;
	}

	public static atom norm(atom a)
	{
		atom c = Null;

		if (a.isComplex())
			c = new atom(a.asComplex().norm());

		return c;
	}

	public static atom cross(atom a, atom b)
	{
		atom c = Null;

		if (a.isVector() && b.isVector())
			c = new atom (Vector.cross(a.asVector(), b.asVector()));

		return c;
	}

	public static atom dot(atom a, atom b)
	{
		atom c = Null;

		if (a.isVector() && b.isVector())
			c = new atom(Vector.dot(a.asVector(), b.asVector()));

		return c;
	}

    // Indicates whether some other atom is "equal to" this one.
    //
    // this is left - other is right
    // the string version would require a full parser and expression evaluation engine
    @Override
    public boolean equals(Object other)
    {
        boolean result = false;

        if (this == other)
        {
            atomUtils.logDebug(TAG, "equals(): pointing to the same atom!");

            result = true;
        }
        else
        {
            // Only the other atom is rounded, to 9 places through round, which returns integers,
            // vectors and strings as the same instance; this atom is compared unrounded. The
            // argument must be an atom, because any other object makes the cast throw
            // ClassCastException.
            atom a = round((atom)other, 9);

            atomUtils.logDebug(TAG, "equals(): this.type=" + type + "; other.type=" + a.type);

            // Different types can still match when both are numeric, which compares them as
            // doubles, so the integer 2 equals the double 2.0.
            if (type == a.type)
            {
                switch (type)
                {
                    case aInteger:
                        atomUtils.logDebug(TAG, "equals(): this.asInteger=" + asInteger() + "; other.asInteger=" + a.asInteger());

                        if (asInteger() == a.asInteger())
                            result = true;
                        else
                            result = false;
                        break;

                    case aDouble:
                        atomUtils.logDebug(TAG, "equals(): this.asDouble=" + asDouble() + "; other.asDouble=" + a.asDouble());

                        if (asDouble() == a.asDouble())
                            result = true;
                        else
                            result = false;
                        break;

                    case aComplex:
                        atomUtils.logDebug(TAG, "equals(): this.asComplex=" + asComplex() + "; other.asComplex=" + a.asComplex());

                        result = asComplex().equals(a.asComplex());
                        break;

                    case aVector:
                        atomUtils.logDebug(TAG, "equals(): this.asVector=" + asVector() + "; other.asVector=" + a.asVector());

                        result = asVector().equals(a.asVector());
                        break;

                    case aString:
                    case aExpression:
                    case aSymbol:
                        atomUtils.logDebug(TAG, "equals(): this=" + this + "; other=" + a);
                        // The asString text includes the quotes added for strings and expressions,
                        // on both sides alike.
                        result = asString().equals(a.asString());
                        break;

                    // Atoms of type aUnknown are equal only when they are the same instance.
                    default:
                        break;
                }
            }
            else if (isNumeric() && a.isNumeric())
            {
                atomUtils.logDebug(TAG, "equals(): this.value=" + asDouble() + "; other.value=" + a.asDouble());

                if (asDouble() == a.asDouble())
                    result = true;
                else
                    result = false;
            }
            else
            {
                atomUtils.logDebug(TAG, "equals(): different and incompatible types!");
            }
        }

        atomUtils.logDebug(TAG, "equals(): --> " + (result ? "TRUE" : "FALSE"));

        return result;
    }

    public static boolean equals(atom a, atom b)
    {
        return a.equals(b);
    }

	public boolean less(atom a)
	{
		boolean result = false;

		// Ints and doubles of the same type compare directly, and mixed int and double compare as
		// doubles. Complexes, vectors, strings and every other type always give false; greater
		// follows the same rules.
		if  (this.type == a.type)
		{
			switch (type)
			{
				case aInteger:
					if (asInteger() < a.asInteger())
						result = true;
					else
						result = false;
					break;

				case aDouble:
					if (asDouble() < a.asDouble())
						result = true;
					else
						result = false;
					break;

				case aComplex:
                    result = false;        // complex numbers cannot be compared
					break;

				default:    // do not compare vectors
					break;
			}
		}
		else if (isNumeric() && a.isNumeric())
		{
			if (asDouble() < a.asDouble())
				result = true;
			else
				result = false;
		}

		return result;
	}

	public static boolean less(atom a, atom b)
	{
		return a.less(b);
	}

	public boolean greater(atom a)
	{
		boolean result = false;

		if  (this.type == a.type)
		{
			switch (type)
			{
				case aInteger:
					if (asInteger() > a.asInteger())
						result = true;
					else
						result = false;
					break;

				case aDouble:
					if (asDouble() > a.asDouble())
						result = true;
					else
						result = false;
					break;

				case aComplex:
					result = false;      // complex numbers cannot be compared
					break;

				default:     // do not compare vectors
					break;
			}
		}
		else if (isNumeric() && a.isNumeric())
		{
			if (asDouble() > a.asDouble())
				result = true;
			else
				result = false;
		}

		return result;
	}

	public static boolean greater(atom a, atom b)
	{
		return a.greater(b);
	}

	public static atom gamma(atom a)
	{
		return a.isNumeric() ? new atom(atomUtils.gamma(a.asDouble())) : Null;
	}

	public static atom psi(atom a)
	{
        return a.isNumeric() ? new atom(atomUtils.psi(a.asDouble())) : Null;
	}

	// integer part - logical truncation towards zero
    public static atom ip(atom a)
	{
        // Truncation by asInteger makes the result an int atom, so -3.7 gives -3 and doubles
        // beyond the int range clamp.
        return a.isNumeric() ? new atom(a.asInteger()) : Null;
	}

	// fractional part
	public static atom fp(atom a)
	{
		atom c = Null;

		if (a.isNumeric())
		{
			// The fraction keeps the input's sign, so -2.75 gives -0.75, and an integer input
			// gives 0.0 as a double.
			double d = a.asDouble() - a.asInteger();
			c = new atom(d);
		}

		return c;
	}

	public static atom percent(atom a, atom b)
	{
		atom c = Null;

		if (a.isNumeric() && b.isNumeric())
		{
			double n1 = a.asDouble();
			double n2 = b.asDouble();
			// Computes b percent of a, so 200 and 15 give 30.0.
			c = new atom(n1*n2/100);
		}

		return c;
	}

	public static atom percentt(atom a, atom b)
	{
		atom c = Null;

		if (a.isNumeric() && b.isNumeric())
		{
			double n1 = a.asDouble();
			double n2 = b.asDouble();
			// Gives the percentage that b is of a, so 200 and 50 give 25.0; a zero base returns
			// Null.
			if (n1 != 0)
				c = new atom(100*n2/n1);
		}

		return c;
	}

	public static atom percentch(atom a, atom b)
	{
		atom c = Null;

		if (a.isNumeric() && b.isNumeric())
		{
			double n1 = a.asDouble();
			double n2 = b.asDouble();
			// Gives the relative change from a to b in percent, so 80 to 100 gives 25.0; a zero
			// base returns Null.
			if (n1 != 0)
				c = new atom(100*(n2-n1)/n1);
		}

		return c;
	}

	public static atom round(atom a, int prec)
	{
		atom c;

		// Doubles and both parts of a complex are rounded. Any other type, integer included, is
		// returned as the same instance.
		if (a.isDouble())
		{
			// The result is a new double atom with the default afDec format, so a double's afExp
			// or afFin format is not carried over.
			double d = atomUtils.round(a.asDouble(), prec);
			c = new atom(d);
		}
		else if (a.isComplex())
		{
			CComplex z = a.asComplex();
			double re = atomUtils.round(z.real(), prec);
			double im = atomUtils.round(z.imag(), prec);
			c = new atom(new CComplex (re, im));
		}
		else
		{
			c = a;
		}

		return c;
	}
}
