package com.garravan.privorio.plugin.services.wallboxservices.diagnostics;

import io.reactivex.Maybe;

/**
 * Both exports take a privorio id that the REST implementation ignores.
 */
public interface DiagnosticsService {
    Maybe exportSecurityLogs(String privorioId);
    Maybe exportDiagnostics(String privorioId);
}
