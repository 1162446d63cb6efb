/*
 * Suspends until the drawer is fully closed; callable only from this file.
 */
package stream.fantasyradio.player

import androidx.compose.material3.DrawerState

private suspend fun closeDrawerFirst(drawerState: DrawerState) = drawerState.close()
