package com.raltalio.app;

/**
 * Static resource IDs for the app.
 */
public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}
    public static int ic_launcher = 2130968582;
  }

  public static final class color {
    private color() {}
    public static int launch_background = 2130837508;
  }

  public static final class string {
    private string() {}
    public static int app_name = 2131230721;
  }

  public static final class style {
    private style() {}
    public static int Theme_Raltalio = 2131296266;
  }

  public static final class xml {
    private xml() {}
    public static int sales_document_paths = 2131427328;
  }
}
