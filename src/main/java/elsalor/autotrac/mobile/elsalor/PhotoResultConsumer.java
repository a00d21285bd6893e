/*
 * Despite its general name, handles only RxPaparazzo responses typed to DetailProductActivity,
 * passing each to that class's static onPhotoResult without keeping any state.
 */
package elsalor.autotrac.mobile.elsalor;

import com.miguelbcr.ui.rx_paparazzo2.entities.FileData;
import com.miguelbcr.ui.rx_paparazzo2.entities.Response;

import io.reactivex.functions.Consumer;

final class PhotoResultConsumer implements Consumer<Response<DetailProductActivity, FileData>> {

    private final void consume(Response<DetailProductActivity, FileData> response) throws Exception {
        DetailProductActivity.onPhotoResult(response);
    }

    public PhotoResultConsumer() {
    }

    @Override
    public final void accept(Response<DetailProductActivity, FileData> value) throws Exception {
        consume(value);
    }
}
