/*
 * A Parcelable callback holder that carries no data: writing to a parcel writes nothing and
 * reading one back builds a fresh instance, so onComplete on the receiving side can only log what
 * it is given.
 */
package com.talmefen.localboss.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class OnRequestComplete implements Parcelable{
	

	/**
	 * Logs the return code only; the user id is not used.
	 */
	public void onComplete(String returnCode, String userId) {
		Log.i("OnRequestComplete", "onComplete in server, returnCode is "+returnCode);
	}

	public static Parcelable.Creator<OnRequestComplete> CREATOR = new Parcelable.Creator<OnRequestComplete>() {
		public OnRequestComplete createFromParcel(Parcel in) {
			return new OnRequestComplete();
		}
		
		public OnRequestComplete[] newArray(int size) { 
	        return null;
	    }
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		
	}
	/**
	 * Read from parcel
	 */
	public void readFromParcel(Parcel in) {
		Log.i("OnRequestComplete", "readFromParcel");
	}


	
	public IBinder asBinder() {
		return null;
	}
}
