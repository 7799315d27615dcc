/*
 * Holds a stored group of bulbs and flattens it into a Parcel so it can travel in an Intent.
 * GroupCreator rebuilds it through the Parcel constructor, which must read the five fields in
 * exactly the order writeToParcel writes them.
 */
package com.cynero.inlit_w;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分组: a stored group of bulbs. hwIds holds the members' MACs joined by commas.
 */
public class Group implements Parcelable {

	public int id = 0;
	public String hwIds = "";
	public String name = "";
	public int count = 0;
	public int brightness = 0;

	/**
	 * Android looks this static field up by name when it rebuilds a Group from a Parcel; it is
	 * declared with the raw Creator type.
	 */
	public static final Creator CREATOR = new GroupCreator();

	public Group(int id, String hwIds, String name, int count, int brightness) {
		this.id = id;
		this.hwIds = hwIds;
		this.name = name;
		this.count = count;
		this.brightness = brightness;
	}

	/**
	 * Fields are read in the order writeToParcel writes them.
	 */
	public Group(Parcel in) {
		this.id = in.readInt();
		this.hwIds = in.readString();
		this.name = in.readString();
		this.count = in.readInt();
		this.brightness = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.hwIds);
		dest.writeString(this.name);
		dest.writeInt(this.count);
		dest.writeInt(this.brightness);
	}
}
