package elsalor.autotrac.mobile.elsalor;

import com.miguelbcr.ui.rx_paparazzo2.entities.Response;

import io.reactivex.functions.Consumer;

/**
 * Routes each photo picker Response to a static handler on DetailGalleryActivity without holding
 * any activity reference.
 */
final class DetailGalleryResponseConsumer implements Consumer {

    private final void consume(Object o) throws Exception {
        DetailGalleryActivity.onPhotoResult((Response)o);
    }

    public DetailGalleryResponseConsumer() {
    }

    @Override
    public final void accept(Object value) throws Exception {
        consume(value);
    }
}
