package fr.torrevo.ia.zenith.horizon.app.data.network

import android.os.SystemClock

/**
 * Un jeton toutes les deux secondes pour toute l'app (message, image, paiement) : un appel trop
 * rapproché du précédent est refusé.
 */
object RateLimiter {
    private const val MIN_INTERVAL_MS = 2_000L
    private var lastAcquiredAt: Long? = null

    @Synchronized
    fun tryAcquire(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastAcquiredAt
        if (last != null && now - last in 0 until MIN_INTERVAL_MS) return false
        lastAcquiredAt = now
        return true
    }
}
