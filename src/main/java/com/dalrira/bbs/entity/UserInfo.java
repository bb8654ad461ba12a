/*
 * Serializable response holder with a code, a message and a nested block of profile fields. Both
 * constructors set every string field to the empty string, so reading a field never gives null
 * right after construction.
 */
package com.dalrira.bbs.entity;

import java.io.Serializable;

public class UserInfo implements Serializable{
    public String code;
    public String message;
    public Data data;
    /**
     * Data is a non-static inner class, so each instance is tied to an enclosing UserInfo object,
     * and serializing a Data also writes out that enclosing object.
     */
    public class Data implements Serializable{
        public String gender;
        public String resideprovince;
        public String residecity;
        public String residedist;
        public String residecommunity;
        public String birthyear;
        public String birthmonth;
        public String birthday;
        public String mobile;
        public String address;
        public String privacy;
        public String realname;
        public Data() {
            this.gender ="";
            this.resideprovince="";
            this.residecity="";
            this.residedist="";
            this.residecommunity="";
            this.birthyear="";
            this.birthmonth="";
            this.birthday="";
            this.mobile="";
            this.address="";
            this.privacy="";
            this.realname="";
        }
    }
    public UserInfo() {
        this.code="";
        this.message="";
        // Creates the nested Data straight away, so data is never null after construction.
        this.data = new Data();
    }

}
