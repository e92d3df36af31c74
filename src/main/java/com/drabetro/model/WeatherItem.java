/*
 * Immutable holder for one forecast day's weekday, weather and temperature strings, kept exactly
 * as the constructor receives them, with no parsing or checks.
 */
package com.drabetro.model;

/**
 * One day of the forecast grid.
 */
public class WeatherItem {
	private String mweek;
	private String mweather;
	private String temp;

	public WeatherItem(String week, String weather, String temp) {
		mweek = week;
		mweather = weather;
		this.temp = temp;
	}

	public String getMweek() {
		return mweek;
	}

	public String getMweather() {
		return mweather;
	}

	public String getTemp() {
		return temp;
	}
}
