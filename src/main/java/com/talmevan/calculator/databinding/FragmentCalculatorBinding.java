/*
 * Gives typed access to the views of the calculator fragment layout, whose root is a LinearLayout.
 * inflate loads the layout and passes its root to bind. bind looks up 17 descendants by id in a
 * fixed order and either builds the binding from all of them or throws, naming the first absent
 * id. The binding holds only final view references, so it is created once per inflated hierarchy
 * and read freely afterwards.
 */
package com.talmevan.calculator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmevan.calculator.R;
import com.talmevan.calculator.smart.TapeView;

/**
 * Instances exist only through inflate or bind, so every field refers to a view that was found.
 */
public final class FragmentCalculatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCopy;

  @NonNull
  public final TextView btnHistory;

  @NonNull
  public final TextView btnNotepad;

  @NonNull
  public final TextView btnPlans;

  @NonNull
  public final ImageView btnSettings;

  @NonNull
  public final TextView btnSmart;

  @NonNull
  public final TextView tvResult;

  @NonNull
  public final TextView wsKeyMMinus;

  @NonNull
  public final TextView wsKeyMPlus;

  @NonNull
  public final TextView wsKeyMR;

  @NonNull
  public final TextView wsKeyboard;

  @NonNull
  public final LinearLayout wsKeypad;

  @NonNull
  public final TextView wsRedo;

  @NonNull
  public final TapeView wsTape;

  @NonNull
  public final ScrollView wsTapeScroll;

  @NonNull
  public final TextView wsTitle;

  @NonNull
  public final TextView wsUndo;

  /**
   * Parameter order matches the argument list in bind. Most views are TextViews; only the root,
   * btnSettings, wsKeypad, wsTape and wsTapeScroll differ. A mix-up among the TextViews compiles
   * but binds the wrong view.
   */
  private FragmentCalculatorBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCopy,
      @NonNull TextView btnHistory, @NonNull TextView btnNotepad, @NonNull TextView btnPlans,
      @NonNull ImageView btnSettings, @NonNull TextView btnSmart, @NonNull TextView tvResult,
      @NonNull TextView wsKeyMMinus, @NonNull TextView wsKeyMPlus, @NonNull TextView wsKeyMR,
      @NonNull TextView wsKeyboard, @NonNull LinearLayout wsKeypad, @NonNull TextView wsRedo,
      @NonNull TapeView wsTape, @NonNull ScrollView wsTapeScroll, @NonNull TextView wsTitle,
      @NonNull TextView wsUndo) {
    this.rootView = rootView;
    this.btnCopy = btnCopy;
    this.btnHistory = btnHistory;
    this.btnNotepad = btnNotepad;
    this.btnPlans = btnPlans;
    this.btnSettings = btnSettings;
    this.btnSmart = btnSmart;
    this.tvResult = tvResult;
    this.wsKeyMMinus = wsKeyMMinus;
    this.wsKeyMPlus = wsKeyMPlus;
    this.wsKeyMR = wsKeyMR;
    this.wsKeyboard = wsKeyboard;
    this.wsKeypad = wsKeypad;
    this.wsRedo = wsRedo;
    this.wsTape = wsTape;
    this.wsTapeScroll = wsTapeScroll;
    this.wsTitle = wsTitle;
    this.wsUndo = wsUndo;
  }

  /**
   * Returns the same LinearLayout that bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCalculatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates detached, then adds the root to parent itself when attachToParent is true,
   * which requires parent to be non-null in that case.
   */
  @NonNull
  public static FragmentCalculatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_calculator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so a missing view throws with the root already in
    // parent.
    return bind(root);
  }

  @NonNull
  public static FragmentCalculatorBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error message.
    int id;
    // Each lookup sets id before searching, so at the break id names exactly the view that was not
    // found.
    missingId: {
      id = R.id.btnCopy;
      TextView btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btnHistory;
      TextView btnHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnHistory == null) {
        break missingId;
      }

      id = R.id.btnNotepad;
      TextView btnNotepad = ViewBindings.findChildViewById(rootView, id);
      if (btnNotepad == null) {
        break missingId;
      }

      id = R.id.btnPlans;
      TextView btnPlans = ViewBindings.findChildViewById(rootView, id);
      if (btnPlans == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      // btnSettings is the only ImageView here; a view of another class under this id fails at
      // this assignment with a ClassCastException.
      ImageView btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnSmart;
      TextView btnSmart = ViewBindings.findChildViewById(rootView, id);
      if (btnSmart == null) {
        break missingId;
      }

      id = R.id.tvResult;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      id = R.id.wsKeyMMinus;
      TextView wsKeyMMinus = ViewBindings.findChildViewById(rootView, id);
      if (wsKeyMMinus == null) {
        break missingId;
      }

      id = R.id.wsKeyMPlus;
      TextView wsKeyMPlus = ViewBindings.findChildViewById(rootView, id);
      if (wsKeyMPlus == null) {
        break missingId;
      }

      id = R.id.wsKeyMR;
      TextView wsKeyMR = ViewBindings.findChildViewById(rootView, id);
      if (wsKeyMR == null) {
        break missingId;
      }

      id = R.id.wsKeyboard;
      TextView wsKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (wsKeyboard == null) {
        break missingId;
      }

      id = R.id.wsKeypad;
      LinearLayout wsKeypad = ViewBindings.findChildViewById(rootView, id);
      if (wsKeypad == null) {
        break missingId;
      }

      id = R.id.wsRedo;
      TextView wsRedo = ViewBindings.findChildViewById(rootView, id);
      if (wsRedo == null) {
        break missingId;
      }

      id = R.id.wsTape;
      TapeView wsTape = ViewBindings.findChildViewById(rootView, id);
      if (wsTape == null) {
        break missingId;
      }

      id = R.id.wsTapeScroll;
      ScrollView wsTapeScroll = ViewBindings.findChildViewById(rootView, id);
      if (wsTapeScroll == null) {
        break missingId;
      }

      id = R.id.wsTitle;
      TextView wsTitle = ViewBindings.findChildViewById(rootView, id);
      if (wsTitle == null) {
        break missingId;
      }

      id = R.id.wsUndo;
      TextView wsUndo = ViewBindings.findChildViewById(rootView, id);
      if (wsUndo == null) {
        break missingId;
      }

      // Reached only when all 17 lookups succeed; the cast requires the layout root to be a
      // LinearLayout.
      return new FragmentCalculatorBinding((LinearLayout) rootView, btnCopy, btnHistory, btnNotepad,
          btnPlans, btnSettings, btnSmart, tvResult, wsKeyMMinus, wsKeyMPlus, wsKeyMR, wsKeyboard,
          wsKeypad, wsRedo, wsTape, wsTapeScroll, wsTitle, wsUndo);
    }
    // Example: with btnCopy through wsTitle present and wsUndo absent, every earlier lookup
    // passes. id ends as the wsUndo id, and the message ends with a name of the form
    // package:id/wsUndo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
