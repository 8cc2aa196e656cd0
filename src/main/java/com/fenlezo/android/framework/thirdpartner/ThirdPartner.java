/*
 * Holds the partner account's nickname, set once in the constructor.
 */
package com.fenlezo.android.framework.thirdpartner;

/**
 * The partner account (e.g. a weibo login) a user signed in with.
 */
public class ThirdPartner {
	private final String nickName;

	public ThirdPartner(String nickName) {
		this.nickName = nickName;
	}

	public String getNickName() {
		return nickName;
	}
}
