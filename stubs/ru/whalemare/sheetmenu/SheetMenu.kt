// Stand-in for SheetMenu (not on Maven Central): shows a menu resource's visible items in Material's BottomSheetDialog.
package ru.whalemare.sheetmenu

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import ru.whalemare.sheetmenu.extension.toList

class SheetMenu {
    /** String resource shown above the items; 0 shows no title. */
    var titleId: Int = 0
    /** Menu resource whose items are listed; 0 lists none. */
    var menu: Int = 0
    var click: MenuItem.OnMenuItemClickListener? = null
    /** Whether a click on an item also closes the sheet. */
    var autoCancel: Boolean = true

    fun show(context: Context) {
        val dialog = BottomSheetDialog(context)
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

        if (titleId != 0) {
            list.addView(TextView(context).apply {
                setText(titleId)
                setTypeface(typeface, Typeface.BOLD)
                setPadding(padding, padding, padding, padding)
            })
        }

        // A throwaway PopupMenu supplies a Menu to inflate the resource into.
        val items = PopupMenu(context, View(context)).menu
        if (menu != 0) MenuInflater(context).inflate(menu, items)
        val background = TypedValue().also {
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, it, true)
        }

        items.toList().filter { it.isVisible }.forEach { item ->
            list.addView(TextView(context).apply {
                text = item.title
                setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, null, null, null)
                compoundDrawablePadding = padding
                setPadding(padding, padding, padding, padding)
                if (background.resourceId != 0) setBackgroundResource(background.resourceId)
                isEnabled = item.isEnabled
                setOnClickListener {
                    click?.onMenuItemClick(item)
                    if (autoCancel) dialog.dismiss()
                }
            })
        }

        dialog.setContentView(list)
        dialog.show()
    }
}
