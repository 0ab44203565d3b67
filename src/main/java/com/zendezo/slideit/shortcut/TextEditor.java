/*
 * Wraps one InputConnection and checks it for null before every use, so an editor built without a
 * connection does nothing, and its reads give null or an empty string. Text edits go through
 * commitText and deleteSurroundingText. Left, right and edge moves set the selection from the
 * extracted text, while up and down are sent as key events, since line positions are not known
 * here. SlideITIME.selectionMode decides whether a move extends the selection. refreshState keeps
 * the last text it read, to tell when the cursor moved.
 */
package com.zendezo.slideit.shortcut;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.zendezo.slideit.SlideITIME;

/**
 * The edits the keyboard makes in the field, over the field's input connection.
 */
public class TextEditor
{
	private final InputConnection connection;
	private String lastSentence = "";

	public TextEditor(InputConnection connection)
	{
		this.connection = connection;
	}

	public void commitText(String text)
	{
		if(connection != null)
		{
			// A cursor position of 1 puts the cursor right after the committed text.
			connection.commitText(text, 1);
		}
	}

	public void deleteBackward()
	{
		deleteLastChars(1);
	}

	public void deleteLastChars(int count)
	{
		if(connection != null)
		{
			// Deletes count characters before the cursor and none after it.
			connection.deleteSurroundingText(count, 0);
		}
	}

	public void deleteSelection()
	{
		// Committing empty text replaces the selection, removing it; with no selection, nothing
		// changes.
		commitText("");
	}

	/** Ends selection mode; the selection stays, for cut, copy or the text that replaces it. */
	public void exitSelectionMode()
	{
	}

	public CharSequence getLastChars(int count)
	{
		// Flags 0 ask for plain text without styles; the field may return fewer characters than
		// asked, or null.
		return (connection == null) ? null : connection.getTextBeforeCursor(count, 0);
	}

	/** The text before the cursor, the context of the next word. */
	public String getSentence()
	{
		// At most 1000 characters, so older text is not counted as context.
		CharSequence before = getLastChars(1000);
		return (before == null) ? "" : before.toString();
	}

	/** True when the text before the cursor changed since the last call, as a cursor move does. */
	public boolean refreshState()
	{
		// The first call compares against the empty start value, so any text reports true; "Hi"
		// read twice gives false the second time.
		String sentence = getSentence();
		boolean changed = !sentence.equals(lastSentence);
		lastSentence = sentence;
		return changed;
	}

	private void sendKey(int keyCode)
	{
		if(connection != null)
		{
			// In selection mode the cursor keys go with shift, which extends the selection.
			int meta = SlideITIME.selectionMode ? KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON : 0;
			// A down event and an up event make one key press, and both carry the same meta state.
			connection.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
			connection.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
		}
	}

	/**
	 * Moves the cursor by the given characters, or to the start or end. In selection mode the
	 * selection's start stays and the move extends it; otherwise a selection collapses.
	 */
	private void moveCursor(int by, boolean toEdge)
	{
		ExtractedText text = (connection == null) ? null : connection.getExtractedText(new ExtractedTextRequest(), 0);
		if(text != null && text.text != null)
		{
			// Extracted text may start partway into the field, so positions are field offsets:
			// startOffset plus the index in the text.
			int length = text.startOffset + text.text.length();
			// For example, with "hello" at offset 0 and the cursor at 2, left gives 1, home gives
			// 0 and end gives 5.
			int at = toEdge ? (by < 0 ? 0 : length) : text.startOffset + text.selectionEnd + by;
			// Clamping keeps the cursor inside the field, so moving left at 0 stays at 0.
			at = Math.max(0, Math.min(length, at));
			// In selection mode with the selection at 1 to 3, moving right gives 1 to 4.
			connection.setSelection(SlideITIME.selectionMode ? text.startOffset + text.selectionStart : at, at);
		}
	}

	public void moveCursorLeft()
	{
		moveCursor(-1, false);
	}

	public void moveCursorRight()
	{
		moveCursor(1, false);
	}

	public void moveCursorUp()
	{
		sendKey(KeyEvent.KEYCODE_DPAD_UP);
	}

	public void moveCursorDown()
	{
		sendKey(KeyEvent.KEYCODE_DPAD_DOWN);
	}

	public void moveCursorHome()
	{
		moveCursor(-1, true);
	}

	public void moveCursorEnd()
	{
		moveCursor(1, true);
	}

	/** The field's action; a new line where the field asks for none, as multi-line fields do. */
	public void performEditorAction(int imeOptions)
	{
		if((imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0)
		{
			commitText("\n");
		}
		else if(connection != null)
		{
			// Masking keeps only the action id and drops the flag bits of imeOptions.
			connection.performEditorAction(imeOptions & EditorInfo.IME_MASK_ACTION);
		}
	}

	public void sendComma()
	{
		commitText(",");
	}

	public void sendPeriod()
	{
		commitText(".");
	}

	public void sendSpace()
	{
		commitText(" ");
	}

	/** Deletes the selection, or else the character before the cursor. */
	public void sendDelete()
	{
		// Flags 0 ask for plain text; null or empty means nothing is selected.
		CharSequence selected = (connection == null) ? null : connection.getSelectedText(0);
		if(selected != null && selected.length() > 0)
		{
			deleteSelection();
		}
		else
		{
			deleteBackward();
		}
	}

	public void sendEnterKey()
	{
		sendKey(KeyEvent.KEYCODE_ENTER);
	}

	public void cut()
	{
		if(connection != null)
		{
			// Cut, copy and paste ask the field to run its own context menu commands, so the field
			// handles the clipboard.
			connection.performContextMenuAction(android.R.id.cut);
		}
	}

	public void copy()
	{
		if(connection != null)
		{
			connection.performContextMenuAction(android.R.id.copy);
		}
	}

	public void paste()
	{
		if(connection != null)
		{
			connection.performContextMenuAction(android.R.id.paste);
		}
	}
}
