/*
 * Renders an article's byline block inside a caller's column: a text column on the left and a
 * tappable share chip on the right of a single row. The context, article and preformatted date
 * string are fixed at construction, and each recomposition reads them again without keeping other
 * state.
 */
package com.melsario.reader.feature.article

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.melsario.reader.core.designsystem.ShareHelper
import com.melsario.reader.core.model.ArticleDetail

// Card content: author line, optional publish/reading-time line and a WhatsApp share chip.
internal class ArticleBylineContent(
    private val context: Context,
    private val article: ArticleDetail,
    private val pubDate: String,
) {
    /**
     * As a member extension on ColumnScope, this can only be called where both this object and a
     * ColumnScope receiver are in scope, such as inside a Column content lambda wrapped in
     * with(instance).
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives this column all the row width left after the chip is measured,
                // so long author names wrap instead of pushing the chip out of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "\u0932\u0947\u0916\u0915: " + article.authorName +
                            " | \u0938\u0902\u092a\u093e\u0926\u0928: \u0938\u0902\u092a\u093e\u0926\u0915\u0940\u092f \u0921\u0947\u0938\u094d\u0915",
                        color = MaterialTheme.colorScheme.onBackground,
                        style = MaterialTheme.typography.labelLarge,
                    )
                    // An empty or whitespace-only pubDate drops this whole second line, including
                    // the reading time, even when readingTimeMinutes is set.
                    if (pubDate.isNotBlank()) {
                        // The minutes value is concatenated as is, so 4 yields "~4" followed by
                        // the trailing unit text.
                        val publishedDate = "\u092a\u094d\u0930\u0915\u093e\u0936\u093f\u0924: " + pubDate +
                            " \u00b7 \u092a\u0920\u0928 \u0938\u092e\u092f: ~" + article.readingTimeMinutes +
                            " \u092e\u093f\u0928\u091f"
                        Text(
                            modifier = Modifier.padding(top = 2.dp),
                            text = publishedDate,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                Surface(
                    modifier = Modifier.clickable {
                        // Each tap passes the stored context and the article's title, URL and
                        // summary, in that order, to the helper; no value is checked for emptiness
                        // here.
                        ShareHelper.shareOnWhatsApp(
                            context,
                            article.title,
                            article.url,
                            article.summary)
                    },
                    shape = RoundedCornerShape(5.dp),
                    color = Color(0xFF25D366),
                    contentColor = Color.White,
                    content = {
                        Text(
                            text = "WhatsApp",
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        )
                    },
                )
            }
        }
    }
}
