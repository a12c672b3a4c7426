/*
 * Single-method source that produces a value of type T on demand.
 */
package io.dailyweather.weather.forecast.core;

public interface Supplier<T> 
{
	T get();
}
