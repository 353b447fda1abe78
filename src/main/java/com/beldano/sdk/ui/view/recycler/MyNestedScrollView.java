/*
 * NestedScrollView with only the XML-inflation constructor, so layouts can declare it but code
 * cannot build it from a Context alone.
 */
package com.beldano.sdk.ui.view.recycler;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * Scroll container of a list in a dialog layout (FastLoginDialog's saved accounts), inflated from
 * XML.
 */
public class MyNestedScrollView extends NestedScrollView {

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
