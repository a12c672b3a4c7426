package com.google.android.play.core.review;

import android.content.Context;

/** Stand-in for Play Core's ReviewManagerFactory (store review is not rebuilt). */
public class ReviewManagerFactory {
	public static ReviewManager create(Context context) {
		return new ReviewManager();
	}
}
