/*
 * View binding for the jsb_activity_web layout: inflate builds the layout and hands its root to
 * bind, which looks up the required JsWebView child and wraps both in an instance. Callers then
 * read jsWebView and getRoot from that instance.
 */
package com.torverel.jsbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torverel.jsbridge.JsWebView;
import com.torverel.jsbridge.R;

public final class JsbActivityWebBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final JsWebView jsWebView;

  private JsbActivityWebBinding(@NonNull FrameLayout rootView,
      @NonNull JsWebView jsWebView) {
    this.rootView = rootView;
    this.jsWebView = jsWebView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JsbActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JsbActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached and then added by hand, so parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.jsb_activity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JsbActivityWebBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a missing child skip the return and reach the shared error path
    // below.
    missingId: {
      id = R.id.jsWebView;
      JsWebView jsWebView = ViewBindings.findChildViewById(rootView, id);
      if (jsWebView == null) {
        break missingId;
      }

      // The cast requires the layout's root view to be a FrameLayout.
      return new JsbActivityWebBinding((FrameLayout) rootView, jsWebView);
    }
    // The message carries the full resource name of the missing id so the failing layout can be
    // identified.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
