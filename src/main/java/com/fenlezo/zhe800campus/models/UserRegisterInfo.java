/*
 * Collects registration form input; each field starts as an empty string, so an unfilled field
 * reads as "" rather than null.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

/**
 * 用户注册信息
 */
public class UserRegisterInfo implements Serializable {
	private static final long serialVersionUID = -3166225077376326722L;
	public String spreadCode = "";
	public String phoneNumber = "";
	public String checkCode = "";
	public String passWord = "";
	public String passwordConfirm = "";
	public String invitCode = "";
}
