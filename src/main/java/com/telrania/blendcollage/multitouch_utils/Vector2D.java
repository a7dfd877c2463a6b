package com.telrania.blendcollage.multitouch_utils;

import android.graphics.PointF;

/**
 * A 2D vector, such as the span between two fingers; the angle between two of them gives the
 * rotation of a two-finger gesture.
 */
public class Vector2D extends PointF {

    public Vector2D() {
        super();
    }

    /**
     * Angle in degrees that turns vector1 onto vector2, positive clockwise on screen (y points
     * down), the same sense as View.setRotation. For example, (1,0) to (0,1) gives 90.
     */
    public static float getAngle(Vector2D vector1, Vector2D vector2) {
        double from = Math.atan2(vector1.y, vector1.x);
        double to = Math.atan2(vector2.y, vector2.x);
        // Not wrapped into one turn: from 170 to -170 degrees gives -340, the same turn as 20.
        return (float) Math.toDegrees(to - from);
    }
}
