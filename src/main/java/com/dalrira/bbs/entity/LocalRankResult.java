/*
 * A result status carrying the ranked cities in city_list.
 */
package com.dalrira.bbs.entity;

import java.util.List;

public class LocalRankResult extends LocalResult {
    public List<LocalRank> city_list;
}
