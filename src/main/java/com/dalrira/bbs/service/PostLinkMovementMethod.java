package com.dalrira.bbs.service;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 帖子、私信正文中的链接点击。只有按在链接上的触摸才被消费；其余触摸交还给 TextView，
 * 使长按复制和列表项的点击仍然有效。
 */
public class PostLinkMovementMethod extends LinkMovementMethod {

	private static PostLinkMovementMethod sInstance;

	public static PostLinkMovementMethod getInstance() {
		if (sInstance == null) {
			sInstance = new PostLinkMovementMethod();
		}
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			if (layout == null) {
				return false;
			}
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
			if (links.length != 0 && x <= layout.getLineRight(line)) {
				if (action == MotionEvent.ACTION_UP) {
					Selection.removeSelection(buffer);
					links[0].onClick(widget);
				} else {
					Selection.setSelection(buffer, buffer.getSpanStart(links[0]),
							buffer.getSpanEnd(links[0]));
				}
				return true;
			}
			Selection.removeSelection(buffer);
			return false;
		}
		if (action == MotionEvent.ACTION_CANCEL) {
			Selection.removeSelection(buffer);
		}
		return false;
	}
}
