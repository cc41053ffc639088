package com.talmefen.localboss.utils;

public interface InterfaceKey {

		public static String ALLOWCHEAKKEY = "allowCheakKey";
	// 键值KEY
	public static String LOCALBOSSKEY = "localbosskey";
	
	
	
}
