/*
 * Immutable value type describing one BLE target: service and characteristic UUIDs, a value, a
 * description and a timeout. Instances come from an AutoValue-generated builder and are serialized
 * to JSON through a shared encoder.
 */
package app.ble.model;

import com.google.auto.value.AutoValue;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

@AutoValue
public abstract class BleParameter {

    /**
     * Built once when the class loads and shared by all callers; the JSON field mapping comes from
     * BleParameterEncoder.CONFIG.
     */
    public static final DataEncoder DEFAULT_PROFILE = new JsonDataEncoderBuilder()
            .configureWith(BleParameterEncoder.CONFIG)
            .build();

    public abstract String getServiceUuid();

    public abstract String getCharacteristicUuid();

    public abstract String getValue();

    public abstract String getDescription();

    public abstract long getTimeoutMillis();

    public static Builder newBuilder() {
        return new AutoValue_BleParameter.Builder();
    }

    /**
     * Builder for {@link app.ble.model.BleParameter}.
     */
    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder setServiceUuid(String uuid);

        public abstract Builder setCharacteristicUuid(String uuid);

        public abstract Builder setValue(String value);

        public abstract Builder setDescription(String description);

        public abstract Builder setTimeoutMillis(long timeoutMillis);

        /**
         * Under AutoValue's usual rules, build fails if any of the five properties was never set,
         * and the setters reject null because none is marked nullable.
         */
        public abstract BleParameter build();
    }
}
