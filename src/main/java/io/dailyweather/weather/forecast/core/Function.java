/*
 * Single-method mapping from one input value to one result.
 */
package io.dailyweather.weather.forecast.core;

public interface Function<T, R> 
{
	R apply(T t);
}
