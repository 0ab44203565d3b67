/*
 * Fills the shortcut list from a cursor that has _id, shortcut and text columns. It inflates one
 * view_shortcut_item per row and writes the row's values into it.
 */
package com.zendezo.slideit;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.zendezo.slideit.view.ViewShortCutItem;

/**
 * Cursor adapter to bind shortcut data for shortcut list in this activity.
 */
final class ShortCutCursorAdapter extends CursorAdapter {
  private LayoutInflater inflater = null;
  private ShortCutActivity activity = null;
  
  private int idColumn = -1;
  private int shortcutColumn = -1;
  private int textColumn = -1;

  public ShortCutCursorAdapter(ShortCutActivity act, Context context, Cursor result) {
    super(context, result);
    activity = act;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // The column indexes are looked up once, from the cursor passed in here. Any later cursor must
    // keep the same column layout.
    idColumn = result.getColumnIndex(BaseColumns._ID);
    shortcutColumn = result.getColumnIndex("shortcut");
    textColumn = result.getColumnIndex("text");
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    // The cast requires that the root of view_shortcut_item is a ViewShortCutItem.
    ViewShortCutItem wordView = (ViewShortCutItem) view;
    
    int id = cursor.getInt(idColumn);
    String shortcut = cursor.getString(shortcutColumn);
    String text = cursor.getString(textColumn);

    wordView.shortcutView.setText(shortcut);
    wordView.textView.setText(text);
    
    // The row's _id is stored as the view tag so that a clicked item can be traced back to its
    // database row.
    wordView.setTag(id);
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
	  return inflater.inflate(R.layout.view_shortcut_item, parent, false);
  }
  
}
