package com.ixberix.cnwest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Tab button of a RadioGroup: a RadioButton whose style (TabButton) sets no radio circle.
 */
public class CenteredRadioImageButton extends RadioButton {

	public CenteredRadioImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
