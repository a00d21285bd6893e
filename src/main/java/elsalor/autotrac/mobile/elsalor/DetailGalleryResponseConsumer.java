/*
 * Receives RxPaparazzo photo responses typed to DetailGalleryActivity and passes each one to that
 * class's static onPhotoResult, so it keeps no state and any instance behaves alike.
 */
package elsalor.autotrac.mobile.elsalor;

import com.miguelbcr.ui.rx_paparazzo2.entities.FileData;
import com.miguelbcr.ui.rx_paparazzo2.entities.Response;

import io.reactivex.functions.Consumer;

final class DetailGalleryResponseConsumer implements Consumer<Response<DetailGalleryActivity, FileData>> {

    private final void consume(Response<DetailGalleryActivity, FileData> response) throws Exception {
        DetailGalleryActivity.onPhotoResult(response);
    }

    public DetailGalleryResponseConsumer() {
    }

    @Override
    public final void accept(Response<DetailGalleryActivity, FileData> value) throws Exception {
        consume(value);
    }
}
