/*
 * Data holder for a version entry: a subject, an update time and its contents.
 */
package com.dalrira.bbs.entity;

public class VersionInfo {
    public String subject;
    public String Updatatime;

    public ConcreteContent contents;
}
