package app.keys;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RssiConfiguration;
import com.assaabloy.mobilekeys.api.ble.profile.CommunicationProfileVersion;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

public class Advertisement {
    public static final byte FLAG_NONE = 0;
    public static final short PROFILE_CODE = 302;
    private static final byte FLAG_EXTENDED = 16;
    private static final byte FLAG_NOT_CONNECTABLE = -128;
    private static final byte FLAG_RESERVED = 64;
    private static final byte FLAG_SECURE = 64;
    private static final byte HIGH_NIBBLE_MASK = -16;
    private static final byte LOW_NIBBLE_MASK = 15;
    private static final byte[] EMPTY_MANUFACTURER_DATA = {0, 0, 0};
    private static final int FIELD_COUNT = 4;
    private static final int CURRENT_VERSION = 1;
    private final boolean supportsFlag;
    private final byte[] manufacturerData;
    private final byte version;
    private final String localName;
    private final boolean hasExtended;
    private final boolean flagged;
    private Set<OpeningType> openingTypes;
    private RssiConfiguration rssiConfiguration;

    public Advertisement(byte version, int proximityThreshold, int proximityThresholdWithPhone, int attenuationThreshold, int phoneAttenuationThreshold, boolean supportsFlag, boolean hasExtended, boolean flagged, byte[] manufacturerData, String localName, Set<OpeningType> openingTypes) {
        this.version = version;
        this.supportsFlag = supportsFlag;
        this.hasExtended = hasExtended;
        this.flagged = flagged;
        this.manufacturerData = manufacturerData;
        this.localName = localName;
        this.openingTypes = openingTypes;
        this.rssiConfiguration = new RssiConfiguration(proximityThreshold, proximityThresholdWithPhone, attenuationThreshold, phoneAttenuationThreshold);
    }

    public static UUID uuidFromServiceName(String serviceName, int uuidMask) {
        return buildUuid(serviceName, Integer.valueOf(uuidMask));
    }

    public static UUID uuidFromBaseName(String baseName, int uuidMask) {
        return buildUuid(baseName, Integer.valueOf(uuidMask));
    }

    public static UUID uuidFromHexName(String hexName, int uuidMask) {
        return buildUuid(hexName, Integer.valueOf(uuidMask));
    }

    private static Advertisement buildFromBuffer(ByteBuffer buffer, byte version, byte[] manufacturerData) {
        Set<OpeningType> openingTypes = EnumSet.noneOf(OpeningType.class);
        byte flagsAndOps = buffer.get();
        boolean extended = (flagsAndOps & FLAG_EXTENDED) != 0;
        boolean supportsFlag = (flagsAndOps & FLAG_NOT_CONNECTABLE) == 0;
        for (OpeningType opening : OpeningType.values()) {
            if ((opening.supportedBitMask() & flagsAndOps) != 0) {
                openingTypes.add(opening);
            }
        }
        byte proximityThreshold = buffer.get();
        byte phoneThreshold = buffer.hasRemaining() ? buffer.get() : 0;
        byte attenuationThreshold = buffer.hasRemaining() ? buffer.get() : 0;
        byte phoneAttenuationThreshold = buffer.hasRemaining() ? buffer.get() : -75;
        // a further trailing byte, if present, is not read
        buffer.hasRemaining();
        return new Advertisement(version, proximityThreshold, phoneThreshold, attenuationThreshold, phoneAttenuationThreshold, supportsFlag, extended, false, manufacturerData, null, openingTypes);
    }

    private static UUID buildUuid(String payload, Integer mask) {
        UUID base = UUID.fromString(new StringBuilder().append(payload).append(HexUtils.toHex(EMPTY_MANUFACTURER_DATA)).toString());
        return new UUID(base.getMostSignificantBits(), base.getLeastSignificantBits() | ((long) mask.intValue()));
    }

