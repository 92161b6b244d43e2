/*
 * Converts each ContentBlock variant to and from a JSON object whose "type" string selects the
 * variant, working on the raw JSON element tree rather than generated serializers. On decode,
 * missing or null fields get per-variant defaults; a missing, null or unrecognised type yields a
 * Divider. Paragraph and callout text and spans fill each other in when one is absent. Encode
 * writes the same key names that decode reads, and parseSpans and encodeSpans handle the inline
 * span arrays for both directions.
 */
package com.melsario.reader.core.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Custom serializer for [ContentBlock].
 * Reads/writes via the raw JsonObject tree, dispatching on the "type" field.
 */
object ContentBlockSerializer : KSerializer<ContentBlock> {
    /**
     * The descriptor names the class but declares no elements, so formats that inspect the
     * descriptor learn nothing about the shape; only the Json paths below carry the data.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ContentBlock")

    // ── Decode ────────────────────────────────────────────────────────────────

    override fun deserialize(decoder: Decoder): ContentBlock {
        // With a decoder that is not a JsonDecoder, nothing is read and a Divider is returned.
        val je = decoder as? JsonDecoder ?: return ContentBlock.Divider
        val obj = je.decodeJsonElement().jsonObject
        // jsonObject and jsonPrimitive throw if the element is not an object or the type is not a
        // primitive. A missing type becomes "", and a JSON null type reads as "null"; both reach
        // the else branch and become a Divider.
        val type = obj["type"]?.jsonPrimitive?.content ?: ""

        return when (type) {
            "heading" -> ContentBlock.Heading(
                level = obj["level"]?.jsonPrimitive?.intOrNull ?: 2,
                text  = obj["text"]?.jsonPrimitive?.contentOrNull ?: "",
            )
            "paragraph" -> {
                // A missing or non-array "spans" value gives an empty list, which then triggers
                // the text and span fallbacks below.
                val spans = parseSpans(obj["spans"] as? JsonArray)
                // An absent or explicit-null key falls back to the joined span texts.
                val text = obj["text"]?.jsonPrimitive?.contentOrNull
                    ?: spans.joinToString("") { s -> s.text }
                // An empty span list is replaced by one plain span holding the text. For example,
                // {"type":"paragraph","text":"Hi"} decodes with spans [InlineSpan("Hi")].
                ContentBlock.Paragraph(
                    text  = text,
                    spans = spans.ifEmpty { listOf(InlineSpan(text = text)) },
                )
            }
            "callout" -> {
                // This uses content, not contentOrNull, so a JSON null variant reads as "null".
                // That value, like a missing or unknown one, maps to KEY_POINTS.
                val variant = when (obj["variant"]?.jsonPrimitive?.content ?: "key_points") {
                    "analogy" -> CalloutVariant.ANALOGY
                    "update"  -> CalloutVariant.UPDATE
                    else      -> CalloutVariant.KEY_POINTS
                }
                // The spans and text fallbacks work as in the paragraph branch.
                val spans = parseSpans(obj["spans"] as? JsonArray)
                val text = obj["text"]?.jsonPrimitive?.contentOrNull
                    ?: spans.joinToString("") { s -> s.text }
                // Each variant has a fixed default title that is used only when the "title" key is
                // absent or null.
                val title = obj["title"]?.jsonPrimitive?.contentOrNull
                    ?: when (variant) {
                        CalloutVariant.ANALOGY    -> "आसान शब्दों में समझें"
                        CalloutVariant.UPDATE     -> "संपादकीय अपडेट"
                        CalloutVariant.KEY_POINTS -> "मुख्य बातें"
                    }
                // Callout gets the same single plain-span fallback as Paragraph when no spans were
                // parsed.
                ContentBlock.Callout(
                    variant = variant,
                    title   = title,
                    text    = text,
                    spans   = spans.ifEmpty { listOf(InlineSpan(text = text)) },
                )
            }
            "image" -> ContentBlock.Image(
                url     = obj["url"]?.jsonPrimitive?.contentOrNull ?: "",
                alt     = obj["alt"]?.jsonPrimitive?.contentOrNull ?: "",
                caption = obj["caption"]?.jsonPrimitive?.contentOrNull ?: "",
                credit  = obj["credit"]?.jsonPrimitive?.contentOrNull ?: "",
                size    = obj["size"]?.jsonPrimitive?.contentOrNull ?: "full",
            )
            "quote" -> {
                val spans = parseSpans(obj["spans"] as? JsonArray)
                val text = obj["text"]?.jsonPrimitive?.contentOrNull
                    ?: spans.joinToString("") { s -> s.text }
                // Unlike Paragraph and Callout, Quote keeps its spans exactly as parsed, so a
                // quote with only "text" ends up with an empty span list.
                ContentBlock.Quote(
                    style       = obj["style"]?.jsonPrimitive?.contentOrNull ?: "quote",
                    text        = text,
                    spans       = spans,
                    attribution = obj["attribution"]?.jsonPrimitive?.contentOrNull ?: "",
                )
            }
            "list" -> ContentBlock.BulletList(
                ordered   = obj["ordered"]?.jsonPrimitive?.booleanOrNull ?: false,
                items     = (obj["items"] as? JsonArray)
                    ?.mapNotNull { (it as? JsonPrimitive)?.content } ?: emptyList(),
                richItems = (obj["rich_items"] as? JsonArray)
                    ?.map { parseSpans(it as? JsonArray) } ?: emptyList(),
            )
            "table" -> ContentBlock.Table(
                caption     = obj["caption"]?.jsonPrimitive?.contentOrNull ?: "",
                headerRows  = obj["header_rows"]?.jsonPrimitive?.intOrNull ?: 1,
                rows        = (obj["rows"] as? JsonArray)
                    ?.map { row -> (row as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.content } ?: emptyList() }
                    ?: emptyList(),
            )
            "embed" -> ContentBlock.Embed(
                provider = obj["provider"]?.jsonPrimitive?.contentOrNull ?: "youtube",
                kind     = obj["kind"]?.jsonPrimitive?.contentOrNull ?: "post",
                embedId  = obj["embed_id"]?.jsonPrimitive?.contentOrNull ?: "",
                url      = obj["url"]?.jsonPrimitive?.contentOrNull ?: "",
                caption  = obj["caption"]?.jsonPrimitive?.contentOrNull ?: "",
            )
            "pdf" -> ContentBlock.PdfDocument(
                url          = obj["url"]?.jsonPrimitive?.contentOrNull ?: "",
                title        = obj["title"]?.jsonPrimitive?.contentOrNull ?: "PDF दस्तावेज़",
                thumbnailUrl = obj["thumbnail_url"]?.jsonPrimitive?.contentOrNull,
            )
            else -> ContentBlock.Divider      // "divider" and anything unknown
        }
    }

    // ── Encode ────────────────────────────────────────────────────────────────

    override fun serialize(encoder: Encoder, value: ContentBlock) {
        // With a non-JSON encoder the function returns without writing anything.
        val je = encoder as? JsonEncoder ?: return
        // The when has no else branch, so adding a ContentBlock subtype requires adding a branch
        // here.
        val jsonObj = when (value) {
            is ContentBlock.Heading -> buildJsonObject {
                put("type", "heading"); put("level", value.level); put("text", value.text)
            }
            is ContentBlock.Paragraph -> buildJsonObject {
                // Spans are always written, including the fallback span made on decode. A
                // paragraph read without "spans" is therefore written back with one.
                put("type", "paragraph"); put("text", value.text)
                put("spans", encodeSpans(value.spans))
            }
            is ContentBlock.Callout -> buildJsonObject {
                put("type", "callout")
                // This mapping is the inverse of the decode mapping. Any variant read from an
                // unknown string is written back as "key_points".
                put("variant", when (value.variant) {
                    CalloutVariant.ANALOGY    -> "analogy"
                    CalloutVariant.UPDATE     -> "update"
                    CalloutVariant.KEY_POINTS -> "key_points"
                })
                // The title is always written, so a default title filled in on decode becomes
                // explicit in the output.
                put("title", value.title); put("text", value.text)
                put("spans", encodeSpans(value.spans))
            }
            is ContentBlock.Image -> buildJsonObject {
                put("type", "image"); put("url", value.url); put("alt", value.alt)
                put("caption", value.caption); put("credit", value.credit)
                put("size", value.size)
            }
            is ContentBlock.Quote -> buildJsonObject {
                put("type", "quote"); put("style", value.style); put("text", value.text)
                put("spans", encodeSpans(value.spans))
                put("attribution", value.attribution)
            }
            is ContentBlock.BulletList -> buildJsonObject {
                // "items" and "rich_items" are both always written, even when empty. Decode reads
                // them independently, so either may be empty while the other is not.
                put("type", "list"); put("ordered", value.ordered)
                put("items", buildJsonArray { value.items.forEach { add(JsonPrimitive(it)) } })
                put("rich_items", buildJsonArray { value.richItems.forEach { add(encodeSpans(it)) } })
            }
            is ContentBlock.Table -> buildJsonObject {
                put("type", "table"); put("caption", value.caption)
                // headerRows is written as given. Decode uses 1 only when the key is absent or not
                // an integer.
                put("header_rows", value.headerRows)
                put("rows", buildJsonArray {
                    value.rows.forEach { row ->
                        add(buildJsonArray { row.forEach { add(JsonPrimitive(it)) } })
                    }
                })
            }
            is ContentBlock.Embed -> buildJsonObject {
                put("type", "embed"); put("provider", value.provider)
                put("kind", value.kind); put("embed_id", value.embedId)
                put("url", value.url); put("caption", value.caption)
            }
            is ContentBlock.PdfDocument -> buildJsonObject {
                put("type", "pdf"); put("url", value.url); put("title", value.title)
                // thumbnail_url is omitted when null. On decode an absent key yields null, so the
                // value survives a round trip.
                value.thumbnailUrl?.let { put("thumbnail_url", it) }
            }
            // Divider is matched as an object rather than with is, and writes only its type.
            ContentBlock.Divider -> buildJsonObject { put("type", "divider") }
        }
        // The finished object tree is handed to the Json encoder in a single call.
        je.encodeJsonElement(jsonObj)
    }

    /**
     * Elements that are not objects, or whose "text" is absent or null, are skipped instead of
     * failing. A "text" value that is an array or object makes jsonPrimitive throw. For example,
     * [{"text":"a","bold":true}, 5, {"bold":true}] yields one bold span "a". A null input gives an
     * empty list.
     */
    private fun parseSpans(arr: JsonArray?): List<InlineSpan> =
        arr?.mapNotNull { el ->
            val o = el as? JsonObject ?: return@mapNotNull null
            InlineSpan(
                text      = o["text"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null,
                bold      = o["bold"]?.jsonPrimitive?.booleanOrNull ?: false,
                italic    = o["italic"]?.jsonPrimitive?.booleanOrNull ?: false,
                underline = o["underline"]?.jsonPrimitive?.booleanOrNull ?: false,
                highlight = o["highlight"]?.jsonPrimitive?.booleanOrNull ?: false,
                link      = o["link"]?.jsonPrimitive?.contentOrNull,
            )
        } ?: emptyList()

    /**
     * Only true flags and a non-null link are written. This matches parseSpans, where a missing
     * flag means false and a missing link means null, so a plain span encodes as {"text":"x"} and
     * decodes unchanged.
     */
    private fun encodeSpans(spans: List<InlineSpan>): JsonArray = buildJsonArray {
        spans.forEach { sp ->
            add(buildJsonObject {
                put("text", sp.text)
                if (sp.bold)      put("bold", true)
                if (sp.italic)    put("italic", true)
                if (sp.underline) put("underline", true)
                if (sp.highlight) put("highlight", true)
                sp.link?.let { put("link", it) }
            })
        }
    }
}
