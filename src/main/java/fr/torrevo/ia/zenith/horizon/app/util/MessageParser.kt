package fr.torrevo.ia.zenith.horizon.app.util

/**
 * A reply split into what the bubble shows (cleanText) and what goes elsewhere: the reflexion and
 * web blocks, the code blocks for Coda as (language, code) pairs, and the e-mail drafts.
 */
data class ParsedMessage(
    val cleanText: String,
    val blocks: List<SpecialBlock> = emptyList(),
    val codeBlocks: List<Pair<String, String>> = emptyList(),
    val emailBlocks: List<String> = emptyList(),
)

/**
 * Découpe une réponse de Mia : <think>…</think> (type "think"), les blocs ``` avec leur langage,
 * <web>…</web> (type "web", badge web) et <email>…</email> (type "email").
 */
object MessageParser {
    private val OPTIONS = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    private val THINK = Regex("<think>(.*?)</think>", OPTIONS)
    private val CODE = Regex("```([^\\n`]*)\\n(.*?)```", RegexOption.DOT_MATCHES_ALL)
    private val WEB = Regex("<web>(.*?)</web>", OPTIONS)
    private val EMAIL = Regex("<email>(.*?)</email>", OPTIONS)
    private val EXTRA_BLANK_LINES = Regex("\\n{3,}")

    fun parse(text: String): ParsedMessage {
        val blocks = mutableListOf<SpecialBlock>()
        val codeBlocks = mutableListOf<Pair<String, String>>()
        val emailBlocks = mutableListOf<String>()

        // The reflexion goes first, so code quoted while thinking stays in the reflexion.
        var rest = THINK.replace(text) { match ->
            blocks += SpecialBlock("think", match.groupValues[1].trim())
            ""
        }
        rest = CODE.replace(rest) { match ->
            val language = match.groupValues[1].trim().substringBefore(' ')
            codeBlocks += language to match.groupValues[2].trimEnd('\n', '\r')
            ""
        }
        rest = WEB.replace(rest) { match ->
            blocks += SpecialBlock("web", match.groupValues[1].trim())
            ""
        }
        rest = EMAIL.replace(rest) { match ->
            val email = match.groupValues[1].trim()
            emailBlocks += email
            blocks += SpecialBlock("email", email)
            ""
        }

        return ParsedMessage(
            cleanText = rest.replace(EXTRA_BLANK_LINES, "\n\n").trim(),
            blocks = blocks,
            codeBlocks = codeBlocks,
            emailBlocks = emailBlocks,
        )
    }
}
