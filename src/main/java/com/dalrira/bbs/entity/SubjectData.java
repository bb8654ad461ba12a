/*
 * Pairs a type number with SubjectBean and ApkBean references.
 */
package com.dalrira.bbs.entity;

public class SubjectData {
  public int type;
  public SubjectBean subjectBean;
  public ApkBean apkBean;
}
