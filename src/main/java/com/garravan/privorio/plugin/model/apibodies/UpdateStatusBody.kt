package com.garravan.privorio.plugin.model.apibodies

import com.garravan.privorio.plugin.model.apibodies.v2.UpdateStatus
import j8.c_2

/**
 * Holds a single UpdateStatus under the name updateProcessStatus.
 */
data class UpdateStatusBody(
    @c_2("updateProcessStatus")
    val updateProcessStatus: UpdateStatus
)
