/*
 * Gives typed access to the exchange rate fragment layout. inflate loads it and bind checks five
 * ids under the LinearLayout root. bind keeps the one EditText and four TextViews in final fields,
 * or throws on the first one that is absent.
 */
package com.talmevan.calculator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmevan.calculator.R;

public final class FragmentExchangeRateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etAmount;

  @NonNull
  public final TextView tvConvertedAmount;

  @NonNull
  public final TextView tvFromCurrency;

  @NonNull
  public final TextView tvToCurrency;

  @NonNull
  public final TextView tvUpdatedAt;

  /**
   * Private, so every instance comes from bind with all five views found.
   */
  private FragmentExchangeRateBinding(@NonNull LinearLayout rootView, @NonNull EditText etAmount,
      @NonNull TextView tvConvertedAmount, @NonNull TextView tvFromCurrency,
      @NonNull TextView tvToCurrency, @NonNull TextView tvUpdatedAt) {
    this.rootView = rootView;
    this.etAmount = etAmount;
    this.tvConvertedAmount = tvConvertedAmount;
    this.tvFromCurrency = tvFromCurrency;
    this.tvToCurrency = tvToCurrency;
    this.tvUpdatedAt = tvUpdatedAt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExchangeRateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without letting the inflater attach, then adds the root to parent only when
   * attachToParent is true; parent must be non-null in that case.
   */
  @NonNull
  public static FragmentExchangeRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_exchange_rate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExchangeRateBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error message.
    int id;
    missingId: {
      id = R.id.etAmount;
      // etAmount must be an EditText in the layout. A view of another class under this id fails
      // this assignment with a ClassCastException instead of reaching the missing-view path.
      EditText etAmount = ViewBindings.findChildViewById(rootView, id);
      if (etAmount == null) {
        break missingId;
      }

      id = R.id.tvConvertedAmount;
      TextView tvConvertedAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvConvertedAmount == null) {
        break missingId;
      }

      id = R.id.tvFromCurrency;
      TextView tvFromCurrency = ViewBindings.findChildViewById(rootView, id);
      if (tvFromCurrency == null) {
        break missingId;
      }

      id = R.id.tvToCurrency;
      TextView tvToCurrency = ViewBindings.findChildViewById(rootView, id);
      if (tvToCurrency == null) {
        break missingId;
      }

      id = R.id.tvUpdatedAt;
      TextView tvUpdatedAt = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdatedAt == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root fails here even after
      // all lookups pass.
      return new FragmentExchangeRateBinding((LinearLayout) rootView, etAmount, tvConvertedAmount,
          tvFromCurrency, tvToCurrency, tvUpdatedAt);
    }
    // If only tvUpdatedAt is absent, the four earlier lookups pass and the message names it in the
    // form package:id/tvUpdatedAt.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
