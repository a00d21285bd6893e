/*
 * Turns a JSON string into an OkHttp request body that writes its UTF-8 bytes in chunks of at most
 * 2048. After each chunk it posts the share written so far, as a whole percentage, to the listener
 * on the main thread.
 */
package elsalor.autotrac.mobile.elsalor.web;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A JSON body that reports, on the main thread, the percentage of it written so far.
 */
public class ProgressRequestBody extends RequestBody {
    private static final int CHUNK_SIZE = 2048;

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);
    }

    private final byte[] mContent;
    private final UploadCallbacks mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ProgressRequestBody(String json, UploadCallbacks listener) {
        mContent = json.getBytes(StandardCharsets.UTF_8);
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/json; charset=utf-8");
    }

    @Override
    public long contentLength() {
        return mContent.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        int uploaded = 0;
        while (uploaded < mContent.length) {
            // The last chunk takes whatever is left: 5000 bytes go out as 2048, 2048 and 904.
            int count = Math.min(CHUNK_SIZE, mContent.length - uploaded);
            sink.write(mContent, uploaded, count);
            uploaded += count;
            // Multiplying as long before dividing avoids int overflow. For 5000 bytes the posts
            // are 40, 81 and 100. An empty body skips the loop and posts nothing.
            final int percentage = (int) (100L * uploaded / mContent.length);
            mHandler.post(() -> mListener.onProgressUpdate(percentage));
        }
    }
}
