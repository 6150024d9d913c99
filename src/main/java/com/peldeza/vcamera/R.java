package com.peldeza.vcamera;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int black=0x7f050022;
        public static final int gaoqing=0x7f050061;
        public static final int purple_200=0x7f0500c8;
        public static final int purple_500=0x7f0500c9;
        public static final int purple_700=0x7f0500ca;
        public static final int teal_200=0x7f0500e7;
        public static final int teal_700=0x7f0500e8;
        public static final int white=0x7f0500f1;
    }

    public static final class dimen {
        private dimen() {}

        public static final int cardview_compat_inset_shadow=0x7f060053;
        public static final int dp_12=0x7f060091;
        public static final int dp_20=0x7f060092;
        public static final int fab_margin=0x7f060093;
    }

    public static final class drawable {
        private drawable() {}

        public static final int back=0x7f070057;
        public static final int blackbackground=0x7f070058;
        public static final int camera=0x7f070061;
        public static final int mirror=0x7f070077;
        public static final int nemil=0x7f070083;
        public static final int scancode=0x7f070091;
        public static final int setting=0x7f070092;
        public static final int white=0x7f070096;
    }

    public static final class id {
        private id() {}

        public static final int FirstFragment=0x7f080005;
        public static final int SecondFragment=0x7f08000d;
        public static final int action_FirstFragment_to_SecondFragment=0x7f080032;
        public static final int action_SecondFragment_to_FirstFragment=0x7f080033;
        public static final int action_settings=0x7f080044;
        public static final int bt_go_back=0x7f08005f;
        public static final int btnPhoneZhuan=0x7f080060;
        public static final int btn_takePic=0x7f080061;
        public static final int btndesk=0x7f080062;
        public static final int btnqr2=0x7f080063;
        public static final int btnsharecamr=0x7f080064;
        public static final int btnsharescreen=0x7f080065;
        public static final int btnstopshare=0x7f080066;
        public static final int button=0x7f080067;
        public static final int button2=0x7f080068;
        public static final int button_first=0x7f08006a;
        public static final int button_second=0x7f08006b;
        public static final int buttonqr=0x7f08006c;
        public static final int buttontui=0x7f08006d;
        public static final int editTextTextPersonName=0x7f0800af;
        public static final int editTextTextPersonName2=0x7f0800b0;
        public static final int editTextTextPersonName3=0x7f0800b1;
        public static final int editTextip=0x7f0800b2;
        public static final int editTextname=0x7f0800b3;
        public static final int editTextport=0x7f0800b4;
        public static final int fab=0x7f0800c0;
        public static final int firstlayout=0x7f0800c9;
        public static final int fl=0x7f0800cf;
        public static final int imageButtonScan=0x7f0800ea;
        public static final int imageButtonback=0x7f0800eb;
        public static final int imageButtonmirro=0x7f0800ec;
        public static final int imageButtonswitch=0x7f0800ed;
        public static final int iv_pic=0x7f0800f3;
        public static final int nav_graph=0x7f080138;
        public static final int nav_host_fragment_content_main=0x7f08013a;
        public static final int previewView=0x7f08015a;
        public static final int secondlayout=0x7f080181;
        public static final int seekBar=0x7f080182;
        public static final int setting=0x7f080186;
        public static final int sfv=0x7f080187;
        public static final int surface1=0x7f0801a8;
        public static final int takeP=0x7f0801b7;
        public static final int textView=0x7f0801c3;
        public static final int textViewScale=0x7f0801c4;
        public static final int textViewname=0x7f0801c5;
        public static final int textViewtitle=0x7f0801c6;
        public static final int texture_view=0x7f0801d0;
        public static final int textview_first=0x7f0801d1;
        public static final int textview_second=0x7f0801d2;
        public static final int textyilianjie=0x7f0801d3;
        public static final int toolbar=0x7f0801d9;
        public static final int tv_agree=0x7f0801e5;
        public static final int tv_cancel=0x7f0801e6;
        public static final int tv_content=0x7f0801e7;
        public static final int tv_guanbi=0x7f0801e8;
        public static final int tv_title=0x7f0801e9;
        public static final int tv_yinsi=0x7f0801ea;
        public static final int tv_yonghu=0x7f0801eb;
        public static final int view_1=0x7f0801f2;
        public static final int view_2=0x7f0801f3;
        public static final int zoomin=0x7f080200;
        public static final int zoomout=0x7f080201;
    }

    public static final class layout {
        private layout() {}

        public static final int action_bar_title=0x7f0b001c;
        public static final int actionbar_captrscrn_state=0x7f0b001d;
        public static final int actionbar_captureact=0x7f0b001e;
        public static final int actionbar_mainpage=0x7f0b001f;
        public static final int activity_first_yinsi=0x7f0b0020;
        public static final int activity_main=0x7f0b0021;
        public static final int activity_main1=0x7f0b0022;
        public static final int activity_main2=0x7f0b0023;
        public static final int activity_regulations=0x7f0b0024;
        public static final int activity_scanbutton=0x7f0b0025;
        public static final int activity_setting=0x7f0b0026;
        public static final int acty_camer_push=0x7f0b0027;
        public static final int acty_captrscreen_state=0x7f0b0028;
        public static final int acty_capture=0x7f0b0029;
        public static final int acty_fragment_container=0x7f0b002a;
        public static final int camera_test=0x7f0b002c;
        public static final int content_main=0x7f0b002d;
        public static final int fragment_first=0x7f0b003f;
        public static final int fragment_second=0x7f0b0040;
        public static final int layout_camera_surfc=0x7f0b0041;
        public static final int layout_camerax=0x7f0b0042;
    }

    public static final class menu {
        private menu() {}

        public static final int menu_main=0x7f0c0000;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_large=0x7f0d0000;
        public static final int ic_launcher=0x7f0d0001;
        public static final int ic_launcher_round=0x7f0d0002;
    }

    public static final class navigation {
        private navigation() {}

        public static final int nav_graph=0x7f0e0000;
    }

    public static final class string {
        private string() {}

        public static final int action_settings=0x7f11001b;
        public static final int app_name=0x7f11001d;
        public static final int first_fragment_label=0x7f11002a;
        public static final int hello_first_fragment=0x7f11002c;
        public static final int hello_second_fragment=0x7f11002d;
        public static final int next=0x7f11006a;
        public static final int previous=0x7f110070;
        public static final int privacy_policy=0x7f110071;
        public static final int second_fragment_label=0x7f110073;
        public static final int user_agreement=0x7f110075;
    }

    public static final class style {
        private style() {}

        public static final int CustomActoinBarTheme=0x7f1200e9;
        public static final int Theme_Vcamera=0x7f1201d5;
        public static final int Theme_Vcamera_AppBarOverlay=0x7f1201d6;
        public static final int Theme_Vcamera_NoActionBar=0x7f1201d7;
        public static final int Theme_Vcamera_PopupOverlay=0x7f1201d8;
    }

    public static final class xml {
        private xml() {}

        public static final int backup_rules=0x7f140000;
        public static final int data_extraction_rules=0x7f140001;
    }
}
