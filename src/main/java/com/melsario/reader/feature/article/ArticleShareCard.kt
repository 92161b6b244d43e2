/*
 * Renders a bordered card, placed in a lazy list item, that lets the reader share the current
 * article. The class takes an Android Context and an ArticleDetail when it is built, and its
 * composable invoke operator draws a prompt text beside two buttons. Both buttons pass the same
 * title, url and summary from that article to ShareHelper: one through its WhatsApp call and one
 * through its general share call. The card keeps no state of its own and needs no call order
 * beyond being composed.
 */
package com.melsario.reader.feature.article

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.melsario.reader.core.designsystem.ShareHelper
import com.melsario.reader.core.designsystem.MelsarioNavy
import com.melsario.reader.core.model.ArticleDetail

/**
 * Both properties are read-only, so showing a different article needs a new instance; the click
 * lambdas read them when a button is pressed.
 */
internal class ArticleShareCard(
    private val context: Context,
    private val article: ArticleDetail,
) {
    /**
     * Because this is an operator invoke, callers use an instance like a function from within a
     * lazy list item, for example shareCard(this).
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // Share card
        Card(
            shape = RoundedCornerShape(6.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface,
            ),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        ) {
            // Share prompt on the left, share buttons on the right
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // SpaceBetween puts this prompt at the left edge and the button row at the right,
                // with any spare width between them.
                Text(
                    text = "यह खबर उपयोगी लगी? साझा करें:",
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.titleSmall,
                )
                // Top alignment only matters if the two buttons end up with different heights.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The container colour is a fixed literal rather than a theme colour, so this
                    // button looks the same in every theme.
                    Button(
                        onClick = {
                            ShareHelper.shareOnWhatsApp(
                                context = context,
                                title = article.title,
                                url = article.url,
                                summary = article.summary
                            )
                        },
                        shape = RoundedCornerShape(5.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF25D366),
                            contentColor = Color.White
                        ),
                        contentPadding = PaddingValues(12.dp, 6.dp),
                    ) {
                        Text(text = "WhatsApp")
                    }
                    // This lambda takes the same three article fields as the WhatsApp button, so
                    // any change to what gets shared must be made in both.
                    Button(
                        onClick = {
                            ShareHelper.shareArticle(
                                context = context,
                                title = article.title,
                                url = article.url,
                                summary = article.summary
                            )
                        },
                        shape = RoundedCornerShape(5.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MelsarioNavy,
                            contentColor = Color.White
                        ),
                        contentPadding = PaddingValues(12.dp, 6.dp),
                    ) {
                        // Like the prompt and the WhatsApp label, this text is a literal string,
                        // not a string resource.
                        Text(text = "शेयर")
                    }
                }
            }
        }
    }
}
