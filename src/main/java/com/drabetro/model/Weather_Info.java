/*
 * Reads a city's weather from one flat JSON object into plain strings, using a fixed key per day
 * for today and the next three days rather than an array. Every field comes from optString, so an
 * absent key reads as an empty string and the object always builds. The getters return the stored
 * strings unchanged, and nothing is converted to numbers or dates.
 */
package com.drabetro.model;

import org.json.JSONObject;

/**
 * The weather of a city: today (1) and the next three days (2-4). images1 names today's icon
 * (asset "ct_<images1>.png"); data_now and data_y are today's date in the two calendars.
 */
public class Weather_Info {
	private String city;
	private String images1;
	private String data_now;
	private String data_y;
	private String refreshTime;
	private String week1, week2, week3, week4;
	private String weather1, weather2, weather3, weather4;
	private String temp1, temp2, temp3, temp4;

	/**
	 * The week, weather and temp fields of a day share that day's digit, so week2, weather2 and
	 * temp2 together describe the first of the following days. Callers that build forecast rows
	 * pair the fields by this digit.
	 */
	public Weather_Info(JSONObject json) {
		city = json.optString("city");
		images1 = json.optString("images1");
		data_now = json.optString("data_now");
		data_y = json.optString("data_y");
		// refreshTime is kept as the text the server sends and is never parsed.
		refreshTime = json.optString("refreshTime");
		week1 = json.optString("week1");
		week2 = json.optString("week2");
		week3 = json.optString("week3");
		week4 = json.optString("week4");
		weather1 = json.optString("weather1");
		weather2 = json.optString("weather2");
		weather3 = json.optString("weather3");
		weather4 = json.optString("weather4");
		temp1 = json.optString("temp1");
		temp2 = json.optString("temp2");
		temp3 = json.optString("temp3");
		temp4 = json.optString("temp4");
	}

	public String getCity() {
		return city;
	}

	public String getImages1() {
		return images1;
	}

	public String getData_now() {
		return data_now;
	}

	public String getData_y() {
		return data_y;
	}

	public String getRefreshTime() {
		return refreshTime;
	}

	public String getWeek1() {
		return week1;
	}

	public String getWeek2() {
		return week2;
	}

	public String getWeek3() {
		return week3;
	}

	public String getWeek4() {
		return week4;
	}

	public String getWeather1() {
		return weather1;
	}

	public String getWeather2() {
		return weather2;
	}

	public String getWeather3() {
		return weather3;
	}

	public String getWeather4() {
		return weather4;
	}

	public String getTemp1() {
		return temp1;
	}

	public String getTemp2() {
		return temp2;
	}

	public String getTemp3() {
		return temp3;
	}

	public String getTemp4() {
		return temp4;
	}
}
