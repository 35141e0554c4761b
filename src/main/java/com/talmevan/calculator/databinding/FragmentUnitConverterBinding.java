/*
 * Gives typed access to the unit converter fragment layout, whose root is a ScrollView holding
 * eight TextViews found by id. inflate loads the layout and passes the root to bind. bind looks up
 * each id in a fixed order and returns a binding only when all eight are present; otherwise it
 * throws, naming the first one absent. All references are final, so the binding's views always
 * match the hierarchy it was built from.
 */
package com.talmevan.calculator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmevan.calculator.R;

public final class FragmentUnitConverterBinding implements ViewBinding {
  /**
   * A ScrollView hosts only one direct child, so the TextViews sit deeper in the hierarchy and are
   * reached by searching descendants.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView catArea;

  @NonNull
  public final TextView catLength;

  @NonNull
  public final TextView catPower;

  @NonNull
  public final TextView catPressure;

  @NonNull
  public final TextView catSpeed;

  @NonNull
  public final TextView catTemperature;

  @NonNull
  public final TextView catVolume;

  @NonNull
  public final TextView catWeight;

  /**
   * Private; called only from bind, with the views in the same order as the parameters.
   */
  private FragmentUnitConverterBinding(@NonNull ScrollView rootView, @NonNull TextView catArea,
      @NonNull TextView catLength, @NonNull TextView catPower, @NonNull TextView catPressure,
      @NonNull TextView catSpeed, @NonNull TextView catTemperature, @NonNull TextView catVolume,
      @NonNull TextView catWeight) {
    this.rootView = rootView;
    this.catArea = catArea;
    this.catLength = catLength;
    this.catPower = catPower;
    this.catPressure = catPressure;
    this.catSpeed = catSpeed;
    this.catTemperature = catTemperature;
    this.catVolume = catVolume;
    this.catWeight = catWeight;
  }

  /**
   * Returns the ScrollView that bind cast and stored.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUnitConverterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null, because the root is added by an explicit
   * addView after a detached inflate.
   */
  @NonNull
  public static FragmentUnitConverterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_unit_converter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a failed lookup leaves the root already attached to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentUnitConverterBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error message.
    int id;
    // Lookups run in declaration order, catArea first and catWeight last, and a break keeps the id
    // of the lookup that just failed.
    missingId: {
      id = R.id.catArea;
      TextView catArea = ViewBindings.findChildViewById(rootView, id);
      if (catArea == null) {
        break missingId;
      }

      id = R.id.catLength;
      TextView catLength = ViewBindings.findChildViewById(rootView, id);
      if (catLength == null) {
        break missingId;
      }

      id = R.id.catPower;
      TextView catPower = ViewBindings.findChildViewById(rootView, id);
      if (catPower == null) {
        break missingId;
      }

      id = R.id.catPressure;
      TextView catPressure = ViewBindings.findChildViewById(rootView, id);
      if (catPressure == null) {
        break missingId;
      }

      id = R.id.catSpeed;
      TextView catSpeed = ViewBindings.findChildViewById(rootView, id);
      if (catSpeed == null) {
        break missingId;
      }

      id = R.id.catTemperature;
      TextView catTemperature = ViewBindings.findChildViewById(rootView, id);
      if (catTemperature == null) {
        break missingId;
      }

      id = R.id.catVolume;
      TextView catVolume = ViewBindings.findChildViewById(rootView, id);
      if (catVolume == null) {
        break missingId;
      }

      id = R.id.catWeight;
      TextView catWeight = ViewBindings.findChildViewById(rootView, id);
      if (catWeight == null) {
        break missingId;
      }

      // Reached only when all eight lookups found a TextView; casting the root to ScrollView fails
      // if the layout root is another type.
      return new FragmentUnitConverterBinding((ScrollView) rootView, catArea, catLength, catPower,
          catPressure, catSpeed, catTemperature, catVolume, catWeight);
    }
    // Example: with catArea and catLength present but catPower absent, the third lookup breaks and
    // id holds the catPower id. The name has the form package:id/catPower, and later ids are never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
