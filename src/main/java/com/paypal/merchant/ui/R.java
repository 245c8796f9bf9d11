package com.paypal.merchant.ui;

public final class R {
    public static final class anim {
        public static final int anim_fade_in = 2130968582;
        public static final int anim_fade_out = 2130968583;
    }

    public static final class attr {
        public static final int adjustsFontSizeToFitWidth = 2130771969;
        public static final int autoScaleTextViewStyle = 2130771970;
        public static final int checked = 2130771973;
        public static final int command = 2130771974;
        public static final int dataSource = 2130772048;
        public static final int enabled = 2130771976;
        public static final int formatter = 2130771978;
        public static final int formatterType = 2130771979;
        public static final int inflatedId = 2130772212;
        public static final int itemLayout = 2130772049;
        public static final int layoutId = 2130772211;
        public static final int maxAutoTextSize = 2130772023;
        public static final int minAutoTextSize = 2130772022;
        public static final int onClick = 2130771983;
        public static final int onItemClicked = 2130772051;
        public static final int onLongClick = 2130771984;
        public static final int resize_length = 2130772024;
        public static final int selectedItem = 2130772050;
        public static final int text = 2130771988;
        public static final int textColor = 2130771989;
        public static final int typeface = 2130771991;
        public static final int updatedSourceTrigger = 2130771993;
        public static final int visibility = 2130771994;
    }

    public static final class dimen {
        public static final int large = 2131296353;
        public static final int larger = 2131296354;
        public static final int line = 2131296355;
        public static final int medium = 2131296358;
        public static final int megular = 2131296359;
        public static final int none = 2131296360;
        public static final int regular = 2131296367;
        public static final int small = 2131296427;
        public static final int smium = 2131296428;
        public static final int text_12 = 2131296432;
        public static final int text_14 = 2131296433;
        public static final int text_16 = 2131296434;
        public static final int text_17 = 2131296435;
        public static final int text_20 = 2131296436;
        public static final int text_24 = 2131296437;
        public static final int text_30 = 2131296438;
        public static final int text_32 = 2131296439;
        public static final int text_40 = 2131296440;
        public static final int text_64 = 2131296441;
        public static final int text_body = 2131296442;
        public static final int text_header = 2131296443;
        public static final int text_large = 2131296444;
        public static final int text_small = 2131296445;
        public static final int text_special = 2131296446;
        public static final int text_special2 = 2131296447;
        public static final int text_special3 = 2131296448;
        public static final int text_xlarge = 2131296449;
        public static final int text_xsmall = 2131296450;
        public static final int xlarge = 2131296454;
        public static final int xxlarge = 2131296455;
        public static final int xxxlarge = 2131296456;
        public static final int xxxxlarge = 2131296457;
        public static final int xxxxxlarge = 2131296458;
    }

    public static final class drawable {
        public static final int bg_toast = 2130837580;
        public static final int ic_launcher_icon = 2130837819;
        public static final int ic_link = 2130837820;
        public static final int ic_page = 2130837846;
        public static final int ic_request_failed = 2130837885;
        public static final int ic_request_in_progress = 2130837886;
        public static final int ic_request_success = 2130837887;
    }

    public static final class id {
        public static final int afterTextChanged = 2131623950;
        public static final int beforeTextChanged = 2131623951;
        public static final int binding_value = 2131623940;
        public static final int hud_container = 2131624306;
        public static final int hudscrollview = 2131624305;
        public static final int lostFocus = 2131623955;
        public static final int notification_message = 2131624972;
        public static final int onTextChanged = 2131623952;
        public static final int valueChanged = 2131623956;
    }

    public static final class layout {
        public static final int hud_layout = 2130903163;
        public static final int transient_notification = 2130903370;
    }

    public static final class string {
        public static final int app_name = 2131101220;
    }

