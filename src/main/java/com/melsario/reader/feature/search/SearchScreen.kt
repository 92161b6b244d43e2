package com.melsario.reader.feature.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.melsario.reader.core.designsystem.CompactArticleCard

@Composable
fun SearchScreen(
    viewModel: SearchViewModel,
    onArticleClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val query by viewModel.query.collectAsStateWithLifecycle()
    val recentSearches by viewModel.recentSearches.collectAsStateWithLifecycle()
    // Collected for the whole screen, so switching between recent searches and results keeps the
    // pages already loaded.
    val results = viewModel.searchResultsFlow.collectAsLazyPagingItems()
    val keyboard = LocalSoftwareKeyboardController.current
    // The same two-character minimum after trimming that the view model applies; below it the
    // pager has nothing for this query, so the recent searches are shown instead.
    val showResults = query.trim().length >= 2

    Column(modifier = modifier.fillMaxSize()) {
        OutlinedTextField(
            value = query,
            onValueChange = viewModel::onQueryChange,
            placeholder = { Text("खबरें खोजें...") },
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
            trailingIcon = {
                if (query.isNotEmpty()) {
                    IconButton(onClick = { viewModel.onQueryChange("") }) {
                        Icon(Icons.Filled.Close, contentDescription = "साफ़ करें")
                    }
                }
            },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(
                onSearch = {
                    viewModel.onSubmitSearch(query)
                    keyboard?.hide()
                },
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
        )

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (showResults) {
                val refresh = results.loadState.refresh
                when {
                    refresh is LoadState.Loading && results.itemCount == 0 -> item { CenteredProgress() }
                    refresh is LoadState.Error && results.itemCount == 0 -> item {
                        Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                            Text("खोज के परिणाम लोड नहीं हो सके। इंटरनेट जांचें।", color = MaterialTheme.colorScheme.error)
                            TextButton(onClick = { results.retry() }) { Text("फिर से कोशिश करें") }
                        }
                    }
                    refresh is LoadState.NotLoading && results.itemCount == 0 -> item {
                        Text(
                            text = "\"${query.trim()}\" के लिए कोई खबर नहीं मिली।",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // Reading results[index] tells Paging which rows are visible, which loads the
                // next page; a null entry is not loaded yet and draws nothing.
                items(results.itemCount) { index ->
                    results[index]?.let { article ->
                        CompactArticleCard(article = article, onClick = { onArticleClick(article.id) })
                    }
                }
                if (results.loadState.append is LoadState.Loading) {
                    item { CenteredProgress() }
                }
            } else if (recentSearches.isEmpty()) {
                item {
                    Text(
                        text = "कम से कम दो अक्षर लिखकर खबरें खोजें।",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else {
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = "हाल की खोजें",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.weight(1f),
                        )
                        TextButton(onClick = viewModel::clearAllRecentSearches) { Text("सभी हटाएं") }
                    }
                }
                items(recentSearches, key = { it }) { recent ->
                    ListItem(
                        headlineContent = { Text(recent) },
                        leadingContent = { Icon(Icons.Filled.History, contentDescription = null) },
                        trailingContent = {
                            IconButton(onClick = { viewModel.deleteRecentSearch(recent) }) {
                                Icon(Icons.Filled.Delete, contentDescription = "हटाएं")
                            }
                        },
                        modifier = Modifier.clickable {
                            viewModel.onSubmitSearch(recent)
                            keyboard?.hide()
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun CenteredProgress() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator()
    }
}
