package com.ixberix.cnwest.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.ixberix.dingge.R;

/**
 * Asks for the name of a new label. "Sure" with a name closes the dialog and reports to its
 * listener, which then reads getLabelName(); an empty name is refused. "Cancel" closes it.
 */
public class AddLabelDialog extends Dialog {
	private EditText	etLabelName;

	public interface OnSureClicklistener {
		void onClick(View v);
	}

	public interface OnCancelClicklistener {
		void onClick(View v);
	}

	public AddLabelDialog(Context context, final OnSureClicklistener sureListener,
			final OnCancelClicklistener cancelListener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_add_label);
		etLabelName = (EditText) findViewById(R.id.etLabelName);
		findViewById(R.id.btnLabelSure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getLabelName().length() == 0) {
					Toast.makeText(getContext(), R.string.add_label_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				dismiss();
				sureListener.onClick(v);
			}
		});
		findViewById(R.id.btnLabelCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				cancelListener.onClick(v);
			}
		});
	}

	@Override
	public void show() {
		etLabelName.setText("");
		super.show();
	}

	public String getLabelName() {
		return etLabelName.getText().toString().trim();
	}
}
