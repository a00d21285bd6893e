// Part of the RxPaparazzo 2 stand-in (the library is served by no registry here): a headless
// fragment that starts the image picker for a result, copies the returned image into the app's
// files, scales it to the asked Size, centre-crops it to the Options' aspect ratio, writes it as
// JPEG and emits the Response.
package com.miguelbcr.ui.rx_paparazzo2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.miguelbcr.ui.rx_paparazzo2.entities.FileData;
import com.miguelbcr.ui.rx_paparazzo2.entities.Options;
import com.miguelbcr.ui.rx_paparazzo2.entities.Response;
import com.miguelbcr.ui.rx_paparazzo2.entities.size.Size;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.subjects.AsyncSubject;

/** Public with a no-argument constructor, as the FragmentManager requires. */
public class PickerFragment<T extends FragmentActivity> extends Fragment {
    static final int REQUEST_IMAGE = 0x7a1;

    Size size;
    Options options;
    AsyncSubject<Response<T, FileData>> subject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across a configuration change, so getActivity() is the current activity instance.
        setRetainInstance(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        T target = (T) getActivity();
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        // Recreated after the process died: the subscriber is gone too.
        if (subject == null) return;
        try {
            FileData file = resultCode == Activity.RESULT_OK
                    ? new FileData(save(target, data.getData())) : null;
            subject.onNext(new Response<>(target, resultCode, file));
            subject.onComplete();
        } catch (Exception e) {
            subject.onError(e);
        }
    }

    private File save(Context context, Uri uri) throws IOException {
        File copy = File.createTempFile("picked", null, context.getCacheDir());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(copy, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            copy.delete();
            throw new IOException("Not an image: " + uri);
        }

        // Centre window of the asked aspect ratio, in source pixels.
        int w = bounds.outWidth, h = bounds.outHeight;
        if (options != null && options.getAspectRatioX() > 0 && options.getAspectRatioY() > 0) {
            int x = options.getAspectRatioX(), y = options.getAspectRatioY();
            if ((long) w * y > (long) h * x) w = (int) ((long) h * x / y);
            else h = (int) ((long) w * y / x);
        }
        // Scaled down, keeping the shape, to fit the asked size.
        Point max = size.bounds(context);
        float scale = Math.min(1f, Math.min((float) max.x / w, (float) max.y / h));
        int outW = Math.max(1, Math.round(w * scale)), outH = Math.max(1, Math.round(h * scale));

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (w / (decode.inSampleSize * 2) >= outW && h / (decode.inSampleSize * 2) >= outH)
            decode.inSampleSize *= 2;
        Bitmap full = decode(copy, decode);
        copy.delete();
        if (full == null) throw new IOException("Not an image: " + uri);

        float k = (float) full.getWidth() / bounds.outWidth;
        int cw = Math.min(full.getWidth(), Math.max(1, Math.round(w * k)));
        int ch = Math.min(full.getHeight(), Math.max(1, Math.round(h * k)));
        Bitmap cropped = Bitmap.createBitmap(full, (full.getWidth() - cw) / 2, (full.getHeight() - ch) / 2, cw, ch);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, outW, outH, true);

        File file = new File(context.getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!scaled.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException("JPEG not written");
        }
        return file;
    }

    // Read through a buffered stream: Robolectric's native graphics can't take a file descriptor.
    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
