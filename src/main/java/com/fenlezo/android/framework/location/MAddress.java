/*
 * Carries only the locality of a geocoded address, which may be null.
 */
package com.fenlezo.android.framework.location;

public class MAddress {
	public String locality;

	public MAddress(String locality) {
		this.locality = locality;
	}
}
