// Stand-in for Firebase Analytics KTX (com.google.firebase:firebase-analytics-ktx, not served by
// the registry): the logEvent builder extension and ParametersBuilder; the event goes to the
// FirebaseAnalytics stand-in, which sends nothing.
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class ParametersBuilder {
    val bundle = Bundle()
}

inline fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) {
    logEvent(name, ParametersBuilder().apply(block).bundle)
}
