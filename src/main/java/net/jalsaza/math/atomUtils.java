package net.jalsaza.math;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;

import net.jalsaza.tools.PLog;

public class atomUtils
{

    private static final String TAG = "JalsaZa.atomUtils";




    /**
     * Accepts digits with an optional leading sign, and only if the value fits in an int. An empty
     * string passes the character loop, but String2Double throws on it, so the result is false.
     */
    public static boolean isNumericStr(String s)
    {
        boolean res = true;
        for(int j=0; j<s.length() && res; j++)
        {
            char ch = s.charAt(j);
            if( ( ch < '0' || ch > '9' ) && !(j==0 && (ch=='-' || ch=='+')) )
                res = false;
        }
        if (res)
        {
            try
            {
                double z = String2Double(s);
                // The range is checked in double so that values beyond int are compared without
                // overflowing. A lone sign parses to NaN.
                if (Double.isNaN(z) || z > Integer.MAX_VALUE || z < Integer.MIN_VALUE)
                {
                    logError(TAG, "isNumeric("+s+"): number too big or too small for ineteger");
                    res = false;
                }
            } catch (Exception ex)
            {
                logError(TAG, "isNumeric("+s+"): "+ex.getMessage());
                res = false;
            }
        }
        return res;
    }

    public static boolean isHexStr(String s)
    {
        boolean res = false;
        int len = s.length();
        // Lengths 3 to 10 allow one to eight hex digits after "#H". The prefix is matched
        // case-insensitively.
        if(len>2 && len<=10)
        {
            res = s.substring(0, 2).equalsIgnoreCase("#H");
            for (int j = 2; j < len && res; j++)
            {
                char ch = s.charAt(j);
                if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'F') || (ch >= 'a' && ch <= 'f'))
                    res = true;
                else res = false;
            }
        }
        return res;
    }

    public static boolean isOctStr(String s)
    {
        boolean res = false;
        int len = s.length();
        // Requires "#O" followed by one to eleven octal digits, at most 37777777777, the largest
        // value that fits in 32 bits.
        if(len>2 && len<=13 && (len<13 || s.charAt(2)<='3'))
        {
            res = s.substring(0, 2).equalsIgnoreCase("#O");
            for (int j = 2; j < len && res; j++)
            {
                char ch = s.charAt(j);
                if ((ch >= '0' && ch <= '7'))
                    res = true;
                else res = false;
            }
        }
        return res;
    }

    public static boolean isBinStr(String s)
    {
        boolean res = false;
        int len = s.length();
        // Requires "#B" followed by one to 32 binary digits.
        if(len>2 && len<=34)
        {
            res = s.substring(0, 2).equalsIgnoreCase("#B");
            for (int j = 2; j < len && res; j++)
            {
                char ch = s.charAt(j);
                if (ch == '0' || ch == '1')
                    res = true;
                else res = false;
            }
        }
        return res;
    }

    public static boolean isIntStr(String s)
    {
        return isNumericStr(s) || isHexStr(s) || isOctStr(s) || isBinStr(s);
    }

    /**
     * Plain decimal only: an optional leading sign, at least one digit, and at most one '.'. No
     * exponent and no grouping commas.
     */
    public static boolean isDoubleStr(String s)
    {
        boolean res = false;
        int len = s.length();
        if(len > 0)
        {
            res = true;
            boolean dot = false, digit = false;
            for(int j=0; j<len && res; j++)
            {
                char ch = s.charAt(j);
                if(ch >= '0' && ch <= '9') digit = true;
                if( (ch < '0' || ch > '9') && !(j==0 && (ch=='-' || ch=='+')) )
                    if( ch  == '.')
                        if(!dot)
                            dot = true;
                        else res = false;
                    else res = false;
            }
            res = res && digit;
        }
        return res;
    }

    public static boolean isExponentStr(String s)
    {
        boolean res = false;
        // Only an uppercase 'E' counts, and not in the first position. split drops a trailing
        // empty part, so "1E" fails. The exponent may have a fraction, as in "2E0.5".
        if(s.indexOf("E")>0) {
            String[] parts = s.split("E");
            if(parts.length ==2) {
                if(isDoubleStr(parts[0]) && isDoubleStr(parts[1]))
                    res = true;
                else res = false;
            }
        }
        return res;
    }

    /**
     * Matches forms like "1,234.75": exactly two digits after a single '.', an optional leading
     * '-', a first group of one to three digits, and later groups of exactly three.
     */
    public static boolean isFinancialStr(String s)
    {
        boolean res = false;
        String parts[] = s.split("\\.");
        if(parts.length == 2 && parts[1].length()== 2 && isNumericStr(parts[1]) && parts[1].charAt(0)!='-'){
            if(parts[0].charAt(0) == '-') parts[0] = parts[0].substring(1);
            String tercets[] = parts[0].split("\\,");
            if(tercets.length > 0)
            {
                boolean lOk = true;
                for(int j=0; j<tercets.length && lOk; j++)
                {
                    if(j==0) {
                        if (!isNumericStr(tercets[0]) || (tercets[0].length() > 3))
                            lOk = false;
                        else lOk = true;
                    }
                    else {
                        if (!isNumericStr(tercets[j]) || tercets[j].length() != 3 || tercets[j].charAt(0)=='-')
                            lOk = false;
                        else lOk = true;
                    }
                }
                res = lOk;
            }
        }
        return res;
    }

    public static boolean isRealStr(String s)
    {
        return isDoubleStr(s) || isExponentStr(s) || isFinancialStr(s);
    }

    public static boolean isComplexStr(String s)
    {
        boolean res = false;
        int len = s.length();
        // The shortest accepted form is "(1,2)". The imaginary part may end in a lowercase 'i',
        // which is stripped before the check.
        if(len >= 5 && s.charAt(0) == '(' && s.charAt(len-1) == ')' && s.contains(","))
        {
            String[] parts = s.substring(1, len-1).split(",");
            if(parts.length == 2){
                if(parts[1].charAt(parts[1].length()-1) == 'i')
                    parts[1] = parts[1].substring(0, parts[1].length()-1);
                if(!(isDoubleStr(parts[0]) || isExponentStr(parts[0])) || !(isDoubleStr(parts[1]) || isExponentStr(parts[1])))
                    res = false;
                else
                    res = true;
            }
        }
        return res;
    }

    public static boolean isExpressionStr(String s)
    {
        // An expression is enclosed in single quotes and contains no further single quotes
        boolean res = false;
        int len = s.length();
        if(len > 2 && s.charAt(0) == '\'' && s.charAt(len-1) == '\''){
            res = true;
            for(int j=1; j<len-1 && res; j++){
                if(s.charAt(j) != '\'')
                    res = true;
                else res = false;
            }
        }
        return res;
    }

    /**
     * Same rule as isExpressionStr, but with double quotes. isAtom does not call it.
     */
    public static boolean isStringStr(String s)
    {
        boolean res = false;
        int len = s.length();
        if(len > 2 && s.charAt(0) == '"' && s.charAt(len-1) == '"'){
            res = true;
            for(int j=1; j<len-1 && res; j++){
                if(s.charAt(j) != '"')
                    res = true;
                else res = false;
            }
        }
        return res;
    }

    public static boolean isSymbolStr(String s)
    {
        boolean res = false;
        int len = s.length();
        if(len > 0){
            res = true;
            for(int j = 0; j<len && res; j++){
                char z = s.charAt(j);
                // Only letters (π included) are allowed in the first two positions, and digits
                // from the third on. So "ab1" passes and "a1" fails.
                if(((z >= '0' && z <= '9') && j > 1) || (z >= 'A' && z <= 'Z') || (z >= 'a' && z <= 'z') || z == '\u03c0')
                    res = true;
                else res = false;
            }
            logDebug(TAG, "isSymbolStr("+s+")="+res);
        }
        return res;
    }

    public static boolean isVectorStr(String s)
    {
        boolean res = false;
        int len = s.length();
        if(len > 3 && s.charAt(0) == '[' && s.charAt(len-1) == ']')
        {
            // Elements are separated by single spaces. A double space yields an empty element,
            // which isDoubleStr rejects. At least two elements are needed, and exponent forms are
            // not accepted.
            String parts[] = s.substring(1, len-1).split(" ");
            if(parts.length > 1){
                boolean lOk = true;
                for(int j=0; j<parts.length && lOk; j++){
                    lOk = isDoubleStr(parts[j]);
                }
                res = lOk;
            }
        }
        return res;
    }

    public static boolean isAtom(String s)
    {
        return isIntStr(s) || isRealStr(s) || isComplexStr(s) || isVectorStr(s) || isExpressionStr(s) || isSymbolStr(s);
    }


    /**
     * Returns 0 for anything isHexStr rejects, the same as for "#H0".
     */
    public static int Hex2Int(String st)
    {
        int value = 0;
        if(isHexStr(st)) {
            int len = st.length();
            for (int j = 2; j < len; j++) {
                int z = st.charAt(j);
                // '0'-'9' map to 0-9, and both 'A'-'F' (minus 55) and 'a'-'f' (minus 87) map to
                // 10-15. For example, "#H1F" gives 1*16 + 15 = 31.
                if (z >= 48 && z <= 57) z -= 48;
                else if (z >= 65 && z <= 70) z -= 55;
                else if (z >= 97 && z <= 102) z -= 87;
                else z = 0;
                // Eight digits fill all 32 bits, so a first digit of 8 or higher wraps to a
                // negative int. For example, "#HFFFFFFFF" gives -1.
                value = value * 0x10 + z;
            }
        }
        return value;
    }

    public static int Oct2Int(String st)
    {
        int value = 0;
        if(isOctStr(st)) {
            int len = st.length();
            for (int j = 2; j < len; j++) {
                int z = st.charAt(j);
                z -= 48;
                // 010 is the octal literal for 8, so "#O17" gives 1*8 + 7 = 15.
                value = value * 010 + z;
            }
        }
        return value;
    }

    public static int Bin2Int(String st)
    {
        int value = 0;
        if(isBinStr(st)) {
            int len = st.length();
            for (int j = 2; j < len; j++) {
                int z = st.charAt(j);
                z -= 48;
                // "#B101" gives 5. Thirty-two digits use every bit of the int.
                value = value * 2 + z;
            }
        }
        return value;
    }

    public static double String2Double(String s)
    {
        // DecimalFormat does not take a leading '+', so it is stripped first. An empty string
        // throws here.
        if(s.charAt(0) == '+') s = s.substring(1);
        // The English locale fixes '.' as the decimal separator regardless of the default locale.
        DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance(Locale.ENGLISH);
        ParsePosition parsePosition = new ParsePosition(0);
        Number number = df.parse(s, parsePosition);
        double value;
        if(number != null) value = number.doubleValue();
        else value = Double.NaN;
        // Any text left after the number makes the result NaN, so "12a" is rejected rather than
        // read as 12.
        if(parsePosition.getIndex() < s.length()){
            logError(TAG, "String:["+s+"]; Number:["+number+"]; Double="+value+"; parsePosition="+parsePosition.getIndex());
            value = Double.NaN;
        }
        return value;
    }

    /**
     * Convert string representation of Exponentional Formatted Floating Number into Double
     * @param s - String representation of Exponentional Formatted Floating Number i.e. [0-9]+(\.[0-9]+)?E-?[0-9]+(\.[0-9]+)?
     *          format. 1. Extract mantissa to token[0] and order to token[1] by split s with 'E' char. 2. Call {@link
     * #String2Double(String)} function to convert string into double precision float point numbers for each token[]
     * element. 3. Multiply mantissa to decimal 10 ^ order or 10 to power order => double value = token[0] * 10 ^ token[1];
     *
     * @return double built of s
     */
    public static double ExpString2Double(String s)
    {
        double value = 0;
        // Returns 0 for strings isExponentStr rejects. "1.5E3" gives 1.5 * 10^3 = 1500.
        if(isExponentStr(s)){
            String[] parts = s.split("E");
            if(parts.length == 2){
                double base = String2Double(parts[0]);
                double expo = String2Double(parts[1]);
                value = base * Math.pow(10, expo);
            }
        }
        return value;
    }

    /**
     * Function to convert String representation of financial format number into Double precision float point number
     * @param s - financial format number -?[0-9]{1,3}(,[0-9]{3})*\.[0-9][0-9] i.e. 1,234.75 or -56,789.93
     * @return - Double precision float point number calculated from string
     */
    public static double FinString2Double(String s)
    {
        double value = 0;
        if(isFinancialStr(s)){
            String[] parts = s.split("\\.");
            logDebug(TAG, "Parts: [0]="+parts[0]+"; [1]="+parts[1]);
            double decfrac = String2Double(parts[1])/100;
            logDebug(TAG, "Double(parts[1])="+String2Double(parts[1])+"; decfrac="+decfrac);
            double intval = 0;
            double sign = 1.0;
            if(parts[0].charAt(0) == '-') {
                parts[0] = parts[0].substring(1);
                sign = -1.0;
            }
            String[] tercets = parts[0].split("\\,");
            for(int j=0; j<tercets.length; j++)
            {
                int x = Integer.parseInt(tercets[j]);
                // For "-1,234.75", intval becomes 1*1000 + 234 = 1234 and decfrac 0.75. The sign
                // applies to the sum, giving -1234.75.
                intval = 1000 * intval + x;
            }
            value = sign * (intval + decfrac);
        }
        return value;
    }

    public static CComplex String2Complex(String s)
    {
        // CComplex.Null is returned when the text is not a complex literal.
        CComplex value = CComplex.Null;
        if(isComplexStr(s)){
            String[] parts = s.substring(1, s.length()-1).split(",");
            if(parts.length == 2){
                char i = parts[1].charAt(parts[1].length()-1);
                // A suffix of either case is stripped here.
                if(i == 'i' || i == 'I')
                    parts[1] = parts[1].substring(0, parts[1].length()-1);
                double re, im;
                if(isExponentStr(parts[0]))
                    re = ExpString2Double(parts[0]);
                else
                    re = String2Double(parts[0]);
                if(isExponentStr(parts[1]))
                    im = ExpString2Double(parts[1]);
                else
                    im = String2Double(parts[1]);
                value = new CComplex(re, im);
            }
        }
        return value;
    }

    public static Vector String2Vector(String s)
    {
        // Null is returned when the text is not a vector literal.
        Vector v = null;
        if(isVectorStr(s)) {
            int len = s.length();
            String[] parts = s.substring(1, len - 1).split(" ");
            if (parts.length > 1) {
                double[] values = new double[parts.length];
                for(int j=0; j<parts.length; j++){
                    values[j] = String2Double(parts[j]);
                }
                v = new Vector(values);
            }
        }
        return v;
    }

    /**
     * Powers of ten are built by multiplying in a long, which is exact for pow from 0 to 18. For
     * example, pow10(3) = 1000.
     */
    private static double pow10(int pow)
    {
        double v;
        switch (pow)
        {
            case 0: v = 1; break;
            case 1: v = 10; break;
            default:
                long p = 10;
                for(int x=pow; x>1; x--)
                    p *= 10;
                v = p;
        }
        return v;
    }

    /**
     * Rounds half up on the scaled value. round(1.25, 1) scales to 12.5 and gives 1.3, but
     * round(-1.25, 1) gives -1.2, since ties move toward positive infinity.
     */
    public static double round(double value, int prec)
    {
        double p10 = pow10(prec);
        double v = value * p10;
        if( (v - Math.floor(v)) >= 0.5 ) v += 1;
        double result = Math.floor(v) / p10;
        return result;
    }

    /**
     * Convert Double value into string with [0-9]+(\.[0-9]+)? format, at most 12 digits after the point,
     * trailing zeros removed
     *
     * @param d      - Double value of number we need to convert into string
     * @return String representation of Double number
     */
    public static String Double2StringOld(double d)
    {
        // 2.5 formats as "2.500000000000" and is trimmed to "2.5". For 3.0 the point goes as well,
        // leaving "3".
        String s = String.format(Locale.ENGLISH, "%.12f", d);
        if(s.contains(".")) {
            while (s.charAt(s.length() - 1) == '0') 
                s = s.substring(0, s.length()-1);
            if(s.charAt(s.length()-1)=='.') s = s.substring(0, s.length()-1);
        }
        return s;
    }

    /**
     * Function to convert Double precision float point number into string rounded to the given number of digits
     * after float point. Non-zero values whose magnitude does not exceed 10^-prec are printed in exponent format.
     *
     * @param d      - Double value of number we need to convert into string
     * @param prec   - Precision - number of digits after float point
     * @return String representation of Double number with defined precision
     */
    public static String Double2String(double d, int prec)
    {
        // Non-zero values with magnitude up to 10^-prec are formatted in exponent form instead of
        // rounding to zero. With prec 12 that band is [-1e-12, 1e-12].
        double mmax = 1/pow10(prec);
        double mmin = -mmax;
        // Double.toString itself uses "E" notation below 10^-3 and from 10^7 on, so ss may also
        // carry an exponent. For example, 12345678.0 gives "1.2345678E7".
        String ss = Double.toString(round(d, prec));
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat df = new DecimalFormat("0.#########E0");
        df.setDecimalFormatSymbols(dfs);
        String s;
        // Zero is written as "0." with a trailing point.
        if(d==0) s="0.";
        else if(d>=mmin && d<=mmax && d!=0) s = df.format(d);
        else s = ss;
        logDebug(TAG, "Double2String(): s=["+s+"]");
        // Whichever path produced an exponent, the mantissa is rounded to prec and the text
        // rebuilt. So 1e-13 with prec 12 becomes "1.0E-13".
        int pos = s.indexOf('E');
        if(pos>0) {
            try{
                double mant = round(String2Double(s.substring(0, pos)), prec);
                int expo = Integer.parseInt(s.substring(pos + 1));
                s = Double.toString(mant) + "E" + Integer.toString(expo);
            } catch (Exception e){
                logError(TAG, "Double2String(): s=["+s+"]");
                e.printStackTrace();
            }
        }
        return s;
    }

    public static String Double2String(double d)
    {
        return Double2String(d, 12);
    }

    /**
     * Splits d into a signed mantissa with magnitude in [1, 10) and a power of ten. For example,
     * -1234.5 gives about [-1.2345, 3] and 0.004 gives about [4.0, -3]. Zero returns [0, 0].
     */
    private static double[] double2expoParts(double d)
    {
        double parts[] = new double[2];
        double mant = d;
        int expo=0, sign;
        if(mant < 0){
            sign=-1;
            mant *= -1;
        }
        else sign = 1;
        // Infinity stays as it is: dividing it by ten would never end.
        if(mant >= 10 && !Double.isInfinite(mant)){
            while(mant>=10){
                mant /= 10;
                expo++;
            }
        }
        else if(mant > 0 && mant < 1)
        {
            while(mant < 1){
                mant *= 10;
                expo--;
            }
        }
        parts[0] = sign*mant;
        parts[1] = expo;
        return parts;
    }

    /**
     * Convert Double value into string with [0-9]+(\.[0-9]+)?[eE]-?[0-9]+(\.[0-9]+)? format
     * @param d - Double value of Number to convert
     * @return - String value representing Double value 'd'
     */
    public static String Double2StringE(double d)
    {
        double[] parts = double2expoParts(d);
        double mant = parts[0];
        int expo = (int) parts[1];
        double sign;
        if(mant < 0){
            sign = -1;
            mant *= -1;
        }
        else sign=1;
        String s;
        // Only a normalized mantissa in [1, 10) gets an exponent suffix. 1500 gives "1.5E3", while
        // zero leaves mant at 0 and prints plainly as "0.".
        if(mant >= 1 && mant < 10) {
            logDebug(TAG, "Double2StringE(): mant="+mant+"; sign="+sign+"; expo="+expo);
            s = Double2String(sign * mant) + "E" + Integer.toString(expo);
        }
        else{
            s = Double2String(sign * mant);
        }
        return s;
    }

    public static String Double2StringE(double d, int prec)
    {
        double[] parts = double2expoParts(d);
        double mant = parts[0];
        int expo = (int) parts[1];
        double sign;
        if(mant < 0){
            sign = -1;
            mant *= -1;
        }
        else sign=1;
        String s;
        if(mant >= 1 && mant < 10) {
            logDebug(TAG, "Double2StringE("+prec+"): mant="+mant+"; sign="+sign+"; expo="+expo);
            // Rounding can carry the mantissa to 10. For example, 9.996 with prec 2 rounds to
            // 10.0, so it is shifted to 0.9996 with the exponent raised, and prints as "1.0E1".
            if(round(mant, prec)>=10){
                mant /= 10;
                expo++;
            }
            s = Double2String(round(sign*mant, prec)) + "E" + Integer.toString(expo);
        }
        else {
            logDebug(TAG, "Double2StringE(): mant="+mant+"; expo="+expo);
            s = Double2String(round(sign * mant, prec));
        }
        return s;
    }

    /**
     * Convert number to String Financial(#,##)##0.00 Format
     * @param v - float point decimal number
     * @return - String that representing Float point number in Financial format: -?[0-9]{1,3}(,[0-9]{3})*\.[0-9]{2}
     */
    public static String Double2StringFin(double v)
    {
        long lval;
        // Formatting works on the magnitude, and the '-' is prepended last.
        double sign = (v<0)?-1:1;
        double value = v * sign;
        lval = (long)Math.floor(value);
        // The fraction is rounded to cents first. 1234.999 gives frac 1.0 and decfrac 100, and the
        // carry below turns it into "1,235.00".
        double frac = round(value - Math.floor(value), 2);
        int decfrac = (int)Math.round(100*frac);
        // fraction rounded up to a whole unit carries into the integer part
        if(decfrac >= 100) {
            decfrac -= 100;
            lval++;
        }
        logDebug(TAG, "v="+v+"; value="+value+"; Sign="+sign+"; lval="+lval+"; frac="+frac+"; decfrac="+decfrac);
        StringBuffer b = new StringBuffer();
        // Values below 1 print a single "0" before the point.
        if(lval > 0)
            while(lval > 0) {
                long x = lval % 1000;
                lval /= 1000;
                // Inner groups are zero-padded to three digits but the leading group is not, so
                // 1005 prints as "1,005".
                b.insert(0, String.format(lval>0?"%03d":"%d", x));
                if(lval>0) b.insert(0, ',');
            }
        else
            b.insert(0, "0");
        b.append(String.format(".%02d", decfrac));
        if(sign<0) b.insert(0, '-');
        return new String(b);
    }


    /**
     * The first matching test wins. isDoubleStr also accepts plain integers, so the integer forms
     * are tested first to keep them as int atoms.
     */
    public static atom String2Atom(String s)
    {
        atom c = atom.Null;
        int i;
        double d;
        // Any exception in the chain is logged and yields atom.Null.
        try {
            // isNumericStr rejects values outside the int range, so "3000000000" falls through to
            // the isDoubleStr branch and becomes a double atom.
            if (isNumericStr(s)) {
                long value = Long.parseLong(s);
                if(value>Integer.MAX_VALUE)
                    c = new atom((double)value);
                else
                    c = new atom(Integer.parseInt(s));
                c.setFormat(atomFormat.afDec);
            }
            else if (isHexStr(s)) {
                i = Hex2Int(s);
                c = new atom(i);
                c.setFormat(atomFormat.afHex);
            }
            else if (isOctStr(s)) {
                i = Oct2Int(s);
                c = new atom(i);
                c.setFormat(atomFormat.afOct);
            }
            else if (isBinStr(s)) {
                logDebug(TAG, "... as Binary");
                i = Bin2Int(s);
                c = new atom(i);
                c.setFormat(atomFormat.afBin);
            }
            else if (isDoubleStr(s)) {
                d = String2Double(s);
                c = new atom(d);
                c.setFormat(atomFormat.afDec);
            }
            else if (isExponentStr(s)) {
                logDebug(TAG, s+" is Exponential");
                c = new atom(ExpString2Double(s));
                c.setFormat(atomFormat.afExp);
            }
            else if(isFinancialStr(s)) {
                logDebug(TAG, s+" is Financial");
                c = new atom(FinString2Double(s));
                c.setFormat(atomFormat.afFin);
            }
            else if (isComplexStr(s)){
                c = new atom(String2Complex(s));
                c.setFormat(atomFormat.afDec);
            }
            else if(isVectorStr(s)){
                Vector v = String2Vector(s);
                c = new atom(v);
                c.setFormat(atomFormat.afDec);
            }
            else if(isExpressionStr(s) || isSymbolStr(s)){
                c = new atom(s);
            }
        } catch(Exception e) {logError(TAG, "String2Atom("+s+"): " + e); c = atom.Null; }
        return c;
    }


    /**
     * Gamma function, gamma(x+1) = x!, gamma(1) = 1.
     * Non-integer arguments use a power series of 1/gamma(z) for the fractional part,
     * with reflection for negative arguments.
     * @param x - argument
     * @return gamma value; positive infinity above 171 and for non-positive integers
     */
    public static double gamma(double x)
    {
        double[] g = {    1.e0,              0.5772156649015329e0,  -0.6558780715202538e0, -0.0420026350340952e0,
                0.1665386113822915e0, -0.0421977345555443e0,  -0.0096219715278770e0, 0.0072189432466630e0,
                -0.0011651675918591e0, -0.0002152416741149e0, 0.0001280502823882e0, -0.0000201348547807e0,
                -0.0000012504934821e0, 0.0000011330272320e0, -0.0000002056338417e0,  6.116095e-009,
                5.0020075e-009, -1.1812746e-009,  1.043427e-010, 7.7823e-012,
                -3.6968e-012,  5.1e-013,  -2.06e-014,  -5.4e-015,
                1.4e-015,
        };
        double ga, r = 0.0;
        // Above 171 the result is beyond the double range, so infinity is returned without
        // computing.
        if(x > 171) ga = Double.POSITIVE_INFINITY;
        else if(x == (int)x){
            if(x>0) {
                ga = 1;
                for (int i = 2; i < x; i++) ga *= i;
            }
            else ga = Double.POSITIVE_INFINITY;
        }
        else {
            double z;
            int m;
            // For |x| > 1 the argument is cut to its fractional part z, and r collects
            // (|x|-1)(|x|-2)...(|x|-m) so that gamma(|x|) = r * gamma(z). For |x| = 3.5 this gives
            // m = 3, z = 0.5 and r = 2.5*1.5*0.5 = 1.875. Arguments between -1 and 1 go into the
            // series unchanged.
            if(Math.abs(x)>1.0){
                z = Math.abs(x);
                m = (int)z;
                r = 1.0;
                for(int k=1; k<=m; k++) r *= z - k;
                z -= m;
            }
            else z = x;
            // Horner evaluation of the 25-term series, highest coefficient first. The sum times z
            // approximates 1/gamma(z), hence the reciprocal on the next line.
            double gr = g[24];
            for(int k=23;k>=0; k--) gr = gr * z + g[k];
            ga = 1/(gr*z);
            if(Math.abs(x)>1){
                ga *= r;
                // Here ga holds gamma(-x), and gamma(x) = -pi / (x * gamma(-x) * sin(pi*x)) maps
                // it to the negative argument.
                if(x<0) ga = -Math.PI/(x*ga*Math.sin(Math.PI*x));
            }
        }
        return ga;
    }

    /**
     * Digamma function psi(x), the logarithmic derivative of gamma(x).
     *
     * @param x - argument; non-positive integers give positive infinity
     * @return psi function value
     */
    public static double psi(double x) {
        final
        double el = 0.5772156649015329;
        final
        double a[] = {-0.08333333333333,
                0.008333333333333333,
                -0.003968253968253968,
                0.004166666666666667,
                -0.007575757575757576,
                0.021092796092796094,
                -0.08333333333333333, 0.4432598039215686};
        double x2, xa, ps, s;
        int n;

        // The branches below work on |x|. Negative arguments are mapped back by the reflection
        // step at the end.
        xa = Math.abs(x);
        s = 0.0;
        // Non-positive integers are poles and return positive infinity. The (int) cast serves as
        // the integer test, as in gamma.
        if (x == (int)x && x <= 0) ps = Double.POSITIVE_INFINITY;
        else {
            if (xa == (int)xa){
                // integer argument: psi(n) = -gamma + sum[k = 1..n-1] 1/k
                n = (int)xa;
                for (int k = 1; k < n; k++)
                    s += 1.0/k;
                ps = s - el;
            }
            else if (0.5 + xa == (int)(0.5 + xa)){
                // half-integer argument
                n = (int)(xa - 0.5);
                for (int k = 1; k <= n; k++)
                    s += 1.0 / (2.0 * k - 1.0);
                ps = 2.0 * s - el - 1.386294361119891;
            }
            else {
                // shift small arguments above 10 by recurrence, then use the asymptotic expansion
                if (xa < 10.0){
                    // The recurrence psi(x) = psi(x+n) - sum 1/(x+k) lifts xa to at least 10,
                    // where the expansion is used. For xa = 3.3: n = 7, s = 1/3.3 + ... + 1/9.3,
                    // and xa becomes 10.3.
                    n = 10 - (int)xa;
                    for (int k = 0; k < n; k++)
                        s += 1.0 / (k + xa);
                    xa += n;
                }
                x2 = 1.0 / (xa*xa);
                // Expansion in powers of 1/xa^2, evaluated by Horner from a[7] down to a[0].
                ps = Math.log(xa) - (0.5 / xa) + (((((((a[7]*x2 + a[6])*x2 + a[5])*x2 + a[4])*x2 + a[3])*x2 + a[2])*x2 + a[1])*x2 + a[0])*x2;
                ps = ps - s;
            }
            // reflection for negative arguments
            if (x < 0.0) ps = ps - (Math.PI * Math.cos(Math.PI * x) /Math.sin(Math.PI * x)) - (1.0 / x);
        }
        return ps;
    }


    /*
       Future value of money.
    */
    double fin_fv(double N, double I, double PV, double PMT, double M, double G)
    {
        double x;
        x = -PV * Math.pow(1+(I/100), (M+N)) +
              ((PMT + G/(I/100))*(Math.pow(1+(I/100), N) - 1) - G*N) / (I/100);
        return x;
    }


    double fin_pmt(double N, double I, double PV, double FV, double M, double G)
    {
        double x;
        x = ( ((-FV - PV*Math.pow(1+(I/100), (M+N))) * (I/100) + G * N) / (Math.pow(1+(I/100), N) - 1) ) -
             (G / (I/100));
        return x;
    }


    double fin_pv(double N, double I, double FV, double PMT, double M, double G)
    {
        double x;
        x = ( - ((PMT + G/(I/100)) * (Math.pow(1+(I/100), N)-1) -
                G * N)/(I / 100) - FV) / Math.pow(1+(I/100), (M+N));
        return x;
    }

    /**
     * Calculate Future value (FV) of money
     *
     * @param nper - number of periods (months or Years)
     * @param rate - interest rate per periods per Year
     * @param pval - Present value -> Left side of formula
     * @param paymt - Implied or required payment per periods
     * @param ptype - timing switch (0 - payments at the end of period, 1 - payments at the beginning of period)
     * @return - FV. Value to the right side of formula
     */
    public static double finance_fvex(double nper, double rate, double pval, double paymt, double ptype)
    {
        // Rate is a percent per period. nper 2, rate 10, pval -100 and paymt 0 give 100 * 1.1^2 =
        // 121. A rate of zero gives 0/0, which is NaN.
        double fval = -pval * Math.pow((1+rate/100),nper) -
                (1 + (rate / 100) * ptype) * paymt * (Math.pow((1 + rate / 100), nper) - 1) /
                        (rate / 100);
        return  fval;
    }

    /**
     * Formula:  PV = - PMT * (1 + RATE * TYPE) * ((1 + RATE)^NPER-1)/RATE - FV) / (1 + RATE)^NPER
     * Return value: Current Present Value of money.
     */
    public static double finance_pvex(double nper, double rate, double fval, double paymt, double ptype)
    {
        double pval = (-paymt * (1+(rate/100)*ptype) * (Math.pow((1+rate/100), nper)-1) /
                (rate / 100) - fval) / Math.pow(1+(rate/100), nper);
        return pval;
    }


    /**
     * Formula: PMT = -(FV + PV * (1 + RATE)^NPER)*RATE/((1 + RATE * TYPE)*((1 + RATE)^NPER - 1))
     *
     * @param nper  - number of periods (months or Years)
     * @param rate  - interest rate per periods per Year
     * @param pval  - Present value -> Left side of formula
     * @param fval  - Future value (FV) of money aka cash balance present for loan or account
     * @param ptype - timing switch (0 - payments at the end of period, 1 - payments at the beginning of period)
     * @return - PMT. Value to the right side of formula
     */
    public static double finance_paymtex(double nper, double rate, double pval, double fval, double ptype)
    {
        double paymt = (-fval - Math.pow((1 + rate/100), nper) * pval) * (rate/100) /
                ((1 + (rate/100) * ptype) * (Math.pow((1+rate/100), nper) - 1));
        return paymt;
    }


    /**
     * NPER = LOG10((PMT * (1 + RATE * TYPE) - FV * RATE) / (PMT * (1 + RATE * TYPE) + PV * RATE)) / LOG10(1 + RATE)
     *
     * @param rate  - interest rate per periods per Year
     * @param paymt - Implied or required payment per periods
     * @param pval  - Present Value. Last payment
     * @param fval  - Future Value. Current sum of money on account or loan credit/debit
     * @param ptype - timing switch (0 - payments at the end of period, 1 - payments at the beginning of period)
     * @return - number of periods
     */
    public static double finance_nper(double rate, double paymt, double pval, double fval, double ptype)
    {
        // The log argument must be positive, or log10 returns NaN.
        double NPER = Math.log10(((1+rate/100*ptype)*paymt-rate/100*fval)/((1+rate/100*ptype)*paymt+rate/100*pval)) /
                Math.log10(1+rate/100);
        return NPER;
    }

    /*
        Monthly rate is searched stepwise until the resulting number of periods matches nper.
     */
    public static double finance_rate(double nper, double paymt, double pval, double fval, double ptype)
    {
        // IntRate is a monthly rate as a fraction, not a percent. The start value 1/1200
        // corresponds to 1 percent a year.
        double IntRate = 0.0008333333333333334;
        // Signs are forced so that pval is positive and paymt negative, whatever convention the
        // caller used.
        if(pval<0) pval *= -1;
        if(paymt>0) paymt *= -1;
        // This is the finance_nper formula with IntRate used directly instead of rate/100. A ratio
        // of natural logs gives the same count as log10.
        double npv = (paymt*IntRate*ptype+paymt-fval*IntRate)/(pval*IntRate+paymt+paymt*IntRate*ptype);
        double iPer = Math.log(npv)/Math.log(1+IntRate);
        // The rate moves in steps of 1e-6 per month (0.0012 percent a year) toward the side where
        // iPer meets nper. It stops at the first step that crosses it.
        if(iPer > nper)
            while(iPer > nper){
                IntRate -= 1e-6;
                npv = (paymt*IntRate*ptype+paymt-fval*IntRate)/(pval*IntRate+paymt+paymt*IntRate*ptype);
                iPer = Math.log(npv)/Math.log(1+IntRate);
            }
        else while(iPer < nper){
            IntRate += 1e-6;
            npv = (paymt*IntRate*ptype+paymt-fval*IntRate)/(pval*IntRate+paymt+paymt*IntRate*ptype);
            iPer = Math.log(npv)/Math.log(1+IntRate);
        }
        return IntRate*1200;               // 1/12 per month * 100 percents
    }


    private static String getTimeString()
    {
        Date d = new Date();
        // Time of day in the German medium style (24-hour), followed by milliseconds padded to
        // three digits, e.g. "14:03:07.042".
        String time = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN).format(d);
        time += "." + String.format("%03d",d.getTime()%1000);
        return time;
    }

    public static void logDebug(String Tag, String Format, Object... args)
    {
        PLog.d(Tag, Format, args);
    }

    public static void logDebug(String Tag, String Msg)
    {
        PLog.d(Tag, Msg);
    }

    public static void logError(String Tag, String Format, Object... args)
    {
        PLog.e(Tag, Format, args);
    }

    public static void logError(String Tag, String Msg)
    {
        PLog.e(Tag, Msg);
    }


    /**
     * Returns an empty string when the MD5 algorithm is not available.
     */
    public static String md5(String s)
    {
        try {
            //Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            //Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
