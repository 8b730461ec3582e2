/*
 * Pulls values out of legacy web-UI HTML and headers with regular expressions. The CSRF and
 * session parsers also store what they find in HawkService.INSTANCE, so calling them updates what
 * later calls send. parseCsrfToken reads the same field as parseServerField but stores nothing.
 */
package util;

import com.garravan.privorio.legacyupdate.plugin.model.UpdateStatus;
import com.garravan.privorio.legacyupdate.plugin.service.HawkService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Response;

/**
 * Reads a legacy wallbox's web UI answers. Its pages carry each value as a hidden input
 * (id and name NAME, value VALUE), its script sets the CSRF token as a variable, and each answer
 * sets the session cookie. The CSRF token ("server field") and the session id read are kept in
 * HawkService for the calls that follow.
 */
public final class ResponseParser {

    private static final Pattern SCRIPT_TOKEN = Pattern.compile("csrftoken\\s*=\\s*\"([^\"]*)\"");

    private ResponseParser() {
    }

    /** The value of the page's hidden input NAME, or null. */
    private static String field(String html, String name) {
        // Within one input tag the id has to come before the value; e.g. <input id="version"
        // name="version" value="1.2.3"> gives "1.2.3", while an input with value before id is not
        // matched.
        Matcher m = Pattern.compile("<input[^>]*\\bid=\"" + name + "\"[^>]*\\bvalue=\"([^\"]*)\"").matcher(html);
        return m.find() ? m.group(1) : null;
    }

    private static String keepCsrfToken(String token) {
        // A missing token leaves the stored one in place.
        if (token != null) {
            HawkService.INSTANCE.setCsrfToken(token);
        }
        return token;
    }

    /** The CSRF token of a page, kept in HawkService. */
    public static String parseServerField(String html) {
        return keepCsrfToken(field(html, "csrftoken"));
    }

    /** The CSRF token that js/webui.js.php sets, kept in HawkService. */
    public static String parseScriptServerField(String script) {
        Matcher m = SCRIPT_TOKEN.matcher(script);
        // The first csrftoken = "..." assignment in the script wins, with any whitespace around
        // the equals sign allowed.
        return keepCsrfToken(m.find() ? m.group(1) : null);
    }

    /** The session cookie the answer sets ("PHPSESSID=..."), kept in HawkService; null when none. */
    public static String parseSessionId(Response<?> response) {
        String cookie = response.headers().get("Set-Cookie");
        if (cookie == null) {
            return null;
        }
        // Only the name=value pair before the first attribute is kept; e.g. "PHPSESSID=ab12;
        // path=/" gives "PHPSESSID=ab12".
        String sessionId = cookie.split(";", 2)[0].trim();
        HawkService.INSTANCE.setSessionId(sessionId);
        return sessionId;
    }

    /** The firmware version (x.y.z) that control.php shows. */
    public static String parseFirmwareVersion(String html) {
        return field(html, "version");
    }

    public static String parseCsrfToken(String html) {
        return field(html, "csrftoken");
    }

    /** The update's progress in percent, or null. */
    public static Integer parseUpdateProgress(String html) {
        String progress = field(html, "updateprogress");
        // Only plain digits count, so "45" gives 45, while "45%" or an empty value gives null.
        return progress == null || !progress.matches("\\d+") ? null : Integer.valueOf(progress);
    }

    /** UPDATING while the wallbox installs a firmware, else OTHER. */
    public static UpdateStatus parseUpdateStatus(String html) {
        // A missing field counts as OTHER, as does any value other than exactly UPDATING.
        return "UPDATING".equals(field(html, "updatestatus")) ? UpdateStatus.UPDATING : UpdateStatus.OTHER;
    }
}
