/*
 * Wraps a sticker image in an ImageView that serves as the main view of the StickerViewOne base
 * class. getMainView creates that ImageView when first called. Each other method forwards to it,
 * so each needs getMainView to have run first.
 */
package com.telrania.blendcollage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.telrania.blendcollage.presenter.StickerDeleteListener;
import com.telrania.blendcollage.presenter.StickerTouchListener;

public class StickerImageViewOne extends StickerViewOne {

    /**
     * Stays null until getMainView is first called.
     */
    private ImageView iv_main;
private String       owner_id;

    public StickerImageViewOne(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

    }

    public StickerImageViewOne(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

    }

    public StickerImageViewOne(Context context, StickerDeleteListener deleteListener, StickerTouchListener touchListener) {
        super(context, deleteListener,touchListener);

    }

    public void setColorFilter(int color, PorterDuff.Mode mode) {
        iv_main.setColorFilter(color, mode);
    }
    public void clearColorFilter() {
        iv_main.clearColorFilter();

    }

    public Bitmap getImageBitmap() {

        // The cast works only when the image was set as a bitmap. If the ImageView has no
        // drawable, calling getBitmap on the null result throws.
        BitmapDrawable bitmapDrawable = ((BitmapDrawable) iv_main.getDrawable());
        return bitmapDrawable.getBitmap();
    }

    @Override
    public View getMainView() {
        // Created once and then reused. FIT_XY stretches the image to fill the view's bounds.
        if (iv_main == null) {
            iv_main = new ImageView(getContext());
            iv_main.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        return iv_main;
    }

    public int getOpacity() {

        return iv_main.getImageAlpha();

    }

    /**
     * Sets the image alpha, from 0 to 255, without changing the view's own alpha.
     */
    public void setOpacity(int opacity) {

        iv_main.setImageAlpha(opacity);


    }

    public void setImageDrawable(Drawable drawable) {


        iv_main.setImageDrawable(drawable);
    }

    public void setImageBitmap(Bitmap bitmap) {

        iv_main.setImageBitmap(bitmap);
    }

    public void setImageResource(int resID) {

        iv_main.setImageResource(resID);

    }
    public void setOwnerId(String owner_id) {
        this.owner_id = owner_id;
    }
    public String getOwnerId() {
        return owner_id;
    }

}
