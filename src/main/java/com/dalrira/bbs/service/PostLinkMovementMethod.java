/*
 * Decides on each touch whether a link span lies under the finger. On down it selects the span's
 * text; on up it clears the selection and runs the span's click. On a miss it returns false so the
 * TextView handles the touch itself, and one shared instance is created on first use.
 */
package com.dalrira.bbs.service;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link clicks in thread and private-letter text. Only touches on a link are consumed; other touches go back to the TextView,
 * so long-press copy and list item clicks still work.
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
			// The touch is moved into layout coordinates by removing the padding and adding the
			// scroll offset, so the line and offset lookups below match the text under the finger.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			if (layout == null) {
				return false;
			}
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
			// getOffsetForHorizontal snaps to the nearest character even beyond a short line's
			// end, so the check against the line's right edge keeps taps in the blank space after
			// a line-ending link from firing it.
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
