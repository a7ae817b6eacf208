/*
 * Maps a code block's language tag to a display label and a default export file name, and tells
 * whether a tag can be shown as a preview. Both lookups lowercase the tag first, and an unknown
 * tag gets a fallback Lang.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.coda

object CodaLangConfig {
    /**
     * The extension is whatever follows the last dot, so "Main.java" gives "java"; a name without
     * a dot yields the whole name.
     */
    data class Lang(val label: String, val fileName: String) { val extension: String get() = fileName.substringAfterLast('.') }

    /**
     * Aliases such as "js" and "javascript" share one Lang. Keys must be lowercase, because
     * lookups lowercase the tag.
     */
    private val map = mapOf(
        "js"         to Lang("JavaScript",  "script.js"),
        "javascript" to Lang("JavaScript",  "script.js"),
        "ts"         to Lang("TypeScript",  "script.ts"),
        "typescript" to Lang("TypeScript",  "script.ts"),
        "jsx"        to Lang("React JSX",   "component.jsx"),
        "tsx"        to Lang("React TSX",   "component.tsx"),
        "html"       to Lang("HTML",        "index.html"),
        "css"        to Lang("CSS",         "style.css"),
        "scss"       to Lang("SCSS",        "style.scss"),
        "python"     to Lang("Python",      "main.py"),
        "py"         to Lang("Python",      "main.py"),
        "json"       to Lang("JSON",        "data.json"),
        "bash"       to Lang("Bash",        "script.sh"),
        "sh"         to Lang("Shell",       "script.sh"),
        "sql"        to Lang("SQL",         "query.sql"),
        "php"        to Lang("PHP",         "index.php"),
        "rust"       to Lang("Rust",        "main.rs"),
        "rs"         to Lang("Rust",        "main.rs"),
        "go"         to Lang("Go",          "main.go"),
        "java"       to Lang("Java",        "Main.java"),
        "c"          to Lang("C",           "main.c"),
        "cpp"        to Lang("C++",         "main.cpp"),
        "xml"        to Lang("XML",         "data.xml"),
        "yaml"       to Lang("YAML",        "config.yaml"),
        "md"         to Lang("Markdown",    "README.md"),
        "markdown"   to Lang("Markdown",    "README.md"),
    )

    /**
     * "PY" finds "py" and gives Python with main.py. "Kotlin" misses and gives Lang("Kotlin",
     * "code.txt"). A null, empty or blank tag gets the label "Code".
     */
    fun of(lang: String?): Lang =
        map[lang?.lowercase() ?: ""] ?: Lang(lang?.ifBlank { "Code" } ?: "Code", "code.txt")

    /**
     * "svg" counts as renderable but has no map entry, so of("svg") labels it with its raw tag and
     * names it code.txt.
     */
    private val renderable = setOf("html", "svg", "xml")
    fun isRenderable(lang: String?) = renderable.contains(lang?.lowercase() ?: "")
}
