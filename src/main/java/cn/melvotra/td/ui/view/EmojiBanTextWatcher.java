/*
 * Rejects any single insertion of two or more characters that BanEmojiEditView.containsInvalidChar
 * flags. It does this by restoring the text saved just before the change and putting the cursor at
 * the end; single characters are never checked.
 */
package cn.melvotra.td.ui.view;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;

/***
 * EmojiTextWatcher
 * 
 */
class EmojiBanTextWatcher implements TextWatcher {

	final BanEmojiEditView editView;

	EmojiBanTextWatcher(BanEmojiEditView view) {
		editView = view;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Snapshots are skipped while filtered is set, so the restoring setText cannot overwrite
		// the text being restored.
		if (!editView.filtered) {
			editView.lastSelectionEnd = editView.getSelectionEnd();
			editView.lastText = s.toString();
		}
	}

	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!editView.filtered) {
			if (count >= 2) {
				String seq = s.subSequence(start, start + count).toString();

				boolean beFilter = BanEmojiEditView.containsInvalidChar(seq);

				if (beFilter) {
					editView.filtered = true;
					editView.setText(editView.lastText);
					CharSequence text = editView.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}
			}
		} else {
			// The setText above fires this watcher again, and that nested call only clears
			// filtered.
			editView.filtered = false;
		}
	}

}
