/*
 * Builds a dialog with one EditText above an OK button. The button and every editor action both
 * send the field's text through SetSignalString under mCallback and then close the dialog. The
 * input type, IME action and length cap come straight from the caller.
 */
package com.android.gbox3;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

// The engine's edit box: one field; the confirmed text goes back under the callback name.
public class GBoxEditBoxDialog extends Dialog {

	private final String mCallback;
	private final EditText mInput;

	public GBoxEditBoxDialog(Context context, String callback, String title, String content,
			int inputMode, int inputFlag, int returnType, int maxLength) {
		super(context);
		mCallback = callback;
		setTitle(title);

		mInput = new EditText(context);
		// A cap of 0 or less sets no limit. The filter also trims text set later, so 11 letters
		// under a cap of 8 become 8.
		if (maxLength > 0)
			mInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		mInput.setInputType(inputMode | inputFlag);
		mInput.setImeOptions(returnType);
		mInput.setText(content);
		// Returns true for every action id, so Enter or any IME button confirms and the event
		// counts as handled.
		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Confirm();
				return true;
			}
		});

		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Confirm();
			}
		});

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(mInput);
		layout.addView(ok);
		setContentView(layout);
	}

	private void Confirm() {
		GBox3Lib.SetSignalString(mCallback, mInput.getText().toString());
		dismiss();
	}
}
