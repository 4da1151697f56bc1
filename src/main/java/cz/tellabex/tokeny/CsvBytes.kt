package cz.tellabex.tokeny

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import cz.tellabex.tokeny.core.CsvLimits
import java.io.ByteArrayOutputStream

/** The raw bytes of a picked file, or why they could not be had. */
sealed interface CsvBytesRead {
    data class Ok(val name: String, val bytes: ByteArray) : CsvBytesRead
    data object TooLarge : CsvBytesRead
    data object Unreadable : CsvBytesRead
}

/**
 * Reads at most one byte more than [CsvLimits.MAX_FILE_BYTES], so a larger file is refused
 * without being read whole. The name is the file's display name, blank when it has none.
 */
fun readCsvBytes(resolver: ContentResolver, uri: Uri): CsvBytesRead = try {
    val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
        if (it.moveToFirst()) it.getString(0) else null
    }.orEmpty()
    val bytes = resolver.openInputStream(uri)?.use { input ->
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(64 * 1024)
        while (out.size() <= CsvLimits.MAX_FILE_BYTES) {
            val count = input.read(buffer)
            if (count < 0) break
            out.write(buffer, 0, count)
        }
        out.toByteArray()
    }
    when {
        bytes == null -> CsvBytesRead.Unreadable
        bytes.size > CsvLimits.MAX_FILE_BYTES -> CsvBytesRead.TooLarge
        else -> CsvBytesRead.Ok(name, bytes)
    }
} catch (_: Exception) {
    CsvBytesRead.Unreadable
}
