package com.garravan.privorio.plugin.services.wallboxservices.diagnostics;

import jb.n_2;

/**
 * Both exports take a privorio id that the REST implementation ignores.
 */
public interface DiagnosticsService {
    n_2 exportSecurityLogs(String privorioId);
    n_2 exportDiagnostics(String privorioId);
}
