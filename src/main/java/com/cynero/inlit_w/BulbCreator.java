/*
 * Rebuilds Bulb objects and arrays from a Parcel so bulbs can travel in intents as parcelable
 * extras.
 */
package com.cynero.inlit_w;

import android.os.Parcel;
import android.os.Parcelable;

class BulbCreator implements Parcelable.Creator<Bulb>
{
	@Override
	public Bulb createFromParcel(final Parcel source)
	{
		return new Bulb(source);
	}

	@Override
	public Bulb[] newArray(final int size)
	{
		return new Bulb[size];
	}
}
