/*
 * Writes edited text into the field given by setTarget, which must come before onEdit.
 */
package com.welsalor.freeontour.main.input

import android.widget.EditText

class PopupEditTextPresenter : PopupEditTextMvp.Presenter {

    private lateinit var target: EditText

    override fun onEdit(text: String) {
        target.setText(text)
    }

    override fun setTarget(target: EditText) {
        this.target = target
    }
}
