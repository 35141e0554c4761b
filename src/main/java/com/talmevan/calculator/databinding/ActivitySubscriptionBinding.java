/*
 * Holds typed references to the views of the subscription screen layout. inflate builds the view
 * tree and passes it to bind. bind checks each required id in turn and creates an instance only
 * when all thirteen children are found; otherwise it throws with the missing resource's name.
 */
package com.talmevan.calculator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmevan.calculator.R;

public final class ActivitySubscriptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as TextView, so the element under this id may be a TextView or any subclass of it,
   * such as Button; any other class makes bind fail on the cast.
   */
  @NonNull
  public final TextView btnContinue;

  /**
   * Needs a Button or subclass in the layout; a plain TextView under this id would pass the null
   * check but fail the cast in bind.
   */
  @NonNull
  public final Button btnManage;

  @NonNull
  public final LinearLayout buyBar;

  @NonNull
  public final LinearLayout payBox;

  @NonNull
  public final LinearLayout plansContainer;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView subBack;

  @NonNull
  public final TextView subHistory;

  @NonNull
  public final TextView tvChoose;

  @NonNull
  public final TextView tvFeatures;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvSecure;

  @NonNull
  public final TextView tvStatus;

  /**
   * Reached only from bind once every view is known to be present. Most parameters are TextView,
   * so a reordered call would compile yet put views in the wrong fields.
   */
  private ActivitySubscriptionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnContinue, @NonNull Button btnManage, @NonNull LinearLayout buyBar,
      @NonNull LinearLayout payBox, @NonNull LinearLayout plansContainer,
      @NonNull ProgressBar progress, @NonNull TextView subBack, @NonNull TextView subHistory,
      @NonNull TextView tvChoose, @NonNull TextView tvFeatures, @NonNull TextView tvHint,
      @NonNull TextView tvSecure, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.btnManage = btnManage;
    this.buyBar = buyBar;
    this.payBox = payBox;
    this.plansContainer = plansContainer;
    this.progress = progress;
    this.subBack = subBack;
    this.subHistory = subHistory;
    this.tvChoose = tvChoose;
    this.tvFeatures = tvFeatures;
    this.tvHint = tvHint;
    this.tvSecure = tvSecure;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, which may be null here, serves only for layout params; the root is added by hand
    // below so that bind gets the inflated root rather than parent.
    View root = inflater.inflate(R.layout.activity_subscription, parent, false);
    // A true flag with a null parent fails at addView, so callers that attach must supply a
    // container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubscriptionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is rewritten before every lookup, so when a check breaks out it holds the id of the first
    // absent view in this order; for example, if only tvHint is missing, every earlier lookup
    // succeeds and id is R.id.tvHint at the throw.
    missingId: {
      id = R.id.btnContinue;
      TextView btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btnManage;
      Button btnManage = ViewBindings.findChildViewById(rootView, id);
      if (btnManage == null) {
        break missingId;
      }

      id = R.id.buyBar;
      LinearLayout buyBar = ViewBindings.findChildViewById(rootView, id);
      if (buyBar == null) {
        break missingId;
      }

      id = R.id.payBox;
      LinearLayout payBox = ViewBindings.findChildViewById(rootView, id);
      if (payBox == null) {
        break missingId;
      }

      id = R.id.plansContainer;
      LinearLayout plansContainer = ViewBindings.findChildViewById(rootView, id);
      if (plansContainer == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.subBack;
      TextView subBack = ViewBindings.findChildViewById(rootView, id);
      if (subBack == null) {
        break missingId;
      }

      id = R.id.subHistory;
      TextView subHistory = ViewBindings.findChildViewById(rootView, id);
      if (subHistory == null) {
        break missingId;
      }

      id = R.id.tvChoose;
      TextView tvChoose = ViewBindings.findChildViewById(rootView, id);
      if (tvChoose == null) {
        break missingId;
      }

      id = R.id.tvFeatures;
      TextView tvFeatures = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatures == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvSecure;
      TextView tvSecure = ViewBindings.findChildViewById(rootView, id);
      if (tvSecure == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout here, so a root of another class throws a
      // ClassCastException even when all thirteen children were found.
      return new ActivitySubscriptionBinding((LinearLayout) rootView, btnContinue, btnManage,
          buyBar, payBox, plansContainer, progress, subBack, subHistory, tvChoose, tvFeatures,
          tvHint, tvSecure, tvStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the stored id into its full resource name, e.g.
    // "com.talmevan.calculator:id/tvHint", so the message points at the exact view that bind could
    // not find.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
