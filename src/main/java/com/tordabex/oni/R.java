package com.tordabex.oni;

public final class R {
  private R() {}

  public static final class color {
    /**
     * Launcher icon background.
     */
    public static int ic_launcher_background = 2131034116;

    private color() {}
  }

  public static final class drawable {
    /**
     * Floating bubble background.
     */
    public static int bg_floating_bubble = 2131165184;

    /**
     * Assistant icon.
     */
    public static int ic_assistant = 2131165185;

    public static int ic_close = 2131165192;

    public static int ic_delete = 2131165193;

    /**
     * Launcher icon foreground.
     */
    public static int ic_launcher_foreground = 2131165194;

    /**
     * Microphone icon.
     */
    public static int ic_mic = 2131165195;

    /**
     * Notification icon.
     */
    public static int ic_notification = 2131165196;

    /**
     * Send icon.
     */
    public static int ic_send = 2131165197;

    /**
     * Settings icon.
     */
    public static int ic_settings = 2131165198;

    private drawable() {}
  }

  public static final class id {
    /**
     * Floating bubble icon.
     */
    public static int bubble_icon = 2131230761;

    private id() {}
  }

  public static final class layout {
    /**
     * Layout for the floating assistant bubble.
     */
    public static int floating_assistant_bubble = 2131361793;

    private layout() {}
  }

  public static final class mipmap {
    /**
     * Launcher icon.
     */
    public static int ic_launcher = 2131427328;

    /**
     * Launcher icon (round variant).
     */
    public static int ic_launcher_round = 2131427329;

    private mipmap() {}
  }

  public static final class string {
    public static int action_cancel = 2131492864;

    public static int action_confirm = 2131492865;

    public static int app_name = 2131492867;

    public static int chat_input_hint = 2131492875;

    public static int error_generic = 2131492881;

    public static int floating_service_text = 2131492882;

    public static int floating_service_title = 2131492883;

    public static int model_loading = 2131492942;

    public static int model_not_loaded = 2131492943;

    public static int notification_channel_name = 2131492946;

    public static int notification_channel_reminders = 2131492947;

    public static int offline_mode = 2131492949;

    public static int send_button = 2131492954;

    public static int voice_button = 2131492961;

    private string() {}
  }

  public static final class style {
    public static int Theme_OnDeviceAssistant = 2131558408;

    private style() {}
  }
}
