// Stands in for RxPaparazzo 2's FileData (the library is served by no registry here): the picked
// image, as the JPEG file written into the app's files.
package com.miguelbcr.ui.rx_paparazzo2.entities;

import java.io.File;

public class FileData {
    private final File file;

    public FileData(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
