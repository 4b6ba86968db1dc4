/*
 * Lists the typed setters the vector drawable view manager must provide; the delegate calls them
 * with values that may be null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface RNVectorDrawableManagerInterface<T extends View>
    extends ViewManagerWithGeneratedInterface {
  void setResizeMode(T view, @Nullable String value);

  void setResourceName(T view, @Nullable String value);

  void setTintColor(T view, @Nullable Integer value);
}
