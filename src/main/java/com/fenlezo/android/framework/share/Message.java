/*
 * Plain carrier whose public fields WeiboShareActivity.share copies into the share request's
 * params; nswb is sent as its decimal string.
 */
package com.fenlezo.android.framework.share;

/**
 * A post to a share account. comment is the text; url, imageUrl and the QQ space fields go along
 * when set.
 */
public class Message {
	public String imageUrl;
	public String url;
	public String summary;
	public String site;
	public String fromurl;
	public String title;
	public String comment;
	public int nswb;
}
