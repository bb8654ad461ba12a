/*
 * A result status carrying hot and full city lists plus a single my_info entry.
 */
package com.dalrira.bbs.entity;

import java.util.ArrayList;

public class LocationCityInfoList extends LocalResult {
    public ArrayList<LocationCityInfo> hot_list;
    public ArrayList<LocationCityInfo> city_list;
    public LocationCityInfo my_info;

}
