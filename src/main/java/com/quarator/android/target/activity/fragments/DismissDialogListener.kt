package com.quarator.android.target.activity.fragments

import android.content.DialogInterface

/**
 * Dismisses the dialog whose button was clicked
 */
object DismissDialogListener : DialogInterface.OnClickListener {
  /**
   * A stateless singleton shared by any dialog button; the index is ignored.
   */
  override fun onClick(dialogInterface: DialogInterface, index: Int) {
    dialogInterface.dismiss()
  }
}
