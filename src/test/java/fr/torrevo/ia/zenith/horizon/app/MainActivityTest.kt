/*
 * Starts MainActivity under Robolectric with TestBackend.fresh() run first and checks that the
 * login screen is what comes up. The chain puts that reset outside the compose rule, so it
 * finishes before the activity is launched.
 */
package fr.torrevo.ia.zenith.horizon.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    // Nobody is signed in before the activity starts.
    @get:Rule val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() { TestBackend.fresh() }
    }).around(rule)

    @Test fun startsOnLoginWhenNobodyIsSignedIn() {
        // Polls for up to ten seconds for the login button's text before checking the e-mail
        // field, so the assertion doesn't run against a screen that isn't composed yet.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Se connecter")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Adresse e-mail").assertExists()
    }
}
