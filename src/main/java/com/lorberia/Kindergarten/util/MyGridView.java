/*
 * A GridView subclass that adds no behaviour; its constructor only passes its arguments on.
 */
package com.lorberia.Kindergarten.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
