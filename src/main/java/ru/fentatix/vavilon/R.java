package ru.fentatix.vavilon;

public final class R {
  private R() {}

  public static final class color {
    public static int candle_amber = 0x7f020004;

    public static int ic_launcher_background = 0x7f020005;

    public static int indigo = 0x7f020006;

    public static int indigo_deep = 0x7f020007;

    private color() {}
  }

  public static final class drawable {
    public static int bg_candle = 0x7f040000;

    public static int bg_cover = 0x7f040001;

    public static int bg_home_stol = 0x7f040002;

    public static int bg_page = 0x7f040003;

    public static int bg_shaft = 0x7f040004;

    public static int ic_brand_logo = 0x7f040005;

    public static int ic_launcher_foreground = 0x7f04000c;

    public static int ic_launcher_monochrome = 0x7f04000d;

    public static int zaly2_02 = 0x7f04001b;

    public static int zaly2_03 = 0x7f04001c;

    public static int zaly_01 = 0x7f04001d;

    public static int zaly_03 = 0x7f04001e;

    private drawable() {}
  }

  public static final class font {
    public static int pt_sans = 0x7f050000;

    public static int pt_sans_bold = 0x7f050001;

    public static int pt_sans_regular = 0x7f050002;

    public static int pt_serif = 0x7f050003;

    public static int pt_serif_bold = 0x7f050004;

    public static int pt_serif_italic = 0x7f050005;

    public static int pt_serif_regular = 0x7f050006;

    private font() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f090000;

    public static int ic_launcher_round = 0x7f090001;

    private mipmap() {}
  }

  public static final class raw {
    public static int chime_set_1 = 0x7f0a0000;

    public static int chime_set_2 = 0x7f0a0001;

    public static int chime_set_3 = 0x7f0a0002;

    public static int chime_set_4 = 0x7f0a0003;

    public static int chime_set_5 = 0x7f0a0004;

    public static int chime_set_6 = 0x7f0a0005;

    public static int chime_set_7 = 0x7f0a0006;

    public static int chime_set_8 = 0x7f0a0007;

    public static int door_set_1 = 0x7f0a0008;

    public static int door_set_10 = 0x7f0a0009;

    public static int door_set_11 = 0x7f0a000a;

    public static int door_set_12 = 0x7f0a000b;

    public static int door_set_13 = 0x7f0a000c;

    public static int door_set_14 = 0x7f0a000d;

    public static int door_set_15 = 0x7f0a000e;

    public static int door_set_16 = 0x7f0a000f;

    public static int door_set_17 = 0x7f0a0010;

    public static int door_set_18 = 0x7f0a0011;

    public static int door_set_19 = 0x7f0a0012;

    public static int door_set_2 = 0x7f0a0013;

    public static int door_set_20 = 0x7f0a0014;

    public static int door_set_21 = 0x7f0a0015;

    public static int door_set_3 = 0x7f0a0016;

    public static int door_set_4 = 0x7f0a0017;

    public static int door_set_5 = 0x7f0a0018;

    public static int door_set_6 = 0x7f0a0019;

    public static int door_set_7 = 0x7f0a001a;

    public static int door_set_8 = 0x7f0a001b;

    public static int door_set_9 = 0x7f0a001c;

    public static int halls_content = 0x7f0a001d;

    public static int halls_content_en = 0x7f0a001e;

    public static int halls_content_fr = 0x7f0a001f;

    public static int halls_content_it = 0x7f0a0020;

    public static int music_1 = 0x7f0a0021;

    public static int music_2 = 0x7f0a0022;

    public static int music_3 = 0x7f0a0023;

    public static int music_4 = 0x7f0a0024;

    public static int music_5 = 0x7f0a0025;

    public static int music_6 = 0x7f0a0026;

    public static int music_7 = 0x7f0a0027;

    public static int page_set_1 = 0x7f0a0028;

    public static int page_set_2 = 0x7f0a0029;

