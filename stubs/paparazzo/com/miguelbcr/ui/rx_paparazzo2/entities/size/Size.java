// Stands in for RxPaparazzo 2's Size (the library is served by no registry here): the largest
// width and height a picked image is scaled down to, a fraction of the screen.
package com.miguelbcr.ui.rx_paparazzo2.entities.size;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public abstract class Size {
    private final int divisor;

    Size(int divisor) {
        this.divisor = divisor;
    }

    public Point bounds(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(Math.max(1, metrics.widthPixels / divisor), Math.max(1, metrics.heightPixels / divisor));
    }
}
