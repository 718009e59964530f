package com.ibm.provider.common;

/**
 * One property copied from the source object of a local association to the object it is
 * associated with (ProviderDictionary.setCopyProperty): the target property receives the source key
 * value, or the part of it left ("L") or right ("R") of the first separator. With a target side
 * the part replaces that side of the target value, so two entries can build "left-right".
 */
public class CopyProperty {
	/** The property of the target object */
	public String name;
	/** "L", "R" or null for the whole source value */
	public String sourceSide;
	public String sourceSeparator;
	/** "L", "R" or null to replace the whole target value */
	public String targetSide;
	public String targetSeparator;

	public CopyProperty(String name) {
		this(name, null, null, null, null);
	}

	public CopyProperty(String name, String side) {
		this(name, side, null, null, null);
	}

	public CopyProperty(String name, String side, String separator) {
		this(name, side, separator, null, null);
	}

	public CopyProperty(String name, String sourceSide, String sourceSeparator,
			String targetSide, String targetSeparator) {
		this.name = name;
		this.sourceSide = sourceSide;
		// Both separators default to ":".
		this.sourceSeparator = sourceSeparator == null ? ":" : sourceSeparator;
		this.targetSide = targetSide;
		this.targetSeparator = targetSeparator == null ? ":" : targetSeparator;
	}

	/**
	 * Computes the new value of the target property.
	 * @param sourceValue the key value of the source object
	 * @param targetValue the value the target property has so far, or null
	 * @return the value to set
	 */
	public String copy(String sourceValue, String targetValue) {
		// For example, source "A:B" with sourceSide "R" gives "B". Against target "X:Y" with
		// targetSide "L", the result is "B:Y".
		String part = side(sourceValue, sourceSide, sourceSeparator);
		// An empty or null target gets the part alone, without a separator. So an "L" entry first
		// gives "A", and an "R" entry after it gives "A:B".
		if (targetSide == null || targetValue == null || targetValue.length() == 0) {
			return part;
		}
		int i = targetValue.indexOf(targetSeparator);
		String left = i < 0 ? targetValue : targetValue.substring(0, i);
		String right = i < 0 ? "" : targetValue.substring(i + targetSeparator.length());
		if (targetSide.equalsIgnoreCase("L")) {
			return part + targetSeparator + right;
		}
		return left + targetSeparator + part;
	}

	/**
	 * A value without the separator is copied whole even when a side is asked for. Any side other
	 * than "L" takes the right part. value must not be null.
	 */
	private static String side(String value, String side, String separator) {
		int i = value.indexOf(separator);
		if (side == null || i < 0) {
			return value;
		}
		return side.equalsIgnoreCase("L") ? value.substring(0, i) : value.substring(i + separator.length());
	}
}
