package com.raltalio.app.core;

/**
 * Empty R class for the core package.
 */
public final class R {
  private R() {}
}
