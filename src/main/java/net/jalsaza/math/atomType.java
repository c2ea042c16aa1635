/*
 * Enumerates the kinds of atom, each tied to a numeric code that type() returns, with aUnknown as
 * 0.
 */
package net.jalsaza.math;

public enum atomType {
	aInteger(0x01),
	aBoolean(0x02), 
	aDouble(0x03), 
	aExponent(0x04), 
	aMeasure(0x05), 
	aComplex(0x06),
	aVector(0x07),
	aMatrix(0x08),
	aString(0x10),
	aExpression(0x11),
	aSymbol(0x20),
	aList(0x30),
	aUnknown(0x00);

	private int _atomtype;
	
	private atomType(int Type) {
		_atomtype = Type;
	}
	
	public int type() {	return _atomtype; }
}
