/*
 * Stand-in for the flask colour picker's view (com.flask.colorpicker.ColorPickerView), which no
 * registry serves; written from Edit2Activity's call. A small working replacement: instead of a
 * colour wheel it shows rows of swatches (bright hues, light tints, dark shades and greys from
 * white to black), density swatches to a row, under a strip showing the colour picked so far.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {

    /** The wheel's look; the swatch rows look the same for each. */
    public enum WHEEL_TYPE { CIRCLE }

    private final View mPreview;
    private int mSelectedColor;

    public ColorPickerView(Context context, int initialColor, int density) {
        super(context);
        setOrientation(VERTICAL);
        int swatchHeight = (int) (32 * getResources().getDisplayMetrics().density);
        mPreview = new View(context);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, swatchHeight));
        selectColor(initialColor);

        // Saturation and value of each row of hues, then a row of greys.
        float[][] rows = {{1f, 1f}, {0.4f, 1f}, {1f, 0.5f}};
        for (float[] row : rows) {
            LinearLayout rowLayout = addRow(swatchHeight);
            for (int i = 0; i < density; i++) {
                addSwatch(rowLayout, Color.HSVToColor(new float[]{360f * i / density, row[0], row[1]}));
            }
        }
        LinearLayout greys = addRow(swatchHeight);
        for (int i = 0; i < density; i++) {
            int level = density == 1 ? 255 : 255 - 255 * i / (density - 1);
            addSwatch(greys, Color.rgb(level, level, level));
        }
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    private LinearLayout addRow(int height) {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        return row;
    }

    private void addSwatch(LinearLayout row, int color) {
        View swatch = new View(getContext());
        swatch.setBackgroundColor(color);
        swatch.setOnClickListener(v -> selectColor(color));
        row.addView(swatch, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void selectColor(int color) {
        mSelectedColor = color;
        mPreview.setBackgroundColor(color);
    }
}
