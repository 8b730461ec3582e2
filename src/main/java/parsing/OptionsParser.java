/*
 * Each read follows one path: the Capacitor JSObject is printed, parsed again into a Gson tree,
 * and the value under a key, or the whole object, is bound to the target class by the one shared
 * Gson. read turns every failure of that binding, and a null result, into a JSONException that
 * names the key and the path inside it. readWhole first checks its required keys through read and
 * then binds the whole object. The few getters that call JSObject directly skip these checks. The
 * UDP reports and the answers use the same Gson but throw Gson's own exceptions.
 */
package parsing;

import com.garravan.privorio.plugin.model.apibodies.ConfigurationsBody;
import com.garravan.privorio.plugin.model.apibodies.ExternalMeterConnectionTestBody;
import com.garravan.privorio.plugin.model.options.ConfigurationType;
import com.garravan.privorio.plugin.model.options.DefaultOptions;
import com.garravan.privorio.plugin.model.options.EnrollmentConfigurationOptions;
import com.garravan.privorio.plugin.model.options.FilterOptions;
import com.garravan.privorio.plugin.model.options.InstallerSettingType;
import com.garravan.privorio.plugin.model.options.MvaRecordType;
import com.garravan.privorio.plugin.model.options.NetworkInterfaceType;
import com.garravan.privorio.plugin.model.options.PrivorioListOptions;
import com.garravan.privorio.plugin.model.options.PrivorioOptions;
import com.garravan.privorio.plugin.model.options.SessionsOptions;
import com.garravan.privorio.plugin.model.options.UpdateLanguageOptions;
import com.garravan.privorio.plugin.model.privorio.PrivorioInfoP40;
import com.garravan.privorio.plugin.model.responses.RfidTokenResponse;
import com.garravan.privorio.plugin.model.responses.UpdateResponse;
import com.garravan.privorio.plugin.model.responses.udp.UDPSessionResponse;
import com.garravan.privorio.plugin.model.responses.udp.UdpReport1Response;
import com.garravan.privorio.plugin.model.responses.udp.UdpReport2Response;
import com.garravan.privorio.plugin.model.responses.udp.UdpReport3Response;
import com.garravan.privorio.plugin.services.cache.CachedPrivorio;
import com.getcapacitor.JSObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.stream.JsonReader;

import org.json.JSONException;

import java.io.StringReader;
import java.util.Date;

/**
 * Reads the options of the web layer's calls into the plugin's option and model classes, and
 * writes the answers back as JSON, both by the JSON names on the classes' fields; dates go both
 * ways as milliseconds since 1970.
 * <p>
 * The models a call sends whole (DefaultOptions, the cached wallbox, configurations, filters,
 * sessions, wallbox and RFID token options, enrollment configuration, update) are read from the
 * call's options themselves, so they share their keys with DefaultOptions. Each other value has a
 * key of its own, named as its parser: {@code wallboxId}, {@code username}, {@code password},
 * {@code currentPassword}, {@code newPassword}, {@code resetCode}, {@code tokenId},
 * {@code configKeys}, {@code configurationKey}, {@code configurationType} ({@code LMGMT}, …),
 * {@code currentLimit}, {@code installerSettingType}, {@code mvaRecordType},
 * {@code networkInterfaceType}, {@code meterTestBody} (its address and port are the meter's) and
 * {@code updateOptions}; enums go by their constant names.
 * <p>
 * A key that is missing (or null), or whose value can't be read as its type, throws JSONException;
 * DefaultOptions needs {@code channel} and a cached wallbox its {@code serialNumber}.
 * <p>
 * The wallbox's UDP reports are read by the JSON names on their classes too; a reply that is no
 * JSON object throws JsonSyntaxException.
 */
public final class OptionsParser {

    /**
     * Dates are written as a JSON number of milliseconds and read back with getAsLong. A string of
     * digits therefore reads too, while other text fails with a NumberFormatException, which read
     * reports as a JSONException. A JSON null gives a null Date without calling the lambdas.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) -> new JsonPrimitive(date.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> new Date(json.getAsLong()))
            .create();

    private OptionsParser() {
    }

    /**
     * Gson cannot bind an org.json object directly, so every read prints the whole options and
     * parses them again, even when only one key is wanted.
     */
    private static JsonObject json(JSObject data) {
        return JsonParser.parseString(data.toString()).getAsJsonObject();
    }

