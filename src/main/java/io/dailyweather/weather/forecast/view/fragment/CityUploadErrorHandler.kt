/*
 * Error callback for the city name search that only prints the stack trace.
 */
package io.dailyweather.weather.forecast.view.fragment

internal object CityUploadErrorHandler : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
