/*
 * Launches MainActivity under Robolectric with nobody signed in and checks what it sets up at
 * start: the update prompt when the backend reports another version, the in-app card queue, the
 * weekly alarm and its re-arming after boot, the notification permission request, and the shake
 * detector. Each test first prepares what the activity reads at launch (permissions, sensors,
 * backend version), then calls start(), which launches the activity and waits for the sign-in
 * screen. NotificationCenter and ConfettiCenter keep their state across tests, so setup dismisses
 * leftover cards and the shake test compares the confetti counter with the value it read before
 * shaking.
 */
package fr.torrevo.ia.zenith.horizon.app

import android.Manifest
import android.app.*
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import fr.torrevo.ia.zenith.horizon.app.data.repository.UPDATE_PAGE_URL
import fr.torrevo.ia.zenith.horizon.app.ui.components.effects.ConfettiCenter
import fr.torrevo.ia.zenith.horizon.app.ui.components.notification.NativeNotificationScheduler
import fr.torrevo.ia.zenith.horizon.app.ui.components.notification.NotificationCenter
import fr.torrevo.ia.zenith.horizon.app.ui.components.notification.NotificationType
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.util.UUID

/** What MainActivity sets up at start: J22 update prompt, J23 notifications and weekly reminder, J25 shake. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    /**
     * An empty rule launches no activity, so start() can launch MainActivity through
     * ActivityScenario after each test has set things up.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use fetches the shadow AlarmManager of the current application again.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    /**
     * Stays null when a test fails before start(), which is why close() uses a safe call.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun nobodySignedIn() {
        TestBackend.fresh()
        // Cards left by an earlier test would otherwise appear in has() checks and in the counts
        // some tests assert.
        NotificationCenter.notifications.value.forEach { NotificationCenter.dismiss(it.id) }
    }

    @After fun close() { scenario?.close() }

    @Test fun updatePromptAtStartOpensTheUpdatePage() {
        // The random suffix makes the prompt text unique, so waitText can only match a prompt
        // built from this value.
        val remote = "9.${UUID.randomUUID().toString().take(8)}"
        TestBackend.backend.appVersion = remote
        // The version goes back in finally, before the clicks, because the shared LocalBackend
        // serves later tests too; the prompt is already on screen by then.
        try {
            start()
            waitText("La version $remote de Mia AI est disponible.")
        } finally {
            TestBackend.backend.appVersion = "3.1.2"
        }
        compose.onNodeWithText("Mettre à jour").performClick()
        // nextStartedActivity hands out one started intent per call and gives null once none are
        // left, which ends the sequence; any() checks every intent the activity started.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }
            .any { it.action == Intent.ACTION_VIEW && it.dataString == UPDATE_PAGE_URL })
        compose.onNodeWithText("Plus tard").performClick()
        compose.waitUntil(10_000) { !has("Mise à jour disponible") }
    }

    @Test fun inAppCardsShowThreeAtOnceAndGoAfterTheirTime() {
        start()
        // With the clock frozen, only advanceTimeBy moves time, so the test controls when cards
        // expire.
        compose.mainClock.autoAdvance = false
        (1..5).forEach { NotificationCenter.info("Carte $it") }
        // One second in, the first three cards are visible and cards 4 and 5 wait in the queue.
        compose.mainClock.advanceTimeBy(1_000)
        assertTrue(has("Carte 1") && has("Carte 2") && has("Carte 3"))
        assertFalse(has("Carte 4") || has("Carte 5"))
        // At 5,000 ms in total (1,000 + 4,000) the first three have gone and the two waiting cards
        // have taken their places.
        compose.mainClock.advanceTimeBy(4_000)
        assertFalse(has("Carte 1") || has("Carte 2") || has("Carte 3"))
        assertTrue(has("Carte 4") && has("Carte 5"))
        // At 10,000 ms in total the two later cards have expired as well, and the queue is empty.
        compose.mainClock.advanceTimeBy(5_000)
        assertTrue(NotificationCenter.notifications.value.isEmpty())
    }

    @Test fun weeklyReminderIsSetAtStartPostedByItsReceiverAndSetAgainAfterBoot() {
        // Granted before launch, so the activity sets the reminder at start instead of asking for
        // the permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        start()
        // single() fails on zero alarms and also on more than one, so duplicate scheduling would
        // fail the test.
        val alarm = alarms.scheduledAlarms.single()
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, a one-week repeat.
        assertEquals(7L * 24 * 60 * 60 * 1000, alarm.intervalMs)
        assertEquals(NativeNotificationScheduler.ACTION_WEEKLY, shadowOf(alarm.operation).savedIntent.action)

        // Firing the alarm sends its broadcast, and idling the main looper runs the receiver that
        // posts the notification.
        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf("Mia AI t'attend ✨"), posted.map { it.extras.getString(Notification.EXTRA_TITLE) })

        // The alarm is cancelled first, so the one counted after the boot broadcast must be newly
        // set by the boot receiver.
        app.getSystemService(AlarmManager::class.java)!!.cancel(alarm.operation!!)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test fun withoutThePermissionTheAppAsksAndSetsTheReminderOnceGranted() {
        // With the permission denied, launch sets no alarm and requests the permission instead.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        start()
        assertTrue(alarms.scheduledAlarms.isEmpty())
        scenario!!.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions)
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            // The permission is granted in the shadow before the result is delivered by hand,
            // standing for the user's answer in the system dialog.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test fun strongShakeShowsTheMagicNotificationAndConfettiOnceWithinFourSeconds() {
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        // Robolectric provides no accelerometer by default; it is added before launch so the
        // activity finds it when it registers its listener.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        sensors.addSensor(accelerometer)
        start()
        // Baseline for the confetti counter, which may be nonzero after earlier tests.
        val bursts = ConfettiCenter.trigger.value
        // Only the z axis carries the force, g times Earth gravity, and every event gets the same
        // timestamp of 1.
        fun shake(g: Float) = sensors.sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
                .setTimestamp(1L).setValues(floatArrayOf(0f, 0f, g * SensorManager.GRAVITY_EARTH)).build()
        )
        fun magic() = NotificationCenter.notifications.value.count { it.type == NotificationType.MAGIC }
        // A 2.5 g shake stays below the trigger, while the 3 g shake below it fires the magic card
        // and one confetti burst.
        shake(2.5f)
        assertEquals(0, magic())
        shake(3f)
        waitText("Easter egg 🥚")
        assertEquals(bursts + 1, ConfettiCenter.trigger.value)
        // A second 3 g shake straight after adds no second card and no second burst.
        shake(3f)
        assertEquals(1, magic())
        assertEquals(bursts + 1, ConfettiCenter.trigger.value)
    }

    /**
     * Waiting for the sign-in button means the first screen is composed before a test makes its
     * assertions.
     */
    private fun start() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(15_000) { has("Se connecter") }
    }

    /**
     * Checks for a match in the semantics tree without failing when there is none.
     */
    private fun has(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun waitText(text: String) = compose.waitUntil(10_000) { has(text) }
}
