package com.lanlavia.swing.uia;

/**
 * A UI Automation property or text-attribute value, as the native side turns it into a Windows
 * VARIANT. The native side reads vt, the VARTYPE, and value, which holds an Integer, Float,
 * Double, Boolean, String or double[] to match it. An empty variant (VT_EMPTY) holds null.
 */
public class WinVariant {

	final int vt;
	final Object value;

	public WinVariant(int value) {
		this.vt = 3; // VT_I4
		this.value = value;
	}

	public WinVariant(float value) {
		this.vt = 4; // VT_R4
		this.value = value;
	}

	public WinVariant(double value) {
		this.vt = 5; // VT_R8
		this.value = value;
	}

	public WinVariant(boolean value) {
		this.vt = 11; // VT_BOOL
		this.value = value;
	}

	/**
	 * A null string gives an empty variant.
	 */
	public WinVariant(String value) {
		this.vt = (value == null)? 0 : 8; // VT_EMPTY or VT_BSTR
		this.value = value;
	}

	public WinVariant(double[] value) {
		this.vt = 0x2000 | 5; // VT_ARRAY | VT_R8
		this.value = value;
	}
}
