package com.paypal.merchantcore;

public final class R {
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

   public static final class drawable {
      public static final int ic_launcher_icon = 2130837819;
   }

   public static final class id {
      public static final int afterTextChanged = 2131623950;
      public static final int beforeTextChanged = 2131623951;
      public static final int binding_value = 2131623940;
      public static final int lostFocus = 2131623955;
      public static final int onTextChanged = 2131623952;
      public static final int valueChanged = 2131623956;
   }

   public static final class string {
      public static final int app_name = 2131101220;
   }

   public static final class styleable {
      public static final int[] AutoResizeButton = new int[]{2130771974, 2130771976, 2130771983, 2130771984, 2130771994};
      public static final int AutoResizeButton_command = 0;
      public static final int AutoResizeButton_enabled = 1;
      public static final int AutoResizeButton_onClick = 2;
      public static final int AutoResizeButton_onLongClick = 3;
      public static final int AutoResizeButton_visibility = 4;
      public static final int[] AutoResizeEditText = new int[]{2130771974, 2130771978, 2130771979, 2130771983, 2130771984, 2130771988, 2130771989, 2130771993, 2130771994, 2130772022, 2130772023};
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
      public static final int[] AutoResizeTextView = new int[]{2130772024};
      public static final int AutoResizeTextView_resize_length = 0;
      public static final int[] Button = new int[]{2130771974, 2130771976, 2130771983, 2130771984, 2130771994};
      public static final int Button_command = 0;
      public static final int Button_enabled = 1;
      public static final int Button_onClick = 2;
      public static final int Button_onLongClick = 3;
      public static final int Button_visibility = 4;
      public static final int[] CheckBox = new int[]{2130771973, 2130771974, 2130771976, 2130771983, 2130771994};
      public static final int CheckBox_checked = 0;
      public static final int CheckBox_command = 1;
      public static final int CheckBox_enabled = 2;
      public static final int CheckBox_onClick = 3;
      public static final int CheckBox_visibility = 4;
      public static final int[] CheckableLinearLayout = new int[]{2130771974, 2130771976, 2130771983, 2130771984, 2130771994};
      public static final int CheckableLinearLayout_command = 0;
      public static final int CheckableLinearLayout_enabled = 1;
      public static final int CheckableLinearLayout_onClick = 2;
      public static final int CheckableLinearLayout_onLongClick = 3;
      public static final int CheckableLinearLayout_visibility = 4;
      public static final int[] EditText = new int[]{2130771974, 2130771978, 2130771979, 2130771983, 2130771984, 2130771988, 2130771989, 2130771993, 2130771994};
      public static final int EditText_command = 0;
      public static final int EditText_formatter = 1;
      public static final int EditText_formatterType = 2;
      public static final int EditText_onClick = 3;
      public static final int EditText_onLongClick = 4;
      public static final int EditText_text = 5;
      public static final int EditText_textColor = 6;
      public static final int EditText_updatedSourceTrigger = 7;
      public static final int EditText_visibility = 8;
      public static final int[] FrameLayout = new int[]{2130771974, 2130771976, 2130771983, 2130771984, 2130771994};
      public static final int FrameLayout_command = 0;
      public static final int FrameLayout_enabled = 1;
      public static final int FrameLayout_onClick = 2;
      public static final int FrameLayout_onLongClick = 3;
      public static final int FrameLayout_visibility = 4;
      public static final int[] ImageButton = new int[]{2130771974, 2130771976, 2130771983, 2130771984, 2130771994};
      public static final int ImageButton_command = 0;
      public static final int ImageButton_enabled = 1;
      public static final int ImageButton_onClick = 2;
      public static final int ImageButton_onLongClick = 3;
      public static final int ImageButton_visibility = 4;
      public static final int[] ImageView = new int[]{2130771974, 2130771976, 2130771983, 2130771984, 2130771994};
      public static final int ImageView_command = 0;
      public static final int ImageView_enabled = 1;
      public static final int ImageView_onClick = 2;
      public static final int ImageView_onLongClick = 3;
      public static final int ImageView_visibility = 4;
      public static final int[] LinearLayout = new int[]{2130771974, 2130771976, 2130771983, 2130771984, 2130771994};
      public static final int LinearLayout_command = 0;
      public static final int LinearLayout_enabled = 1;
      public static final int LinearLayout_onClick = 2;
      public static final int LinearLayout_onLongClick = 3;
      public static final int LinearLayout_visibility = 4;
      public static final int[] ListView = new int[]{2130772048, 2130772049, 2130772050, 2130772051};
      public static final int ListView_dataSource = 0;
      public static final int ListView_itemLayout = 1;
      public static final int ListView_onItemClicked = 3;
      public static final int ListView_selectedItem = 2;
      public static final int[] RelativeLayout = new int[]{2130771974, 2130771976, 2130771983, 2130771984, 2130771994};
      public static final int RelativeLayout_command = 0;
      public static final int RelativeLayout_enabled = 1;
      public static final int RelativeLayout_onClick = 2;
      public static final int RelativeLayout_onLongClick = 3;
      public static final int RelativeLayout_visibility = 4;
      public static final int[] Switch = new int[]{2130771973, 2130771974, 2130771976, 2130771994};
      public static final int Switch_checked = 0;
      public static final int Switch_command = 1;
      public static final int Switch_enabled = 2;
      public static final int Switch_visibility = 3;
      public static final int[] TextView = new int[]{2130771969, 2130771974, 2130771978, 2130771979, 2130771983, 2130771984, 2130771988, 2130771989, 2130771993, 2130771994};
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
      public static final int[] ToggleButton = new int[]{2130771973, 2130771974, 2130771976, 2130771994};
      public static final int ToggleButton_checked = 0;
      public static final int ToggleButton_command = 1;
      public static final int ToggleButton_enabled = 2;
      public static final int ToggleButton_visibility = 3;
      public static final int[] ViewStub = new int[]{2130772211, 2130772212};
      public static final int ViewStub_inflatedId = 1;
      public static final int ViewStub_layoutId = 0;
   }
}
