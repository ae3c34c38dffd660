/*
 * Looks up the views of a custom toolbar layout by id and keeps them in final fields, with the
 * RelativeLayout root returned by getRoot. The only way to build an instance is bind, because the
 * constructor is private. It checks each required id in turn and either constructs the binding
 * with every view found, or throws an exception naming the first id that could not be found. It
 * keeps no dirty state and schedules no binding passes.
 */
package com.zalvevik.app713744883.checkout2;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.zalvevik.app713744883.R;

public final class CustomToolbarBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView cartEditCustomMenuTextView;

  @NonNull
  public final RelativeLayout customToolbarMainLayout;

  @NonNull
  public final ImageView imageViewAppLogo;

  @NonNull
  public final ImageView imageViewNavigationView;

  @NonNull
  public final ImageView imageViewSearchView;

  @NonNull
  public final RelativeLayout linearlayoutCustomToolbar;

  @NonNull
  public final TextView textviewTitle;

  @NonNull
  public final Toolbar toolbar;

  private CustomToolbarBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView cartEditCustomMenuTextView,
      @NonNull RelativeLayout customToolbarMainLayout, @NonNull ImageView imageViewAppLogo,
      @NonNull ImageView imageViewNavigationView, @NonNull ImageView imageViewSearchView,
      @NonNull RelativeLayout linearlayoutCustomToolbar, @NonNull TextView textviewTitle,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.cartEditCustomMenuTextView = cartEditCustomMenuTextView;
    this.customToolbarMainLayout = customToolbarMainLayout;
    this.imageViewAppLogo = imageViewAppLogo;
    this.imageViewNavigationView = imageViewNavigationView;
    this.imageViewSearchView = imageViewSearchView;
    this.linearlayoutCustomToolbar = linearlayoutCustomToolbar;
    this.textviewTitle = textviewTitle;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomToolbarBinding bind(@NonNull View rootView) {
    // Holds the id currently being searched, so the failure path after the labeled block can
    // report which one was absent.
    int id;
    // Each failed lookup breaks out of this block; the return inside is reached only when all
    // eight views are found, and when several are absent the first in this order is the one
    // reported.
    missingId: {
      id = R.id.cart_edit_custom_menu_textView;
      TextView cartEditCustomMenuTextView = (TextView) rootView.findViewById(id);
      if (cartEditCustomMenuTextView == null) {
        break missingId;
      }

      id = R.id.custom_toolbar_main_layout;
      RelativeLayout customToolbarMainLayout = (RelativeLayout) rootView.findViewById(id);
      if (customToolbarMainLayout == null) {
        break missingId;
      }

      id = R.id.imageView_app_logo;
      ImageView imageViewAppLogo = (ImageView) rootView.findViewById(id);
      if (imageViewAppLogo == null) {
        break missingId;
      }

      id = R.id.imageView_navigation_view;
      ImageView imageViewNavigationView = (ImageView) rootView.findViewById(id);
      if (imageViewNavigationView == null) {
        break missingId;
      }

      id = R.id.imageView_search_view;
      ImageView imageViewSearchView = (ImageView) rootView.findViewById(id);
      if (imageViewSearchView == null) {
        break missingId;
      }

      id = R.id.linearlayout_custom_toolbar;
      RelativeLayout linearlayoutCustomToolbar = (RelativeLayout) rootView.findViewById(id);
      if (linearlayoutCustomToolbar == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = (TextView) rootView.findViewById(id);
      if (textviewTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the passed view itself to be a RelativeLayout; any other type throws
      // ClassCastException here even when every child was found.
      return new CustomToolbarBinding((RelativeLayout) rootView, cartEditCustomMenuTextView,
          customToolbarMainLayout, imageViewAppLogo, imageViewNavigationView, imageViewSearchView,
          linearlayoutCustomToolbar, textviewTitle, toolbar);
    }
    // getResourceName turns the numeric id into a package:type/name string, so a failed lookup of
    // R.id.toolbar reports the toolbar entry name rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
