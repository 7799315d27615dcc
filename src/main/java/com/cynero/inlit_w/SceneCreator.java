/*
 * The untyped Parcelable.Creator methods hand off to typed helpers. createFromParcel passes the
 * Parcel to Scene's Parcel constructor, which must read fields in the order Scene wrote them, and
 * newArray returns a Scene array filled with nulls.
 */
package com.cynero.inlit_w;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Scene 自身的Creator
 * 当从Parcel中读取数据时，通过此接口，可以创建自身实例
 */
class SceneCreator implements Parcelable.Creator {
    public Scene createScene(Parcel source) {
        return new Scene(source);
    }

    public Scene[] createSceneArray(int size) {
        return new Scene[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createScene(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createSceneArray(size);
    }
}
