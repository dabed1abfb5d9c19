// Stand-in for Firebase Storage's StorageTask: a gms Task that runs its work on the main looper, reports progress and can be cancelled.
package com.google.firebase.storage;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Unlike Firebase's StorageTask, this task cannot be paused or resumed, its current snapshot
 * cannot be read, and its listeners cannot be removed; the work runs in one posted step and ends
 * in success, failure or cancellation.
 */
public abstract class StorageTask<ResultT> extends Task<ResultT> {

    private final CancellationTokenSource cancellation = new CancellationTokenSource();
    private final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>(cancellation.getToken());
    private final List<OnProgressListener<? super ResultT>> progressListeners = new CopyOnWriteArrayList<>();
    private volatile boolean cancelled;

    StorageTask() {
        FirebaseStorage.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                try {
                    source.trySetResult(work());
                } catch (Exception e) {
                    source.trySetException(e);
                }
            }
        });
    }

    /** The work itself; runs once on the main looper unless cancelled first. */
    abstract ResultT work() throws Exception;

    /**
     * Listeners are called directly, one after another, on the thread running work. Firebase posts
     * progress callbacks to the main thread unless an executor is given.
     */
    void progress(ResultT snapshot) {
        for (OnProgressListener<? super ResultT> l : progressListeners) {
            l.onProgress(snapshot);
        }
    }

    private Task<ResultT> task() {
        return source.getTask();
    }

    public boolean cancel() {
        if (isComplete()) {
            return false;
        }
        cancelled = true;
        cancellation.cancel();
        return true;
    }

    /**
     * Only the plain overload exists here; Firebase also accepts an Activity or an Executor for
     * progress listeners.
     */
    public StorageTask<ResultT> addOnProgressListener(@NonNull OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnSuccessListener(@NonNull OnSuccessListener<? super ResultT> listener) {
        task().addOnSuccessListener(listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnSuccessListener(@NonNull Activity activity, @NonNull OnSuccessListener<? super ResultT> listener) {
        task().addOnSuccessListener(activity, listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnSuccessListener(@NonNull Executor executor, @NonNull OnSuccessListener<? super ResultT> listener) {
        task().addOnSuccessListener(executor, listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnFailureListener(@NonNull OnFailureListener listener) {
        task().addOnFailureListener(listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnFailureListener(@NonNull Activity activity, @NonNull OnFailureListener listener) {
        task().addOnFailureListener(activity, listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener listener) {
        task().addOnFailureListener(executor, listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnCompleteListener(@NonNull OnCompleteListener<ResultT> listener) {
        task().addOnCompleteListener(listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnCompleteListener(@NonNull Activity activity, @NonNull OnCompleteListener<ResultT> listener) {
        task().addOnCompleteListener(activity, listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnCompleteListener(@NonNull Executor executor, @NonNull OnCompleteListener<ResultT> listener) {
        task().addOnCompleteListener(executor, listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnCanceledListener(@NonNull OnCanceledListener listener) {
        task().addOnCanceledListener(listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnCanceledListener(@NonNull Activity activity, @NonNull OnCanceledListener listener) {
        task().addOnCanceledListener(activity, listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnCanceledListener(@NonNull Executor executor, @NonNull OnCanceledListener listener) {
        task().addOnCanceledListener(executor, listener);
        return this;
    }

    @NonNull
    @Override
    public <C> Task<C> continueWith(@NonNull Continuation<ResultT, C> continuation) {
        return task().continueWith(continuation);
    }

    @NonNull
    @Override
    public <C> Task<C> continueWith(@NonNull Executor executor, @NonNull Continuation<ResultT, C> continuation) {
        return task().continueWith(executor, continuation);
    }

    @NonNull
    @Override
    public <C> Task<C> continueWithTask(@NonNull Continuation<ResultT, Task<C>> continuation) {
        return task().continueWithTask(continuation);
    }

    @NonNull
    @Override
    public <C> Task<C> continueWithTask(@NonNull Executor executor, @NonNull Continuation<ResultT, Task<C>> continuation) {
        return task().continueWithTask(executor, continuation);
    }

    @NonNull
    @Override
    public <C> Task<C> onSuccessTask(@NonNull SuccessContinuation<ResultT, C> continuation) {
        return task().onSuccessTask(continuation);
    }

    @NonNull
    @Override
    public <C> Task<C> onSuccessTask(@NonNull Executor executor, @NonNull SuccessContinuation<ResultT, C> continuation) {
        return task().onSuccessTask(executor, continuation);
    }

    @Override
    public Exception getException() {
        return task().getException();
    }

    @Override
    public ResultT getResult() {
        return task().getResult();
    }

    @Override
    public <X extends Throwable> ResultT getResult(@NonNull Class<X> exceptionType) throws X {
        return task().getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        return task().isCanceled();
    }

    @Override
    public boolean isComplete() {
        return task().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task().isSuccessful();
    }
}
