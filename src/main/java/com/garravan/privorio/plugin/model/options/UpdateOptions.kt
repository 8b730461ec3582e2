package com.garravan.privorio.plugin.model.options

import android.content.ContentResolver
import android.net.Uri

data class UpdateOptions(
    val contentResolver : ContentResolver,
    val contentUri: Uri,
){
    // Last path segment of the content URI, or "" when the URI has no path
    fun getFilename(): String {
        // Example: /docs/fw.bin gives fw.bin; a trailing slash yields an empty name.
        return (contentUri.path?.let { it.substring(it.lastIndexOf("/")+1) }) ?: ""
    }
}
