/*
 * Single-method callback that hands a Rect to whatever object does the scrolling.
 */
package org.pelrirel.period28;

import android.graphics.Rect;

public interface ScrollByListener {
    void scrollTheScrollViewBy(Rect desiredRect);
}
