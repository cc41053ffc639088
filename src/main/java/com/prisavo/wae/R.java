package com.prisavo.wae;

/** Automatically generated file. DO NOT MODIFY */
public final class R {

	
	public static final class drawable {
		public static final int android_default_icon=0x7f020000;
		public static final int app=0x7f020001;
		public static final int app_default=0x7f020002;
		public static final int bg=0x7f020003;
		public static final int ic_launcher=0x7f02000d;
		public static final int icon=0x7f02000e;
		public static final int logo=0x7f020010;
		public static final int shadow_bottom_center=0x7f020012;
		public static final int top=0x7f020013;
	}

	
	public static final class string {
		public static final int commonModule_app_name=0x7f060000;
		public static final int app_name=0x7f060001;
	}

	
	public static final class anim {
		public static final int frame=0x7f040000;
		public static final int webview_start=0x7f040001;
	}
}
