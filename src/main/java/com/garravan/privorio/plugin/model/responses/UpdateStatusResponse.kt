package com.garravan.privorio.plugin.model.responses

import com.garravan.privorio.plugin.model.apibodies.v2.UpdateStatus
import j8.a_2
import j8.c_2

/**
 * updateStatus is a var, so it can be reassigned after construction.
 */
data class UpdateStatusResponse (
    @field:a_2
    @field:c_2("status")
    var updateStatus: UpdateStatus)
