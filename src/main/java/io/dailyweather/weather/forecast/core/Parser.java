/*
 * Converts between strings and objects of a given reflected type.
 */
package io.dailyweather.weather.forecast.core;

import java.lang.reflect.Type;

public interface Parser 
{
	<T> T fromString(String sourceString, Type type) throws Exception;
	String toString(Object object);
}
