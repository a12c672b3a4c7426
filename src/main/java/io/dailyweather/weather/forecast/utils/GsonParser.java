package io.dailyweather.weather.forecast.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.dailyweather.weather.forecast.core.Parser;
import io.dailyweather.weather.forecast.core.Utils;

import java.lang.reflect.Type;

public class GsonParser implements Parser
{
	private final Gson gson;
	
	public GsonParser()
	{
		this.gson = new Gson();
	}
	
	public GsonParser(final Gson gson)
	{
		this.gson = gson;
	}
	
	@Override
	public <T> T fromString(String sourceString, Type type) throws JsonSyntaxException 
	{
		// Input that Utils.isEmpty reports empty yields null without calling Gson; malformed JSON
		// throws JsonSyntaxException.
		if (Utils.isEmpty(sourceString))
		{
		    return null;
		}
		
		// The result is unchecked, so a mismatched type only fails later as ClassCastException at
		// the caller.
		return gson.fromJson(sourceString, type);
	}

	@Override
	public String toString(final Object object) 
	{
		return gson.toJson(object);
	}
}
