/*
 * Holds typed references to the item_payment layout's root LinearLayout and its five TextViews.
 * inflate builds the tree from the layout resource and passes the root to bind. bind finds each
 * child by ID in turn, and the first missing one makes it throw instead of returning a binding.
 * Fields are final and set once in the private constructor, so a binding keeps pointing at the
 * same views.
 */
package com.talmevan.calculator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmevan.calculator.R;

public final class ItemPaymentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvMeta;

  @NonNull
  public final TextView tvPlan;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTrx;

  private ItemPaymentBinding(@NonNull LinearLayout rootView, @NonNull TextView tvAmount,
      @NonNull TextView tvMeta, @NonNull TextView tvPlan, @NonNull TextView tvStatus,
      @NonNull TextView tvTrx) {
    this.rootView = rootView;
    this.tvAmount = tvAmount;
    this.tvMeta = tvMeta;
    this.tvPlan = tvPlan;
    this.tvStatus = tvStatus;
    this.tvTrx = tvTrx;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the inflater from attaching the root. When attachToParent is true the
    // next step adds it, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPaymentBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so that, on a break, it names the absent view. For example,
    // if tvAmount and tvMeta are found but tvPlan is not, id ends as R.id.tvPlan.
    missingId: {
      id = R.id.tvAmount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tvMeta;
      TextView tvMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvMeta == null) {
        break missingId;
      }

      id = R.id.tvPlan;
      TextView tvPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvPlan == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTrx;
      TextView tvTrx = ViewBindings.findChildViewById(rootView, id);
      if (tvTrx == null) {
        break missingId;
      }

      return new ItemPaymentBinding((LinearLayout) rootView, tvAmount, tvMeta, tvPlan, tvStatus,
          tvTrx);
    }
    // Reached only through a break; getResourceName turns the numeric id into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
