/*
 * Pairs a city with its section title for a sectioned list; toString gives the city name and needs
 * item set.
 */
package com.drabetro.special;

import com.drabetro.model.CityInfo;

/**
 * 城市列表的一行: a city and the section (province name) it is listed under.
 */
public class SectionListItem {
	public CityInfo.City item;
	public String section;

	public SectionListItem(CityInfo.City item, String section) {
		this.item = item;
		this.section = section;
	}

	@Override
	public String toString() {
		return item.getName();
	}
}
