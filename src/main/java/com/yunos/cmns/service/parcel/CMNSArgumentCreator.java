/*
 * Parcel factory for CMNSArgument: reads delegate to CMNSArgument.fromParcel, and newArray
 * supplies the typed arrays that typed-array reads fill.
 */
package com.yunos.cmns.service.parcel;

import android.os.Parcel;
import android.os.Parcelable;

final class CMNSArgumentCreator implements Parcelable.Creator {

	@Override
	public final  Object createFromParcel(Parcel source) {
		return CMNSArgument.fromParcel(source);
	}
	
	@Override
	public final Object[] newArray(int size) {
		return new CMNSArgument[size];
	}
	
}
