/*
 * Sends each React Native prop set on a vector drawable view to the matching setter on the view
 * manager. The manager must implement both BaseViewManager and the vector drawable interface, so
 * one object holds the generic view props and the three typed setters.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

/** A delegate class for RNVectorDrawable ViewManager which handle view props setting */
public class RNVectorDrawableManagerDelegate<
        T extends View,
        U extends BaseViewManager<T, ? extends LayoutShadowNode>
                & RNVectorDrawableManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {
  public RNVectorDrawableManagerDelegate(U viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "resizeMode":
        mViewManager.setResizeMode(view, (String) value);
        break;
      case "resourceName":
        // A null value passes through as null, so the manager gets a chance to clear the resource.
        mViewManager.setResourceName(view, value == null ? null : (String) value);
        break;
      case "tintColor":
        // Colors are converted with the view's Context before reaching the setter, so the manager
        // always receives a resolved Integer.
        mViewManager.setTintColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
