/*
 * A numeric vector of doubles of any length, stored in an array that may be null for an empty
 * vector. The static arithmetic pads the shorter operand with zeros. div and cross return the
 * shared Null vector when they cannot compute. equals and hashCode compare element by element.
 */
package net.jalsaza.math;

public class Vector {
	private static final String TAG = "Vector";

	/**
	 * Shared empty vector with null storage and size 0, returned by div and cross when they have
	 * no result.
	 */
	public static final Vector Null = new Vector();

	/**
	 * Null means empty: size() reports 0 and length() 0.0.
	 */
	private double [] _values = null;
			
	public Vector() {}
	
	public Vector(double x, double y) {
		_values = new double[2];
		_values[0] = x;
		_values[1] = y;
	}

	public Vector(double x, double y, double z) {
		_values = new double[3];
		_values[0] = x;
		_values[1] = y;
		_values[2] = z;
	}

	public Vector(Vector v) {
		// A null or zero-length source leaves _values null.
		if (v != null && v._values != null && v._values.length > 0) {
			int len = v._values.length;
			_values = new double[len];
			for (int j = 0; j < len; ++j) {
				_values[j] = v._values[j];
			}
		}
	}
	
	/**
	 * Copies the array, so later writes to Values do not reach this vector; a zero-length array
	 * gives zero-length, not null, storage.
	 */
	public Vector(double[] Values) {
		if (Values != null) {
			int len = Values.length;
			_values = new double[len];
			for (int j = 0; j < len; ++j) {
				_values[j] = Values[j];
			}
		}
	}
	
	/**
	 * Returns the backing array itself, so writes through it change this vector.
	 */
	public double [] values() {
		return _values;
	}

	public int size() {
		return (_values != null)? _values.length : 0;
	}
	
	/**
	 * Euclidean norm, e.g. (3, 4) gives sqrt(9 + 16) = 5.
	 */
	public double length() {
		double len = 0.0;
		if (_values != null) {
			for (int j = 0; j < _values.length; ++j) {
				len += (_values[j]*_values[j]);
			}
			len = Math.sqrt(len);
		}
		return len;
	}

	public static double length(Vector a) {
		return (a != null)? a.length() : 0.0; 
	}

	@Override
	public String toString() {
		String s = "[";
		if (_values != null) {
			for (int j = 0; j < _values.length; ++j) {
				s += Double.toString(_values[j]);
				if (j < _values.length-1) {
					s += " ";
				}
			}
		}
		return (s + "]");
	}
	
	public String asString(int prec) {
		String s = "[";
		if (_values != null) {
			for (int j = 0; j < _values.length; ++j) {
				s += atomUtils.Double2String(_values[j], prec);
				if (j < _values.length-1) {
					s += " ";
				}
			}
		}
		return (s + "]");
	}

	/**
	 * Both arguments must be non-null. The result takes the larger size and missing entries count
	 * as 0.0, e.g. (1, 2, 3) + (10, 20) = (11, 22, 3).
	 */
	public static Vector  add(Vector a, Vector b) {
		int size = (a.size() > b.size())? a.size() : b.size();
		double[] v = new double[size];
		for (int j = 0; j < size; ++j) {
			v[j] = ((j < a.size())? a._values[j] : 0.0) + 
				   ((j < b.size())? b._values[j] : 0.0);
		}
		
		return new Vector(v);
	}

	/**
	 * Pads like add, e.g. (1, 2) - (5, 5, 5) = (-4, -3, -5).
	 */
	public static Vector  sub(Vector a, Vector b) {
		int size = (a.size() > b.size())? a.size() : b.size();
		double[] v = new double[size];
		for (int j = 0; j < size; ++j) {
			v[j] = ((j < a.size())? a._values[j] : 0.0) - 
				   ((j < b.size())? b._values[j] : 0.0);
		}
		
		return new Vector(v);
	}

	public static Vector  mul(Vector a, double b) {
		int size = a.size();
		double[] d = new double[size];
		for (int j = 0; j < size; ++j) {
			d[j] = a._values[j] * b;
		}
		
		return new Vector(d);
	}

	public static Vector  mul(double a, Vector b) {
		return Vector.mul(b, a);
	}

	/**
	 * A divisor equal to 0.0, including -0.0, returns Null instead of dividing; otherwise (2, 4) /
	 * 2 = (1, 2).
	 */
	public static Vector  div(Vector a, double b) {
		Vector r = Null;
		if (b != 0.0) {
			int size = a.size();
			double[] d = new double[size];
			for (int j = 0; j < size; ++j) {
				d[j] = a._values[j] / b;
			}
			
			r = new Vector(d);
		}
		return r;
	}
	
	/**
	 * Needs equal sizes of 2 or 3 and always yields 3 elements. Two-element inputs act as if z
	 * were 0, so only z is set: (1, 0) x (0, 1) = (0, 0, 1). Any other size returns Null.
	 */
	public static Vector cross(Vector a, Vector b) {
		Vector r;
		if (a.size() == b.size() && a.size() >= 2 && a.size() <= 3) {
			double d[] = new double[3];
			if (a.size() == 3) {
				d[0] = a._values[1] * b._values[2] - a._values[2] * b._values[1];
				d[1] = a._values[2] * b._values[0] - a._values[0] * b._values[2];
				d[2] = a._values[0] * b._values[1] - a._values[1] * b._values[0];
			} else if (a.size() == 2) {
				d[0] = 0.0;
				d[1] = 0.0;
				d[2] = a._values[0] * b._values[1] - a._values[1] * b._values[0];
			}
			r = new Vector(d);
		} else {
			r = Vector.Null;
		}
		return r;
	}

	public static double  dot(Vector a, Vector b) {
		double v = 0.0;
		// Mismatched sizes or null storage give 0.0 rather than an error; (1, 2, 3) . (4, 5, 6) =
		// 32.
		if (a.size() == b.size() && a._values != null && b._values != null) {
			for (int j = 0; j < a.size(); ++j) {
				v += a._values[j] * b._values[j];
			}
		}
		
		return v;
	}

	/**
	 * Compares elements with ==, so NaN never matches itself while 0.0 matches -0.0.
	 */
	@Override
	public boolean equals(Object other) {
		boolean b;
		if (this == other) {
			b = true;
		} else if (other instanceof Vector) {
			Vector v = (Vector) other;
			// Two vectors with null storage are equal.
			if (this._values == null && v._values == null) {
				return true;
			}
			
			b = (this.size() == v.size());
			if (b) {
				for (int j = 0; b && j < this._values.length; ++j) {
					b = (this._values[j] == v._values[j]);
				}
			}
		} else {
			b = false;
		}
		
		return b;
	}

	/**
	 * Agrees with equals: adding 0.0 turns -0.0 into 0.0, so both hash alike.
	 */
	@Override
	public int hashCode() {
		int h = 0;
		for (int j = 0; j < size(); ++j) {
			h = 31 * h + Double.hashCode(_values[j] + 0.0);
		}
		return h;
	}
}
