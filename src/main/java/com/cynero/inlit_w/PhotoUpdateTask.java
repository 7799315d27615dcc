/*
 * Runs every 500 ms on the activity's handler to fit a newly loaded photo into its view and to
 * sample colours under the picker's labels. When photoChanged is set, it scales the bitmap to fit
 * the view while keeping its aspect ratio, records in bounds where the scaled image sits, and
 * gives each bulb button an equal share of the view width. On every run it reads each label
 * position. For a label that has moved onto the image, it paints that bulb's button with the pixel
 * colour and sends the colour to that bulb alone through BulbIntentService.
 */
package com.cynero.inlit_w;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.ViewGroup;

class PhotoUpdateTask implements Runnable {
    /**
     * Interval between runs; the constructor fixes it at 500 ms.
     */
    private int delayMillis;
    final PhotoActivity activity;
    /**
     * Scaled image rectangle in view coordinates; a new Rect is all zeros and so empty, which
     * blocks sampling until the first photo is fitted.
     */
    Rect bounds;

    PhotoUpdateTask(PhotoActivity activity) {
        this.activity = activity;
        this.delayMillis = 500;

        bounds = new Rect();
    }

    @Override
    public void run() {
        if ((activity.photo != null) && (activity.photoView != null)) {
            // Cleared at the end of this block, so each new photo is scaled once rather than
            // rescaled from its already scaled copy.
            if (activity.photoChanged) {
                Log.d("PhotoActivity",
                        String.format("m_BMPhoto[%d,%d]", activity.photo.getWidth(), activity.photo.getHeight()));
                Log.d("PhotoActivity",
                        String.format("m_IVPhoto[%d,%d]", activity.photoView.getWidth(), activity.photoView.getHeight()));

                /*找到放大比例小的，然后用于对图片的放大*/
                float ratioHorizontal;
                float ratioVertical;
                // Example: a 1080x1200 view and a 2000x1000 photo give ratios 0.54 and 1.2. The
                // smaller ratio wins, so the photo becomes 1080x540 and fits in both directions.
                ratioHorizontal = ((float) activity.photoView.getWidth()) / activity.photo.getWidth();
                ratioVertical = ((float) activity.photoView.getHeight()) / activity.photo.getHeight();
                if (ratioHorizontal < ratioVertical) {
                    activity.photo = Bitmap.createScaledBitmap(activity.photo,
                            activity.photoView.getWidth(),
                            (int) (ratioHorizontal * activity.photo.getHeight()),
                            true);
                } else {
                    activity.photo = Bitmap.createScaledBitmap(activity.photo,
                            (int) (ratioVertical * activity.photo.getWidth()),
                            activity.photoView.getHeight(),
                            true);
                }

                if (activity.photoView != null) {
                    activity.photoView.setImageBitmap(activity.photo);
                }

                // bounds is the scaled image in view coordinates with centring left and top
                // offsets. In the example above, left = 0, top = (1200-540)/2 = 330 and bottom = 870.
                bounds.set((activity.photoView.getWidth() - activity.photo.getWidth()) / 2,
                        (activity.photoView.getHeight() - activity.photo.getHeight()) / 2,
                        activity.photo.getWidth() + (activity.photoView.getWidth() - activity.photo.getWidth()) / 2,
                        activity.photo.getHeight() + (activity.photoView.getHeight() - activity.photo.getHeight()) / 2);

                /*调整ImageButton的大小，使其比例与picker的比例一致*/
                for (int i = 0; i < activity.bulbIps.length; i++) {
                    ViewGroup.LayoutParams params =
                            activity.bulbButtons[i].getLayoutParams();
                    // Each bulb button gets the view width divided by the bulb count, so 1080 / 3
                    // = 360 px; integer division drops any remainder.
                    params.width = activity.photoView.getWidth() / activity.bulbIps.length;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    activity.bulbButtons[i].setLayoutParams(params);
                }

                activity.photoChanged = false;
            }
        }

        // Runs whether or not a photo is loaded; points and lastPoints hold x,y pairs, with bulb i
        // at indices 2i and 2i+1.
        for (int i = 0; i < activity.bulbIps.length; i++) {
            float point[] = activity.picker.getLabelPosition(i);

            activity.points[i * 2 + 0] = point[0];
            activity.points[i * 2 + 1] = point[1];

            // A bulb is updated only when its label has moved. lastPoints is updated even when the
            // new point lies off the image, so that point is not tried again.
            if ((activity.lastPoints[i * 2 + 0] != activity.points[i * 2 + 0]) || (activity.lastPoints[i * 2 + 1] != activity.points[i * 2 + 1])) {

                Log.d("PhotoActivity",
                        String.format("Def!![%f,%f]@%d", activity.points[i * 2 + 0],
                                activity.points[i * 2 + 1], i));

                activity.lastPoints[i * 2 + 0] = activity.points[i * 2 + 0];
                activity.lastPoints[i * 2 + 1] = activity.points[i * 2 + 1];
                // The point must fall inside the scaled image. Subtracting bounds.left and
                // bounds.top turns view coordinates into bitmap coordinates, so with the offsets
                // above, (500, 400) reads pixel (500, 70).
                if ((!bounds.isEmpty()) && (bounds.contains(
                        (int) activity.points[i * 2 + 0],
                        (int) activity.points[i * 2 + 1]))) {

                    int pixelColor = activity.photo.getPixel(
                            (int) activity.points[i * 2 + 0] - bounds.left,
                            (int) activity.points[i * 2 + 1] - bounds.top);

                    activity.bulbButtons[i].setBackgroundColor(pixelColor);

                    /*1111,1111,1111,1111,1111,1111,1111,1111,1111,1111,1111,1111,1111,1111,1111,1111*/
                    /*in which,
                    *flg in [47,40]
                    *mode in [39,32]
                    *whi in [31,24]
                    *red in [23,16]
                    *gre in [15,8]
                    *blu in [7,0]
                    */
                    long data = ((Bulb) activity.bulbs.get(i)).data & ~0xffffffffL
                            | pixelColor & 0xffffffL;
                    // data keeps the bulb's stored upper 32 bits (flag and mode bytes), clears the
                    // white byte, and takes the pixel's RGB in bits 23..0, with the pixel's alpha
                    // masked away.
                    Bulb.logData("PhotoActivity", data);

                    Intent intent = new Intent();
                    intent.setAction("ACTION_WRITE_DATA");
                    // Each request targets only this bulb's address, so every label drives its own
                    // bulb.
                    intent.putExtra("EXTRA_DEVICE_IP_ADDR", new String[]{activity.bulbIps[i]});
                    intent.putExtra("EXTRA_DATA_TYPEOF", "EXTRA_DATA_CLR_B");
                    intent.putExtra("EXTRA_DATA_CLR_B", data);

                    Intent serviceIntent = new Intent(activity, BulbIntentService.class);
                    serviceIntent.putExtra("EXTRA_ORIGIN_INTENT", intent);
                    activity.startService(serviceIntent);
                }
            }
        }
        // Reposted on every run, keeping the 500 ms loop going.
        activity.handler.postDelayed(this, delayMillis);
    }
}
