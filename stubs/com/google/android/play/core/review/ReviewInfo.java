package com.google.android.play.core.review;

/** Stand-in for Play Core's ReviewInfo (store review is not rebuilt); none is ever handed out. */
public class ReviewInfo {
}
