package androidx.viewpager;

public final class R {

  private R() {}

  public static final class attr {
    private attr() {}

    public static int alpha = 0x7f040035;
    public static int font = 0x7f04027f;
    public static int fontProviderAuthority = 0x7f040281;
    public static int fontProviderCerts = 0x7f040282;
    public static int fontProviderFetchStrategy = 0x7f040284;
    public static int fontProviderFetchTimeout = 0x7f040285;
    public static int fontProviderPackage = 0x7f040286;
    public static int fontProviderQuery = 0x7f040287;
    public static int fontStyle = 0x7f040289;
    public static int fontVariationSettings = 0x7f04028a;
    public static int fontWeight = 0x7f04028b;
    public static int ttcIndex = 0x7f040696;
  }

  public static final class color {
    private color() {}

    public static int notification_action_color_filter = 0x7f06044f;
    public static int notification_icon_bg_color = 0x7f060450;
    public static int ripple_material_light = 0x7f06047a;
    public static int secondary_text_default_material_light = 0x7f060483;
  }

  public static final class dimen {
    private dimen() {}

    public static int compat_button_inset_horizontal_material = 0x7f07005b;
    public static int compat_button_inset_vertical_material = 0x7f07005c;
    public static int compat_button_padding_horizontal_material = 0x7f07005d;
    public static int compat_button_padding_vertical_material = 0x7f07005e;
    public static int compat_control_corner_material = 0x7f07005f;
    public static int compat_notification_large_icon_max_height = 0x7f070060;
    public static int compat_notification_large_icon_max_width = 0x7f070061;
    public static int notification_action_icon_size = 0x7f07050a;
    public static int notification_action_text_size = 0x7f07050b;
    public static int notification_big_circle_margin = 0x7f07050c;
    public static int notification_content_margin_start = 0x7f07050d;
    public static int notification_large_icon_height = 0x7f07050e;
    public static int notification_large_icon_width = 0x7f07050f;
    public static int notification_main_column_padding_top = 0x7f070510;
    public static int notification_media_narrow_margin = 0x7f070511;
    public static int notification_right_icon_size = 0x7f070512;
    public static int notification_right_side_padding_top = 0x7f070513;
    public static int notification_small_icon_background_padding = 0x7f070514;
    public static int notification_small_icon_size_as_large = 0x7f070515;
    public static int notification_subtext_size = 0x7f070516;
    public static int notification_top_pad = 0x7f070517;
    public static int notification_top_pad_large_text = 0x7f070518;
  }

  public static final class drawable {
    private drawable() {}

    public static int notification_action_background = 0x7f080365;
    public static int notification_bg = 0x7f08036a;
    public static int notification_bg_low = 0x7f08036b;
    public static int notification_bg_low_normal = 0x7f08036c;
    public static int notification_bg_low_pressed = 0x7f08036d;
    public static int notification_bg_normal = 0x7f08036e;
    public static int notification_bg_normal_pressed = 0x7f08036f;
    public static int notification_icon_background = 0x7f080370;
    public static int notification_template_icon_bg = 0x7f080373;
    public static int notification_template_icon_low_bg = 0x7f080374;
    public static int notification_tile_bg = 0x7f080375;
    public static int notify_panel_notification_icon_bg = 0x7f080376;
  }

  public static final class id {
    private id() {}

    public static int action_container = 0x7f0b0065;
    public static int action_divider = 0x7f0b0067;
    public static int action_image = 0x7f0b006b;
    public static int action_text = 0x7f0b0071;
    public static int actions = 0x7f0b0072;
    public static int async = 0x7f0b0086;
    public static int blocking = 0x7f0b00a5;
    public static int chronometer = 0x7f0b00da;
    public static int forever = 0x7f0b0194;
    public static int icon = 0x7f0b01d8;
    public static int icon_group = 0x7f0b01d9;
    public static int info = 0x7f0b01e6;
    public static int italic = 0x7f0b01f1;
    public static int line1 = 0x7f0b0221;
    public static int line3 = 0x7f0b0222;
    public static int normal = 0x7f0b028a;
    public static int notification_background = 0x7f0b028c;
    public static int notification_main_column = 0x7f0b028d;
    public static int notification_main_column_container = 0x7f0b028e;
    public static int right_icon = 0x7f0b02e4;
    public static int right_side = 0x7f0b02e5;
    public static int tag_transition_group = 0x7f0b035d;
    public static int tag_unhandled_key_event_manager = 0x7f0b035e;
    public static int tag_unhandled_key_listeners = 0x7f0b035f;
    public static int text = 0x7f0b0361;
    public static int text2 = 0x7f0b0362;
    public static int time = 0x7f0b036f;
    public static int title = 0x7f0b0370;
  }

  public static final class integer {
    private integer() {}

    public static int status_bar_notification_info_maxnum = 0x7f0c006e;
  }

