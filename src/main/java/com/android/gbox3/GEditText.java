/*
 * An EditText that sends its whole current text, not just the change, to the engine after every
 * edit. openIMEKeyboard sets the input type, takes focus and forces the soft keyboard up;
 * closeIMEKeyboard hides the keyboard through the window token.
 */
package com.android.gbox3;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

// Hidden field behind the soft keyboard: what the player types goes to the engine.
public class GEditText extends EditText {

	public GEditText(Context context) {
		super(context);
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				GBox3Lib.putIMEText(s.toString());
			}
		});
	}

	private InputMethodManager GetIMM() {
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void openIMEKeyboard(int mode, int pass) {
		// A pass value of 1 adds the password variation, so TYPE_CLASS_TEXT becomes text|password;
		// any other value keeps mode as given.
		setInputType(pass == 1 ? mode | InputType.TYPE_TEXT_VARIATION_PASSWORD : mode);
		requestFocus();
		GetIMM().showSoftInput(this, InputMethodManager.SHOW_FORCED);
	}

	public void closeIMEKeyboard() {
		GetIMM().hideSoftInputFromWindow(getWindowToken(), 0);
	}
}
