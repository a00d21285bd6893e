/*
 * Receives RxPaparazzo photo responses typed to CadastroEditActivity and hands each one to that
 * class's static onPhotoResult, so it keeps no state and any instance behaves alike.
 */
package elsalor.autotrac.mobile.elsalor;

import com.miguelbcr.ui.rx_paparazzo2.entities.FileData;
import com.miguelbcr.ui.rx_paparazzo2.entities.Response;

import io.reactivex.functions.Consumer;

final class CadastroEditResponseConsumer implements Consumer<Response<CadastroEditActivity, FileData>> {

    private final void consume(Response<CadastroEditActivity, FileData> response) throws Exception {
        CadastroEditActivity.onPhotoResult(response);
    }

    public CadastroEditResponseConsumer() {
    }

    @Override
    public final void accept(Response<CadastroEditActivity, FileData> value) throws Exception {
        consume(value);
    }
}
