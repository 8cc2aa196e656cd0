/*
 * Serializable holder of public fields with no constructor or parsing logic.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

public class FragmentProperty implements Serializable {
    public String urlName;

    public String title;

    public String id;

    public int count;
    public int postition;
}
