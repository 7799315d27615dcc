/*
 * Holds a stored lighting scene and flattens it into a Parcel. The Parcel constructor reads id,
 * name and data back in the order writeToParcel writes them. SceneCreator is the CREATOR that
 * calls it.
 */
package com.cynero.inlit_w;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stored lighting scene: id, name and the bulb data it sets.
 */
public class Scene implements Parcelable {
    public int id = 0;
    public String name = "";
    public long data = 0;

    /**
     * Android finds this field by name when it reads a Scene out of a Parcel.
     */
    public static final Creator CREATOR = new SceneCreator();

    public Scene(int id, String name, long data) {
        this.id = id;
        this.name = name;
        this.data = data;
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    public Scene(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.data = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeLong(this.data);
    }
}
