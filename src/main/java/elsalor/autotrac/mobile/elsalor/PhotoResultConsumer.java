package elsalor.autotrac.mobile.elsalor;

import com.miguelbcr.ui.rx_paparazzo2.entities.Response;

import io.reactivex.functions.Consumer;

/**
 * Forwards the photo picker Response for a product picture to a static DetailProductActivity
 * handler.
 */
final class PhotoResultConsumer implements Consumer {

    private final void consume(Object o) throws Exception {
        DetailProductActivity.onPhotoResult((Response)o);
    }

    public PhotoResultConsumer() {
    }

    @Override
    public final void accept(Object value) throws Exception {
        consume(value);
    }
}
