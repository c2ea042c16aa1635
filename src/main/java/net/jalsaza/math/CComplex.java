package net.jalsaza.math;

public class CComplex {
	
    private static final String TAG = "TestCalc.Complex";

	
	// Complex Numbers
	public static final CComplex Null = new CComplex();
	public static final CComplex I = new CComplex(0,1.0);
	/**
	 * NaN is the value that div(CComplex, double) falls back to; INF has both parts set to
	 * positive infinity.
	 */
	public static final CComplex NaN = new CComplex(Double.NaN, Double.NaN);
	public static final CComplex INF = new CComplex(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

	/**
	 * Real Numeric Value.
	 */
	private double real = 0;

	/**
	 * Imaginary Numeric Value.
	 */
	private double imag = 0;

	/**
	 * Default Constructor.
	 * Creates a new Complex instance with the value 0.0.
	 */
	public CComplex() 
	{
	}

	/**
	 * Constructor with value.
	 * @param Value The Real Value.
	 */
	public CComplex(double Value) 
	{
		super();
		real = Value;
	}
	
	public CComplex(double Real, double Imag)
	{
		super();
		real = Real;
		imag = Imag;
	}

	/**
	 * Constructor with value.
	 * @param Value The Real Value.
	 */
	public CComplex(int Value) 
	{
		super();
		real = Value;
	}
	
	/**
	 * Parses only text of the form "(a,b)" that has exactly one comma, and otherwise leaves the
	 * value at 0+0i. For "(1.5,-2)" the split gives "(1.5" and "-2)", and removing one bracket
	 * from each leaves 1.5 and -2. Unlike String2Complex, it never tries ExpString2Double.
	 */
	public CComplex(String Value)
	{
		// must be in the format of (a,b)
		if (Value.length() > 0){
			
			String[] vals = Value.split(",");
			if (vals.length == 2){
				int len = vals[1].length();
				if ((vals[0].charAt(0) == '(') && (vals[1].charAt(len-1) == ')')){
					String r = vals[0].substring(1);
					String i = vals[1].substring(0, vals[1].length()-1);
					
					real = atomUtils.String2Double(r);
					imag = atomUtils.String2Double(i);
				}	
			}
		}
	}

	public CComplex(CComplex Value)
	{
		super();
		real = Value.real;
		imag = Value.imag;
	}

	public double real() { return real; }
	public double imag() { return imag; }
	public void setReal(double v) { real = v; }
	public void setImag(double v) { imag = v; }
	
	public String toString(){
		// Produces text such as "(1.0,2.0i)", in which the imaginary part carries a trailing i
		// inside the brackets.
		return new String("(" + real + "," + imag + "i)");
	}
	public String asString(int Precision){
		return new String("(" + atomUtils.Double2String(atomUtils.round(real, Precision)) + "," + atomUtils.Double2String(atomUtils.round(imag, Precision)) + "i)");
	}

	public static String Complex2String(CComplex z, int Precision){
		return z.asString(Precision);
	}
	public static String Complex2StringE(CComplex z, int Precision){
		return new String("(" + atomUtils.Double2StringE( atomUtils.round(z.real(),Precision)) + 
				"," + atomUtils.Double2StringE(atomUtils.round(z.imag(),Precision)) + "i)");
	}
	
	/**
	 * If the text is shorter than five characters (the length of "(1,2)"), lacks the outer
	 * brackets or a comma, or splits into anything other than two parts, this returns the shared
	 * Null constant and does not create a new object. Each part is parsed on its own:
	 * ExpString2Double is used when isExponentStr accepts the part, and String2Double otherwise.
	 */
	public static CComplex String2Complex(String s){
		CComplex value = Null;
		
		int len = s.length();
		if ((len < 5) || (!(s.charAt(0) == '(')) || (!(s.charAt(len-1) == ')')) || (! s.contains(","))){
			return value;
		}
		String p = s.substring(1, (s.length()-1));
		String[] parts = p.split(",");
		if (parts.length != 2){
			return value;
		}
		double re = 0, im = 0;
		if (atomUtils.isExponentStr(parts[0])){
			re = atomUtils.ExpString2Double(parts[0]);
		}
		else{
			re = atomUtils.String2Double(parts[0]);
		}
		
		if (atomUtils.isExponentStr(parts[1])){
			im = atomUtils.ExpString2Double(parts[1]);
		}
		else{
			im = atomUtils.String2Double(parts[1]);
		}
		value = new CComplex(re, im);
		
		return value;
	}

	public static double abs(CComplex z){ return z.abs(); }
	
	public CComplex add(CComplex z){
		return new CComplex(real + z.real, imag + z.imag);
	}
	public CComplex add(double v){
		return new CComplex(real + v, imag);
	}
	public static CComplex add(CComplex a, CComplex b){
		return new CComplex(a.real + b.real, a.imag + b.imag);
	}
	public static CComplex add(CComplex a, double b){
		return new CComplex(a.real + b, a.imag);
	}
	public static CComplex add(double a, CComplex b){
		return new CComplex(a + b.real, b.imag);
	}
	
	public CComplex sub(CComplex z){
		return new CComplex(real - z.real, imag - z.imag);
	}
	public CComplex sub(double v){
		return new CComplex(real - v, imag);
	}
	public static CComplex sub(CComplex a, CComplex b){
		return new CComplex(a.real - b.real, a.imag - b.imag);
	}
	public static CComplex sub(CComplex a, double b){
		return new CComplex(a.real - b, a.imag);
	}
	public static CComplex sub(double a, CComplex b){
		return new CComplex(a - b.real, -b.imag);
	}
	
	public CComplex mul(CComplex z){
		return new CComplex(real * z.real - imag * z.imag, real * z.imag + imag * z.real);
	}
	public CComplex mul(double v){
		return new CComplex(real * v, imag * v);
	}
	public static CComplex mul(CComplex a, CComplex b){
		return new CComplex(a.real * b.real - a.imag * b.imag, a.real * b.imag + a.imag * b.real);
	}
	public static CComplex mul(CComplex a, double b){
		return new CComplex(a.real * b, a.imag * b);
	}
	public static CComplex mul(double a, CComplex b){
		return new CComplex(b.real * a, b.imag * a);
	}
	
	public CComplex div(CComplex z){
		double x = 0, y = 0;
        // Scales by the divisor part with the larger magnitude, so it never forms z.real²+z.imag²
        // directly. That sum could overflow or underflow for extreme divisors. Example
        // (1+2i)/(3+4i): |3|<|4|, so ratio=0.75, den=4+0.75·3=6.25, x=(0.75+2)/6.25=0.44 and
        // y=(1.5−1)/6.25=0.08. A zero divisor makes ratio 0/0, so both parts come out NaN.
        if (Math.abs(z.real) >= Math.abs(z.imag)) {
                double ratio = z.imag / z.real;
                double den = z.real + ratio * z.imag;
                x = (real + ratio * imag) / den;
                y = (imag - ratio * real) / den;
        } else {
                double ratio = z.real / z.imag;
                double den = z.imag + ratio * z.real;
                x = (ratio * real + imag) / den;
                y = (ratio * imag - real) / den;
        }
        return new CComplex(x, y);
	}
	public static CComplex div(CComplex a, CComplex b){
		CComplex c = new CComplex(a);
		return c.div(b);
	}
	/**
	 * Follows double arithmetic, so a zero b turns each part into an infinity or NaN.
	 */
	public static CComplex div(CComplex a, double b){
		CComplex c;
		try{
			 c = new CComplex(a.real / b, a.imag / b);
		} catch (Exception e){
			c = NaN;
		}
		return c; 
	}
	public static CComplex div(double a, CComplex b){
		CComplex c = new CComplex(a, 0);
		return c.div(b);
	}
	
	public CComplex neg(){
		return new CComplex(real * -1d, imag * -1d);
	}
	public static CComplex neg(CComplex z){
		return new CComplex(z.real * -1d, z.imag * -1d);
	}
	public CComplex conj(){
		return new CComplex(real, (-1.0 * imag));
	}

	public double angle(){ return Math.atan2(imag, real); }
	/**
	 * Returns the same magnitude as abs but squares the parts directly. With parts near 1e200 this
	 * sum overflows to infinity, whereas Math.hypot in abs does not.
	 */
	public double mod(){
		if ((real == 0) && (imag == 0))
			return 0;
		else
			return Math.sqrt(real * real + imag * imag);		
	}

	public double abs(){ return Math.hypot(real, imag); }
	
	public double phase() { return Math.atan2(imag, real); }

	public double arg() { return Math.atan2(imag, real); }

	public static CComplex polar(double r, double theta) {
			double re = r * Math.cos(theta);
			double im = r * Math.sin(theta);
			return new CComplex(re, im);
	}
 
	public static CComplex conj(CComplex z) {
		return new CComplex(z.real, -z.imag);
	}
	
	/**
	 * Returns the squared magnitude with no square root taken: 25 for 3+4i, where abs gives 5.
	 */
	public  double norm(){
		return (real * real + imag * imag); 
	}

	public static double norm(CComplex z) { return z.norm(); }


	/**
	 * Sqrt
	 * @return the CComplex square root
	 */
	public CComplex sqrt() {          
		CComplex c = new CComplex(0, 0);
        if (real == 0.0 && imag == 0.0)
                return c;
        else {
                double x = Math.abs(real);
                double y = Math.abs(imag);
                double w;
                // w equals sqrt((|re|+|z|)/2). It is found through the ratio r of the smaller part
                // to the larger one, which avoids squaring large values. For 3+4i: x<y, r=0.75,
                // w=2·sqrt(0.5·(0.75+1.25))=2.
                if (x >= y) {
                        double r = y / x;
                        w = Math.sqrt(x) * Math.sqrt( 0.5 * (1 + Math.sqrt(1 + r * r)));
                } else {
                        double r = x / y;
                        w = Math.sqrt( y ) * Math.sqrt( 0.5 * (r + Math.sqrt(1 + r * r)));
                }
                
                // Gives the root with a non-negative real part. For 3+4i the result is (2,
                // 4/(2·2)) = 2+i. For a negative real part, w moves into the imaginary slot and
                // takes the sign of imag: −4 gives w=2, y=2, x=0, so the result is 2i.
                if (real >= 0.0) {
                        c = new CComplex(w, (imag / (2.0 * w)));
                } else {
                        
                		if (imag >= 0)
                                y = w;
                        else
                                y = -w;

                        x = Math.abs(imag) / (2.0 * w);
                        c = new CComplex(x, y);
                }
        }
        return c;
	}

	/**
	 * Exponent
	 * @return the CComplex exponent
	 */
	public CComplex exp() {
		double ex = Math.exp(real);
		return new CComplex(ex * Math.cos(imag), ex * Math.sin(imag));
	}

	/**
	 * Log
	 * @return the CComplex logarithm
	 */
	public CComplex log(){
        // Takes the principal branch, with the imaginary part from atan2 in (−π, π]. A zero input
        // gives a real part of negative infinity.
        double r = abs();
        double theta = angle();
        return new CComplex(Math.log(r), theta);
	}

	/**
	 * Natural log
	 */
	public CComplex ln(){
		return log();
	}

	/**
	 * Log Base 10
	 * @return the CComplex log base 10
	 */
	public CComplex log10(){
		// Changes the base by dividing the natural logarithm by ln 10.
		return div(log(), Math.log(10));
	}
	
	public CComplex pow(double expon){
		CComplex c = new CComplex();
		// A zero base with a positive exponent returns 0. With exponent 0 it returns 1 through the
		// next test. With a negative exponent it goes on to polar with an infinite radius.
		if ((real == 0) && (imag == 0)){
			if (expon > 0) return c;
		}
		if (expon == 0.0){
			return new CComplex(1,0);
		}
		// Raises the modulus to expon and multiplies the angle by expon. For (1+i)²: radius √2² =
		// 2 and angle 2·π/4, which gives approximately 2i; cos(π/2) is not exactly zero in
		// doubles.
		c = polar(Math.pow(abs(), expon), (expon * arg()));
		return c;
	}
	public CComplex pow(CComplex expon){
		CComplex c = new CComplex();
		if ((real == 0) && (imag == 0)){
			if (expon.real() > 0){ 
				return c; 
			}
		}
		// The zero-exponent test comes after the zero-base test, so zero raised to 0+0i still
		// returns 1.
		if (expon.real() == 0 && expon.imag() == 0){
			return new CComplex(1,0);
		}
		c = exp(mul(expon, ln()));
		return c;
	}
	public static CComplex pow(double v, CComplex expon){
		CComplex c = new CComplex();
		if ((v == 0) && (expon.real() > 0)){
			return c;
		}
		
		// A negative v uses ln|v| + iπ as its logarithm. For v=−1 and expon=0.5: x2=(0,π), the
		// product is (0,π/2), and exp of that gives approximately i.
		double x = Math.abs(v);
		double lnx = Math.log(x); 
		if (v > 0){
			c = exp(mul(expon, lnx));
		}
		else {
			CComplex x2 = new CComplex(lnx, Math.PI);
			c = exp(mul(expon , x2));
		}
		return c;
	}

	public static CComplex exp(CComplex z) { return z.exp();}
	public static CComplex sqrt(CComplex z) { return z.sqrt(); }

	public static CComplex log(CComplex z) { return z.log(); }
	public static CComplex ln(CComplex z) { return z.ln(); }
	public static CComplex log10(CComplex a) { return a.log10(); }


	public static CComplex pow(CComplex z, double exp) { return z.pow(exp); }
	public static CComplex pow(CComplex z, CComplex exp) { return z.pow(exp); }

	/**
	 * Truncates each part toward zero: 2.7 becomes 2 and −2.7 becomes −2.
	 */
	public CComplex fix(){
		double x, y; 
		if (real >= 0) 
			x = Math.floor(real);
		else
			x = Math.ceil(real);
	
		if (imag >= 0) 
			y = Math.floor(imag);
		else
			y = Math.ceil(imag);

		return new CComplex(x, y);
	}	
	public CComplex floor(){
		return new CComplex(Math.floor(real), Math.floor(imag));
	}
	public CComplex ceil(){
		return new CComplex(Math.ceil(real), Math.ceil(imag));
	}
	/**
	 * Rounds halves away from zero: 2.5 becomes 3 and −2.5 becomes −3.
	 */
	public CComplex round(){
		double x, y;
		if (real >= 0) 
			x = Math.floor(real + 0.5d);
		else
			x = Math.ceil(real - 0.5d);
			
		if (imag >= 0) 
			y = Math.floor(imag + 0.5d );
		else
			y = Math.ceil(imag - 0.5d );
		return new CComplex(x, y);
	}
	public CComplex round(int prec){
		double re = atomUtils.round(real, prec);
		double im = atomUtils.round(imag, prec);
		
		return new CComplex(re, im);
	}
	
	public static CComplex fix(CComplex z){
		return z.fix();
	}
	public static CComplex floor(CComplex a) { return a.floor(); }
	public static CComplex ceil(CComplex a) { return a.ceil(); }
	public static CComplex round(CComplex a) { return a.round(); }
	public static CComplex round(CComplex a, int prec) { return a.round(prec); }
	
	public CComplex sin(){
		return new CComplex(Math.sin(real) * Math.cosh(imag), Math.cos(real) * Math.sinh(imag));
	}
	public CComplex sinh(){
		return new CComplex(Math.sinh(real) * Math.cos(imag), Math.cosh(real) * Math.sin(imag));
	}
	public CComplex asin(){
		double x = real;
		double y = imag;
		// u and v are half the distances from z to −1 and to +1. This keeps a=u+v ≥ 1 and b=u−v
		// within [−1,1], so Math.asin and sqrt(a²−1) stay defined. For real x in [−1,1], a is 1
		// and the result is asin(x) with a zero imaginary part.
		double u = 0.5 * Math.sqrt((1 + x) * (1 + x) + y * y);
		double v = 0.5 * Math.sqrt((x - 1) * (x - 1) + y * y);
		double a = u + v;
		double b = u - v;
		// The sign of the imaginary part follows y. When y=0, real values beyond ±1 get a negative
		// imaginary part, e.g. 2 gives (π/2, −ln(2+√3)).
		if (y > 0)
			return new CComplex(Math.asin(b), Math.log(Math.sqrt(a * a - 1) + a));
		else
			return new CComplex(Math.asin(b), -Math.log(Math.sqrt(a * a - 1) + a));
	}
	
	public CComplex asinh(){
		// Uses asinh(z) = −i·asin(i·z).
		return CComplex.mul(I.neg(), CComplex.mul(I, this).asin());
	}

	public static CComplex sin(CComplex a){return a.sin();}
	public static CComplex sinh(CComplex a){return a.sinh();}

	public static CComplex asin(CComplex z) { return z.asin(); }
	public static CComplex asinh(CComplex z) { return z.asinh(); }
	
	//cos(x) = 0.5 * (exp(ix) + exp(-ix))
	public CComplex cos(){
		return new CComplex(Math.cos(real) * Math.cosh(imag), (-Math.sin(real) * Math.sinh(imag)));
	}
	public CComplex cosh(){
		return new CComplex(Math.cosh(real) * Math.cos(imag), (Math.sinh(real) * Math.sin(imag)));
	}
	public CComplex acos(){		
		double x = real;
		double y = imag;
		double u = 0.5 * Math.sqrt((1 + x) * (1 + x) + y * y);
		double v = 0.5 * Math.sqrt((x - 1) * (x - 1) + y * y);
		double a = u + v;
		double b = u - v;
		// Uses the same u, v, a and b as asin, but with the imaginary sign reversed. For real 2
		// this gives (0, ln(2+√3)).
		if (y > 0)
			return new CComplex(Math.acos(b), -Math.log(Math.sqrt(a * a - 1) + a));
		else
			return new CComplex(Math.acos(b), Math.log(Math.sqrt(a * a - 1) + a));
	}
	public CComplex acosh(){
		// Rotates acos(z) by +i or −i according to the sign of imag. For real 2, −i·(0+i·ln(2+√3))
		// gives approximately 1.317 with a zero imaginary part.
		if (imag > 0)
				// ln[z + sqrt(z*z - 1)] = +i*arccos(z)
				 return mul(I, acos());
		else
				// ln[z - sqrt(z*z - 1)] = -i*arccos(z)
				return CComplex.mul(I.neg(), acos());
	}
	public static CComplex cos(CComplex a){return a.cos();}
	public static CComplex acos(CComplex a){return a.acos();}
	public static CComplex cosh(CComplex a){return a.cosh();}
	public static CComplex acosh(CComplex a){return a.acosh();}
	

	
	// tan(x) = sin(x)/cos(x)
	public CComplex tan(){
		return div(sin(), cos());
	}
	public CComplex tanh(){
		return div(sinh(), cosh());
	}
	public CComplex atan(){
		double x = real;
		double y = imag;
		// v and w are the squared distances from z to −i and to +i, and the imaginary part is
		// ¼·ln(v/w). Example z=1: u=0 and v=w=2, so the result is (½·atan(+∞), 0) = π/4.
		double u = 1 - x * x - y * y;
		double v = x * x + (1 + y) * (1 + y);
		double w = x * x + (y - 1) * (y - 1);
		// Inside the unit disc u ≥ 0, so the plain atan keeps the principal range. Outside it,
		// atan2 takes the quadrant from the signs of 2x and u. At z=±i no finite result comes out.
		if (abs() <= 1){
			return new CComplex(0.5 * Math.atan(2 * x / u), 0.25 * Math.log(v / w));
		}
		else{
			return new CComplex(0.5 * Math.atan2(2 * x, u), 0.25 * Math.log(v / w));
		}
	}
	public CComplex atanh(){
		// Uses atanh(z) = −i·atan(i·z).
		return CComplex.mul(I.neg(), CComplex.atan(CComplex.mul(I, this)));
	}
	public static CComplex tan(CComplex a) { return a.tan(); }
	public static CComplex tanh(CComplex a) { return a.tanh(); }
	public static CComplex atan(CComplex a) { return a.atan(); }
	public static CComplex atanh(CComplex a) { return a.atanh(); }
	
	
	// cot(x) = cos(x)/sin(x)
	public CComplex cot(){
		return CComplex.div(cos(), sin());
	}
	public CComplex coth(){
		return CComplex.div(cosh(), sinh());
	}
	public CComplex acot(){
		// Computes atan(1/z). A zero z goes through the zero-divisor case of div, so both parts
		// are NaN.
		return CComplex.atan(CComplex.div(1.0, this));
	}
	public CComplex acoth(){
		return CComplex.mul(I, CComplex.acot(CComplex.mul(I, this)));
	}
	
	public static CComplex cot(CComplex a){return a.cot();}
	public static CComplex coth(CComplex a){return a.coth();}
	public static CComplex acot(CComplex a){return a.acot();}
	public static CComplex acoth(CComplex a){return a.acoth();}
	
	
	// sec(x) = 1/cos(x)
	public CComplex sec(){
		return CComplex.div(1.0, cos());
	}
	public CComplex sech(){
		return CComplex.div(1.0, cosh());
	}
	public CComplex asec(){
		// Computes acos(1/z). A zero input gives NaN parts in the same way as acot.
		return CComplex.acos(CComplex.div(1.0, this));
	}
	public CComplex asech(){
		// The rotation direction depends on the sign of imag. Zero imag takes the −i branch.
		if (imag >= 0)
			return CComplex.mul(I.neg(), asec());
		else
			return CComplex.mul(I, asec());	
	}
	public static CComplex sec(CComplex a){return a.sec();}
	public static CComplex sech(CComplex a){return a.sech();}
	public static CComplex asec(CComplex a){return a.asec();}
	public static CComplex asech(CComplex a){return a.asech();}
			
	
	// csc(x) = 1/sin(x)
	public CComplex csc(){
		return CComplex.div(1.0, sin());
	}
	public CComplex csch(){
		return CComplex.div(1.0, sinh());
	}
	public CComplex acsc(){
		// Computes asin(1/z).
		return CComplex.asin(CComplex.div(1.0, this));
	}
	public CComplex acsch(){
		return CComplex.mul(I, CComplex.acsc(CComplex.mul(I, this)));
	}
	
	public static CComplex csc(CComplex a){return a.csc();}
	public static CComplex csch(CComplex a){return a.csch();}
	public static CComplex acsc(CComplex a){return a.acsc();}
	public static CComplex acsch(CComplex a){return a.acsch();}
	
	
	/**
	 * Compares with ==, so 0.0 matches −0.0. A value with a NaN part is equal only to the same
	 * reference, which the identity test catches first.
	 */
	public boolean equals(Object other) {
        boolean ret = false;
        if (this == other) {                ret = true;
        } else if (other instanceof CComplex) {
                CComplex rhs = (CComplex) other;
                ret = ((real == rhs.real) && (imag == rhs.imag));
        }
        return ret;
	}

	/**
	 * Agrees with equals: adding 0.0 turns -0.0 into 0.0, so both hash alike.
	 */
	@Override
	public int hashCode() {
		return 31 * Double.hashCode(real + 0.0) + Double.hashCode(imag + 0.0);
	}
	
	private double cosh(double theta){
        return (Math.exp(theta) + Math.exp(-theta)) / 2.0;
	}
	private double sinh(double theta){
        return (Math.exp(theta) - Math.exp(-theta)) / 2.0;
	}


}
