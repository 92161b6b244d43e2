/*
 * Checks the ContentBlock list serializer. Every block kind decodes from its wire form and encodes
 * back to the same JSON, and malformed input degrades instead of throwing. The second half pins
 * the lenient rules for unknown or missing types, unknown enum values, spans that are not objects
 * or have no text, absent fields and explicit nulls.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class ContentBlockSerializerTest {
    /**
     * ignoreUnknownKeys lets extra keys, such as the poll's "q", pass without an exception.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val blocks = ListSerializer(ContentBlock.serializer())

    @Test
    fun everyKindRoundTripsAndUnknownTypesBecomeDividers() {
        val wire = """[{"type":"heading","level":3,"text":"H"},
            {"type":"paragraph","text":"P l","spans":[{"text":"P ","bold":true},{"text":"l","link":"https://a.example/x"}]},
            {"type":"callout","variant":"analogy","title":"T","text":"C","spans":[{"text":"C","italic":true}]},
            {"type":"image","url":"https://i.example/1.jpg","alt":"A","caption":"Cap","credit":"Cr","size":"wide"},
            {"type":"quote","style":"pull","text":"Q","spans":[],"attribution":"By"},
            {"type":"list","ordered":true,"items":["a","b"],"rich_items":[[{"text":"a","underline":true}],[]]},
            {"type":"table","caption":"Tb","header_rows":2,"rows":[["h1","h2"],["1","2"]]},
            {"type":"embed","provider":"x","kind":"video","embed_id":"e1","url":"https://x.com/p","caption":"E"},
            {"type":"pdf","url":"https://d.example/a.pdf","title":"D","thumbnail_url":"https://d.example/a.jpg"},
            {"type":"divider"}]"""
        val decoded = json.decodeFromString(blocks, wire)
        // Class names are compared here. The block with ordered set to true still decodes to
        // BulletList, so that one class carries ordered lists too.
        assertEquals(listOf("Heading", "Paragraph", "Callout", "Image", "Quote", "BulletList", "Table", "Embed", "PdfDocument", "Divider"),
            decoded.map { it::class.simpleName })
        // Parsed JSON trees are compared, so key order and whitespace may differ. Every field,
        // including rich_items and header_rows, must survive the round trip.
        assertEquals(json.parseToJsonElement(wire), json.parseToJsonElement(json.encodeToString(blocks, decoded)))

        // Unknown or missing types read as dividers; absent fields take their defaults; bad spans are skipped.
        val odd = json.decodeFromString(blocks, """[{"type":"poll","q":"?"},{"text":"no type"},
            {"type":"callout","variant":"weird","text":"x"},
            {"type":"paragraph","spans":[{"text":"a"},{"bold":true},7,{"text":"b","highlight":true}]},
            {"type":"pdf","url":"https://d.example/b.pdf"}]""")
        // Worked through: the "weird" variant falls back to KEY_POINTS, takes its default title
        // and gets one span built from its text. The paragraph drops the span with no text and the
        // bare 7, and its text becomes the joined span texts, "ab".
        assertEquals(listOf(ContentBlock.Divider, ContentBlock.Divider,
            ContentBlock.Callout(CalloutVariant.KEY_POINTS, "मुख्य बातें", "x", listOf(InlineSpan("x"))),
            ContentBlock.Paragraph("ab", listOf(InlineSpan("a"), InlineSpan("b", highlight = true))),
            ContentBlock.PdfDocument("https://d.example/b.pdf", "PDF दस्तावेज़")), odd)
        // On encoding, the defaulted PDF title is written out, and a divider carries only its
        // type.
        assertEquals("""[{"type":"divider"},{"type":"pdf","url":"https://d.example/b.pdf","title":"PDF दस्तावेज़"}]""",
            json.encodeToString(blocks, listOf(odd[0], odd[4])))

        // An explicit JSON null reads as an absent key, not as the text "null".
        assertEquals(listOf(ContentBlock.Paragraph("a", listOf(InlineSpan("a")))),
            json.decodeFromString(blocks, """[{"type":"paragraph","text":null,"spans":[{"text":"a","link":null}]}]"""))
    }
}
