/*
 * Wraps the activity_contents layout so callers get its root and toolbar without their own
 * lookups. inflate creates the view tree and passes it to bind. bind checks that the toolbar
 * exists and, if it does not, throws with the toolbar's resource name.
 */
package com.obvilor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvilor.app.R;

/**
 * Binding for R.layout.activity_contents. It holds the root LinearLayout and the toolbar; the
 * fragment container is reached only through R.id.constraint.
 */
public final class ActivityContentsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind, after the toolbar lookup has succeeded.
   */
  private ActivityContentsBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContentsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout parameters on the layout's root are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated with attachToParent false and only then added by hand, so bind()
    // always gets the layout's own root. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_contents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContentsBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.toolbar;
      // findChildViewById searches only below rootView, so the toolbar must be a descendant of the
      // root, not the root itself.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the root of the layout to be a LinearLayout.
      return new ActivityContentsBinding((LinearLayout) rootView, toolbar);
    }
    // getResourceName gives the full package:type/name form, so the message names the view that
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
