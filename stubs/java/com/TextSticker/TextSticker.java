/*
 * Stand-in for the text-sticker library's text sticker (package com.TextSticker), which no
 * registry serves; written from Edit2Activity's calls. The text is laid out in one StaticLayout
 * with the sticker's style, over its background drawable.
 */
package com.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class TextSticker extends Sticker {

    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int mPadding;
    private String mText = "";
    private Layout.Alignment mAlignment = Layout.Alignment.ALIGN_NORMAL;
    private Drawable mBackground;
    private StaticLayout mLayout;

    public TextSticker(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, metrics));
        mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        resizeText();
    }

    public String getText() {
        return mText;
    }

    /** Takes effect on the box at the next resizeText. */
    public void setText(String text) {
        mText = text;
    }

    /** Takes effect on the box at the next resizeText. */
    public void setTextAlign(Layout.Alignment alignment) {
        mAlignment = alignment;
    }

    /** Takes effect on the box at the next resizeText. */
    public void setTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
    }

    public void setBackgroundDrawable(Drawable drawable) {
        mBackground = drawable;
    }

    /** Keeps the text's opacity. */
    public void setTextColor(int color) {
        int alpha = mPaint.getAlpha();
        mPaint.setColor(color);
        mPaint.setAlpha(alpha);
    }

    /** The text's opacity, 0 to 255. */
    public void setTextAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    /** The size in pixels; the box follows at once. */
    public void setTextSize(float size) {
        mPaint.setTextSize(size);
        resizeText();
    }

    public void setBold(boolean bold) {
        mPaint.setFakeBoldText(bold);
    }

    /** A negative skew leans the text right, as italic does. */
    public void setTextSkewX(float skewX) {
        mPaint.setTextSkewX(skewX);
    }

    public void setUnderline(boolean underline) {
        mPaint.setUnderlineText(underline);
    }

    /** A dark shadow below right of the text, blurred by the radius; 0 removes it. */
    public void setShadowRadius(float radius) {
        mPaint.setShadowLayer(radius, radius / 2, radius / 2, Color.DKGRAY);
    }

    /** Lays the text out again and fits the sticker's box to it. */
    public void resizeText() {
        int width = (int) Math.ceil(Layout.getDesiredWidth(mText, mPaint));
        mLayout = StaticLayout.Builder.obtain(mText, 0, mText.length(), mPaint, width)
                .setAlignment(mAlignment)
                .build();
    }

    @Override
    public int getWidth() {
        return mLayout.getWidth() + 2 * mPadding;
    }

    @Override
    public int getHeight() {
        return mLayout.getHeight() + 2 * mPadding;
    }

    @Override
    void drawContent(Canvas canvas) {
        if (mBackground != null) {
            mBackground.setBounds(0, 0, getWidth(), getHeight());
            mBackground.draw(canvas);
        }
        canvas.translate(mPadding, mPadding);
        mLayout.draw(canvas);
    }
}
