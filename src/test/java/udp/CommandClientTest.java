/*
 * Checks CommandClient's BLE framing. Frames are built from op code, parameter and payload; values
 * round-trip through encodeValue and decodeValue per ValueType. sendCommand accepts a reply only
 * when it echoes the command and reports success. send() feeds sendCommand a canned reply through
 * a transport lambda, and it returns either the parsed value or the error message.
 */
package udp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.garravan.privorio.plugin.infrastructure.ble.PrivorioParameter.ValueType;

import errors.BleError;

import io.reactivex.Single;

import kotlin.Unit;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The BLE command frames, value encoding and reply checks that every BLE service rests on. */
public class CommandClientTest {

    /**
     * One client serves every check; nothing here depends on earlier calls.
     */
    private final CommandClient client = new CommandClient();

    @Test
    public void aFrameIsCommandParameterAndValue() {
        byte[] frame = new CommandClient.CommandBuilder().opCode(2).parameter(210)
                .payload(client.encodeValue("4000000000", ValueType.UINT32)).build();
        // The op code, then the parameter (210 needs a byte cast, being above 127), then the four
        // value bytes.
        assertArrayEquals(new byte[]{2, (byte) 210, 0x00, 0x28, 0x6B, (byte) 0xEE}, frame);
    }

    @Test
    public void valuesDecodeAsTheyWereEncoded() {
        // 4000000000 exceeds Integer.MAX_VALUE (2147483647), so the round trip proves UINT32 is
        // handled unsigned.
        assertEquals("4000000000", client.decodeValue(client.encodeValue("4000000000", ValueType.UINT32), ValueType.UINT32));
        // 65535 is the largest UINT16 value.
        assertEquals("65535", client.decodeValue(client.encodeValue("65535", ValueType.UINT16), ValueType.UINT16));
        // true encodes as the single byte 1.
        assertArrayEquals(new byte[]{1}, client.encodeValue("true", ValueType.BOOLEAN));
        assertEquals("false", client.decodeValue(client.encodeValue("false", ValueType.BOOLEAN), ValueType.BOOLEAN));
        assertEquals("Wallbox ü", client.decodeValue(client.encodeValue("Wallbox ü", ValueType.ASCII), ValueType.ASCII));
    }

    /** The value that sendCommand hands to parse for the given reply, or the message of its error. */
    private String send(byte... reply) {
        byte[] frame = new CommandClient.CommandBuilder().opCode(1).parameter(80).build();
        List<String> parsed = new ArrayList<>();
        // The transport ignores the frame, expected id and timeout and answers at once; frame[0],
        // the op code 1, is the expected id.
        Throwable error = client.sendCommand((sent, expectedId, seconds) -> Single.just(reply), frame,
                value -> client.decodeValue(value, ValueType.UINT32), value -> {
                    parsed.add((String) value);
                    return Unit.INSTANCE;
                }, frame[0]).blockingGet();
        // parsed.get(0) is the value the parse callback received.
        return error != null ? error.getMessage() : parsed.get(0);
    }

    @Test
    public void aReplyIsTakenOnlyWhenDoneForTheSameParameter() {
        // The reply echoes op code 1 and parameter 80, has 0 as its third byte, and carries four
        // value bytes that decode as 32.
        assertEquals("32", send((byte) 1, (byte) 80, (byte) 0, (byte) 32, (byte) 0, (byte) 0, (byte) 0));
        String refused = new BleError(BleError.ErrorCode.INVALID_RESULT).getMessage();
        // A third byte of 1 with no value is refused with INVALID_RESULT.
        assertEquals(refused, send((byte) 1, (byte) 80, (byte) 1));
        // A reply for parameter 82 is refused even though its value bytes are valid.
        assertEquals(refused, send((byte) 1, (byte) 82, (byte) 0, (byte) 32, (byte) 0, (byte) 0, (byte) 0));
    }
}
