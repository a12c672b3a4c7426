package com.google.android.play.core.tasks;

/**
 * Stand-in for Play Core's Task (store review is not rebuilt): a task that has completed without
 * success; each listener is told so at once.
 */
public class Task<T> {
	public interface OnCompleteListener<T> {
		void onComplete(Task<T> task);
	}

	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
		listener.onComplete(this);
		return this;
	}

	public boolean isSuccessful() {
		return false;
	}

	public T getResult() {
		throw new IllegalStateException("The store review service is not available");
	}
}
