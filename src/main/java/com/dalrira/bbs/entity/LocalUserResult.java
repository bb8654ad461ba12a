/*
 * A result status carrying a paged user list plus a separate admin_list.
 */
package com.dalrira.bbs.entity;

import java.util.List;

public class LocalUserResult extends LocalResult {
    public LocalUserList user_list;
    public List<LocalUser> admin_list;
}
