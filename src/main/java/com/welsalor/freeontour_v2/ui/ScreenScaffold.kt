/*
 * Wraps send-to-car content in the Material theme, a top bar carrying the screen title, and a
 * padded full-size column.
 */
package com.welsalor.freeontour_v2.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.welsalor.freeontour_v2.R

/**
 * A screen with the send-to-car title bar; [loading] shows a progress bar above the content.
 */
@Composable
fun ScreenScaffold(loading: Boolean, content: @Composable () -> Unit) {
    MaterialTheme {
        Scaffold(topBar = { TopAppBar(title = { Text(stringResource(R.string.send_to_car_title)) }) }) {
            Column(Modifier.fillMaxSize().padding(16.dp)) {
                // As the column's first child, the bar sits above the content and shifts it down
                // while loading is true.
                if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
                // The content is placed inside the Column, so its children stack vertically below
                // the bar.
                content()
            }
        }
    }
}
