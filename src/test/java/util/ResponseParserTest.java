/*
 * Checks ResponseParser's reading of a wallbox's update web page, which is a set of hidden inputs,
 * and of its HTTP responses. It also checks the side effect that the CSRF token and session cookie
 * it reads are kept in HawkService. answer() wraps a raw OkHttp response, with or without
 * Set-Cookie, in a Retrofit Response, as parseSessionId receives it.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garravan.privorio.legacyupdate.plugin.model.UpdateStatus;
import com.garravan.privorio.legacyupdate.plugin.service.HawkService;

import okhttp3.Protocol;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    /**
     * Each value sits in a hidden input whose id and name match the value read.
     */
    private static final String PAGE = "<input type=\"hidden\" id=\"csrftoken\" name=\"csrftoken\" value=\"c0ffee\">\n"
            + "<input type=\"hidden\" id=\"version\" name=\"version\" value=\"1.12.1\">\n"
            + "<input type=\"hidden\" id=\"updatestatus\" name=\"updatestatus\" value=\"UPDATING\">\n"
            + "<input type=\"hidden\" id=\"updateprogress\" name=\"updateprogress\" value=\"42\">";

    private static Response<String> answer(String setCookie) {
        okhttp3.Response.Builder raw = new okhttp3.Response.Builder().code(200).message("OK")
                .protocol(Protocol.HTTP_1_1).request(new Request.Builder().url("http://127.0.0.1/").build());
        // The body is empty; only the headers matter to parseSessionId.
        return Response.success("", setCookie == null ? raw.build() : raw.header("Set-Cookie", setCookie).build());
    }

    @Test
    public void readsEachValueOfAPageByItsName() {
        assertEquals("1.12.1", ResponseParser.parseFirmwareVersion(PAGE));
        assertEquals("c0ffee", ResponseParser.parseCsrfToken(PAGE));
        // updateprogress is read as an Integer, 42.
        assertEquals(Integer.valueOf(42), ResponseParser.parseUpdateProgress(PAGE));
        assertEquals(UpdateStatus.UPDATING, ResponseParser.parseUpdateStatus(PAGE));
        // Any status other than UPDATING maps to OTHER.
        assertEquals(UpdateStatus.OTHER, ResponseParser.parseUpdateStatus(PAGE.replace("UPDATING", "DONE")));
        // A page without the version input gives null, not an exception.
        assertNull(ResponseParser.parseFirmwareVersion("<input type=\"hidden\" id=\"csrftoken\" name=\"csrftoken\" value=\"c0ffee\">"));
    }

    @Test
    public void keepsTheCsrfTokenAndSessionItReadsInHawk() {
        // Must come before the parse calls below, since they store what they read into
        // HawkService.
        HawkService.INSTANCE.init(RuntimeEnvironment.getApplication());
        assertEquals("c0ffee", ResponseParser.parseServerField(PAGE));
        // Reads the token from a script assignment rather than an input.
        assertEquals("5eed", ResponseParser.parseScriptServerField("var csrftoken = \"5eed\";\n"));
        // The later token replaced "c0ffee", so the last one read is kept.
        assertEquals("5eed", HawkService.INSTANCE.getCsrfToken());
        // Only the name=value pair is kept; attributes after the first ";" are dropped.
        assertEquals("PHPSESSID=0123abc", ResponseParser.parseSessionId(answer("PHPSESSID=0123abc; path=/")));
        assertNull(ResponseParser.parseSessionId(answer(null)));
        // The null result above left the stored session unchanged.
        assertEquals("PHPSESSID=0123abc", HawkService.INSTANCE.getSessionId());
    }
}
