/*
 * Stand-in for the flask colour picker's positive-button listener
 * (com.flask.colorpicker.builder.ColorPickerClickListener), written from Edit2Activity's call.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {

    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