    /** json read as type; name (with the path below it) says where a value that can't be read is. */
    private static <T> T read(JsonElement json, Class<T> type, String name) throws JSONException {
        // The code reads through its own JsonReader instead of binding the tree directly, so that
        // after a failure getPath still points at the field that broke.
        JsonReader reader = new JsonReader(new StringReader(json.toString()));
        T value;
        try {
            value = GSON.fromJson(reader, type);
        } catch (RuntimeException e) {
            // Gson wraps parse errors such as NumberFormatException and IllegalStateException in
            // JsonSyntaxException. The cause carries the message that tells what was expected.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            // getPath starts with "$", which substring(1) drops. A port given as text inside
            // meterTestBody is therefore reported as "meterTestBody.port: …".
            throw new JSONException(name + reader.getPath().substring(1) + ": " + cause.getMessage());
        }
        // Gson's enum adapter returns null for an unknown constant name. A configurationType of
        // "FOO" therefore ends here as "configurationType: \"FOO\" is no ConfigurationType".
        if (value == null) {
            throw new JSONException(name + ": " + json + " is no " + type.getSimpleName());
        }
        return value;
    }

    /** The value under key, read as type. */
    private static <T> T read(JSObject data, String key, Class<T> type) throws JSONException {
        JsonElement value = json(data).get(key);
        if (value == null || value.isJsonNull()) {
            throw new JSONException("No value for " + key);
        }
        return read(value, type, key);
    }

    /** The call's options as a whole, read as type, once each of the required keys is there. */
    private static <T> T readWhole(JSObject data, Class<T> type, String... required) throws JSONException {
        for (String key : required) {
            // The value is read as a String only to check that it is there. A number or a boolean
            // passes, because Gson's string adapter takes them as text, but an object or an array
            // under the key throws.
            read(data, key, String.class);
        }
        // The whole object is bound, so keys that have no matching field are ignored, and fields
        // with no key keep whatever the class's construction gives them.
        return read(json(data), type, "options");
    }

    public static DefaultOptions parseDefaultOptions(JSObject data) throws JSONException {
        // Only the presence of channel is checked here. An unknown channel name inside the object
        // reads as a null enum rather than failing.
        return readWhole(data, DefaultOptions.class, "channel");
    }

    public static CachedPrivorio parseCachedWallbox(JSObject data) throws JSONException {
        return readWhole(data, CachedPrivorio.class, "serialNumber");
    }

    public static ConfigurationsBody parseConfigurationsBody(JSObject data) throws JSONException {
        // There are no required keys, so an empty options object still gives a ConfigurationsBody,
        // with its fields unset.
        return readWhole(data, ConfigurationsBody.class);
    }

    public static EnrollmentConfigurationOptions parseEnrollmentConfiguration(JSObject data) throws JSONException {
        return readWhole(data, EnrollmentConfigurationOptions.class);
    }

    public static FilterOptions parseFilterOptions(JSObject data) throws JSONException {
        return readWhole(data, FilterOptions.class);
    }

    public static SessionsOptions parseSessionsOptions(JSObject data) throws JSONException {
        return readWhole(data, SessionsOptions.class);
    }

    public static RfidTokenResponse parseRfidToken(JSObject data) throws JSONException {
        return readWhole(data, RfidTokenResponse.class);
    }

    public static UpdateResponse parseUpdateResponse(JSObject data) throws JSONException {
        return readWhole(data, UpdateResponse.class);
    }

    public static PrivorioInfoP40 parseWallboxInfoP40(JSObject data) throws JSONException {
        return readWhole(data, PrivorioInfoP40.class);
    }

    public static PrivorioListOptions parseWallboxListOptions(JSObject data) throws JSONException {
        return readWhole(data, PrivorioListOptions.class);
    }

    public static PrivorioOptions parseWallboxOptions(JSObject data) throws JSONException {
        return readWhole(data, PrivorioOptions.class);
    }

