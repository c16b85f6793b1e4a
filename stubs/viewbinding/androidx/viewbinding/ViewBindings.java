// Stand-in for the androidx viewbinding library, which is not published on Maven Central.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lookup used by generated bindings.
 */
public class ViewBindings {

    private ViewBindings() {
    }

    /**
     * Searches the children of rootView, each with its own subtree, and returns the first view
     * with the id. rootView itself is never matched, and a rootView that is not a ViewGroup gives
     * null.
     */
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup rootViewGroup = (ViewGroup) rootView;
        int childCount = rootViewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            T view = rootViewGroup.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
