/*
 * Stand-in for the flask colour picker's dialog builder
 * (com.flask.colorpicker.builder.ColorPickerDialogBuilder), which no registry serves; written from
 * Edit2Activity's call. A small working replacement: the dialog shows a ColorPickerView of swatches
 * and its positive button hands the picked colour to the listener.
 */
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;

public class ColorPickerDialogBuilder {

    private final Context mContext;
    private final AlertDialog.Builder mBuilder;
    private int mInitialColor;
    private int mDensity;
    private CharSequence mPositiveText;
    private ColorPickerClickListener mPositiveListener;

    private ColorPickerDialogBuilder(Context context) {
        mContext = context;
        mBuilder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        mInitialColor = color;
        return this;
    }

    /** There is no wheel: every type shows the same swatches. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    /** The number of swatches in each row. */
    public ColorPickerDialogBuilder density(int density) {
        mDensity = density;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        ColorPickerView pickerView = new ColorPickerView(mContext, mInitialColor, mDensity);
        mBuilder.setView(pickerView);
        mBuilder.setPositiveButton(mPositiveText, (dialog, which) -> {
            int color = pickerView.getSelectedColor();
            mPositiveListener.onClick(dialog, color, new Integer[]{color});
        });
        return mBuilder.create();
    }
}
