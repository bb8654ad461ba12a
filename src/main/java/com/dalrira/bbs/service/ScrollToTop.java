/*
 * Declares one callback, scrollToTop, that an implementer uses to bring its scrollable content
 * back to the top.
 */
package com.dalrira.bbs.service;

public interface ScrollToTop {

	void scrollToTop();
}
