// Stands in for RxPaparazzo 2 (com.miguelbcr.ui.rx_paparazzo2), which no registry here serves.
// single(activity).size(..).crop(..).usingGallery() asks the system for an image
// (ACTION_GET_CONTENT, image/*) through a headless PickerFragment and emits the picked image,
// copied into the app's files, scaled and cropped, as a Response to the activity.
package com.miguelbcr.ui.rx_paparazzo2;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.miguelbcr.ui.rx_paparazzo2.entities.FileData;
import com.miguelbcr.ui.rx_paparazzo2.entities.Options;
import com.miguelbcr.ui.rx_paparazzo2.entities.Response;
import com.miguelbcr.ui.rx_paparazzo2.entities.size.ScreenSize;
import com.miguelbcr.ui.rx_paparazzo2.entities.size.Size;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public final class RxPaparazzo {

    private RxPaparazzo() {
    }

    public static <T extends FragmentActivity> SingleSelectionBuilder<T> single(T activity) {
        return new SingleSelectionBuilder<>(activity);
    }

    public static final class SingleSelectionBuilder<T extends FragmentActivity> {
        private final T activity;
        private Size size = new ScreenSize();
        private Options options;

        SingleSelectionBuilder(T activity) {
            this.activity = activity;
        }

        public SingleSelectionBuilder<T> size(Size size) {
            this.size = size;
            return this;
        }

        /** Crops to options' aspect ratio; without it the image keeps its own shape. */
        public SingleSelectionBuilder<T> crop(Options options) {
            this.options = options;
            return this;
        }

        /**
         * Opens the picker at once on the main thread (callers subscribe on a background
         * scheduler, which the fragment transaction may not run on); the single Response is
         * kept until subscribed, so a late subscriber still gets it.
         */
        public Observable<Response<T, FileData>> usingGallery() {
            AsyncSubject<Response<T, FileData>> subject = AsyncSubject.create();
            PickerFragment<T> fragment = new PickerFragment<>();
            fragment.size = size;
            fragment.options = options;
            fragment.subject = subject;
            Runnable open = () -> {
                activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
                fragment.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                        PickerFragment.REQUEST_IMAGE);
            };
            if (Looper.myLooper() == Looper.getMainLooper()) open.run();
            else new Handler(Looper.getMainLooper()).post(open);
            return subject;
        }
    }
}
