/*
 * Single-method predicate reporting whether a given value is accepted.
 */
package io.dailyweather.weather.forecast.core;

public interface Filter<T>
{
	boolean accept(T t);
}
