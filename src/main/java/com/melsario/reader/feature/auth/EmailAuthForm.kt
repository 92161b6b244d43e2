package com.melsario.reader.feature.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.melsario.reader.core.data.MelsarioRepository
import com.melsario.reader.core.designsystem.MelsarioNavy
import kotlinx.coroutines.launch

/**
 * Email login / register form against the server. Tab 0 logs in, tab 1 registers; the repository
 * stores the session, and the server's error text is shown under the fields.
 */
@Composable
fun EmailAuthForm(
    repository: MelsarioRepository,
    onLoginSuccess: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val selectedTab = remember { mutableIntStateOf(0) }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        PrimaryTabRow(selectedTabIndex = selectedTab.intValue, containerColor = MaterialTheme.colorScheme.surface) {
            listOf("ईमेल से लॉगिन", "नया खाता बनाएं").forEachIndexed { index, title ->
                Tab(
                    selected = selectedTab.intValue == index,
                    onClick = {
                        selectedTab.intValue = index
                        errorMessage.value = ""
                    },
                    text = { Text(title) }
                )
            }
        }
        // The name is asked only when registering.
        if (selectedTab.intValue != 0) {
            OutlinedTextField(
                value = name.value,
                onValueChange = { name.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("पूरा नाम") },
                singleLine = true
            )
        }
        OutlinedTextField(
            value = email.value,
            onValueChange = { email.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("ईमेल") },
            singleLine = true
        )
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("पासवर्ड") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation()
        )
        if (errorMessage.value.isNotBlank()) {
            Text(
                text = errorMessage.value,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Button(
            onClick = {
                errorMessage.value = ""
                isLoading.value = true
                scope.launch {
                    submitAuth(repository, selectedTab, email, password, name, isLoading, context, onLoginSuccess, errorMessage)
                }
            },
            enabled = !isLoading.value,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(6.dp),
            colors = ButtonDefaults.buttonColors(containerColor = MelsarioNavy)
        ) {
            if (isLoading.value) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
            } else {
                Text(
                    text = if (selectedTab.intValue == 0) "लॉगिन करें" else "रजिस्टर करें",
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
