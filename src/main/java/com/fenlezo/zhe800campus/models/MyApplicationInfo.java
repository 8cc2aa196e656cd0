/*
 * Plain holder of an app's name, package, version and user id.
 */
package com.fenlezo.zhe800campus.models;

/**
 * An app downloaded from the recommendation list, or one found installed on the device.
 */
public class MyApplicationInfo {
	public String name, packageName, version, userId;
}
