/*
 * Turns a Parcel back into a Group through Group's Parcel constructor, and makes Group arrays of
 * the asked size for array reads.
 */
package com.cynero.inlit_w;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for Group, needed to read a Group back out of intent extras.
 */
class GroupCreator implements Parcelable.Creator<Group>
{
	@Override
	public Group createFromParcel(final Parcel source)
	{
		return new Group(source);
	}

	@Override
	public Group[] newArray(final int size)
	{
		return new Group[size];
	}
}
