package com.jalmetro.call;

/** The app's bindable variable ids, as the mapper's InnerBrLookup names them. */
public class BR {
  public static final int _all = 0;

  public static final int adapter = 1;

  public static final int toolbarViewModel = 2;

  public static final int viewModel = 3;
}
