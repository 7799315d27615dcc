/*
 * Holds one bulb's ids, title and packed data word, and moves them between activities as a
 * Parcelable. Static helpers convert that word to and from a framed byte packet and handle BCD.
 */
package com.cynero.inlit_w;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Bulb implements Parcelable
{
    public int pkId = 0;
    public String hwId = "";
    public String swId = "";
    public String title = "";
    /**
     * From low to high byte, as encodePacket labels them: blue, green, red, brightness, mode,
     * control. The low 32 bits form an ARGB-shaped colour whose alpha byte is the brightness.
     */
    public long data = 0;

    public static final Creator CREATOR = new BulbCreator();

    public static final byte[] encodePacket(long data)
    {
        // Frame byte 's', then the six data bytes from lowest, then frame byte 'e'. Bits above 47
        // are dropped.
        return new byte[]
        { 's', (byte) ((data >> 0) & 0xFF),   // blue
                (byte) ((data >> 8) & 0xFF),   // green
                (byte) ((data >> 16) & 0xFF),   // red
                (byte) ((data >> 24) & 0xFF),   // brightness
                (byte) ((data >> 32) & 0xFF),   // mode
                (byte) ((data >> 40) & 0xFF),   // control
                'e', };
    }

    public static final void logData(String tag, long data)
    {
        Log.d(tag, String.format("Ctl:%x; Mod:%x; Bri:%x; Red:%x; Gre:%x; Blu:%x", (data & 0x0000FF00_00000000L) >> 40, (data & 0x000000FF_00000000L) >> 32,
                (data & 0x00000000_FF000000L) >> 24, (data & 0x00000000_00FF0000L) >> 16, (data & 0x00000000_0000FF00L) >> 8, (data & 0x00000000_000000FFL) >> 0));
    }

    public static final long decodeData(byte[] data)
    {
        long value = 0;

        // Skips byte 0 and packs the rest little-endian, so byte 1 lands in bits 0..7. A full
        // 8-byte packet puts its last byte in bits 48..55.
        for (int idx = 1; idx < data.length; idx++)
        {
            value |= ((long) (data[idx] & 0xFF)) << (idx - 1) * 8;
        }

        return value;
    }

    public static final int encodeBcd(int data)
    {
        int bcd = 0;
        int idx = 0;
        do
        {
            // Packs two decimal digits per byte, lowest pair first. 1234 yields 0x34, then 0x12
            // shifted up 8, giving 0x1234. Zero still runs once and gives 0.
            bcd |= (((((data % 100) / 10) << 4) | ((data % 100) % 10 & 0x0F) & 0xFF) << (idx * 8));
            idx++;
            data /= 100;
        } while (data > 0);

        return bcd;
    }

    public static final int decodeBcd(int data)
    {
        int value = 0;
        int idx = 0;
        do
        {
            // Reverses encodeBcd one byte at a time: 0x1234 gives 34, then 12 * 100, for a total
            // of 1234.
            value += (((data & 0xFF) & 0x0F) + (((data & 0xFF) >> 4) & 0x0F) * 10) * Math.pow(100, idx);
            data >>= 8;
            idx++;
        } while (data != 0);

        return value;
    }

    public Bulb(int pkId, String hwId, String swId, String title, long data)
    {
        this.pkId = pkId;
        this.hwId = hwId;
        this.swId = swId;
        this.title = title;
        this.data = data;
    }

    public Bulb(Parcel in)
    {
        this.pkId = in.readInt();
        this.hwId = in.readString();
        this.swId = in.readString();
        this.title = in.readString();
        this.data = in.readLong();
    }

    public int getBrightness(int which)
    {
        int value = (int) ((this.data & 0xFF000000L) >> 24);

        // With which 0 it returns a truncated percentage, so byte 128 gives 50; any other value
        // returns the raw byte.
        value = (int) ((which == 0) ? (value / 255.0f * 100) : value);

        return value;
    }

    public long getColour()
    {
        return (this.data & 0x00000000_FFFFFFFFL);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public String toString()
    {
        return String.format("PKID:%d, HWID:%s, SWID:%s, Title:%s, Data:0x%x", this.pkId, this.hwId, this.swId, this.title, this.data);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Field order must match the Parcel constructor, because fields are read back by position.
        dest.writeInt(this.pkId);
        dest.writeString(this.hwId);
        dest.writeString(this.swId);
        dest.writeString(this.title);
        dest.writeLong(this.data);
    }
}
