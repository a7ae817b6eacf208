/*
 * Turns accelerometer readings into a shake trigger. Each event is converted to total acceleration
 * in g and ignored unless it exceeds 2.7g. A 4-second cooldown then applies before a random line
 * is posted as a notification with a confetti burst. lastShakeAt is the only state and belongs to
 * one listener instance.
 */
package fr.torrevo.ia.zenith.horizon.app.easter

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import fr.torrevo.ia.zenith.horizon.app.ui.components.effects.ConfettiCenter
import fr.torrevo.ia.zenith.horizon.app.ui.components.notification.NotificationCenter
import kotlin.math.sqrt

internal class ShakeEasterEggListener : SensorEventListener {
    /**
     * Starting at 0 lets the first strong shake pass the cooldown, since the current epoch time is
     * far above 4000 ms.
     */
    private var lastShakeAt = 0L

    override fun onSensorChanged(event: SensorEvent) {
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        // Readings include gravity, so a device at rest gives about 1g; (20, 15, 10) gives
        // sqrt(725) ≈ 26.9, and 26.9 / 9.81 ≈ 2.74g, which fires.
        val gForce = sqrt((x * x + y * y + z * z).toDouble()) / SensorManager.GRAVITY_EARTH

        // 2.7g = shake assez net, sans déclencher à chaque petit mouvement
        if (!(gForce > 2.7f)) return

        val now = System.currentTimeMillis()
        // A second shake exactly 4000 ms later is ignored; one at 4001 ms fires.
        if (now - lastShakeAt <= 4_000L) return
        // The time is stamped only on accepted shakes, so steady shaking fires about every 4
        // seconds.
        lastShakeAt = now

        // Petit easter egg : une sentence rigolote + confetti
        NotificationCenter.magic(
            "Easter egg 🥚",
            funLines.random(),
        )
        ConfettiCenter.burst()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
}

/**
 * random() throws on an empty list, so this list must keep at least one line.
 */
private val funLines = listOf(
    "Whoa, doucement 😄 Mia n'aime pas le grand huit.",
    "Tu secoues ton téléphone ou tu essaies de me réveiller ?",
    "Alerte séisme… non, c'est juste toi.",
    "Si tu continues, je vais avoir le mal de mer 🤢",
)
