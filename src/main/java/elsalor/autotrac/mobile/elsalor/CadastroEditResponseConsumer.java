package elsalor.autotrac.mobile.elsalor;

import com.miguelbcr.ui.rx_paparazzo2.entities.Response;

import io.reactivex.functions.Consumer;

/**
 * Forwards each photo picker Response to a static handler on CadastroEditActivity; no activity
 * instance is held, so it keeps nothing alive.
 */
final class CadastroEditResponseConsumer implements Consumer {

    private final void consume(Object value) throws Exception {
        CadastroEditActivity.onPhotoResult((Response) value);
    }

    public CadastroEditResponseConsumer() {
    }

    @Override
    public final void accept(Object value) throws Exception {
        consume(value);
    }
}
