package velbeto.dribbbleapp.rx;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Scheduler pairs for Observable.compose.
 */
public enum SchedulerProvider {
    /**
     * Work on the io scheduler, results on the main thread.
     */
    ANDROID_BG;

    public <T> Observable.Transformer<T, T> applySchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
