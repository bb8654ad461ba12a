/*
 * A serializable type with no fields or methods of its own.
 */
package com.dalrira.bbs.entity;

import java.io.Serializable;

public class ReplyPostInfo implements Serializable {
}
