/*
 * Handles the rename dialog's buttons. Confirm returns the launching intent with the typed name
 * added as EXTRA_ITEM_NAME; cancel returns RESULT_CANCELED.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

class RenameClickListener implements View.OnClickListener
{
    final BulbRenameActivity activity;

    RenameClickListener(final BulbRenameActivity hostActivity)
    {
        activity = hostActivity;
    }

    @Override
    public void onClick(View v)
    {
        Log.i("BulbRenameActivity", "onClick >>>>>");
        switch(v.getId())
        {
            case R.id.tb_confirm:
            {
                Intent intent = activity.getIntent();
                // Confirm does nothing, and leaves the dialog open, unless the launching intent
                // carried a non-negative EXTRA_ITEM_POSITION. The same intent is returned, so the
                // caller gets the position back together with the name.
                if(intent.getIntExtra("EXTRA_ITEM_POSITION", -1) >= 0)
                {
                    EditText newNameText = (EditText)activity.findViewById(R.id.et_newname);
                    // If the field is missing, the result is still OK but carries no name extra.
                    if(newNameText != null)
                        intent.putExtra("EXTRA_ITEM_NAME", newNameText.getText().toString());
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                break;
            }
            case R.id.tb_cancel:
            {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            }
            default:
            {
                break;
            }
        }
    }
}
