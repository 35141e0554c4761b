/*
 * Gives typed access to the views of the floating calculator layout. inflate loads that layout and
 * hands its root to bind. bind looks up 26 descendants by id and keeps them, with the root, in
 * final fields. A binding is built only once every lookup has succeeded, so each public view field
 * is non-null from construction on. Callers either inflate a fresh hierarchy or bind one inflated
 * elsewhere, then reach the views through the fields and place getRoot where it belongs.
 */
package com.talmevan.calculator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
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
 * Instances come only from inflate or bind, because the constructor is private; there is one
 * public field per id that bind checks.
 */
public final class FloatingCalculatorBinding implements ViewBinding {
  /**
   * Exposed through getRoot. bind casts the root to FrameLayout, so a root of any other view type
   * fails there with a ClassCastException and is never stored.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public view field is assigned once from a lookup in bind. None is ever null, because bind
   * throws instead of constructing when any id is absent.
   */
  @NonNull
  public final TextView fcAddTab;

  @NonNull
  public final TextView fcClose;

  @NonNull
  public final TextView fcCopy;

  @NonNull
  public final TextView fcCount;

  @NonNull
  public final FrameLayout fcEdgeL;

  @NonNull
  public final FrameLayout fcEdgeR;

  @NonNull
  public final LinearLayout fcHeader;

  @NonNull
  public final TextView fcHint;

  @NonNull
  public final LinearLayout fcHistoryBox;

  @NonNull
  public final TextView fcHistoryBtn;

  @NonNull
  public final TextView fcHistoryClear;

  @NonNull
  public final TextView fcHistoryText;

  @NonNull
  public final TextView fcKeyMR;

  @NonNull
  public final LinearLayout fcKeypad;

  @NonNull
  public final TextView fcMin;

  @NonNull
  public final TextView fcName;

  @NonNull
  public final EditText fcNameEdit;

  @NonNull
  public final TextView fcNameOk;

  @NonNull
  public final TextView fcRedo;

  @NonNull
  public final TextView fcResize;

  @NonNull
  public final TextView fcResizeL;

  @NonNull
  public final TapeView fcTape;

  @NonNull
  public final ScrollView fcTapeScroll;

  @NonNull
  public final TextView fcToggle;

  @NonNull
  public final TextView fcTotal;

  @NonNull
  public final TextView fcUndo;

  /**
   * bind passes the views in parameter order. Since most of them share the TextView type, swapping
   * two arguments would still compile but would bind the wrong view.
   */
  private FloatingCalculatorBinding(@NonNull FrameLayout rootView, @NonNull TextView fcAddTab,
      @NonNull TextView fcClose, @NonNull TextView fcCopy, @NonNull TextView fcCount,
      @NonNull FrameLayout fcEdgeL, @NonNull FrameLayout fcEdgeR, @NonNull LinearLayout fcHeader,
      @NonNull TextView fcHint, @NonNull LinearLayout fcHistoryBox, @NonNull TextView fcHistoryBtn,
      @NonNull TextView fcHistoryClear, @NonNull TextView fcHistoryText, @NonNull TextView fcKeyMR,
      @NonNull LinearLayout fcKeypad, @NonNull TextView fcMin, @NonNull TextView fcName,
      @NonNull EditText fcNameEdit, @NonNull TextView fcNameOk, @NonNull TextView fcRedo,
      @NonNull TextView fcResize, @NonNull TextView fcResizeL, @NonNull TapeView fcTape,
      @NonNull ScrollView fcTapeScroll, @NonNull TextView fcToggle, @NonNull TextView fcTotal,
      @NonNull TextView fcUndo) {
    this.rootView = rootView;
    this.fcAddTab = fcAddTab;
    this.fcClose = fcClose;
    this.fcCopy = fcCopy;
    this.fcCount = fcCount;
    this.fcEdgeL = fcEdgeL;
    this.fcEdgeR = fcEdgeR;
    this.fcHeader = fcHeader;
    this.fcHint = fcHint;
    this.fcHistoryBox = fcHistoryBox;
    this.fcHistoryBtn = fcHistoryBtn;
    this.fcHistoryClear = fcHistoryClear;
    this.fcHistoryText = fcHistoryText;
    this.fcKeyMR = fcKeyMR;
    this.fcKeypad = fcKeypad;
    this.fcMin = fcMin;
    this.fcName = fcName;
    this.fcNameEdit = fcNameEdit;
    this.fcNameOk = fcNameOk;
    this.fcRedo = fcRedo;
    this.fcResize = fcResize;
    this.fcResizeL = fcResizeL;
    this.fcTape = fcTape;
    this.fcTapeScroll = fcTapeScroll;
    this.fcToggle = fcToggle;
    this.fcTotal = fcTotal;
    this.fcUndo = fcUndo;
  }

  /**
   * Narrows the interface's return type to FrameLayout, so callers get the concrete root without a
   * cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the root's layout parameters are not taken from any
   * parent and the caller must add the root somewhere itself.
   */
  @NonNull
  public static FloatingCalculatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against the given parent but never lets the inflater attach, so the returned root is
   * the layout's own root rather than the parent. Any attaching is done by hand afterwards.
   */
  @NonNull
  public static FloatingCalculatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters suited to it, while false keeps the
    // hierarchy detached; parent may be null here.
    View root = inflater.inflate(R.layout.floating_calculator, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so a failed lookup throws with the root already added to
    // the parent.
    return bind(root);
  }