    public static final class styleable {
        public static final int[] AutoResizeButton = new int[]{R.attr.command, R.attr.enabled, R.attr.onClick, R.attr.onLongClick, R.attr.visibility};
        public static final int AutoResizeButton_command = 0;
        public static final int AutoResizeButton_enabled = 1;
        public static final int AutoResizeButton_onClick = 2;
        public static final int AutoResizeButton_onLongClick = 3;
        public static final int AutoResizeButton_visibility = 4;
        public static final int[] AutoResizeEditText = new int[]{R.attr.command, R.attr.formatter, R.attr.formatterType, R.attr.onClick, R.attr.onLongClick, R.attr.text, R.attr.textColor, R.attr.updatedSourceTrigger, R.attr.visibility, R.attr.minAutoTextSize, R.attr.maxAutoTextSize};
        public static final int AutoResizeEditText_command = 0;
        public static final int AutoResizeEditText_formatter = 1;
        public static final int AutoResizeEditText_formatterType = 2;
        public static final int AutoResizeEditText_maxAutoTextSize = 10;
        public static final int AutoResizeEditText_minAutoTextSize = 9;
        public static final int AutoResizeEditText_onClick = 3;
        public static final int AutoResizeEditText_onLongClick = 4;
        public static final int AutoResizeEditText_text = 5;
        public static final int AutoResizeEditText_textColor = 6;
        public static final int AutoResizeEditText_updatedSourceTrigger = 7;
        public static final int AutoResizeEditText_visibility = 8;
        public static final int[] AutoResizeTextView = new int[]{R.attr.resize_length};
        public static final int AutoResizeTextView_resize_length = 0;
        public static final int[] Button = new int[]{R.attr.command, R.attr.enabled, R.attr.onClick, R.attr.onLongClick, R.attr.visibility};
        public static final int Button_command = 0;
        public static final int Button_enabled = 1;
        public static final int Button_onClick = 2;
        public static final int Button_onLongClick = 3;
        public static final int Button_visibility = 4;
        public static final int[] CheckBox = new int[]{R.attr.checked, R.attr.command, R.attr.enabled, R.attr.onClick, R.attr.visibility};
        public static final int CheckBox_checked = 0;
        public static final int CheckBox_command = 1;
        public static final int CheckBox_enabled = 2;
        public static final int CheckBox_onClick = 3;
        public static final int CheckBox_visibility = 4;
        public static final int[] CheckableLinearLayout = new int[]{R.attr.command, R.attr.enabled, R.attr.onClick, R.attr.onLongClick, R.attr.visibility};
        public static final int CheckableLinearLayout_command = 0;
        public static final int CheckableLinearLayout_enabled = 1;
        public static final int CheckableLinearLayout_onClick = 2;
        public static final int CheckableLinearLayout_onLongClick = 3;
        public static final int CheckableLinearLayout_visibility = 4;
        public static final int[] EditText = new int[]{R.attr.command, R.attr.formatter, R.attr.formatterType, R.attr.onClick, R.attr.onLongClick, R.attr.text, R.attr.textColor, R.attr.updatedSourceTrigger, R.attr.visibility};
        public static final int EditText_command = 0;
        public static final int EditText_formatter = 1;
        public static final int EditText_formatterType = 2;
        public static final int EditText_onClick = 3;
        public static final int EditText_onLongClick = 4;
        public static final int EditText_text = 5;
        public static final int EditText_textColor = 6;
        public static final int EditText_updatedSourceTrigger = 7;
        public static final int EditText_visibility = 8;
        public static final int[] FrameLayout = new int[]{R.attr.command, R.attr.enabled, R.attr.onClick, R.attr.onLongClick, R.attr.visibility};
        public static final int FrameLayout_command = 0;
        public static final int FrameLayout_enabled = 1;
        public static final int FrameLayout_onClick = 2;
        public static final int FrameLayout_onLongClick = 3;
        public static final int FrameLayout_visibility = 4;
        public static final int[] ImageButton = new int[]{R.attr.command, R.attr.enabled, R.attr.onClick, R.attr.onLongClick, R.attr.visibility};
        public static final int ImageButton_command = 0;
        public static final int ImageButton_enabled = 1;
        public static final int ImageButton_onClick = 2;
        public static final int ImageButton_onLongClick = 3;
        public static final int ImageButton_visibility = 4;
        public static final int[] ImageView = new int[]{R.attr.command, R.attr.enabled, R.attr.onClick, R.attr.onLongClick, R.attr.visibility};
        public static final int ImageView_command = 0;
        public static final int ImageView_enabled = 1;
        public static final int ImageView_onClick = 2;
        public static final int ImageView_onLongClick = 3;
        public static final int ImageView_visibility = 4;
        public static final int[] LinearLayout = new int[]{R.attr.command, R.attr.enabled, R.attr.onClick, R.attr.onLongClick, R.attr.visibility};
        public static final int LinearLayout_command = 0;
        public static final int LinearLayout_enabled = 1;
        public static final int LinearLayout_onClick = 2;
        public static final int LinearLayout_onLongClick = 3;
        public static final int LinearLayout_visibility = 4;
        public static final int[] ListView = new int[]{R.attr.dataSource, R.attr.itemLayout, R.attr.selectedItem, R.attr.onItemClicked};
        public static final int ListView_dataSource = 0;
        public static final int ListView_itemLayout = 1;
        public static final int ListView_onItemClicked = 3;
        public static final int ListView_selectedItem = 2;
        public static final int[] RelativeLayout = new int[]{R.attr.command, R.attr.enabled, R.attr.onClick, R.attr.onLongClick, R.attr.visibility};
        public static final int RelativeLayout_command = 0;
        public static final int RelativeLayout_enabled = 1;
        public static final int RelativeLayout_onClick = 2;
        public static final int RelativeLayout_onLongClick = 3;
        public static final int RelativeLayout_visibility = 4;
        public static final int[] Switch = new int[]{R.attr.checked, R.attr.command, R.attr.enabled, R.attr.visibility};
        public static final int Switch_checked = 0;
        public static final int Switch_command = 1;
        public static final int Switch_enabled = 2;
        public static final int Switch_visibility = 3;
        public static final int[] TextView = new int[]{R.attr.adjustsFontSizeToFitWidth, R.attr.command, R.attr.formatter, R.attr.formatterType, R.attr.onClick, R.attr.onLongClick, R.attr.text, R.attr.textColor, R.attr.updatedSourceTrigger, R.attr.visibility};
        public static final int TextView_adjustsFontSizeToFitWidth = 0;
        public static final int TextView_command = 1;
        public static final int TextView_formatter = 2;
        public static final int TextView_formatterType = 3;
        public static final int TextView_onClick = 4;
        public static final int TextView_onLongClick = 5;
        public static final int TextView_text = 6;
        public static final int TextView_textColor = 7;
        public static final int TextView_updatedSourceTrigger = 8;
        public static final int TextView_visibility = 9;
        public static final int[] ToggleButton = new int[]{R.attr.checked, R.attr.command, R.attr.enabled, R.attr.visibility};
        public static final int ToggleButton_checked = 0;
        public static final int ToggleButton_command = 1;
        public static final int ToggleButton_enabled = 2;
        public static final int ToggleButton_visibility = 3;
        public static final int[] ViewStub = new int[]{R.attr.layoutId, R.attr.inflatedId};
        public static final int ViewStub_inflatedId = 1;
        public static final int ViewStub_layoutId = 0;
    }
}
