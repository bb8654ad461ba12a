/*
 * One entry of username, avatar, time, lastreward and uid strings.
 */
package com.dalrira.bbs.entity;

public class SignDetail {
  public String username;
  public String avatar;
  
  public String time;
  public String lastreward;
  public String uid;
}
