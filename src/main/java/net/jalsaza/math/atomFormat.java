/*
 * Lists seven named format choices as an enum, afNone first.
 */
package net.jalsaza.math;

public enum atomFormat {
	afNone,
	afDec, 
	afBin,
	afOct,
	afHex,
	afExp,
	afFin;
}
