/*
 * A second empty RNWidgetProvider subclass with the same body as Lovbirdz, adding no behavior of
 * its own.
 */
package com.renberen.together.widget;

import com.reactnativeandroidwidget.RNWidgetProvider;

public class LovbirdzAlt extends RNWidgetProvider {
}
