/*
 * Shared helpers for the tests: a WorkManager that runs its work on the calling thread, the
 * application context, the notifications Robolectric has recorded as posted, and the visible text
 * of one notification flattened into a single string. A test calls syncWorkManager before it
 * schedules work, so the worker's effects are complete when the scheduling call returns. It then
 * reads notifications() or texts() to check what the user would see.
 */
package io.dailyweather.weather.forecast

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SerialExecutor
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executor

/** WorkManager over an in-memory database with synchronous executors: work due now runs inside enqueue. */
fun syncWorkManager(): WorkManagerImpl {
    val sync = SynchronousExecutor()
    // Both the main-thread and the background paths run each runnable inline, so no looper has to
    // be idled to see a worker finish.
    val taskExecutor = object : TaskExecutor {
        private val serial = SerialExecutor(sync)
        override fun postToMainThread(runnable: Runnable) = runnable.run()
        override fun getMainThreadExecutor(): Executor = sync
        override fun executeOnBackgroundThread(runnable: Runnable) = serial.execute(runnable)
        override fun getBackgroundExecutor(): SerialExecutor = serial
    }
    val config = Configuration.Builder().setExecutor(sync).build()
    // setDelegate makes later WorkManager.getInstance calls from app code return this instance
    // instead of building their own.
    return WorkManagerImpl(ApplicationProvider.getApplicationContext(), config, taskExecutor, true)
        .also { WorkManagerImpl.setDelegate(it) }
}

val context: Context get() = ApplicationProvider.getApplicationContext()

fun notifications(): List<Notification> =
    shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

/** Every text a notification shows: its title, text and big text, and the texts of its custom view. */
fun Notification.texts(): String {
    val shown = mutableListOf<CharSequence?>()
    listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT, Notification.EXTRA_BIG_TEXT).forEach { shown += extras.getCharSequence(it) }
    fun walk(v: View) {
        if (v is TextView) shown += v.text
        if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
    }
    contentView?.let { walk(it.apply(context, FrameLayout(context))) }
    // Extras that are missing are dropped before joining, so a notification with only a title and
    // a text gives "title | text".
    return shown.filterNotNull().joinToString(" | ")
}
