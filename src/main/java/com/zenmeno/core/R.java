package com.zenmeno.core;

public final class R {
  private R() {}

  public static final class style {
    public static final int AppBaseTheme = 0x7f0b0005;
    public static final int AppTheme = 0x7f0b0006;

    private style() {}
  }

  public static final class string {
    public static final int print_connect_printer = 0x7f0a00a4;
    public static final int crash_hint = 0x7f0a0051;
    public static final int htt_autograph = 0x7f0a0074;
    public static final int htt_end = 0x7f0a0075;
    public static final int htt_title = 0x7f0a0076;
    public static final int print_actuator_fault = 0x7f0a00a2;
    public static final int print_automobile_fault_diagnosis_test_report = 0x7f0a00a3;
    public static final int print_head_overheating = 0x7f0a00a5;
    public static final int print_jam = 0x7f0a00a6;
    public static final int print_launch = 0x7f0a00a7;
    public static final int print_no_paper = 0x7f0a00a8;
    public static final int print_not_support_oldpdf_file = 0x7f0a00a9;
    public static final int print_success = 0x7f0a00aa;
    public static final int print_will_nopaper = 0x7f0a00ab;

    private string() {}
  }

  public static final class layout {
    public static final int remote_service_binding = 0x7f090044;
    public static final int layout_toast = 0x7f090038;

    private layout() {}
  }

  public static final class id {
    public static final int ProductListView = 0x7f070005;
    public static final int toast_message = 0x7f07011b;

    private id() {}
  }

  public static final class drawable {
    public static final int ic_launcher = 0x7f06007a;
    public static final int info = 0x7f06009d;
    public static final int infoicon = 0x7f06009e;

    private drawable() {}
  }

  public static final class color {
    public static final int important_for_content = 0x7f040037;

    private color() {}
  }
}