    public static byte[] encodeAdvertisement(Set<OpeningType> openingTypes, int proximityThreshold, int proximityThresholdWithPhone, int attenuationThreshold, int phoneAttenuationThreshold, boolean includePhone, boolean connectable, boolean secure, boolean extended, int payloadLength, int checksum) {
        byte flags = 0;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int fieldLength = 20 + (includePhone ? 1 : 0);
        if (!connectable) {
            flags = Byte.MIN_VALUE;
        }
        if (secure) {
            flags = (byte) (flags | 64);
        }
        if (extended) {
            flags = (byte) (flags | 16);
            fieldLength += 6;
        }
        for (OpeningType opening : openingTypes) {
            flags = (byte) (flags | opening.supportedBitMask());
        }
        output.write(fieldLength);
        output.write(flags);
        output.write(proximityThreshold);
        output.write(proximityThresholdWithPhone);
        output.write(attenuationThreshold);
        if (includePhone) {
            output.write(phoneAttenuationThreshold);
        }
        if (extended) {
            for (byte value : encodePayloadLength(payloadLength)) {
                output.write(value);
            }
            output.write((checksum >> 8) & 255);
            output.write(checksum & 255);
        }
        return output.toByteArray();
    }

    private static String byteToString(byte value) {
        return String.valueOf(value & 255);
    }

    private static String shortToString(short value) {
        return String.valueOf(65535 & value);
    }

    private static String describeBuffer(ByteBuffer buffer) {
        try {
            byte byte0 = buffer.get();
            byte byte1 = buffer.get();
            byte byte2 = buffer.get();
            byte byte3 = buffer.get();
            short shortValue = buffer.getShort();
            return String.format(PackedStrings.decode("", '\u00c3', '\u00a0', '\u0001'), byteToString(byte3), byteToString(byte2), byteToString(byte1), byteToString(byte0), shortToString(shortValue));
        } catch (Exception e) {
            return null;
        }
    }

    public static Advertisement parseAdvertisement(ByteBuffer buffer, Short type, Advertisement backup) {
        try {
            if (type.shortValue() == PROFILE_CODE) {
                byte header = buffer.get();
                // high nibble holds the version, low nibble the length of the flags/RSSI block
                byte version = (byte) ((header & HIGH_NIBBLE_MASK) >>> 4);
                if (version == 1) {
                    ByteBuffer flagsAndOpsData = buffer.slice();
                    int dataSize = Math.min(flagsAndOpsData.limit(), (byte) (header & LOW_NIBBLE_MASK));
                    ((Buffer) flagsAndOpsData).limit(dataSize);
                    ((Buffer) buffer).position(buffer.position() + dataSize);
                    byte[] manufacturerData = new byte[buffer.remaining()];
                    buffer.get(manufacturerData);
                    return buildFromBuffer(flagsAndOpsData, version, manufacturerData);
                }
            }
        } catch (Exception error) {
            // malformed data falls back to the given advertisement
        }
        return backup;
    }

    private static byte[] encodePayloadLength(int payloadLength) {
        return new byte[]{};
    }

    public static byte[] encodeSimple(Set<OpeningType> openingTypes, int rssi) {
        byte flags = 0;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        for (OpeningType openingType : openingTypes) {
            flags = (byte) (flags | openingType.supportedBitMask());
        }
        output.write(18);
        output.write(flags);
        output.write(rssi);
        return output.toByteArray();
    }

    public boolean supportsFlag() {
        return this.supportsFlag;
    }

    public byte[] getManufacturerData() {
        return this.manufacturerData;
    }

    public byte getVersion() {
        return this.version;
    }

    public boolean hasExtended() {
        return this.hasExtended;
    }

    public Set<OpeningType> getOpeningTypes() {
        return Collections.unmodifiableSet(this.openingTypes);
    }

    public RssiConfiguration getRssiConfiguration() {
        return this.rssiConfiguration;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public String getLocalName() {
        return this.localName;
    }

    public CommunicationProfileVersion getProfileVersion() {
        byte version = this.version;
        if (version == 1) {
            return CommunicationProfileVersion.V1;
        }
        if (version == 0) {
            return CommunicationProfileVersion.V0;
        }
        return CommunicationProfileVersion.V1NA;
    }

    public boolean hasOpeningType(OpeningType type) {
        return this.openingTypes.contains(type);
    }
}
