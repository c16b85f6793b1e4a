// Stand-in for the androidx viewbinding library, which is not published on Maven Central.
package androidx.viewbinding;

import android.view.View;

/**
 * A generated binding: gives the root view of its layout.
 */
public interface ViewBinding {
    View getRoot();
}
