package com.evnezo.android.remotix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.evnezo.android.remotix.R;

/**
 * Views of guard_activity_core, which both guard_activity variants include.
 */
public abstract class GuardActivityCoreBinding extends ViewDataBinding {
  @NonNull
  public final ImageView bioImage;

  @NonNull
  public final Space bioSpace;

  @NonNull
  public final Button buttonLogin;

  @NonNull
  public final Button buttonReset;

  @NonNull
  public final TextView message;

  @NonNull
  public final EditText passwordET;

  @NonNull
  public final TextInputLayout passwordIL;

  @NonNull
  public final TextView title;

  /**
   * This layout has no observed fields; the implementation passes a local field count of 0.
   */
  protected GuardActivityCoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView bioImage, Space bioSpace, Button buttonLogin, Button buttonReset, TextView message,
      EditText passwordET, TextInputLayout passwordIL, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bioImage = bioImage;
    this.bioSpace = bioSpace;
    this.buttonLogin = buttonLogin;
    this.buttonReset = buttonReset;
    this.message = message;
    this.passwordET = passwordET;
    this.passwordIL = passwordIL;
    this.title = title;
  }

  /**
   * Uses the default binding component.
   */
  @NonNull
  public static GuardActivityCoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent to avoid causing too many compilation errors if compiling code using
   * Data Binding is mixed with code that does not. As a code using Data Binding you can cast
   * the Object to DataBindingComponent implementation in your module.
   */
  @NonNull
  @Deprecated
  public static GuardActivityCoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates guard_activity_core, optionally attaching it to root.
    return ViewDataBinding.<GuardActivityCoreBinding>inflateInternal(inflater, R.layout.guard_activity_core, root, attachToRoot, component);
  }

  /**
   * Uses the default binding component.
   */
  @NonNull
  public static GuardActivityCoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent to avoid causing too many compilation errors if compiling code using
   * Data Binding is mixed with code that does not. As a code using Data Binding you can cast
   * the Object to DataBindingComponent implementation in your module.
   */
  @NonNull
  @Deprecated
  public static GuardActivityCoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent, so the root is never attached and no parent layout params apply.
    return ViewDataBinding.<GuardActivityCoreBinding>inflateInternal(inflater, R.layout.guard_activity_core, null, false, component);
  }

  /**
   * The view must be the root of a guard_activity_core layout.
   */
  public static GuardActivityCoreBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent to avoid causing too many compilation errors if compiling code using
   * Data Binding is mixed with code that does not. As a code using Data Binding you can cast
   * the Object to DataBindingComponent implementation in your module.
   */
  @Deprecated
  public static GuardActivityCoreBinding bind(@NonNull View view, @Nullable Object component) {
    return (GuardActivityCoreBinding)bind(component, view, R.layout.guard_activity_core);
  }
}
