/* Stand-in for MSAL's ICurrentAccountResult (see PublicClientApplication). */
package com.microsoft.identity.client;

public interface ICurrentAccountResult {

    /** The signed-in account, or null when none is. */
    IAccount getCurrentAccount();
}
