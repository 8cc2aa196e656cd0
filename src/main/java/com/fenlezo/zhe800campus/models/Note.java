/*
 * Holds a note's author, time, theme and an array of UploadImg images, with a no-argument
 * constructor and a JSONObject constructor.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Note implements Serializable {
    private static final long serialVersionUID = -3166225077376326722L;
    public String noteAuthor;
    public UploadImg[] mNoteImages;
    public String noteTime;
    public String noteTheme;

    public Note() {

    }

    public Note(JSONObject json) throws JSONException {

    }
}
