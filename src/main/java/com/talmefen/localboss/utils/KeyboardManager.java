package com.talmefen.localboss.utils;

import android.app.Instrumentation;

public class KeyboardManager {

	
	public static void  sendKeyCode(final int cod){
	    
	    final Instrumentation  instrumentation = new Instrumentation ();
	    
        // Simulate a key down and up event.
        new Thread() {
            public void run() {
                try {
                    instrumentation.sendKeyDownUpSync(cod);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
	    
	    
	}
	
	
}
