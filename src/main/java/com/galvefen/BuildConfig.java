package com.galvefen;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
