/*
 * Pins down how OptionsParser reads plugin call options (JSObject) into the plugin's models, and
 * how it reads the wallbox's UDP reports. It covers field names, required and optional values, and
 * the exception type and message each failure gives. It also checks CommunicationChannel lookup by
 * value and the millisecond form of dates in both directions.
 */
package parsing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.garravan.privorio.plugin.model.options.ConfigurationType;
import com.garravan.privorio.plugin.model.options.DefaultOptions;
import com.garravan.privorio.plugin.model.privorio.CommunicationChannel;
import com.garravan.privorio.plugin.model.responses.RfidTokenResponse;
import com.garravan.privorio.plugin.model.responses.udp.UDPSessionResponse;
import com.getcapacitor.JSObject;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.junit.Test;

public class OptionsParserTest {

    @Test
    public void readsTheModelsFromTheOptionsByTheirJsonNames() throws Exception {
        DefaultOptions options = OptionsParser.parseDefaultOptions(new JSObject("{\"address\": \"192.0.2.10\", \"port\": 8443, \"serialNumber\": \"22001\", \"channel\": \"REST\", \"apiVersion\": \"2.1.0\"}"));
        assertEquals("https://192.0.2.10:8443", options.getHost());
        assertEquals(CommunicationChannel.REST, options.getChannel());
        // apiVersion "2.1.0" gives major 2.
        assertEquals(2, options.getApiVersion().getMajor());
        // The nested meterTestBody's address wins over the top-level one.
        assertEquals("meter", OptionsParser.parseMeterTestBody(new JSObject("{\"address\": \"wallbox\", \"meterTestBody\": {\"address\": \"meter\"}}")).getAddress());
        assertArrayEquals(new String[] {"a", "b"}, OptionsParser.parseConfigKeys(new JSObject("{\"configKeys\": [\"a\", \"b\"]}")));
        assertEquals(ConfigurationType.EXT_METER, OptionsParser.parseConfigurationType(new JSObject("{\"configurationType\": \"EXT_METER\"}")));
    }

    @Test
    public void aMissingOrUnreadableValueThrows() {
        // The message names the first missing required key, here channel.
        assertEquals("No value for channel", assertThrows(JSONException.class, () -> OptionsParser.parseDefaultOptions(new JSObject("{\"serialNumber\": \"22001\"}"))).getMessage());
        // An explicit null counts as missing.
        assertEquals("No value for username", assertThrows(JSONException.class, () -> OptionsParser.parseUsername(new JSObject("{\"username\": null}"))).getMessage());
        // The message prefixes the field path to the number parser's own message.
        assertEquals("meterTestBody.port: For input string: \"x\"", assertThrows(JSONException.class, () -> OptionsParser.parseMeterTestBody(new JSObject("{\"meterTestBody\": {\"port\": \"x\"}}"))).getMessage());
        assertEquals("configurationType: \"CONFIG\" is no ConfigurationType", assertThrows(JSONException.class, () -> OptionsParser.parseConfigurationType(new JSObject("{\"configurationType\": \"CONFIG\"}"))).getMessage());
        // A string that is no boolean fails instead of reading as false.
        assertThrows(JSONException.class, () -> OptionsParser.parseFlag(new JSObject("{\"available\": \"maybe\"}"), "available"));
    }

    @Test
    public void theWallboxIdAndTheConfigurationKeyMayBeLeftOut() throws Exception {
        // Both are optional, so absence gives null rather than an exception.
        assertNull(OptionsParser.parseWallboxId(new JSObject()));
        assertNull(OptionsParser.parseConfigurationKey(new JSObject()));
    }

    @Test
    public void datesGoBothWaysAsMilliseconds() throws Exception {
        RfidTokenResponse token = OptionsParser.parseRfidToken(new JSObject("{\"id\": \"04A1\", \"expiryDate\": 1700000000000}"));
        // The value lies beyond int range, so it is read back with getLong.
        assertEquals(1700000000000L, OptionsParser.toJsObject(token).getLong("expiryDate"));
    }

    @Test
    public void channelsAreFoundByTheirValueInAnyCase() {
        // "Udp" finds UDP, which shows the lookup ignores case.
        assertEquals(CommunicationChannel.UDP, CommunicationChannel.fromValue("Udp"));
        assertEquals("ble", CommunicationChannel.BLE.getValue());
        assertNull(CommunicationChannel.fromValue("wifi"));
        // Unknown and null values both give null, not an exception.
        assertNull(CommunicationChannel.fromValue(null));
    }

    @Test
    public void readsTheWallboxesUdpReportsByTheirJsonNames() {
        // The report's JSON names contain spaces, e.g. "Max curr" fills maxCurrent.
        assertEquals(16000, OptionsParser.parseUdpReport2("{\"ID\": \"2\", \"Max curr\": 16000}").getMaxCurrent());
        // The ID arrives as the string "104" yet reads as the number 104; a Session ID of -1 makes
        // the response invalid.
        UDPSessionResponse none = OptionsParser.parseUdpSessionResponse("{\"ID\": \"104\", \"Session ID\": -1}");
        assertEquals(104, none.getResponseID());
        assertTrue(none.isInvalid());
        // Plain-text replies are not JSON, so Gson's JsonSyntaxException reaches the caller.
        assertThrows(JsonSyntaxException.class, () -> OptionsParser.parseUdpReport1("TCH-OK :done"));
    }
}
