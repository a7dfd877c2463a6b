/*
 * Stand-in for the text-sticker library's font list (package com.TextSticker), which no registry
 * serves; written from Edit2Activity's calls. It lists the .ttf fonts in the app's assets folder
 * "fonts" and opens them as typefaces.
 */
package com.TextSticker;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class FontProvider {

    private static final String FONTS_FOLDER = "fonts";

    private final Resources mResources;

    public FontProvider(Resources resources) {
        mResources = resources;
    }

    /**
     * Each font's asset path without ".ttf", such as "fonts/DejaVuSans": the font dialog adds
     * ".ttf" to a name to open it from the assets.
     */
    public List<String> getFontNames() {
        List<String> names = new ArrayList<>();
        try {
            for (String file : mResources.getAssets().list(FONTS_FOLDER)) {
                if (file.endsWith(".ttf")) {
                    names.add(FONTS_FOLDER + "/" + file.substring(0, file.length() - ".ttf".length()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }

    public Typeface getTypeface(String fontName) {
        return Typeface.createFromAsset(mResources.getAssets(), fontName + ".ttf");
    }
}
