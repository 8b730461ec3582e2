/*
 * Wraps a single UpdateStatus value in its status field.
 */
package com.garravan.privorio.legacyupdate.plugin.model.response

import com.garravan.privorio.legacyupdate.plugin.model.UpdateStatus

data class UpdateStatusResponse(val status: UpdateStatus)
