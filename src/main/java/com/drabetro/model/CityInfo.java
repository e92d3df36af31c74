/*
 * Parses a province object into its name and the cities under it, each city pairing a display name
 * with the id used to ask for its weather. Only the nested City is Serializable, so a chosen city
 * can be passed or stored on its own without its province.
 */
package com.drabetro.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drabetro.exception.DataInvalidException;

/**
 * A province and its cities, for choosing the weather city.
 */
public class CityInfo {
	private String provinceName;
	private List<City> cityList = new ArrayList<City>();

	/** A province without a name is invalid. */
	public CityInfo(JSONObject json) throws DataInvalidException {
		// optString gives an empty string when the key is missing, so a missing name and an empty
		// one both end in the exception below.
		provinceName = json.optString("provinceName");
		if (provinceName.length() == 0) {
			throw new DataInvalidException("province without name");
		}
		// A missing cityList leaves the list empty, and entries that are not objects are skipped
		// instead of failing the whole province.
		JSONArray array = json.optJSONArray("cityList");
		if (array != null) {
			for (int i = 0, len = array.length(); i < len; i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					cityList.add(new City(item.optString("name"), item.optString("weatherid")));
				}
			}
		}
	}

	public String getProvinceName() {
		return provinceName;
	}

	public List<City> getCityList() {
		return cityList;
	}

	/**
	 * A city and the id its weather is asked by.
	 */
	public static class City implements Serializable {
		private static final long serialVersionUID = 1L;

		private String name;
		private String weatherid;

		public City(String name, String weatherid) {
			this.name = name;
			this.weatherid = weatherid;
		}

		public String getName() {
			return name;
		}

		public String getWeatherid() {
			return weatherid;
		}
	}
}
