/*
 * A mutable public-field record that pairs a View with integer width and height values.
 */
package com.solsarix.app.TagModule.models;

import android.view.View;

public class TagsView {

    public View view;
    public  int width;
    public  int height;
}
