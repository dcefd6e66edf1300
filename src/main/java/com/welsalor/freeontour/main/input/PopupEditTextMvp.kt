/*
 * Contracts for the popup editor: view actions, a presenter that writes text into a target field,
 * and a confirm listener.
 */
package com.welsalor.freeontour.main.input

import android.widget.EditText

interface PopupEditTextMvp {

    interface PopupEditText {

        fun onPopupAttach(fragment: PopupEditTextFragment)
    }

    interface View {

        fun onEditDoneClick()

        fun onEditCancelClick()

        fun onOpen()
    }

    interface Presenter {

        fun onEdit(text: String)

        fun setTarget(target: EditText)
    }

    interface ConfirmListener {

        fun onConfirm()

    }
}
