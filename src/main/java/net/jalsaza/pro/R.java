package net.jalsaza.pro;

public final class R {
    public static final class array {
        public static final int dummyArray=0x7f060006;
        public static final int precisionDescriptions=0x7f060000;
        public static final int precisionValues=0x7f060001;
        public static final int widgetTransparencyDescriptions=0x7f060005;
        public static final int widgetTransparencyValues=0x7f060004;
        public static final int workingModeDescriptions=0x7f060003;
        public static final int workingModeValues=0x7f060002;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_menu_doc1=0x7f020000;
        public static final int ic_menu_doc2=0x7f020001;
        public static final int ic_menu_exit=0x7f020002;
        public static final int ic_menu_mask=0x7f020003;
        public static final int ic_menu_mode2=0x7f020004;
        public static final int ic_menu_prec1=0x7f020005;
        public static final int ic_menu_prec2=0x7f020006;
        public static final int ic_menu_settings=0x7f020007;
        public static final int icon=0x7f020008;
    }
    public static final class id {
        public static final int btnCancelPrecision=0x7f090009;
        public static final int btnOkPrecision=0x7f090008;
        public static final int doc=0x7f09000d;
        public static final int docViewer=0x7f090000;
        public static final int exit=0x7f09000e;
        public static final int idMenuContainer=0x7f090003;
        public static final int idMenuTitle=0x7f090001;
        public static final int idScroller=0x7f090002;
        public static final int mainCalcLayout=0x7f090004;
        public static final int sbPrecision=0x7f090006;
        public static final int settings=0x7f09000c;
        public static final int skins=0x7f09000a;
        public static final int tlPrecision=0x7f090007;
        public static final int txPrecision=0x7f090005;
        public static final int workingMode=0x7f09000b;
    }
    public static final class layout {
        public static final int calcdocviewer=0x7f030000;
        public static final int calcmenu=0x7f030001;
        public static final int main=0x7f030002;
        public static final int precision=0x7f030003;
    }
    public static final class menu {
        public static final int menu=0x7f080000;
    }
    public static final class raw {
        public static final int click1=0x7f050000;
        public static final int click2=0x7f050001;
        public static final int click3=0x7f050002;
        public static final int click4=0x7f050003;
    }
    public static final class string {
        public static final int allowComplexKey=0x7f070006;
        public static final int allowComplexSummary=0x7f070008;
        public static final int allowComplexTitle=0x7f070007;
        public static final int app_name=0x7f070017;
        public static final int appearanceKey=0x7f070009;
        public static final int appearanceTitle=0x7f07000a;
        public static final int fullScreenModeKey=0x7f07000e;
        public static final int fullScreenModeTitle=0x7f07000f;
        public static final int keyboardClickKey=0x7f070011;
        public static final int keyboardClickSummary=0x7f070013;
        public static final int keyboardClickTitle=0x7f070012;
        public static final int keyboardHapticKey=0x7f070014;
        public static final int keyboardHapticSummary=0x7f070016;
        public static final int keyboardHapticTitle=0x7f070015;
        public static final int keyboardSettingsTitle=0x7f070010;
        public static final int precisionKey=0x7f070001;
        public static final int precisionSummary=0x7f070003;
        public static final int precisionTitle=0x7f070002;
        public static final int settingsTitle=0x7f070000;
        public static final int skinKey=0x7f07000b;
        public static final int skinSummary=0x7f07000d;
        public static final int skinTitle=0x7f07000c;
        public static final int workingModeKey=0x7f070004;
        public static final int workingModeTitle=0x7f070005;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
    }
}
