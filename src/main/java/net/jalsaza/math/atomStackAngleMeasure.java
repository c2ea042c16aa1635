/*
 * Lists the three angle units, radians, degrees and gradians, as enum constants.
 */
package net.jalsaza.math;

public enum atomStackAngleMeasure {
	samRadian,
	samDegree,
	samGradian;
}
