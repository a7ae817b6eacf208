/*
 * Supplies a graphicsLayer block that sets the layer's Z rotation from a State<Float>.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

class WebSearchBadgeGraphicsLayer(
    private val rotation: State<Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(
        layerScope: GraphicsLayerScope,
    ) {
        // Reading the state inside the layer block updates only the layer on each new angle,
        // without recomposition.
        layerScope.rotationZ = rotation.value
    }
}
