/*
 * Handles the photo screen's buttons: the menu button acts like Back, and the add button opens the
 * system picker for an image from external media. The picked image comes back through the
 * activity's onActivityResult under request code 0.
 */
package com.cynero.inlit_w;

import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

class PhotoClickListener implements View.OnClickListener {
    final PhotoActivity activity;

    PhotoClickListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Log.i("PhotoActivity", "onClick >>>>>");

        switch(view.getId()) {
            case R.id.ib_menu:
                activity.onBackPressed();
                break;

            case R.id.ib_add:
                activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
                break;

            default:
                break;
        }
    }
}
