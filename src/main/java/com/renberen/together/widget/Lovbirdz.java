/*
 * Declares an empty subclass that takes all of its behavior, unchanged, from RNWidgetProvider.
 */
package com.renberen.together.widget;

import com.reactnativeandroidwidget.RNWidgetProvider;

public class Lovbirdz extends RNWidgetProvider {
}
