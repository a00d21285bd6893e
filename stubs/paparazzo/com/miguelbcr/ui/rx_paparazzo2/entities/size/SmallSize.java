// Stands in for RxPaparazzo 2's SmallSize (the library is served by no registry here): scale the
// picked image down to fit an eighth of the screen's width and height.
package com.miguelbcr.ui.rx_paparazzo2.entities.size;

public class SmallSize extends Size {
    public SmallSize() {
        super(8);
    }
}
