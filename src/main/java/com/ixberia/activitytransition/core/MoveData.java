/*
 * Mutable holder pairing a target view with two scale factors, two integer offsets and a duration
 * defaulting to 1000.
 */
package com.ixberia.activitytransition.core;

import android.view.View;

public class MoveData {
    public View toView;
    public float widthScale;
    public float heightScale;
    public int leftDelta;
    public int topDelta;
    public int duration = 1000;
}
