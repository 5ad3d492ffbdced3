package com.callavio.premiereapp.Utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view from (fromX, fromY) to (toX, toY), in pixels, along a quadratic curve whose
 * control point is (toX, fromY), so the path bends instead of running straight.
 */
public class ArcTranslate extends Animation {

    private final float fromX, toX, fromY, toY;

    public ArcTranslate(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        fromX = fromXDelta;
        toX = toXDelta;
        fromY = fromYDelta;
        toY = toYDelta;
    }

    @Override
    protected void applyTransformation(float t, Transformation tr) {
        float u = 1 - t;
        // B(t) = u*u*P0 + 2*u*t*P1 + t*t*P2 with P1 = (toX, fromY)
        float x = u * u * fromX + 2 * u * t * toX + t * t * toX;
        float y = u * u * fromY + 2 * u * t * fromY + t * t * toY;
        tr.getMatrix().setTranslate(x, y);
    }
}
