/*
 * Holds the copy and export icons of the Coda action bar as composable slots. Both are drawn at
 * 15dp in the canvas foreground color.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.coda

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object CodaScreenSlots {
    /** Icône Copier de la barre d'actions Coda. */
    internal var copyIcon: @Composable () -> Unit = @Composable {
        // Because this slot is an internal var, code anywhere in the module can replace it.
        Icon(Icons.Filled.ContentCopy, "Copier", Modifier.size(15.dp), tint = CanvasFg)
    }

    /** Icône Exporter de la barre d'actions Coda. */
    internal var exportIcon: @Composable () -> Unit = @Composable {
        // The second argument is the content description that accessibility services read.
        Icon(Icons.Filled.Download, "Exporter", Modifier.size(15.dp), tint = CanvasFg)
    }
}
