// Stand-in for androidx.work.RxWorker (work-rxjava2; no release matching the served
// work-runtime 2.7.1): a worker whose work is a Single.
package androidx.work;

import android.content.Context;

import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class RxWorker extends ListenableWorker {

    private Disposable running;

    public RxWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /** The work; it is subscribed to on the worker's background executor. */
    public abstract Single<Result> createWork();

    @Override
    public ListenableFuture<Result> startWork() {
        final SettableFuture<Result> future = SettableFuture.create();
        // The scheduler is fixed here, while the real RxWorker takes it from an overridable
        // getBackgroundScheduler().
        running = createWork()
                .subscribeOn(Schedulers.from(getBackgroundExecutor()))
                .subscribe(future::set, future::setException);
        return future;
    }

    @Override
    public void onStopped() {
        Disposable d = running;
        if (d != null) {
            d.dispose();
        }
    }
}
