/*
 * Stand-in for androidx.databinding:viewbinding (not served here), which PowerMenu's generated bindings
 * implement: a binding hands out its root view.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
