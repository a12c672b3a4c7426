package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

/** Stand-in for Play Core's ReviewManager (store review is not rebuilt): every request fails. */
public class ReviewManager {
	public Task<ReviewInfo> requestReviewFlow() {
		return new Task<>();
	}

	public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
		return new Task<>();
	}
}
