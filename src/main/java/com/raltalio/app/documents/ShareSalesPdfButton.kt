package com.raltalio.app.documents

import android.content.Intent
import android.widget.Toast
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import com.raltalio.app.AppContainer
import com.raltalio.app.BuildConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Top-bar action: writes [record] as a PDF into the cache (writeSalesPdf) and offers it to other
 * apps through the documents FileProvider.
 */
@Composable
fun ShareSalesPdfButton(container: AppContainer, tenantId: String, record: SalesPdf) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    IconButton(enabled = !busy, onClick = {
        scope.launch(Dispatchers.Main) {
            busy = true
            runCatching {
                withContext(Dispatchers.IO) {
                    val tenant = checkNotNull(container.saas.tenant(tenantId)) { "Workspace not found" }
                    writeSalesPdf(context, tenant, record)
                }
            }.onSuccess { file ->
                val uri = FileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID + ".documents", file)
                val send = Intent(Intent.ACTION_SEND)
                    .setType("application/pdf")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .putExtra(Intent.EXTRA_SUBJECT, "${record.title} ${record.number}")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(Intent.createChooser(send, "Share ${record.title.lowercase()}"))
            }.onFailure {
                Toast.makeText(context, it.message ?: "Could not create the PDF", Toast.LENGTH_LONG).show()
            }
            busy = false
        }
    }) { Icon(Icons.Outlined.Share, contentDescription = "Share PDF") }
}
