package com.melsario.reader.core.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * A single reading block; a story's content is a list of these.
 * Serialised through [ContentBlockSerializer].
 */
@Serializable(with = ContentBlockSerializer::class)
sealed interface ContentBlock {

    /** Heading text at the given [level]. */
    data class Heading(
        val level: Int,
        val text: String,
    ) : ContentBlock

    /** Prose paragraph. [text] is the plain text and [spans] its inline spans. */
    data class Paragraph(
        val text: String,
        val spans: List<InlineSpan>,
    ) : ContentBlock

    /**
     * Captioned figure. [credit] carries the photographer / media courtesy shown beside
     * the caption. [size] defaults to `full`.
     */
    data class Image(
        val url: String,
        val alt: String = "",
        val caption: String = "",
        val credit: String = "",
        val size: String = "full",
    ) : ContentBlock

    /** Quotation. [style] defaults to "quote". [attribution] is an optional speaker /
     *  source line, empty by default. */
    data class Quote(
        val style: String = "quote",
        val text: String,
        val spans: List<InlineSpan> = emptyList(),
        val attribution: String = "",
    ) : ContentBlock

    /** Bulleted/numbered list. [items] holds the plain text of each item and [richItems]
     *  the spans of each item; [richItems] is empty by default. */
    data class BulletList(
        val ordered: Boolean,
        val items: List<String>,
        val richItems: List<List<InlineSpan>> = emptyList(),
    ) : ContentBlock

    /**
     * Embedded post from a [provider]. [kind] defaults to "post"; [embedId] and [caption]
     * are empty when absent.
     */
    data class Embed(
        val provider: String,
        val kind: String = "post",
        val embedId: String = "",
        val url: String,
        val caption: String = "",
    ) : ContentBlock

    /** In-page PDF document block with an optional thumbnail. */
    data class PdfDocument(
        val url: String,
        val title: String,
        val thumbnailUrl: String? = null,
    ) : ContentBlock

    /** Editorial highlight box. */
    data class Callout(
        val variant: CalloutVariant,
        val title: String,
        val text: String,
        val spans: List<InlineSpan>,
    ) : ContentBlock

    /** Data table: a caption line, the first `headerRows` rows as a header band, and the
     *  remaining rows as body. Each row is a list of cell texts. */
    data class Table(
        val caption: String = "",
        val headerRows: Int = 1,
        val rows: List<List<String>>,
    ) : ContentBlock

    /** Thematic break between blocks. */
    data object Divider : ContentBlock
}
