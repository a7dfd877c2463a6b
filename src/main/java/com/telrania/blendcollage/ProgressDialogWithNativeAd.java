package com.telrania.blendcollage;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Progress dialog shown while items are saved. Its ad part comes from the ad stand-in, which
 * shows nothing, so only the spinning progress bar is left.
 */
public class ProgressDialogWithNativeAd extends Dialog {

    public ProgressDialogWithNativeAd(Context context) {
        super(context);
        // A bare ProgressBar is the whole content, with no message text beside it.
        setContentView(new ProgressBar(context));
    }
}
