/* Stand-in for Play Core 1.x's Task: already completed with success when it is made. */
package com.google.android.play.core.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }
}
