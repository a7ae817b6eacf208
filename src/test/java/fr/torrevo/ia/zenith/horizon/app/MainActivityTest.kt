package fr.torrevo.ia.zenith.horizon.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun signedOut() { TestBackend.fresh() }

    @Test fun startsOnLoginWhenNobodyIsSignedIn() {
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Se connecter")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Adresse e-mail").assertExists()
    }
}
