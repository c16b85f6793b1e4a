/*
 * Wraps one inflated setting_list_item layout. inflate builds the view tree and passes it to bind.
 * bind looks up the box, icon and text children by id and keeps them in final fields, so callers
 * reach them without repeated lookups.
 */
package com.obvilor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvilor.app.R;

public final class SettingListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout boxView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView text1;

  private SettingListItemBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout boxView,
      @NonNull ImageView iconView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.boxView = boxView;
    this.iconView = iconView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The root is the layout's top ConstraintLayout, the same view that was passed to bind.
    return rootView;
  }

  @NonNull
  public static SettingListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root's layout params are not taken from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the new root itself rather than the parent, which
    // is what bind needs; attaching is then done by hand.
    View root = inflater.inflate(R.layout.setting_list_item, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingListItemBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.box_view;
      LinearLayout boxView = ViewBindings.findChildViewById(rootView, id);
      if (boxView == null) {
        break missingId;
      }

      id = R.id.icon_view;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      // The cast requires rootView to be a ConstraintLayout; any other view type fails here with a
      // ClassCastException.
      return new SettingListItemBinding((ConstraintLayout) rootView, boxView, iconView, text1);
    }
    // id still holds the last id tried, so the message names the first absent child, in
    // package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
