/*
 * Supplies two fixed banner texts as shared composable lambdas: a bold small title marked as an
 * accessibility heading and a plain body line, both read from string resources when composed.
 */
package cz.tellabex.tokeny.ui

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

/**
 * Each property is built once on first access and then reused; the lambdas capture nothing.
 */
internal object `ComposableSingletons$ComponentsKt` {
  // Sample banner title, marked as a heading for accessibility
  internal val `lambda$446401612`: @Composable () -> Unit = {
      Text(
          modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
                  .semantics(mergeDescendants = false) heading@ { heading() },
          text = stringResource(R.string.banner_sample),
          fontWeight = FontWeight.Bold,
          style = MaterialTheme.typography.titleSmall,
      )
  }

  /**
   * Same padding as the sample banner so the two align, but with body style and no heading
   * semantics.
   */
  internal val `lambda$-731114799`: @Composable () -> Unit = {
      Text(
          modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
          text = stringResource(R.string.banner_offline),
          style = MaterialTheme.typography.bodyMedium,
      )
  }
}
