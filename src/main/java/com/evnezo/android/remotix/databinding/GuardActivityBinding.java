package com.evnezo.android.remotix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evnezo.android.remotix.R;

/**
 * Base for both variants of guard_activity. Each variant passes only the views its layout has, so
 * fields absent from a variant stay null despite the annotation.
 */
public abstract class GuardActivityBinding extends ViewDataBinding {
  @NonNull
  public final GuardActivityCoreBinding core;

  @NonNull
  public final ConstraintLayout dialogFakeFSBG;

  @NonNull
  public final Guideline glHB;

  @NonNull
  public final Guideline glHT;

  @NonNull
  public final Guideline glVL;

  @NonNull
  public final Guideline glVR;

  protected GuardActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      GuardActivityCoreBinding core, ConstraintLayout dialogFakeFSBG, Guideline glHB,
      Guideline glHT, Guideline glVL, Guideline glVR) {
    super(_bindingComponent, _root, _localFieldCount);
    this.core = core;
    // Registers the included core binding so it rebinds and follows the lifecycle together with
    // this one.
    setContainedBinding(this.core);
    this.dialogFakeFSBG = dialogFakeFSBG;
    this.glHB = glHB;
    this.glHT = glHT;
    this.glVL = glVL;
    this.glVR = glVR;
  }

  /**
   * Uses the default binding component.
   */
  @NonNull
  public static GuardActivityBinding inflate(@NonNull LayoutInflater inflater,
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
  public static GuardActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates guard_activity and returns whichever variant matches the current configuration.
    return ViewDataBinding.<GuardActivityBinding>inflateInternal(inflater, R.layout.guard_activity, root, attachToRoot, component);
  }

  @NonNull
  public static GuardActivityBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static GuardActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent, so the root is never attached and no parent layout params apply.
    return ViewDataBinding.<GuardActivityBinding>inflateInternal(inflater, R.layout.guard_activity, null, false, component);
  }

  /**
   * The view must be the root of a guard_activity layout.
   */
  public static GuardActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent to avoid causing too many compilation errors if compiling code using
   * Data Binding is mixed with code that does not. As a code using Data Binding you can cast
   * the Object to DataBindingComponent implementation in your module.
   */
  @Deprecated
  public static GuardActivityBinding bind(@NonNull View view, @Nullable Object component) {
    return (GuardActivityBinding)bind(component, view, R.layout.guard_activity);
  }
}
