/*
 * Wraps the item_note layout's root LinearLayout and its three TextViews so callers reach them as
 * typed fields. Either inflate overload builds the view tree and hands its root to bind, which
 * looks up each child by ID and either returns the binding or throws naming the first ID it could
 * not find. Callers that already hold an inflated view can call bind directly.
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

public final class ItemNoteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView noteDate;

  @NonNull
  public final TextView notePreview;

  @NonNull
  public final TextView noteTitle;

  private ItemNoteBinding(@NonNull LinearLayout rootView, @NonNull TextView noteDate,
      @NonNull TextView notePreview, @NonNull TextView noteTitle) {
    this.rootView = rootView;
    this.noteDate = noteDate;
    this.notePreview = notePreview;
    this.noteTitle = noteTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater use the parent's layout params without
    // attaching. Attaching is done explicitly below, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNoteBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. Each miss leaves id holding the missing ID and jumps past the
    // return to the throw.
    missingId: {
      id = R.id.noteDate;
      TextView noteDate = ViewBindings.findChildViewById(rootView, id);
      if (noteDate == null) {
        break missingId;
      }

      id = R.id.notePreview;
      TextView notePreview = ViewBindings.findChildViewById(rootView, id);
      if (notePreview == null) {
        break missingId;
      }

      id = R.id.noteTitle;
      TextView noteTitle = ViewBindings.findChildViewById(rootView, id);
      if (noteTitle == null) {
        break missingId;
      }

      // rootView must itself be a LinearLayout or this cast fails.
      return new ItemNoteBinding((LinearLayout) rootView, noteDate, notePreview, noteTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
