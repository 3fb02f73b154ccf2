/*
 * Walks a view tree depth-first and detaches only background drawables; other drawables, such as
 * an image view's content, keep their callbacks.
 */
package be.ixroza.android.iedereenflandrien.util;

import android.view.View;
import android.view.ViewGroup;

public final class UnbindDrawables {
    /** Available only through static methods. */
    private UnbindDrawables() { }

    /**
     * Drops the drawable callbacks of the view and everything under it, so a closed screen's
     * bitmaps can be freed. A null view (no layout set) is ignored.
     */
    public static void unbindDrawables(View view) {
        if (view == null)
            return;
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // getChildCount is read on every pass, and the recursion goes as deep as the view
            // tree.
            for (int i = 0; i < group.getChildCount(); i++)
                unbindDrawables(group.getChildAt(i));
        }
    }
}
