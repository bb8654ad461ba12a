package com.dalrira.bbs;

/**
 * Sharing constants
 */
public interface ShareConstanse {
}