    /** The wallbox a call is about, or null when the call names none. */
    public static String parseWallboxId(JSObject data) {
        // Read straight from the JSObject, bypassing read, so no JSONException comes from here.
        return data.getString("wallboxId");
    }

    public static boolean parseFlag(JSObject data, String key) throws JSONException {
        // Uses JSONObject's own getBoolean, which throws a JSONException for a missing key and
        // also accepts the strings "true" and "false". The caller chooses the key.
        return data.getBoolean(key);
    }

    public static String parseUsername(JSObject data) throws JSONException {
        return read(data, "username", String.class);
    }

    public static String parsePassword(JSObject data) throws JSONException {
        return read(data, "password", String.class);
    }

    public static String parseCurrentPassword(JSObject data) throws JSONException {
        return read(data, "currentPassword", String.class);
    }

    public static String parseNewPassword(JSObject data) throws JSONException {
        return read(data, "newPassword", String.class);
    }

    public static String parseResetCode(JSObject data) throws JSONException {
        return read(data, "resetCode", String.class);
    }

    public static String parseTokenId(JSObject data) throws JSONException {
        return read(data, "tokenId", String.class);
    }

    public static String[] parseConfigKeys(JSObject data) throws JSONException {
        // An empty array reads as an empty array, and a JSON null element reads as a null entry.
        return read(data, "configKeys", String[].class);
    }

    /** The one configuration key a read asks for, or null for all of the type's. */
    public static String parseConfigurationKey(JSObject data) {
        // Like parseWallboxId, this bypasses read, so a missing key gives null rather than an
        // error.
        return data.getString("configurationKey");
    }

    public static ConfigurationType parseConfigurationType(JSObject data) throws JSONException {
        return read(data, "configurationType", ConfigurationType.class);
    }

    public static Integer parseCurrentLimit(JSObject data) throws JSONException {
        // The value is a boxed Integer: a number with a fraction, such as 16.5, or a number beyond
        // int's range fails with a JSONException.
        return read(data, "currentLimit", Integer.class);
    }

    public static InstallerSettingType parseInstallerSettingType(JSObject data) throws JSONException {
        return read(data, "installerSettingType", InstallerSettingType.class);
    }

    public static MvaRecordType parseMvaRecordType(JSObject data) throws JSONException {
        return read(data, "mvaRecordType", MvaRecordType.class);
    }

    public static NetworkInterfaceType parseNetworkInterfaceType(JSObject data) throws JSONException {
        return read(data, "networkInterfaceType", NetworkInterfaceType.class);
    }

    public static ExternalMeterConnectionTestBody parseMeterTestBody(JSObject data) throws JSONException {
        return read(data, "meterTestBody", ExternalMeterConnectionTestBody.class);
    }

    public static UpdateLanguageOptions parseUpdateLanguageOptions(JSObject data) throws JSONException {
        return read(data, "updateOptions", UpdateLanguageOptions.class);
    }

    /** The wallbox's reply to "report 1" over UDP: product, serial, firmware, modules. */
    public static UdpReport1Response parseUdpReport1(String report) {
        // Gson returns null for empty text. Report fields that are missing or differently named
        // stay unset rather than failing.
        return GSON.fromJson(report, UdpReport1Response.class);
    }

    /** The reply to "report 2": state and currents. */
    public static UdpReport2Response parseUdpReport2(String report) {
        return GSON.fromJson(report, UdpReport2Response.class);
    }

    /** The reply to "report 3": the meter. */
    public static UdpReport3Response parseUdpReport3(String report) {
        return GSON.fromJson(report, UdpReport3Response.class);
    }

    /** The reply to "report 100" … "report 130": one charging session. */
    public static UDPSessionResponse parseUdpSessionResponse(String report) {
        return GSON.fromJson(report, UDPSessionResponse.class);
    }

    /** An answer as the JSON object the web layer gets. */
    public static JSObject toJsObject(Object answer) {
        try {
            // The same Gson writes the answer, so null fields are left out and dates become
            // milliseconds. A null answer becomes the text "null", which JSObject cannot parse as
            // an object.
            return new JSObject(GSON.toJson(answer));
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so toJsObject declares nothing; the
            // cause keeps the parser's message.
            throw new IllegalArgumentException(e);
        }
    }
}
