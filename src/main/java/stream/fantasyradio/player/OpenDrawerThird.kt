/*
 * Suspends until the drawer is fully open; callable only from this file.
 */
package stream.fantasyradio.player

import androidx.compose.material3.DrawerState

private suspend fun openDrawerThird(drawerState: DrawerState) = drawerState.open()
