/*
 * Carries a result and a message, both starting as empty strings.
 */
package com.dalrira.bbs.entity;

public class CollectionResponseInfo extends Entity{
    public String result = "";
    public String message = "";
}
