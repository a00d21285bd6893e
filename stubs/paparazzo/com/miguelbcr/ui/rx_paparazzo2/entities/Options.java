// Stands in for RxPaparazzo 2's crop Options (the library is served by no registry here): the
// aspect ratio the picked image is centre-cropped to.
package com.miguelbcr.ui.rx_paparazzo2.entities;

public class Options {
    private int aspectRatioX;
    private int aspectRatioY;

    // The crop is done without a crop screen, so there is no toolbar to colour or title.
    public void setToolbarColor(int color) {
    }

    public void setToolbarTitle(String title) {
    }

    public void setAspectRatio(int x, int y) {
        aspectRatioX = x;
        aspectRatioY = y;
    }

    public int getAspectRatioX() {
        return aspectRatioX;
    }

    public int getAspectRatioY() {
        return aspectRatioY;
    }
}
