/* Stand-in for MSAL's IAccount (see PublicClientApplication). */
package com.microsoft.identity.client;

public interface IAccount extends IClaimable {
}
