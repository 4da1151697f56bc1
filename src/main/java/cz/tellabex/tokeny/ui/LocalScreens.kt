package cz.tellabex.tokeny.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cz.tellabex.tokeny.R

@Composable
private fun ImportBanner() {
    // Marked as a heading so screen readers announce the banner as one and users can jump to it
    // with heading navigation.
    Text(
        text = stringResource(R.string.import_banner),
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .semantics { heading() },
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold
    )
}

// Button content labels
@Composable
private fun RowScope.BackLabel() {
    // The RowScope receiver means these labels can only be called inside RowScope content, such as
    // a Button's content slot.
    Text(stringResource(R.string.action_back))
}

@Composable
private fun RowScope.ConfirmSaveLabel() {
    Text(stringResource(R.string.action_confirm_save))
}

@Composable
private fun RowScope.DiscardImportLabel() {
    Text(stringResource(R.string.action_discard_import))
}

@Composable
private fun RowScope.ConfirmDeleteLabel() {
    Text(stringResource(R.string.action_confirm_delete))
}

@Composable
private fun RowScope.CancelLabel() {
    Text(stringResource(R.string.action_cancel))
}