    public static int wind_1 = 0x7f0a002a;

    public static int wind_2 = 0x7f0a002b;

    private raw() {}
  }

  public static final class string {
    public static int about = 0x7f0b0000;

    public static int about_body = 0x7f0b0001;

    public static int about_close = 0x7f0b0002;

    public static int about_credits = 0x7f0b0003;

    public static int about_credits_body = 0x7f0b0004;

    public static int about_hint = 0x7f0b0005;

    public static int about_version = 0x7f0b0006;

    public static int ad = 0x7f0b0007;

    public static int app_name = 0x7f0b000b;

    public static int atmo_title = 0x7f0b000c;

    public static int atmo_vol_label = 0x7f0b000d;

    public static int babel_bad = 0x7f0b000e;

    public static int babel_card = 0x7f0b000f;

    public static int babel_card_hint = 0x7f0b0010;

    public static int babel_field_hint = 0x7f0b0011;

    public static int babel_field_label = 0x7f0b0012;

    public static int babel_find = 0x7f0b0013;

    public static int babel_hint = 0x7f0b0014;

    public static int babel_more = 0x7f0b0015;

    public static int babel_title = 0x7f0b0016;

    public static int back = 0x7f0b0017;

    public static int back_hall = 0x7f0b0018;

    public static int book_candle_cd = 0x7f0b0019;

    public static int book_n = 0x7f0b001a;

    public static int book_of_hall = 0x7f0b001b;

    public static int book_on_shelf = 0x7f0b001c;

    public static int bookmark = 0x7f0b001d;

    public static int bookmarked = 0x7f0b001e;

    public static int bookmarks = 0x7f0b001f;

    public static int bookmarks_empty = 0x7f0b0020;

    public static int brand_cd = 0x7f0b0021;

    public static int cabinet = 0x7f0b0022;

    public static int cabinet_hint = 0x7f0b0023;

    public static int cabinet_n = 0x7f0b0024;

    public static int catalog = 0x7f0b002c;

    public static int catalog_pull = 0x7f0b002d;

    public static int catalog_text = 0x7f0b002e;

    public static int catalog_title = 0x7f0b002f;

    public static int copy_address = 0x7f0b0032;

    public static int enter_hall = 0x7f0b0036;

    public static int err_cell = 0x7f0b0037;

    public static int err_floor = 0x7f0b0038;

    public static int err_page_needs_book = 0x7f0b0039;

    public static int err_row = 0x7f0b003a;

    public static int err_wall = 0x7f0b003b;

    public static int exit_no = 0x7f0b003c;

    public static int exit_text = 0x7f0b003d;

    public static int exit_title = 0x7f0b003e;

    public static int exit_yes = 0x7f0b003f;

    public static int explore = 0x7f0b0040;

    public static int explore_hint = 0x7f0b0041;

    public static int field_book = 0x7f0b0042;

    public static int field_cell = 0x7f0b0043;

    public static int field_floor = 0x7f0b0044;

    public static int field_page = 0x7f0b0045;

    public static int field_row = 0x7f0b0046;

    public static int field_wall = 0x7f0b0047;

    public static int findings_empty = 0x7f0b0048;

    public static int floor_down = 0x7f0b0049;

    public static int floor_up = 0x7f0b004a;

    public static int go_hint = 0x7f0b004b;

    public static int go_to_address = 0x7f0b004c;

    public static int hall_candle_cd = 0x7f0b004d;

    public static int hall_scan = 0x7f0b004e;

    public static int hall_scan_hint = 0x7f0b004f;

    public static int halls_subtitle = 0x7f0b0050;

    public static int halls_title = 0x7f0b0051;

    public static int home_footer = 0x7f0b0052;

    public static int illustration_cd = 0x7f0b0053;

    public static int jump = 0x7f0b0056;

    public static int language = 0x7f0b0057;

    public static int language_hint = 0x7f0b0058;

    public static int locked_label = 0x7f0b0059;

    public static int made_in = 0x7f0b009c;

