package com.raltalio.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.raltalio.app.ui.RaltalioRoot
import com.raltalio.app.ui.theme.RaltalioTheme

/** The launcher activity: the app's root screen, in the app's theme. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { RaltalioTheme { RaltalioRoot((application as RaltalioApp).container) } }
    }
}
