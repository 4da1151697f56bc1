/*
 * Four stateless Compose screens for the signed-out path: a gate offering CSV import and sample
 * data sets, a page that explains signing in, and the loading and failure states for a sample.
 * None of them holds app state. Every action is a callback supplied by the caller, which also
 * decides which screen is shown. Each screen reads its text from string resources and marks its
 * title as an accessibility heading. Buttons are kept at least 48 dp tall as touch targets.
 */
package cz.tellabex.tokeny.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cz.tellabex.tokeny.R

/**
 * The two flags only show or hide content. offline adds a notice line but leaves the import and
 * sample buttons enabled, and hasImport adds the button that reopens an import. With both flags
 * false, the screen shows the mark, title, subtitle, status card and five buttons.
 */
@Composable
fun SignedOutScreen(
    offline: Boolean,
    hasImport: Boolean,
    onImport: () -> Unit,
    onOpenImport: () -> Unit,
    onOpenPro: () -> Unit,
    onOpenFree: () -> Unit,
    onOpenEmpty: () -> Unit,
    onWhy: () -> Unit,
) {
    // verticalScroll is applied before padding, so the padding scrolls with the content. Scrolling
    // keeps the lower buttons reachable on short screens or with large fonts.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The string is read here, outside the lambda, because stringResource is composable and
        // cannot be called inside the semantics block.
        val markDescription = stringResource(R.string.cd_mark)
        // clearAndSetSemantics replaces the semantics of the Text child, so a screen reader
        // announces this description instead of the single letter.
        Box(Modifier.size(56.dp).background(MaterialTheme.colorScheme.primary, RoundedCornerShape(16.dp))
            .clearAndSetSemantics { contentDescription = markDescription },
            contentAlignment = Alignment.Center) {
            Text("T", color = MaterialTheme.colorScheme.onPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        }
        Text(stringResource(R.string.gate_title), style = MaterialTheme.typography.headlineLarge, modifier = Modifier.semantics { heading() })
        Text(stringResource(R.string.gate_subtitle), style = MaterialTheme.typography.titleMedium)
        InfoCard(stringResource(R.string.gate_status_title), stringResource(R.string.gate_status_body))
        if (offline) Text(stringResource(R.string.gate_offline), style = MaterialTheme.typography.bodyLarge)
        // Import is the only filled button, which makes it the primary action; every other choice
        // is an outlined or text button.
        Button(onImport, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) { Text(stringResource(R.string.action_import_csv), fontWeight = FontWeight.Bold) }
        if (hasImport) OutlinedButton(onOpenImport, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
            Text(text = stringResource(R.string.action_open_import))
        }
        OutlinedButton(onOpenPro, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
            Text(text = stringResource(R.string.action_open_pro_sample))
        }
        OutlinedButton(onOpenFree, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
            Text(text = stringResource(R.string.action_open_free_sample))
        }
        OutlinedButton(onOpenEmpty, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
            Text(text = stringResource(R.string.action_open_empty_sample))
        }
        TextButton(onWhy, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
            Text(text = stringResource(R.string.action_why_sign_in))
        }
    }
}

@Composable
fun AuthGapScreen(onBack: () -> Unit) {
    // The column scrolls because the four body paragraphs together may be taller than the screen.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // IconButton shows no text, so the icon's content description serves as the button's
        // accessible label.
        IconButton(onBack, modifier = Modifier.size(48.dp)) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.cd_back))
        }
        Text(stringResource(R.string.auth_gap_title), style = MaterialTheme.typography.headlineMedium, modifier = Modifier.semantics { heading() })
        Text(stringResource(R.string.auth_gap_p1), style = MaterialTheme.typography.bodyLarge)
        Text(stringResource(R.string.auth_gap_p2), style = MaterialTheme.typography.bodyLarge)
        Text(stringResource(R.string.auth_gap_p3), style = MaterialTheme.typography.bodyLarge)
        Text(stringResource(R.string.auth_gap_p4), style = MaterialTheme.typography.bodyLarge)
        // This button calls the same onBack as the top icon, with the text form of the back action.
        Button(onBack, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
            Text(text = stringResource(R.string.action_back))
        }
    }
}

/**
 * The screen takes no callbacks, so none of its controls lets the user leave. The caller must
 * replace it when loading finishes or fails.
 */
@Composable
fun LoadingSampleScreen() {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.Start,
    ) {
        CircularProgressIndicator()
        Text(stringResource(R.string.loading_title), style = MaterialTheme.typography.headlineSmall, modifier = Modifier.semantics { heading() })
        Text(stringResource(R.string.loading_body), style = MaterialTheme.typography.bodyLarge)
    }
}

/**
 * Retry is the filled primary button and closing is the lesser text button. What each callback
 * leads to, such as reloading the sample or returning to the gate, is up to the caller.
 */
@Composable
fun FailedSampleScreen(onRetry: () -> Unit, onClose: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(stringResource(R.string.error_title), style = MaterialTheme.typography.headlineSmall, modifier = Modifier.semantics { heading() })
        Text(stringResource(R.string.error_body), style = MaterialTheme.typography.bodyLarge)
        Button(onRetry, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
            Text(text = stringResource(R.string.action_retry))
        }
        TextButton(onClose, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
            Text(text = stringResource(R.string.action_close_sample))
        }
    }
}
