import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Writes the player's placeholder drawables: one solid colour each, with a word where the picture
 * stands for a control or a thing, so that states and controls can be told apart.
 * Run: java -Djava.awt.headless=true scripts/PlaceholderArt.java src/main/res/drawable
 * Each line of SPEC: name width height background [word]; width 0 fits the word.
 */
public class PlaceholderArt {
    static final String SPEC = String.join("\n",
        // action bar and menus
        "action_edit 0 32 2E5C8A Edit", "action_edit_ok 0 32 2E7D32 Done", "action_filter 0 32 2E5C8A Filter",
        "action_history 0 32 2E5C8A History", "action_more 0 32 2E5C8A More", "action_refrush 0 32 2E5C8A Refresh",
        "action_searcher 0 32 2E5C8A Search", "action_sort 0 32 2E5C8A Sort", "menu_return 0 32 2E5C8A Menu",
        "title_back 8 8 96D200",
        // player controls
        "player_play_1 0 40 2E7D32 Play", "player_pause_1 0 40 E65100 Pause",
        "player_lock_screen_1 0 40 C62828 Lock", "player_unlock_screen_1 0 40 2E7D32 Unlock",
        "play_mode_off 0 40 616161 Once", "play_mode_list 0 40 1565C0 List", "play_mode_random 0 40 6A1B9A Random",
        "play_mode_single 0 40 00838F Repeat", "play_mode_ab 0 40 795548 A-B",
        "player_speed_x1 0 40 616161 x1", "player_speed_x2 0 40 1565C0 x2", "player_speed_x4 0 40 6A1B9A x4",
        "player_speed_x6 0 40 AD1457 x6", "player_speed_x8 0 40 C62828 x8",
        "player_volume 64 64 1565C0 Volume", "player_brightness 64 64 F9A825 Light",
        "player_music_bg 200 200 37474F Music", "player_tv_bg 200 200 263238 TV", "player_window_music_bg 120 90 37474F Music",
        "player_start_quick_seek_1 40 40 E65100 Seek", "player_seek_progress 6 48 E65100",
        "pl_back 0 40 424242 Back", "pl_rotate 0 40 424242 Rotate", "pl_subtitle 0 40 424242 Subs", "pl_audio 0 40 424242 Audio",
        "pl_charging 0 20 F9A825 Chg", "pl_battery_header 3 8 BDBDBD", "pl_battery_bg 28 14 616161", "pl_battery_level 20 14 43A047",
        "pl_thumbs 0 40 424242 Thumbs", "pl_seekbar 0 40 424242 Bar", "pl_scale 0 40 424242 Scale", "pl_float 0 40 424242 Float",
        "pl_settings 0 40 424242 Set", "pl_shot 0 40 424242 Shot", "pl_help 0 40 424242 Help", "pl_second_screen 0 40 424242 2nd",
        "pl_list 0 40 424242 List", "pl_download 0 40 424242 Get", "pl_prev 0 40 424242 Prev", "pl_next 0 40 424242 Next",
        "pl_play 0 40 2E7D32 Play", "pl_close 0 32 C62828 Close", "pl_smaller 0 32 424242 -", "pl_bigger 0 32 424242 +",
        "pl_fullscreen 0 32 424242 Full", "pl_browser 0 40 424242 Web", "pl_player 0 40 424242 Player",
        "pl_share 0 40 1565C0 Share", "pl_favourite 0 40 AD1457 Fav", "pl_clear 0 32 9E9E9E Clear", "pl_user 48 48 9E9E9E User",
        "pl_choose 0 32 1565C0 Pick", "pl_indicator 6 24 96D200", "pl_expanded 0 24 96D200 -", "pl_collapsed 0 24 9E9E9E +",
        // TV bar: each state its own colour
        "tv_play 0 40 2E7D32 Play", "tv_pause 0 40 E65100 Pause",
        "tv_decoder_hard 0 40 1565C0 HW", "tv_decode_soft 0 40 6A1B9A SW",
        "tv_recyle_mode_no 0 40 616161 Once", "tv_recyle_mode_list 0 40 1565C0 List", "tv_recyle_mode_random 0 40 6A1B9A Random",
        "tv_recyle_mode_single 0 40 00838F Repeat", "tv_recyle_mode_part 0 40 795548 A-B",
        "tv_speed_1_forward 0 40 616161 >>", "tv_speed_2_forward 0 40 1565C0 >>x2", "tv_speed_4_forward 0 40 6A1B9A >>x4",
        "tv_speed_6_forward 0 40 AD1457 >>x6", "tv_speed_8_forward 0 40 C62828 >>x8",
        "tv_speed_1_backword 0 40 616161 <<", "tv_speed_2_backword 0 40 1565C0 <<x2", "tv_speed_4_backword 0 40 6A1B9A <<x4",
        "tv_speed_6_backword 0 40 AD1457 <<x6", "tv_speed_8_backword 0 40 C62828 <<x8",
        "tv_stereo_1 0 40 616161 PCM", "tv_stereo_2 0 40 2E7D32 Pass",
        // float window and notification
        "float_window_logo 24 24 96D200 M", "float_window_play 0 32 2E7D32 Play", "float_window_pause 0 32 E65100 Pause",
        "notification_play 0 40 2E7D32 Play", "notification_paused 0 40 E65100 Pause",
        // check marks: checked green, unchecked grey
        "player_setting_checked 24 24 43A047 ✓", "player_setting_unchecked 24 24 BDBDBD -",
        "setting_radio_clicked 24 24 43A047 ✓", "setting_radio_unclick 24 24 BDBDBD -",
        "check_box_bg_1 24 24 BDBDBD -", "check_box_bg_2 24 24 43A047 ✓",
        "local_list_check_box_1 24 24 BDBDBD -", "local_list_check_box_2 24 24 43A047 ✓",
        // local library
        "local_folder 0 32 F9A825 Dir", "local_folder_1 0 32 F9A825 Dir", "local_folder_2 0 32 96D200 Dir",
        "local_folder_encrypt 0 32 C62828 Lock", "local_folder_encrypted 0 32 8E0000 Locked",
        "local_folder_list_1 0 40 F9A825 Dir", "local_folder_list_2 0 40 96D200 Dir",
        "local_list_new 0 16 C62828 NEW", "local_list_hd 0 16 1565C0 HD",
        "local_drop_list_bg 8 8 303030", "download_sep_h 2 1 616161", "divider1 2 1 DDDDDD", "setting_decode_div 2 1 DDDDDD",
        // pictures that stand for missing images
        "mobo_video_default 160 90 455A64 Video", "mobo_logo 48 48 96D200 Mobo", "mobo_loading_logo 120 60 96D200 MoboPlayer",
        "mobo_recommend_loading 56 56 E0E0E0 ...", "net_fail 200 120 B0BEC5 Network error",
        "mobo_loading_2020 80 80 E0E0E0 Loading", "mobo_fail_2020 80 80 B0BEC5 No image",
        "mobo_loading_2030 80 120 E0E0E0 Loading", "mobo_fail_2030 80 120 B0BEC5 No image",
        "mobo_loading_7228 180 70 E0E0E0 Loading", "mobo_fail_7228 180 70 B0BEC5 No image",
        "mobo_loading_12067 120 68 E0E0E0 Loading", "mobo_fail_12067 120 68 B0BEC5 No image",
        "img_back_9 8 8 FFFFFF", "videodetail_tags_back_normal 8 8 E0E0E0",
        "hotclassification_tag_normal 0 28 E0E0E0 Tag", "hotclassification_tag_selected 0 28 96D200 Tag",
        "rank1 24 24 F9A825 1", "rank2 24 24 9E9E9E 2", "rank3 24 24 8D6E63 3",
        "personal_center_history1 96 70 1565C0 History", "personal_center_history2 96 70 0D47A1 History",
        "personal_center_tag1 96 70 00838F Topics", "personal_center_tag2 96 70 005662 Topics",
        "personal_center_favourite1 96 70 AD1457 Favourites", "personal_center_favourite2 96 70 78002E Favourites",
        // first-run tour
        "feature_mobo1_en 240 100 96D200 MoboPlayer", "feature_title_en 240 50 2E5C8A What is new",
        "feature_mobo_rank1_en 240 80 F9A825 Top rated player", "feature_mobo2_en 240 100 96D200 Plays every format",
        "feature_new_decode_en 240 80 1565C0 New decoder", "feature_ucd_en 240 80 00838F Smooth HD",
        "feature_multiwindows_en 240 80 6A1B9A Floating window", "feature_multi_core_en 110 80 AD1457 Multi-core",
        "feature_preview_en 110 80 795548 Preview", "feature_mini_windows_en 240 80 455A64 Mini window",
        "feature_more_en 240 60 616161 And more", "feature_btn_start_en 0 48 2E7D32 Start");

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "src/main/res/drawable");
        dir.mkdirs();
        for (String line : SPEC.split("\n")) {
            String[] p = line.split(" ", 5);
            int w = Integer.parseInt(p[1]), h = Integer.parseInt(p[2]);
            Color bg = new Color(Integer.parseInt(p[3], 16));
            String word = p.length > 4 ? p[4] : null;
            Font font = new Font(Font.SANS_SERIF, Font.BOLD, Math.max(9, Math.min(16, h * 2 / 5)));
            BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            FontMetrics fm = probe.createGraphics().getFontMetrics(font);
            if (w == 0) w = Math.max(h, fm.stringWidth(word) + 12);
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(bg);
            g.fillRect(0, 0, w, h);
            if (word != null) {
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                double lum = 0.299 * bg.getRed() + 0.587 * bg.getGreen() + 0.114 * bg.getBlue();
                g.setColor(lum > 150 ? Color.BLACK : Color.WHITE);
                g.setFont(font);
                g.drawString(word, (w - fm.stringWidth(word)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
            }
            g.dispose();
            ImageIO.write(img, "png", new File(dir, p[0] + ".png"));
        }
    }
}
