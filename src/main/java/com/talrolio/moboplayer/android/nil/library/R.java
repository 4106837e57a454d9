package com.talrolio.moboplayer.android.nil.library;

public final class R {
    public static final class array {
        public static final int expend_video_format = 2131296256;
        public static final int ext_audio_format = 2131296257;
    }

    public static final class color {
        public static final int black = 2131361794;
        public static final int seekbar_bg_color = 2131361792;
        public static final int seekbar_progress_bg_color = 2131361793;
        public static final int white = 2131361795;
    }

    public static final class drawable {
        public static final int float_window_close = 2130838258;
        public static final int float_window_enlarger = 2130838259;
        public static final int float_window_logo = 2130838260;
        public static final int float_window_maximize = 2130838261;
        public static final int float_window_maximize_1 = 2130838262;
        public static final int float_window_maximize_2 = 2130838263;
        public static final int float_window_pause = 2130838264;
        public static final int float_window_play = 2130838265;
        public static final int float_window_smaller = 2130838266;
        public static final int ic_launcher = 2130838272;
        public static final int mobo_video_default = 2130838368;
        public static final int player_window_music_bg = 2130838443;
        public static final int progress = 2130838444;
        public static final int progress_image = 2130838445;
        public static final int seekbar_style = 2130838453;
        public static final int videoplay_progress_thumb_normal = 2130838695;
    }

    public static final class id {
        public static final int bottom_layout = 2131493734;
        public static final int bottom_play = 2131493840;
        public static final int bottom_progress = 2131493841;
        public static final int loading = 2131493026;
        public static final int player_window_bg = 2131493832;
        public static final int subtitle_view = 2131493839;
        public static final int top_close = 2131493838;
        public static final int top_decrease = 2131493837;
        public static final int top_entrance = 2131493835;
        public static final int top_increase = 2131493836;
        public static final int top_layout = 2131493833;
        public static final int top_logo = 2131493834;
    }

    public static final class layout {
        public static final int float_window_layout = 2130903240;
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int player_file_plaied_failed = 2131099661;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
}