    public static int meaning_badge = 0x7f0b009d;

    public static int meaning_line = 0x7f0b009e;

    public static int music_title = 0x7f0b009f;

    public static int music_vol_label = 0x7f0b00a0;

    public static int my_findings = 0x7f0b00a1;

    public static int my_hexagon = 0x7f0b00a2;

    public static int next = 0x7f0b00a4;

    public static int page_error = 0x7f0b00a6;

    public static int page_field = 0x7f0b00a7;

    public static int page_of = 0x7f0b00a8;

    public static int page_section = 0x7f0b00a9;

    public static int pick_hint = 0x7f0b00aa;

    public static int privacy = 0x7f0b00ab;

    public static int read = 0x7f0b00ae;

    public static int read_page = 0x7f0b00af;

    public static int reader_subtitle = 0x7f0b00b0;

    public static int reset_findings = 0x7f0b00b1;

    public static int reset_findings_hint = 0x7f0b00b2;

    public static int reset_no = 0x7f0b00b3;

    public static int reset_text = 0x7f0b00b4;

    public static int reset_title = 0x7f0b00b5;

    public static int reset_yes = 0x7f0b00b6;

    public static int results = 0x7f0b00b7;

    public static int return_room = 0x7f0b00b8;

    public static int room_floor = 0x7f0b00b9;

    public static int save = 0x7f0b00ba;

    public static int saved_findings = 0x7f0b00bb;

    public static int scan_done = 0x7f0b00bc;

    public static int scan_field_hint = 0x7f0b00bd;

    public static int scan_field_label = 0x7f0b00be;

    public static int scan_nothing = 0x7f0b00bf;

    public static int scan_progress = 0x7f0b00c0;

    public static int scan_start = 0x7f0b00c1;

    public static int scan_stop = 0x7f0b00c2;

    public static int scan_to_babel = 0x7f0b00c3;

    public static int seek = 0x7f0b00c4;

    public static int seek_empty = 0x7f0b00c5;

    public static int seek_hall_info = 0x7f0b00c6;

    public static int seek_title = 0x7f0b00c7;

    public static int settings = 0x7f0b00c9;

    public static int settings_footer = 0x7f0b00ca;

    public static int settings_title = 0x7f0b00cb;

    public static int share = 0x7f0b00cc;

    public static int share_prefix = 0x7f0b00cd;

    public static int share_via = 0x7f0b00ce;

    public static int shelf_hint = 0x7f0b00cf;

    public static int shelf_n = 0x7f0b00d0;

    public static int shelf_of_cabinet = 0x7f0b00d1;

    public static int show_tour = 0x7f0b00d2;

    public static int show_tour_hint = 0x7f0b00d3;

    public static int sound_atmo_hint = 0x7f0b00d5;

    public static int sound_atmo_off = 0x7f0b00d6;

    public static int sound_atmo_on = 0x7f0b00d7;

    public static int sound_music_hint = 0x7f0b00d8;

    public static int sound_music_off = 0x7f0b00d9;

    public static int sound_music_on = 0x7f0b00da;

    public static int splash_quote = 0x7f0b00db;

    public static int take_book = 0x7f0b00e2;

    public static int to_start = 0x7f0b00e4;

    public static int tour_next = 0x7f0b00e7;

    public static int tour_skip = 0x7f0b00e8;

    public static int tour_start = 0x7f0b00e9;

    public static int tour_text_1 = 0x7f0b00ea;

    public static int tour_text_2 = 0x7f0b00eb;

    public static int tour_text_3 = 0x7f0b00ec;

    public static int tour_title_1 = 0x7f0b00ed;

    public static int tour_title_2 = 0x7f0b00ee;

    public static int tour_title_3 = 0x7f0b00ef;

    public static int volume_value = 0x7f0b00f0;

    private string() {}
  }

  public static final class style {
    public static int Theme_Vavilon = 0x7f0c0009;

    private style() {}
  }
}
