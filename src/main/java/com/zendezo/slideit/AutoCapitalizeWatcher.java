/*
 * Uppercases every lowercase letter that is typed into the shortcut field, rewriting the Editable
 * in place after each change.
 */
package com.zendezo.slideit;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * This class converts lower case letters to upper case, used with EditText object for shortcut<br/>
 */
final class AutoCapitalizeWatcher implements TextWatcher {
	private ShortCutActivity activity = null; 
	
	AutoCapitalizeWatcher(ShortCutActivity act) {
		super();
		activity = act;
	}
	@Override
	public void afterTextChanged(Editable edittable) {
		if (edittable != null) {
			char subchar = ' ';
			
			final int count = edittable.length();
			// Each replace swaps one char for one char, so the length stays at count and the
			// indexes stay valid. For example, "ab1" becomes "AB1".
			for (int i=0;i<count;i++)  {  
			  subchar = edittable.charAt(i);
			  if (Character.isLowerCase(subchar)) {  //lower case character
				  edittable.replace(i, i+1, new String(new char[] {Character.toUpperCase(subchar)}));
			  }
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
