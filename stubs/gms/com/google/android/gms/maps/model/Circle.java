// Stand-in for Google Play services' Circle (not served here; the real one needs the Play services
// app). A circle as GoogleMap added it: its options, a radius and visibility that can change; the map
// redraws it on each change.
package com.google.android.gms.maps.model;

public abstract class Circle {
    protected final LatLng center;
    protected final float strokeWidth;
    protected final int fillColor;
    protected double radius;
    protected boolean visible = true;

    protected Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        strokeWidth = options.strokeWidth;
        fillColor = options.fillColor;
    }

    public void setRadius(double radius) {
        this.radius = radius;
        changed();
    }

    public double getRadius() {
        return radius;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    protected abstract void changed();
}