  /**
   * Resolves every required id under rootView in a fixed order and returns a binding only when all
   * of them are found. Works on a hierarchy from inflate or on one inflated elsewhere from the
   * same layout.
   */
  @NonNull
  public static FloatingCalculatorBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error message.
    int id;
    // Any break skips the return below and leaves id set to the lookup that failed; the block can
    // only be left early through a break.
    missingId: {
      id = R.id.fcAddTab;
      // The result is assigned to the declared type, so a view with this id but of another class
      // fails with a ClassCastException rather than the missing-view error.
      TextView fcAddTab = ViewBindings.findChildViewById(rootView, id);
      if (fcAddTab == null) {
        break missingId;
      }

      id = R.id.fcClose;
      TextView fcClose = ViewBindings.findChildViewById(rootView, id);
      if (fcClose == null) {
        break missingId;
      }

      id = R.id.fcCopy;
      TextView fcCopy = ViewBindings.findChildViewById(rootView, id);
      if (fcCopy == null) {
        break missingId;
      }

      id = R.id.fcCount;
      TextView fcCount = ViewBindings.findChildViewById(rootView, id);
      if (fcCount == null) {
        break missingId;
      }

      id = R.id.fcEdgeL;
      FrameLayout fcEdgeL = ViewBindings.findChildViewById(rootView, id);
      if (fcEdgeL == null) {
        break missingId;
      }

      id = R.id.fcEdgeR;
      FrameLayout fcEdgeR = ViewBindings.findChildViewById(rootView, id);
      if (fcEdgeR == null) {
        break missingId;
      }

      id = R.id.fcHeader;
      LinearLayout fcHeader = ViewBindings.findChildViewById(rootView, id);
      if (fcHeader == null) {
        break missingId;
      }

      id = R.id.fcHint;
      TextView fcHint = ViewBindings.findChildViewById(rootView, id);
      if (fcHint == null) {
        break missingId;
      }

      id = R.id.fcHistoryBox;
      LinearLayout fcHistoryBox = ViewBindings.findChildViewById(rootView, id);
      if (fcHistoryBox == null) {
        break missingId;
      }

      id = R.id.fcHistoryBtn;
      TextView fcHistoryBtn = ViewBindings.findChildViewById(rootView, id);
      if (fcHistoryBtn == null) {
        break missingId;
      }

      id = R.id.fcHistoryClear;
      TextView fcHistoryClear = ViewBindings.findChildViewById(rootView, id);
      if (fcHistoryClear == null) {
        break missingId;
      }

      id = R.id.fcHistoryText;
      TextView fcHistoryText = ViewBindings.findChildViewById(rootView, id);
      if (fcHistoryText == null) {
        break missingId;
      }

      id = R.id.fcKeyMR;
      TextView fcKeyMR = ViewBindings.findChildViewById(rootView, id);
      if (fcKeyMR == null) {
        break missingId;
      }

      id = R.id.fcKeypad;
      LinearLayout fcKeypad = ViewBindings.findChildViewById(rootView, id);
      if (fcKeypad == null) {
        break missingId;
      }

      id = R.id.fcMin;
      TextView fcMin = ViewBindings.findChildViewById(rootView, id);
      if (fcMin == null) {
        break missingId;
      }

      id = R.id.fcName;
      TextView fcName = ViewBindings.findChildViewById(rootView, id);
      if (fcName == null) {
        break missingId;
      }

      id = R.id.fcNameEdit;
      EditText fcNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (fcNameEdit == null) {
        break missingId;
      }

      id = R.id.fcNameOk;
      TextView fcNameOk = ViewBindings.findChildViewById(rootView, id);
      if (fcNameOk == null) {
        break missingId;
      }

      id = R.id.fcRedo;
      TextView fcRedo = ViewBindings.findChildViewById(rootView, id);
      if (fcRedo == null) {
        break missingId;
      }

      id = R.id.fcResize;
      TextView fcResize = ViewBindings.findChildViewById(rootView, id);
      if (fcResize == null) {
        break missingId;
      }

      id = R.id.fcResizeL;
      TextView fcResizeL = ViewBindings.findChildViewById(rootView, id);
      if (fcResizeL == null) {
        break missingId;
      }

      id = R.id.fcTape;
      TapeView fcTape = ViewBindings.findChildViewById(rootView, id);
      if (fcTape == null) {
        break missingId;
      }

      id = R.id.fcTapeScroll;
      ScrollView fcTapeScroll = ViewBindings.findChildViewById(rootView, id);
      if (fcTapeScroll == null) {
        break missingId;
      }

      id = R.id.fcToggle;
      TextView fcToggle = ViewBindings.findChildViewById(rootView, id);
      if (fcToggle == null) {
        break missingId;
      }

      id = R.id.fcTotal;
      TextView fcTotal = ViewBindings.findChildViewById(rootView, id);
      if (fcTotal == null) {
        break missingId;
      }

      id = R.id.fcUndo;
      TextView fcUndo = ViewBindings.findChildViewById(rootView, id);
      if (fcUndo == null) {
        break missingId;
      }

      // Reached only when all 26 lookups succeed; the cast assumes the layout's root is a
      // FrameLayout.
      return new FloatingCalculatorBinding((FrameLayout) rootView, fcAddTab, fcClose, fcCopy,
          fcCount, fcEdgeL, fcEdgeR, fcHeader, fcHint, fcHistoryBox, fcHistoryBtn, fcHistoryClear,
          fcHistoryText, fcKeyMR, fcKeypad, fcMin, fcName, fcNameEdit, fcNameOk, fcRedo, fcResize,
          fcResizeL, fcTape, fcTapeScroll, fcToggle, fcTotal, fcUndo);
    }
    // Example: if fcAddTab is found but fcClose is not, id holds the fcClose id and its name has
    // the form package:id/fcClose. Only the first absent id in lookup order is reported, even when
    // several are missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps bind's @NonNull result true for every caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
