/*
 * Gives typed, direct access to the views of the settings screen layout, so callers need not
 * search the view tree themselves. Both inflate overloads build the view tree and pass it to bind,
 * and bind can also be called on a tree inflated elsewhere. bind looks up each required child id
 * in a fixed order. It calls the private constructor only once every view is found, so an instance
 * never carries a null field.
 */
package com.talmevan.calculator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmevan.calculator.R;

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Top of the layout, reachable only through getRoot; bind fills it by casting the view it was
   * given, so the layout's outermost element has to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The public view fields are final and set once by the constructor; each holds the child found
   * under the matching resource id, typed as the class bind expects for it.
   */
  @NonNull
  public final ImageView btnCall;

  @NonNull
  public final ImageView btnWhatsapp;

  @NonNull
  public final LinearLayout cardStatus;

  @NonNull
  public final LinearLayout rowAccount;

  @NonNull
  public final LinearLayout rowAutoBackup;

  @NonNull
  public final LinearLayout rowBackup;

  @NonNull
  public final LinearLayout rowContact;

  @NonNull
  public final LinearLayout rowExchange;

  @NonNull
  public final LinearLayout rowHistory;

  @NonNull
  public final LinearLayout rowSubscription;

  @NonNull
  public final LinearLayout rowUnit;

  @NonNull
  public final LinearLayout settingsList;

  @NonNull
  public final SwitchCompat switchAutoBackup;

  @NonNull
  public final SwitchCompat switchDark;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAccountSub;

  @NonNull
  public final TextView tvAccountTitle;

  @NonNull
  public final TextView tvBackupSub;

  @NonNull
  public final TextView tvStatusNote;

  @NonNull
  public final TextView tvStatusTime;

  @NonNull
  public final TextView tvStatusTitle;

  /**
   * Only bind calls this, after checking every argument for null. Many parameters share a type, so
   * the argument order in bind must follow this list exactly; a swap would still compile but wire,
   * say, rowBackup into the rowContact field.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnCall,
      @NonNull ImageView btnWhatsapp, @NonNull LinearLayout cardStatus,
      @NonNull LinearLayout rowAccount, @NonNull LinearLayout rowAutoBackup,
      @NonNull LinearLayout rowBackup, @NonNull LinearLayout rowContact,
      @NonNull LinearLayout rowExchange, @NonNull LinearLayout rowHistory,
      @NonNull LinearLayout rowSubscription, @NonNull LinearLayout rowUnit,
      @NonNull LinearLayout settingsList, @NonNull SwitchCompat switchAutoBackup,
      @NonNull SwitchCompat switchDark, @NonNull Toolbar toolbar, @NonNull TextView tvAccountSub,
      @NonNull TextView tvAccountTitle, @NonNull TextView tvBackupSub,
      @NonNull TextView tvStatusNote, @NonNull TextView tvStatusTime,
      @NonNull TextView tvStatusTitle) {
    this.rootView = rootView;
    this.btnCall = btnCall;
    this.btnWhatsapp = btnWhatsapp;
    this.cardStatus = cardStatus;
    this.rowAccount = rowAccount;
    this.rowAutoBackup = rowAutoBackup;
    this.rowBackup = rowBackup;
    this.rowContact = rowContact;
    this.rowExchange = rowExchange;
    this.rowHistory = rowHistory;
    this.rowSubscription = rowSubscription;
    this.rowUnit = rowUnit;
    this.settingsList = settingsList;
    this.switchAutoBackup = switchAutoBackup;
    this.switchDark = switchDark;
    this.toolbar = toolbar;
    this.tvAccountSub = tvAccountSub;
    this.tvAccountTitle = tvAccountTitle;
    this.tvBackupSub = tvBackupSub;
    this.tvStatusNote = tvStatusNote;
    this.tvStatusTime = tvStatusTime;
    this.tvStatusTitle = tvStatusTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that was given to bind, so this is the view to place on
    // screen.
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With parent null, the inflater has no container to build layout params from, so the root's
    // layout_ attributes are not applied until something adds it to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attachToParent is true: parent still supplies the layout params,
    // but inflating with true would return parent instead of the inflated root, and bind must
    // receive the root.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // When attachToParent is true, parent must not be null, because addView is then called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its resource id in id before the lookup, so a break leaves id naming the
    // absent view. Lookups stop at the first miss: with btnCall found and btnWhatsapp absent, id
    // is R.id.btnWhatsapp and no later id is tried.
    missingId: {
      id = R.id.btnCall;
      // findChildViewById gives null when nothing under rootView carries this id; its result is
      // generic and is cast to ImageView here, so a different widget class under this id raises a
      // ClassCastException rather than a null.
      ImageView btnCall = ViewBindings.findChildViewById(rootView, id);
      if (btnCall == null) {
        break missingId;
      }

      id = R.id.btnWhatsapp;
      ImageView btnWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (btnWhatsapp == null) {
        break missingId;
      }

      id = R.id.cardStatus;
      LinearLayout cardStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardStatus == null) {
        break missingId;
      }

      id = R.id.rowAccount;
      LinearLayout rowAccount = ViewBindings.findChildViewById(rootView, id);
      if (rowAccount == null) {
        break missingId;
      }

      id = R.id.rowAutoBackup;
      LinearLayout rowAutoBackup = ViewBindings.findChildViewById(rootView, id);
      if (rowAutoBackup == null) {
        break missingId;
      }

      id = R.id.rowBackup;
      LinearLayout rowBackup = ViewBindings.findChildViewById(rootView, id);
      if (rowBackup == null) {
        break missingId;
      }

      id = R.id.rowContact;
      LinearLayout rowContact = ViewBindings.findChildViewById(rootView, id);
      if (rowContact == null) {
        break missingId;
      }

      id = R.id.rowExchange;
      LinearLayout rowExchange = ViewBindings.findChildViewById(rootView, id);
      if (rowExchange == null) {
        break missingId;
      }

      id = R.id.rowHistory;
      LinearLayout rowHistory = ViewBindings.findChildViewById(rootView, id);
      if (rowHistory == null) {
        break missingId;
      }

      id = R.id.rowSubscription;
      LinearLayout rowSubscription = ViewBindings.findChildViewById(rootView, id);
      if (rowSubscription == null) {
        break missingId;
      }

      id = R.id.rowUnit;
      LinearLayout rowUnit = ViewBindings.findChildViewById(rootView, id);
      if (rowUnit == null) {
        break missingId;
      }

      id = R.id.settingsList;
      LinearLayout settingsList = ViewBindings.findChildViewById(rootView, id);
      if (settingsList == null) {
        break missingId;
      }

      id = R.id.switchAutoBackup;
      // SwitchCompat comes from AppCompat, so the layout must use that class or a subclass for
      // this id; a platform Switch would not pass the cast.
      SwitchCompat switchAutoBackup = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoBackup == null) {
        break missingId;
      }

      id = R.id.switchDark;
      SwitchCompat switchDark = ViewBindings.findChildViewById(rootView, id);
      if (switchDark == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvAccountSub;
      TextView tvAccountSub = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountSub == null) {
        break missingId;
      }

      id = R.id.tvAccountTitle;
      TextView tvAccountTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountTitle == null) {
        break missingId;
      }

      id = R.id.tvBackupSub;
      TextView tvBackupSub = ViewBindings.findChildViewById(rootView, id);
      if (tvBackupSub == null) {
        break missingId;
      }

      id = R.id.tvStatusNote;
      TextView tvStatusNote = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusNote == null) {
        break missingId;
      }

      id = R.id.tvStatusTime;
      TextView tvStatusTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusTime == null) {
        break missingId;
      }

      id = R.id.tvStatusTitle;
      TextView tvStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusTitle == null) {
        break missingId;
      }

      // The cast needs rootView itself to be a LinearLayout; any other root class fails here with
      // a ClassCastException, and only after all child lookups have passed.
      return new ActivitySettingsBinding((LinearLayout) rootView, btnCall, btnWhatsapp, cardStatus,
          rowAccount, rowAutoBackup, rowBackup, rowContact, rowExchange, rowHistory,
          rowSubscription, rowUnit, settingsList, switchAutoBackup, switchDark, toolbar,
          tvAccountSub, tvAccountTitle, tvBackupSub, tvStatusNote, tvStatusTime, tvStatusTitle);
    }
    // Reached only through a break. getResourceName returns the full form, e.g.
    // "com.talmevan.calculator:id/rowUnit", which gives "Missing required view with ID:
    // com.talmevan.calculator:id/rowUnit".
    String missingId = rootView.getResources().getResourceName(id);
    // A miss surfaces as an exception, not a null return, so callers of bind and inflate receive
    // either a complete binding or nothing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
