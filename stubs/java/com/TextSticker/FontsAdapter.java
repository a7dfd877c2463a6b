/*
 * Stand-in for the text-sticker library's font list adapter (package com.TextSticker), which no
 * registry serves; written from Edit2Activity's font dialog: one row a font, its name shown in
 * its own typeface.
 */
package com.TextSticker;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class FontsAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mFontNames;
    private final FontProvider mFontProvider;

    public FontsAdapter(Context context, List<String> fontNames, FontProvider fontProvider) {
        mContext = context;
        mFontNames = fontNames;
        mFontProvider = fontProvider;
    }

    @Override
    public int getCount() {
        return mFontNames.size();
    }

    @Override
    public Object getItem(int position) {
        return mFontNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Shows the font's file name without its folder. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        String fontName = mFontNames.get(position);
        textView.setText(fontName.substring(fontName.lastIndexOf('/') + 1));
        textView.setTypeface(mFontProvider.getTypeface(fontName));
        return textView;
    }
}
