/*
 * Callbacks the host activity implements so the more-menu bottom sheet can delete or copy the
 * route.
 */
package com.welsalor.freeontour.main.routes.details.more_bottom_sheet

interface MoreMenuBottomSheetInterface {
    fun deleteRoute()
    fun copyRoute()
}
