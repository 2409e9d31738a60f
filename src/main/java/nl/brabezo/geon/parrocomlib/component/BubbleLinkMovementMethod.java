/*
 * A link movement method that maps a touch-down or touch-up point to a text offset. A clickable
 * span at that offset is selected on down and clicked on up. Touches anywhere else fall through to
 * the TextView's own click listener. It returns true only when a link was hit.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class BubbleLinkMovementMethod extends LinkMovementMethod {

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP ||
				action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Converts view coordinates to layout coordinates by subtracting the padding and
			// adding the scroll offset.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			// getOffsetForHorizontal returns the nearest offset even past a line's end. This check
			// stops taps in the empty space to the right of the text from hitting a span at the
			// end of the line.
			boolean linkPressed = layout.getLineRight(line) > x;
			if (linkPressed) {
				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					} else if (action == MotionEvent.ACTION_DOWN) {
						Selection.setSelection(buffer,
								buffer.getSpanStart(link[0]),
								buffer.getSpanEnd(link[0]));
					}
					return true;
				}
				Selection.removeSelection(buffer);
				// Reached on both down and up events when no link is under the touch.
				widget.callOnClick();
			} else {
				// Past the end of the line, the first SecondClickSpan in the whole text, if there
				// is one, is selected before the click listener is called.
				SecondClickSpan[] span2 = buffer.getSpans(0, buffer.length(), SecondClickSpan.class);
				if (span2.length == 0) {
					widget.callOnClick();
				} else {
					Selection.setSelection(buffer,
							buffer.getSpanStart(span2[0]),
							buffer.getSpanEnd(span2[0]));
					widget.callOnClick();
				}
			}
		}
		return false;
	}

	@Override
	public void initialize(TextView widget, Spannable text) {
		// Clears any selection left over from earlier, so no span starts out highlighted.
		Selection.removeSelection(text);
	}
}