  public static final class layout {
    private layout() {}

    public static int notification_action = 0x7f0e00c6;
    public static int notification_action_tombstone = 0x7f0e00c7;
    public static int notification_template_custom_big = 0x7f0e00ce;
    public static int notification_template_icon_group = 0x7f0e00cf;
    public static int notification_template_part_chronometer = 0x7f0e00d3;
    public static int notification_template_part_time = 0x7f0e00d4;
  }

  public static final class string {
    private string() {}

    public static int status_bar_notification_info_overflow = 0x7f13020f;
  }

  public static final class style {
    private style() {}

    public static int TextAppearance_Compat_Notification = 0x7f140231;
    public static int TextAppearance_Compat_Notification_Info = 0x7f140232;
    public static int TextAppearance_Compat_Notification_Line2 = 0x7f140234;
    public static int TextAppearance_Compat_Notification_Time = 0x7f140237;
    public static int TextAppearance_Compat_Notification_Title = 0x7f140239;
    public static int Widget_Compat_NotificationActionContainer = 0x7f140413;
    public static int Widget_Compat_NotificationActionText = 0x7f140414;
  }

  public static final class styleable {
    private styleable() {}

    public static int ColorStateListItem_alpha = 0x00000003;
    public static int ColorStateListItem_android_alpha = 0x00000001;
    public static int ColorStateListItem_android_color = 0x00000000;
    public static int ColorStateListItem_android_lStar = 0x00000002;
    public static int ColorStateListItem_lStar = 0x00000004;
    public static int FontFamilyFont_android_font = 0x00000000;
    public static int FontFamilyFont_android_fontStyle = 0x00000002;
    public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;
    public static int FontFamilyFont_android_fontWeight = 0x00000001;
    public static int FontFamilyFont_android_ttcIndex = 0x00000003;
    public static int FontFamilyFont_font = 0x00000005;
    public static int FontFamilyFont_fontStyle = 0x00000006;
    public static int FontFamilyFont_fontVariationSettings = 0x00000007;
    public static int FontFamilyFont_fontWeight = 0x00000008;
    public static int FontFamilyFont_ttcIndex = 0x00000009;
    public static int FontFamily_fontProviderAuthority = 0x00000000;
    public static int FontFamily_fontProviderCerts = 0x00000001;
    public static int FontFamily_fontProviderFallbackQuery = 0x00000002;
    public static int FontFamily_fontProviderFetchStrategy = 0x00000003;
    public static int FontFamily_fontProviderFetchTimeout = 0x00000004;
    public static int FontFamily_fontProviderPackage = 0x00000005;
    public static int FontFamily_fontProviderQuery = 0x00000006;
    public static int FontFamily_fontProviderSystemFontFamily = 0x00000007;
    public static int GradientColorItem_android_color = 0x00000000;
    public static int GradientColorItem_android_offset = 0x00000001;
    public static int GradientColor_android_centerColor = 0x00000007;
    public static int GradientColor_android_centerX = 0x00000003;
    public static int GradientColor_android_centerY = 0x00000004;
    public static int GradientColor_android_endColor = 0x00000001;
    public static int GradientColor_android_endX = 0x0000000a;
    public static int GradientColor_android_endY = 0x0000000b;
    public static int GradientColor_android_gradientRadius = 0x00000005;
    public static int GradientColor_android_startColor = 0x00000000;
    public static int GradientColor_android_startX = 0x00000008;
    public static int GradientColor_android_startY = 0x00000009;
    public static int GradientColor_android_tileMode = 0x00000006;
    public static int GradientColor_android_type = 0x00000002;
    public static int[] ColorStateListItem = {
      0x010101a5,
      0x0101031f,
      0x01010647,
      R.attr.alpha,
      0x7f04034c
    };
    public static int[] FontFamily = {
      R.attr.fontProviderAuthority,
      R.attr.fontProviderCerts,
      0x7f040283,
      R.attr.fontProviderFetchStrategy,
      R.attr.fontProviderFetchTimeout,
      R.attr.fontProviderPackage,
      R.attr.fontProviderQuery,
      0x7f040288
    };
    public static int[] FontFamilyFont = {
      0x01010532,
      0x01010533,
      0x0101053f,
      0x0101056f,
      0x01010570,
      R.attr.font,
      R.attr.fontStyle,
      R.attr.fontVariationSettings,
      R.attr.fontWeight,
      R.attr.ttcIndex
    };
    public static int[] GradientColor = {
      0x0101019d,
      0x0101019e,
      0x010101a1,
      0x010101a2,
      0x010101a3,
      0x010101a4,
      0x01010201,
      0x0101020b,
      0x01010510,
      0x01010511,
      0x01010512,
      0x01010513
    };
    public static int[] GradientColorItem = {0x010101a5, 0x01010514};
  }
}
