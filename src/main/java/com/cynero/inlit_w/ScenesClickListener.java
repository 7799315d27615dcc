/*
 * Handles the toolbar and row buttons of the scenes screen: going back, opening the custom colour
 * screen to add a scene, and deleting the selected custom scene. A delete opens the scene store,
 * looks the scene up by the id held in the selected row's map, deletes it, rebuilds the activity's
 * item list and closes the store. It then refreshes the adapter and clears the selection that the
 * long-click listener set.
 */
package com.cynero.inlit_w;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;

class ScenesClickListener implements View.OnClickListener {
    final ScenesActivity activity;

    ScenesClickListener(ScenesActivity scenesActivity) {
        this.activity = scenesActivity;
    }

    @Override
    public void onClick(View view) {
        Log.i("ScenesActivity", "onClick >>>>>");
        switch (view.getId()) {
            case R.id.ib_menu:
                this.activity.onBackPressed();
                return;
            case R.id.ib_add:
                // Position -1 tells the custom colour screen that this is a new scene. The bulbs
                // go along as a parcelable list under request code 0.
                this.activity.startActivityForResult(new Intent(this.activity, CustomClrActivity.class).putParcelableArrayListExtra("PARCEL_BULB", (ArrayList) this.activity.bulbs).putExtra("EXTRA_ITEM_POSITION", -1), 0);
                return;
            case R.id.ib1:
                // Only custom scenes (after the preset ones) can be deleted
                if (this.activity.selectedPosition >= ScenesActivity.presetScenes.length && this.activity.selectedPosition < this.activity.sceneItems.size()) {
                    // The row's delete buttons are hidden while it is still
                    // the selected view.
                    this.activity.setChildVisibility(this.activity.selectedView, new int[]{R.id.ib1, R.id.ib2}, View.INVISIBLE);
                    SceneStore.open(this.activity);
                    // The id is stored in the row map as a number and turned into a string for the
                    // query.
                    Scene scene = SceneStore.findScene(((Map) this.activity.sceneItems.get(this.activity.selectedPosition)).get("DATABASE_TAG_PKID").toString());
                    SceneStore.deleteScene(scene);
                    // This runs while the store is still open, between the delete and close().
                    this.activity.sceneItems = this.activity.reloadScenes(this.activity.sceneItems);
                    SceneStore.close();
                    this.activity.adapter.notifyDataSetChanged();
                    this.activity.selectedView = null;
                    // -1 marks that no row is selected, which the range check above then rejects.
                    this.activity.selectedPosition = -1;
                    return;
                }
                return;
            default:
                return;
        }
    }
}
