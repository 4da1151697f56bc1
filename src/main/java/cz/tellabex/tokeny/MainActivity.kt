/*
 * Hosts the whole app in one activity: on creation it sets Compose content that nests TokenyApp
 * inside TokenyPage inside TokenyTheme, so every screen draws under that theme.
 */
package cz.tellabex.tokeny

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import cz.tellabex.tokeny.ui.TokenyApp
import cz.tellabex.tokeny.ui.TokenyPage
import cz.tellabex.tokeny.ui.TokenyTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { TokenyTheme { TokenyPage { TokenyApp() } } }
    }
}
