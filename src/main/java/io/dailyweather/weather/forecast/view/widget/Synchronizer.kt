package io.dailyweather.weather.forecast.view.widget

import java.lang.ref.WeakReference

/**
 * Keeps registered views in step: an update from one is passed to every other one still alive.
 */
class Synchronizer private constructor() {

    interface Synchronizable {
        fun onUpdate(update: Int)
    }

    private val synchronizables = mutableListOf<WeakReference<Synchronizable>>()

    fun registerSynchronizable(synchronizable: Synchronizable) {
        synchronizables.add(WeakReference(synchronizable))
    }

    fun update(sender: Synchronizable, update: Int) {
        synchronizables.removeAll { it.get() == null }
        synchronizables.mapNotNull { it.get() }.filter { it !== sender }.forEach { it.onUpdate(update) }
    }

    companion object {
        private val instance = Synchronizer()

        @JvmStatic
        fun getInstance() = instance
    }
}
