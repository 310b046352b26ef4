package com.lorberia.Kindergarten.switchbtn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/** An on/off button: its text shows "开" or "关" after the label, and a tap toggles it. */
public class SwitchButton extends CompoundButton {
	private CharSequence label;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The label is the text given at construction; it stays fixed afterwards.
		label = getText();
		setChecked(isChecked());
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// CompoundButton's constructor calls setChecked before label is assigned, hence the null
		// check and the call above.
		if (label != null) {
			setText(label + (checked ? "  开" : "  关"));
		}
	}
}
