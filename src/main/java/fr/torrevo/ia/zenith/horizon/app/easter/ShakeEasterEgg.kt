/*
 * A composable with no UI that registers a shake listener on the accelerometer when it enters
 * composition and unregisters it on dispose.
 */
package fr.torrevo.ia.zenith.horizon.app.easter

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

@Composable
fun ShakeEasterEgg() {
    val context = LocalContext.current

    // With Unit as the key, the effect runs once per entry into composition and does not restart
    // on recomposition.
    DisposableEffect(Unit) {
        val sensorManager =
            context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        val accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        val listener = ShakeEasterEggListener()

        // Without a sensor service or an accelerometer, nothing is registered and shakes are never
        // detected.
        if (accelerometer != null && sensorManager != null) {
            sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL)
        }

        onDispose {
            sensorManager?.unregisterListener(listener)
        }
    }
}
