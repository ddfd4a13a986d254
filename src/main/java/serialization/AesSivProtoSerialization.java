/*
 * Registers four Tink converters, built once in static fields, that map AES-SIV parameters and
 * keys to and from their proto serializations under one type URL. Serializing writes the key size
 * or the key bytes and turns the variant into an output prefix type. Parsing reads the proto,
 * rejects any version other than 0, and rebuilds the parameters through the builder. Both
 * directions share the two prefix-mapping helpers, so a variant and its prefix type must be
 * changed in both places together.
 */
package serialization;

import aessiv.AesSivKey;
import aessiv.AesSivParameters;

import com.google.crypto.tink.ProtoKeySerialization;
import com.google.crypto.tink.ProtoKeySerialization.KeyMaterialType;
import com.google.crypto.tink.ProtoKeySerialization.OutputPrefixType;
import com.google.crypto.tink.ProtoParametersSerialization;
import com.google.crypto.tink.SecretKeyAccess;
import com.google.crypto.tink.daead.AesSivParameters.Variant;
import com.google.crypto.tink.internal.KeyParser;
import com.google.crypto.tink.internal.KeySerializer;
import com.google.crypto.tink.internal.ParametersParser;
import com.google.crypto.tink.internal.ParametersSerializer;
import com.google.crypto.tink.proto.AesSivKeyFormat;
import com.google.crypto.tink.util.SecretBytes;
import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.security.GeneralSecurityException;

/**
 * Converts {@link AesSivParameters} and {@link AesSivKey} to and from Tink's proto form
 * (AesSivKeyFormat / AesSivKey under the AES-SIV type URL), so keysets holding them can be
 * written, read and printed.
 */
public final class AesSivProtoSerialization {

    /**
     * Every serialization written here carries this URL, and both parsers are created for it.
     */
    private static final String TYPE_URL = "type.googleapis.com/google.crypto.tink.AesSivKey";

    public static final ParametersParser parser =
            ParametersParser.create(AesSivProtoSerialization::parseParameters, TYPE_URL);

    public static final ParametersSerializer<AesSivParameters> serializer =
            ParametersSerializer.create(AesSivProtoSerialization::serializeParameters, AesSivParameters.class);

    public static final KeySerializer<AesSivKey> keySerializer =
            KeySerializer.create(AesSivProtoSerialization::serializeKey, AesSivKey.class);

    /**
     * keySerializer and keyParser take a SecretKeyAccess because they hand out or take in raw key
     * bytes; the parameter converters need none.
     */
    public static final KeyParser keyParser = KeyParser.create(AesSivProtoSerialization::parseKey, TYPE_URL);

    private AesSivProtoSerialization() {
    }

    /**
     * NO_PREFIX and any other variant fall through to RAW, and toVariant maps RAW back, so
     * NO_PREFIX survives a round trip.
     */
    private static OutputPrefixType toProto(Variant variant) {
        return variant == Variant.TINK ? OutputPrefixType.TINK
                : variant == Variant.CRUNCHY ? OutputPrefixType.CRUNCHY : OutputPrefixType.RAW;
    }

    /**
     * LEGACY is read as CRUNCHY, so a LEGACY key written back out comes out as CRUNCHY; any prefix
     * type not named here, such as UNKNOWN_PREFIX, throws rather than guessing.
     */
    private static Variant toVariant(OutputPrefixType type) throws GeneralSecurityException {
        if (type == OutputPrefixType.TINK) {
            return Variant.TINK;
        }
        if (type == OutputPrefixType.CRUNCHY || type == OutputPrefixType.LEGACY) {
            return Variant.CRUNCHY;
        }
        if (type == OutputPrefixType.RAW) {
            return Variant.NO_PREFIX;
        }
        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + type);
    }

    private static ProtoParametersSerialization serializeParameters(AesSivParameters parameters)
            throws GeneralSecurityException {
        // Only the key size goes into the format; its version field stays at the proto default 0,
        // which parseParameters demands.
        return ProtoParametersSerialization.create(TYPE_URL, toProto(parameters.variant),
                AesSivKeyFormat.newBuilder().setKeySize(parameters.keySize).build().toByteString());
    }

    private static AesSivParameters parseParameters(ProtoParametersSerialization serialization)
            throws GeneralSecurityException {
        AesSivKeyFormat format;
        try {
            // Malformed bytes become a GeneralSecurityException that keeps the proto error as its
            // cause.
            format = AesSivKeyFormat.parseFrom(serialization.getValue(), ExtensionRegistryLite.getEmptyRegistry());
        } catch (InvalidProtocolBufferException e) {
            throw new GeneralSecurityException("Parsing AesSivParameters failed: ", e);
        }
        if (format.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 parameters are accepted");
        }
        AesSivParameters.Builder builder = AesSivParameters.builder();
        builder.setKeySizeBytes(format.getKeySize());
        // The variant comes from the serialization's output prefix type, not from the proto bytes,
        // which hold only size and version.
        builder.variant = toVariant(serialization.getOutputPrefixType());
        return builder.build();
    }

    private static ProtoKeySerialization serializeKey(AesSivKey key, SecretKeyAccess access)
            throws GeneralSecurityException {
        // requireAccess fails when no SecretKeyAccess is given, so the key bytes are copied out
        // only for a caller that holds access.
        ByteString value = com.google.crypto.tink.proto.AesSivKey.newBuilder()
                .setKeyValue(ByteString.copyFrom(key.keyData.toByteArray(SecretKeyAccess.requireAccess(access))))
                .build().toByteString();
        // SYMMETRIC marks the value as secret key material; the key's id requirement is stored
        // beside it so parseKey can restore it.
        return ProtoKeySerialization.create(TYPE_URL, value, KeyMaterialType.SYMMETRIC,
                toProto(key.parameters.variant), key.idRequirement);
    }

    private static AesSivKey parseKey(ProtoKeySerialization serialization, SecretKeyAccess access)
            throws GeneralSecurityException {
        com.google.crypto.tink.proto.AesSivKey protoKey;
        try {
            protoKey = com.google.crypto.tink.proto.AesSivKey.parseFrom(
                    serialization.getValue(), ExtensionRegistryLite.getEmptyRegistry());
        } catch (InvalidProtocolBufferException e) {
            throw new GeneralSecurityException("Parsing AesSivKey failed");
        }
        if (protoKey.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
        }
        AesSivParameters.Builder builder = AesSivParameters.builder();
        // The size is taken from the stored key bytes themselves, so a 64-byte key value always
        // yields 64-byte parameters.
        builder.setKeySizeBytes(protoKey.getKeyValue().size());
        builder.variant = toVariant(serialization.getOutputPrefixType());
        AesSivParameters parameters = builder.build();
        // Null for a key with no id requirement; the same value feeds both outputPrefix and the
        // new key, so the two agree.
        Integer id = serialization.getIdRequirementOrNull();
        return new AesSivKey(parameters,
                SecretBytes.copyFrom(protoKey.getKeyValue().toByteArray(), SecretKeyAccess.requireAccess(access)),
                AesSivKey.outputPrefix(parameters, id), id);
    }
}
