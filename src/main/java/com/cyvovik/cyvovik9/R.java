package com.cyvovik.cyvovik9;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int Grumpy_wisecrack_list=0x7f060001;
        public static final int Jumbo_wisecrack_list=0x7f060002;
        public static final int Smiling_wisecrack_list=0x7f060000;
        public static final int either_list=0x7f060003;
        public static final int initial_drag_figures_abbrev_titles=0x7f060005;
        public static final int initial_drag_figures_full_titles=0x7f060004;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int ic_launcher_old_default=0x7f020001;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f040017;
        public static final int RelativeLayout1=0x7f040004;
        public static final int all_button=0x7f04001b;
        public static final int app_title_customize_button=0x7f040016;
        public static final int create_figure_new_figure_button=0x7f040006;
        public static final int create_figure_relative_layout_xx=0x7f040007;
        public static final int create_figure_take_photo_button=0x7f040005;
        public static final int create_figure_title_view=0x7f040003;
        public static final int customize_activity_drag_figure_listing=0x7f04000a;
        public static final int draggable_image_view=0x7f040001;
        public static final int draw_figure_view=0x7f040002;
        public static final int editText1=0x7f04001d;
        public static final int edittext_done_button=0x7f04001e;
        public static final int games_share_etc=0x7f040000;
        public static final int id_customize_custom_creations_checkbox=0x7f04000c;
        public static final int id_customize_custom_creations_tv=0x7f04000b;
        public static final int id_customize_exit_app_tv=0x7f040011;
        public static final int id_customize_games_tv=0x7f04000e;
        public static final int id_customize_share_tv=0x7f040010;
        public static final int id_space1=0x7f040009;
        public static final int id_space2=0x7f04000d;
        public static final int id_space3=0x7f04000f;
        public static final int id_space4=0x7f040013;
        public static final int main_frame_layout=0x7f040014;
        public static final int menu_settings=0x7f04001f;
        public static final int new_button=0x7f040018;
        public static final int none_button=0x7f040019;
        public static final int scrollView1=0x7f040012;
        public static final int select_wisecracks_listing=0x7f04001c;
        public static final int textView1=0x7f040008;
        public static final int top_color_bar_button=0x7f040015;
        public static final int what_you_had_before_button=0x7f04001a;
    }
    public static final class layout {
        public static final int activity_create_figure=0x7f030000;
        public static final int activity_customize=0x7f030001;
        public static final int activity_customize2=0x7f030002;
        public static final int activity_main=0x7f030003;
        public static final int activity_select_wisecracks=0x7f030004;
    }
    public static final class menu {
        public static final int activity_create_figure=0x7f080000;
        public static final int activity_customize=0x7f080001;
        public static final int activity_main=0x7f080002;
        public static final int activity_select_wisecracks=0x7f080003;
        public static final int context_menu=0x7f080004;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int app_title=0x7f050005;
        public static final int create_figure_new_figure_button=0x7f050017;
        public static final int customize_activity_drag_figure_listing=0x7f05000f;
        public static final int customize_activity_header=0x7f050007;
        public static final int customize_button_label=0x7f050004;
        public static final int customize_custom_creations=0x7f050008;
        public static final int customize_exit_app=0x7f05000e;
        public static final int customize_games=0x7f050009;
        public static final int customize_share=0x7f05000d;
        public static final int dummy_content_description=0x7f050006;
        public static final int hello_world=0x7f050002;
        public static final int initial_wisecrack=0x7f05000c;
        public static final int menu_settings=0x7f050001;
        public static final int new_wisecrack_default=0x7f050014;
        public static final int select_all=0x7f050010;
        public static final int select_edittext_done=0x7f050015;
        public static final int select_new=0x7f050013;
        public static final int select_none=0x7f050012;
        public static final int select_remarks=0x7f05000b;
        public static final int title_activity_create_figure=0x7f050016;
        public static final int title_activity_customize=0x7f050003;
        public static final int title_activity_select_wisecracks=0x7f05000a;
        public static final int what_you_had_before=0x7f050011;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
