/*
 * Gives typed access to the four views of the dialog layout: two Buttons and two TextViews under a
 * LinearLayout root. inflate builds the tree and defers to bind, which returns an instance only
 * when every id is found.
 */
package com.talmevan.calculator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmevan.calculator.R;

/**
 * Callers receive either a complete instance or an exception from bind, never one with a null view
 * field.
 */
public final class DialogSmartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnGrantAccessibility;

  @NonNull
  public final Button btnGrantOverlay;

  /**
   * Typed as TextView, so the layout may use a TextView or a subclass under this id; bind's cast
   * rejects anything else.
   */
  @NonNull
  public final TextView btnSmartMinimize;

  @NonNull
  public final TextView tvSmartStatus;

  private DialogSmartBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnGrantAccessibility, @NonNull Button btnGrantOverlay,
      @NonNull TextView btnSmartMinimize, @NonNull TextView tvSmartStatus) {
    this.rootView = rootView;
    this.btnGrantAccessibility = btnGrantAccessibility;
    this.btnGrantOverlay = btnGrantOverlay;
    this.btnSmartMinimize = btnSmartMinimize;
    this.tvSmartStatus = tvSmartStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSmartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSmartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; when attachToParent is true it must be non-null,
    // because addView is called on it next.
    View root = inflater.inflate(R.layout.dialog_smart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSmartBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first records its id, so a break leaves id pointing at the missing view; with
    // both Buttons found and btnSmartMinimize absent, the third check breaks and the message names
    // that id.
    missingId: {
      id = R.id.btnGrantAccessibility;
      Button btnGrantAccessibility = ViewBindings.findChildViewById(rootView, id);
      if (btnGrantAccessibility == null) {
        break missingId;
      }

      id = R.id.btnGrantOverlay;
      Button btnGrantOverlay = ViewBindings.findChildViewById(rootView, id);
      if (btnGrantOverlay == null) {
        break missingId;
      }

      id = R.id.btnSmartMinimize;
      TextView btnSmartMinimize = ViewBindings.findChildViewById(rootView, id);
      if (btnSmartMinimize == null) {
        break missingId;
      }

      id = R.id.tvSmartStatus;
      TextView tvSmartStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSmartStatus == null) {
        break missingId;
      }

      // Casting rootView requires the dialog layout's outermost element to be a LinearLayout.
      return new DialogSmartBinding((LinearLayout) rootView, btnGrantAccessibility,
          btnGrantOverlay, btnSmartMinimize, tvSmartStatus);
    }
    // The message names the missing view by its full resource name, e.g.
    // "com.talmevan.calculator:id/tvSmartStatus".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
