/*
 * Bundles a city detail response: city info, apply flag, member info and threads.
 */
package com.dalrira.bbs.entity;

public class LocalDetail extends LocalResult {
    public LocalCityInfo city_info;
    public String boolapply;
    public LocalMyInfo my_info;
    public LocalThreadList thread_list;

}
