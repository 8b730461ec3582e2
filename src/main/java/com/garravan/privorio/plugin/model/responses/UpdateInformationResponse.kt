/*
 * Pairs an up-to-date flag with update details, which may be null.
 */
package com.garravan.privorio.plugin.model.responses

import com.garravan.privorio.plugin.model.apibodies.v2.UpdateInformationBody

data class UpdateInformationResponse(
    val isUpToDate: Boolean,
    val updateInformation: UpdateInformationBody?
)
