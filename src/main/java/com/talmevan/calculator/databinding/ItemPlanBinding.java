/*
 * Binds the item_plan layout, whose root is a FrameLayout, to its seven named children: six
 * TextViews and the planRow LinearLayout. inflate creates the tree and bind resolves each child by
 * ID. A layout lacking any one of them fails at bind time with an exception naming that ID, rather
 * than later through a null field.
 */
package com.talmevan.calculator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmevan.calculator.R;

public final class ItemPlanBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView planRadio;

  @NonNull
  public final LinearLayout planRow;

  @NonNull
  public final TextView tvPlanBadge;

  @NonNull
  public final TextView tvPlanDesc;

  @NonNull
  public final TextView tvPlanName;

  @NonNull
  public final TextView tvPlanPer;

  @NonNull
  public final TextView tvPlanPrice;

  private ItemPlanBinding(@NonNull FrameLayout rootView, @NonNull TextView planRadio,
      @NonNull LinearLayout planRow, @NonNull TextView tvPlanBadge, @NonNull TextView tvPlanDesc,
      @NonNull TextView tvPlanName, @NonNull TextView tvPlanPer, @NonNull TextView tvPlanPrice) {
    this.rootView = rootView;
    this.planRadio = planRadio;
    this.planRow = planRow;
    this.tvPlanBadge = tvPlanBadge;
    this.tvPlanDesc = tvPlanDesc;
    this.tvPlanName = tvPlanName;
    this.tvPlanPer = tvPlanPer;
    this.tvPlanPrice = tvPlanPrice;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching while still using the parent's layout params. The
    // explicit addView below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlanBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups go in field order, planRadio through tvPlanPrice. A null result at any step breaks
      // out with id set to that step's ID, so later IDs are never checked.
      id = R.id.planRadio;
      TextView planRadio = ViewBindings.findChildViewById(rootView, id);
      if (planRadio == null) {
        break missingId;
      }

      id = R.id.planRow;
      // The lookup's result type is taken from this variable, so the view with this ID must be a
      // LinearLayout or the assignment throws ClassCastException.
      LinearLayout planRow = ViewBindings.findChildViewById(rootView, id);
      if (planRow == null) {
        break missingId;
      }

      id = R.id.tvPlanBadge;
      TextView tvPlanBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanBadge == null) {
        break missingId;
      }

      id = R.id.tvPlanDesc;
      TextView tvPlanDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanDesc == null) {
        break missingId;
      }

      id = R.id.tvPlanName;
      TextView tvPlanName = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanName == null) {
        break missingId;
      }

      id = R.id.tvPlanPer;
      TextView tvPlanPer = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanPer == null) {
        break missingId;
      }

      id = R.id.tvPlanPrice;
      TextView tvPlanPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanPrice == null) {
        break missingId;
      }

      // The root passed to bind must be a FrameLayout or this cast fails.
      return new ItemPlanBinding((FrameLayout) rootView, planRadio, planRow, tvPlanBadge,
          tvPlanDesc, tvPlanName, tvPlanPer, tvPlanPrice);
    }
    // Only a break reaches here, with id still holding the first ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
