// Stands in for RxPaparazzo 2's ScreenSize (the library is served by no registry here): scale the
// picked image down to fit the screen.
package com.miguelbcr.ui.rx_paparazzo2.entities.size;

public class ScreenSize extends Size {
    public ScreenSize() {
        super(1);
    }
}
