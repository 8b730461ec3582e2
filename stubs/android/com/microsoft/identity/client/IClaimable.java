/* Stand-in for MSAL's IClaimable (see PublicClientApplication): the claims of the account's token. */
package com.microsoft.identity.client;

import java.util.Map;

public interface IClaimable {

    Map<String, ?> getClaims();
}
