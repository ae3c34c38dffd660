/*
 * Handles taps on URLSpans in a TextView. On finger-up the touch point is mapped to a text offset;
 * if a link covers it, the URL goes to the listener and the event is consumed, and all other
 * events fall through to the normal link movement.
 */
package com.zalvevik.app713744883.view;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement for text with links (terms of service, cart notes): a tap on a link hands its
 * URL to the listener instead of opening it.
 */
public class LinkClickMovement extends LinkMovementMethod {

    public interface LinkClickListener {
        void onLinkClicked(String url);
    }

    private final LinkClickListener listener;

    public LinkClickMovement(LinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Removing padding and adding scroll turns view coordinates into layout coordinates,
            // so taps on padded or scrolled text hit the right character.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout != null) {
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
                // Only the first link at the offset is used, and the event is consumed even with
                // no listener, so the default link handling never runs for that tap.
                if (links.length > 0) {
                    if (listener != null) {
                        listener.onLinkClicked(links[0].getURL());
                    }
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
