/*
 * Holds action labels as shared composable lambdas, each drawing one string resource as Text, plus
 * a back-arrow icon. The RowScope receivers let them be passed straight as the content slot of
 * Row-based components such as Material buttons.
 */
package cz.tellabex.tokeny.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cz.tellabex.tokeny.R

/**
 * Properties are created once on first access; none reads or keeps state, so one instance serves
 * every caller.
 */
internal object `ComposableSingletons$GateKt` {
  internal val `lambda$1118373182`: @Composable RowScope.() -> Unit = {
      Text(text = stringResource(R.string.action_import_csv))
  }

  internal val `lambda$705061522`: @Composable RowScope.() -> Unit = {
      Text(text = stringResource(R.string.action_open_import))
  }

  internal val `lambda$762436288`: @Composable RowScope.() -> Unit = {
      Text(text = stringResource(R.string.action_open_pro_sample))
  }

  internal val `lambda$-184132617`: @Composable RowScope.() -> Unit = {
      Text(text = stringResource(R.string.action_open_free_sample))
  }

  internal val `lambda$822790072`: @Composable RowScope.() -> Unit = {
      Text(text = stringResource(R.string.action_open_empty_sample))
  }

  internal val `lambda$-444536053`: @Composable RowScope.() -> Unit = {
      Text(text = stringResource(R.string.action_why_sign_in))
  }

  /**
   * Not RowScope, so it fits plain icon slots; the auto-mirrored arrow flips in right-to-left
   * layouts, and the content description gives screen readers a label.
   */
  internal val `lambda$-2145268748`: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.AutoMirrored.Filled.ArrowBack,
          contentDescription = stringResource(R.string.cd_back),
      )
  }

  /**
   * Text form of the back action, for RowScope slots.
   */
  internal val `lambda$-1241931066`: @Composable RowScope.() -> Unit = {
      Text(text = stringResource(R.string.action_back))
  }

  internal val `lambda$-1284272357`: @Composable RowScope.() -> Unit = {
      Text(text = stringResource(R.string.action_retry))
  }

  internal val `lambda$1429606190`: @Composable RowScope.() -> Unit = {
      Text(text = stringResource(R.string.action_close_sample))
  }
}
