package net.selmetec.android.appcms.a312;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int home=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int init_splash=0x7f020002;
        public static final int map_maker=0x7f020003;
        public static final int modal_dialog_bg=0x7f020004;
        public static final int modal_dialog_button=0x7f020005;
        public static final int modal_dialog_title=0x7f020006;
        public static final int rounded_edges_progress=0x7f020007;
        public static final int splash=0x7f020008;
        public static final int top_gradient=0x7f020009;
    }
    public static final class id {
        public static final int area_body=0x7f060001;
        public static final int area_header=0x7f060000;
        public static final int area_tabMenu=0x7f060003;
        public static final int mapView=0x7f060002;
    }
    public static final class layout {
        public static final int button=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int dialog_msg_cancel=0x7f040004;
        public static final int dialog_msg_close=0x7f040001;
        public static final int dialog_msg_error=0x7f040002;
        public static final int dialog_msg_ok=0x7f040003;
        public static final int dialog_msg_reg_profile_error=0x7f040005;
    }
    public static final class style {
        public static final int DialogWindowTitle=0x7f050003;
        public static final int UserPropDialog=0x7f050001;
        public static final int UserPropDialogTitle=0x7f050002;
        public static final int btnStyleBeige=0x7f050004;
        public static final int default_theme=0x7f050005;
        public static final int init_splash_theme=0x7f050006;
        public static final int newDialog=0x7f050000;
        public static final int splash_theme=0x7f050007;
    }
}
