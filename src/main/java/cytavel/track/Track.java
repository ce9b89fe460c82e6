package cytavel.track;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

public final class Track {

  // Serialized descriptor of track.proto
  private static Descriptors.FileDescriptor fileDescriptor = Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(new String[]{"\n\u000btrack.proto\u0012\u000fhellobike.track\"\u0085\u0005\n\nTrackModel\u0012\u0011\n\tsessionId\u0018\u0001 \u0001(\t\u0012\u0012\n\nsequenceId\u0018\u0002 \u0001(\t\u0012\u000f\n\u0007eventId\u0018\u0003 \u0001(\t\u0012K\n\u0010detailProperties\u0018\u0004 \u0003(\u000b21.hellobike.track.TrackModel.DetailPropertiesEntry\u00121\n\u0003utm\u0018\u0005 \u0003(\u000b2$.hellobike.track.TrackModel.UtmEntry\u00121\n\u0003ptm\u0018\u0006 \u0003(\u000b2$.hellobike.track.TrackModel.PtmEntry\u0012C\n\fbusinessInfo\u0018\u0007 \u0003(\u000b2-.hellobike.track.TrackModel.BusinessInfoEntry\u0012I\n\u000fextraProperties\u0018\b \u0003(\u000b20.hellobike.track.TrackModel.ExtraPropertiesEntry\u001a7\n\u0015DetailPropertiesEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\u001a*\n\bUtmEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\u001a*\n\bPtmEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\u001a3\n\u0011BusinessInfoEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\u001a6\n\u0014ExtraPropertiesEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001B\u0005\u00a2\u0002\u0002JYb\u0006proto3"},
          new Descriptors.FileDescriptor[0]);

  private static final com.google.protobuf.Descriptors.Descriptor trackModelDescriptor;
  private static final GeneratedMessageV3.FieldAccessorTable trackModelAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor detailPropertiesEntryDescriptor;
  private static final GeneratedMessageV3.FieldAccessorTable detailPropertiesEntryAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor utmEntryDescriptor;
  private static final GeneratedMessageV3.FieldAccessorTable utmEntryAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor ptmEntryDescriptor;
  private static final GeneratedMessageV3.FieldAccessorTable ptmEntryAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor businessInfoEntryDescriptor;
  private static final GeneratedMessageV3.FieldAccessorTable businessInfoEntryAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor extraPropertiesEntryDescriptor;
  private static final GeneratedMessageV3.FieldAccessorTable extraPropertiesEntryAccessorTable;

  static {
    trackModelDescriptor = getDescriptor().getMessageTypes().get(0);
    trackModelAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
        trackModelDescriptor,
        new String[]{"SessionId", "SequenceId", "EventId", "DetailProperties", "Utm", "Ptm",
            "BusinessInfo", "ExtraProperties",});
    detailPropertiesEntryDescriptor = trackModelDescriptor.getNestedTypes().get(0);
    detailPropertiesEntryAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
        detailPropertiesEntryDescriptor,
        new String[]{"Key", "Value",});
    utmEntryDescriptor = trackModelDescriptor.getNestedTypes().get(1);
    utmEntryAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
        utmEntryDescriptor,
        new String[]{"Key", "Value",});
    ptmEntryDescriptor = trackModelDescriptor.getNestedTypes().get(2);
    ptmEntryAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
        ptmEntryDescriptor,
        new String[]{"Key", "Value",});
    businessInfoEntryDescriptor = trackModelDescriptor.getNestedTypes().get(3);
    businessInfoEntryAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
        businessInfoEntryDescriptor,
        new String[]{"Key", "Value",});
    extraPropertiesEntryDescriptor = trackModelDescriptor.getNestedTypes().get(4);
    extraPropertiesEntryAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
        extraPropertiesEntryDescriptor,
        new String[]{"Key", "Value",});
  }

  private Track() {
  }

  public static void registerAllExtensions(ExtensionRegistry registry) {
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }

  public static com.google.protobuf.Descriptors.FileDescriptor getDescriptor() {
    return fileDescriptor;
  }

  public static void registerAllExtensions(ExtensionRegistryLite registry) {
  }

  /**
   * Protobuf type {@code cytavel.track.TrackModel}
   */
  public static final class TrackModel extends GeneratedMessageV3 implements
      TrackModelOrBuilder {

    public static final int SESSIONID_FIELD_NUMBER = 1;
    public static final int SEQUENCEID_FIELD_NUMBER = 2;
    public static final int EVENTID_FIELD_NUMBER = 3;
    public static final int DETAILPROPERTIES_FIELD_NUMBER = 4;
    public static final int UTM_FIELD_NUMBER = 5;
    public static final int PTM_FIELD_NUMBER = 6;
    public static final int BUSINESSINFO_FIELD_NUMBER = 7;
    public static final int EXTRAPROPERTIES_FIELD_NUMBER = 8;
    private static final long serialVersionUID = 0L;
    private static final TrackModel DEFAULT_INSTANCE;
    private MapField<String, String> detailProperties_;
    private MapField<String, String> utm_;
    private MapField<String, String> ptm_;
    private MapField<String, String> businessInfo_;
    private MapField<String, String> extraProperties_;
    private volatile Object sessionId_;
    private volatile Object sequenceId_;
    private volatile Object eventId_;
    private byte memoizedIsInitialized = -1;

    static {
      DEFAULT_INSTANCE = new TrackModel();
    }

    static {
      PARSER = new AbstractParser<TrackModel>() {
        public TrackModel parsePartialFrom(CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
          return new TrackModel(input, extensionRegistry);
        }
      };
    }

    private static final Parser<TrackModel> PARSER;

    private TrackModel(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }

    private TrackModel() {
      sessionId_ = "";
      sequenceId_ = "";
      eventId_ = "";
    }

    @SuppressWarnings({"unused"})
    protected Object newInstance(
        UnusedPrivateParameter unused) {
      return new TrackModel();
    }

    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }

    private TrackModel(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0: {
              done = true;
              break;
            }
            case 10: {
              String s = input.readStringRequireUtf8();

              sessionId_ = s;
              break;
            }
            case 18: {
              String s = input.readStringRequireUtf8();

              sequenceId_ = s;
              break;
            }
            case 26: {
              String s = input.readStringRequireUtf8();

              eventId_ = s;
              break;
            }
            case 34: {
              if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                detailProperties_ = MapField.newMapField(
                    DetailPropertiesDefault.defaultEntry);
                mutable_bitField0_ |= 0x00000001;
              }
              com.google.protobuf.MapEntry<String, String>
                  detailProperties = input.readMessage(
                      DetailPropertiesDefault.defaultEntry.getParserForType(),
                      extensionRegistry);
              detailProperties_.getMutableMap().put(
                  detailProperties.getKey(), detailProperties.getValue());
              break;
            }
            case 42: {
              if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                utm_ = MapField.newMapField(
                    UtmDefault.defaultEntry);
                mutable_bitField0_ |= 0x00000002;
              }
              com.google.protobuf.MapEntry<String, String>
                  utm = input.readMessage(
                      UtmDefault.defaultEntry.getParserForType(),
                      extensionRegistry);
              utm_.getMutableMap().put(
                  utm.getKey(), utm.getValue());
              break;
            }
            case 50: {
              if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                ptm_ = MapField.newMapField(
                    PtmDefault.defaultEntry);
                mutable_bitField0_ |= 0x00000004;
              }
              com.google.protobuf.MapEntry<String, String>
                  ptm = input.readMessage(
                      PtmDefault.defaultEntry.getParserForType(),
                      extensionRegistry);
              ptm_.getMutableMap().put(
                  ptm.getKey(), ptm.getValue());
              break;
            }
            case 58: {
              if (!((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
                businessInfo_ = MapField.newMapField(
                    BusinessInfoDefault.defaultEntry);
                mutable_bitField0_ |= 0x00000008;
              }
              com.google.protobuf.MapEntry<String, String>
                  businessInfo = input.readMessage(
                      BusinessInfoDefault.defaultEntry.getParserForType(),
                      extensionRegistry);
              businessInfo_.getMutableMap().put(
                  businessInfo.getKey(), businessInfo.getValue());
              break;
            }
            case 66: {
              if (!((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
                extraProperties_ = MapField.newMapField(
                    ExtraPropertiesDefault.defaultEntry);
                mutable_bitField0_ |= 0x00000010;
              }
              com.google.protobuf.MapEntry<String, String>
                  extraProperties = input.readMessage(
                      ExtraPropertiesDefault.defaultEntry.getParserForType(),
                      extensionRegistry);
              extraProperties_.getMutableMap().put(
                  extraProperties.getKey(), extraProperties.getValue());
              break;
            }
            default: {
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }

    public static final com.google.protobuf.Descriptors.Descriptor
    getDescriptor() {
      return trackModelDescriptor;
    }

    @SuppressWarnings({"rawtypes"})
    protected MapField internalGetMapField(
        int number) {
      switch (number) {
        case 4:
          return internalGetDetailProperties();
        case 5:
          return internalGetUtm();
        case 6:
          return internalGetPtm();
        case 7:
          return internalGetBusinessInfo();
        case 8:
          return internalGetExtraProperties();
        default:
          throw new RuntimeException(
              "Invalid map field number: " + number);
      }
    }

    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
      return trackModelAccessorTable
          .ensureFieldAccessorsInitialized(
              TrackModel.class, TrackModelBuilder.class);
    }

    /**
     * <code>string sessionId = 1;</code>
     */
    public String getSessionId() {
      Object ref = sessionId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        sessionId_ = s;
        return s;
      }
    }

    /**
     * <code>string sessionId = 1;</code>
     */
    public ByteString
    getSessionIdBytes() {
      Object ref = sessionId_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        sessionId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    /**
     * <code>string sequenceId = 2;</code>
     */
    public String getSequenceId() {
      Object ref = sequenceId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        sequenceId_ = s;
        return s;
      }
    }

    /**
     * <code>string sequenceId = 2;</code>
     */
    public ByteString
    getSequenceIdBytes() {
      Object ref = sequenceId_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        sequenceId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    /**
     * <code>string eventId = 3;</code>
     */
    public String getEventId() {
      Object ref = eventId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        eventId_ = s;
        return s;
      }
    }

    /**
     * <code>string eventId = 3;</code>
     */
    public ByteString
    getEventIdBytes() {
      Object ref = eventId_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        eventId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    private MapField<String, String> internalGetDetailProperties() {
      if (detailProperties_ == null) {
        return MapField.emptyMapField(
            DetailPropertiesDefault.defaultEntry);
      }
      return detailProperties_;
    }

    public int getDetailPropertiesCount() {
      return internalGetDetailProperties().getMap().size();
    }

    /**
     * <code>map&lt;string, string&gt; detailProperties = 4;</code>
     */

    public boolean containsDetailProperties(
        String key) {
      if (key == null) {
        throw new NullPointerException();
      }
      return internalGetDetailProperties().getMap().containsKey(key);
    }

    /**
     * Use {@link #getDetailPropertiesMap()} instead.
     */
    @Deprecated
    public Map<String, String> getDetailProperties() {
      return getDetailPropertiesMap();
    }

    /**
     * <code>map&lt;string, string&gt; detailProperties = 4;</code>
     */

    public Map<String, String> getDetailPropertiesMap() {
      return internalGetDetailProperties().getMap();
    }

    /**
     * <code>map&lt;string, string&gt; detailProperties = 4;</code>
     */

    public String getDetailPropertiesOrDefault(
        String key,
        String defaultValue) {
      if (key == null) {
        throw new NullPointerException();
      }
      Map<String, String> map =
          internalGetDetailProperties().getMap();
      return map.containsKey(key) ? map.get(key) : defaultValue;
    }

    /**
     * <code>map&lt;string, string&gt; detailProperties = 4;</code>
     */

    public String getDetailPropertiesOrThrow(
        String key) {
      if (key == null) {
        throw new NullPointerException();
      }
      Map<String, String> map =
          internalGetDetailProperties().getMap();
      if (!map.containsKey(key)) {
        throw new IllegalArgumentException();
      }
      return map.get(key);
    }

    private MapField<String, String> internalGetUtm() {
      if (utm_ == null) {
        return MapField.emptyMapField(
            UtmDefault.defaultEntry);
      }
      return utm_;
    }

    public int getUtmCount() {
      return internalGetUtm().getMap().size();
    }

    /**
     * <code>map&lt;string, string&gt; utm = 5;</code>
     */

    public boolean containsUtm(
        String key) {
      if (key == null) {
        throw new NullPointerException();
      }
      return internalGetUtm().getMap().containsKey(key);
    }

    /**
     * Use {@link #getUtmMap()} instead.
     */
    @Deprecated
    public Map<String, String> getUtm() {
      return getUtmMap();
    }

    /**
     * <code>map&lt;string, string&gt; utm = 5;</code>
     */

    public Map<String, String> getUtmMap() {
      return internalGetUtm().getMap();
    }

    /**
     * <code>map&lt;string, string&gt; utm = 5;</code>
     */

    public String getUtmOrDefault(
        String key,
        String defaultValue) {
      if (key == null) {
        throw new NullPointerException();
      }
      Map<String, String> map =
          internalGetUtm().getMap();
      return map.containsKey(key) ? map.get(key) : defaultValue;
    }

    /**
     * <code>map&lt;string, string&gt; utm = 5;</code>
     */

    public String getUtmOrThrow(
        String key) {
      if (key == null) {
        throw new NullPointerException();
      }
      Map<String, String> map =
          internalGetUtm().getMap();
      if (!map.containsKey(key)) {
        throw new IllegalArgumentException();
      }
      return map.get(key);
    }

    private MapField<String, String> internalGetPtm() {
      if (ptm_ == null) {
        return MapField.emptyMapField(
            PtmDefault.defaultEntry);
      }
      return ptm_;
    }

    public int getPtmCount() {
      return internalGetPtm().getMap().size();
    }

    /**
     * <code>map&lt;string, string&gt; ptm = 6;</code>
     */

    public boolean containsPtm(
        String key) {
      if (key == null) {
        throw new NullPointerException();
      }
      return internalGetPtm().getMap().containsKey(key);
    }

    /**
     * Use {@link #getPtmMap()} instead.
     */
    @Deprecated
    public Map<String, String> getPtm() {
      return getPtmMap();
    }

    /**
     * <code>map&lt;string, string&gt; ptm = 6;</code>
     */

    public Map<String, String> getPtmMap() {
      return internalGetPtm().getMap();
    }

    /**
     * <code>map&lt;string, string&gt; ptm = 6;</code>
     */

    public String getPtmOrDefault(
        String key,
        String defaultValue) {
      if (key == null) {
        throw new NullPointerException();
      }
      Map<String, String> map =
          internalGetPtm().getMap();
      return map.containsKey(key) ? map.get(key) : defaultValue;
    }

    /**
     * <code>map&lt;string, string&gt; ptm = 6;</code>
     */

    public String getPtmOrThrow(
        String key) {
      if (key == null) {
        throw new NullPointerException();
      }
      Map<String, String> map =
          internalGetPtm().getMap();
      if (!map.containsKey(key)) {
        throw new IllegalArgumentException();
      }
      return map.get(key);
    }

    private MapField<String, String> internalGetBusinessInfo() {
      if (businessInfo_ == null) {
        return MapField.emptyMapField(
            BusinessInfoDefault.defaultEntry);
      }
      return businessInfo_;
    }

    public int getBusinessInfoCount() {
      return internalGetBusinessInfo().getMap().size();
    }

    /**
     * <code>map&lt;string, string&gt; businessInfo = 7;</code>
     */

    public boolean containsBusinessInfo(
        String key) {
      if (key == null) {
        throw new NullPointerException();
      }
      return internalGetBusinessInfo().getMap().containsKey(key);
    }

    /**
     * Use {@link #getBusinessInfoMap()} instead.
     */
    @Deprecated
    public Map<String, String> getBusinessInfo() {
      return getBusinessInfoMap();
    }

    /**
     * <code>map&lt;string, string&gt; businessInfo = 7;</code>
     */

    public Map<String, String> getBusinessInfoMap() {
      return internalGetBusinessInfo().getMap();
    }

    /**
     * <code>map&lt;string, string&gt; businessInfo = 7;</code>
     */

    public String getBusinessInfoOrDefault(
        String key,
        String defaultValue) {
      if (key == null) {
        throw new NullPointerException();
      }
      Map<String, String> map =
          internalGetBusinessInfo().getMap();
      return map.containsKey(key) ? map.get(key) : defaultValue;
    }

    /**
     * <code>map&lt;string, string&gt; businessInfo = 7;</code>
     */

    public String getBusinessInfoOrThrow(
        String key) {
      if (key == null) {
        throw new NullPointerException();
      }
      Map<String, String> map =
          internalGetBusinessInfo().getMap();
      if (!map.containsKey(key)) {
        throw new IllegalArgumentException();
      }
      return map.get(key);
    }

    private MapField<String, String> internalGetExtraProperties() {
      if (extraProperties_ == null) {
        return MapField.emptyMapField(
            ExtraPropertiesDefault.defaultEntry);
      }
      return extraProperties_;
    }

    public int getExtraPropertiesCount() {
      return internalGetExtraProperties().getMap().size();
    }

    /**
     * <code>map&lt;string, string&gt; extraProperties = 8;</code>
     */

    public boolean containsExtraProperties(
        String key) {
      if (key == null) {
        throw new NullPointerException();
      }
      return internalGetExtraProperties().getMap().containsKey(key);
    }

    /**
     * Use {@link #getExtraPropertiesMap()} instead.
     */
    @Deprecated
    public Map<String, String> getExtraProperties() {
      return getExtraPropertiesMap();
    }

    /**
     * <code>map&lt;string, string&gt; extraProperties = 8;</code>
     */

    public Map<String, String> getExtraPropertiesMap() {
      return internalGetExtraProperties().getMap();
    }

    /**
     * <code>map&lt;string, string&gt; extraProperties = 8;</code>
     */

    public String getExtraPropertiesOrDefault(
        String key,
        String defaultValue) {
      if (key == null) {
        throw new NullPointerException();
      }
      Map<String, String> map =
          internalGetExtraProperties().getMap();
      return map.containsKey(key) ? map.get(key) : defaultValue;
    }

    /**
     * <code>map&lt;string, string&gt; extraProperties = 8;</code>
     */

    public String getExtraPropertiesOrThrow(
        String key) {
      if (key == null) {
        throw new NullPointerException();
      }
      Map<String, String> map =
          internalGetExtraProperties().getMap();
      if (!map.containsKey(key)) {
        throw new IllegalArgumentException();
      }
      return map.get(key);
    }

    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) {
        return true;
      }
      if (isInitialized == 0) {
        return false;
      }

      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output)
        throws IOException {
      if (!getSessionIdBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 1, sessionId_);
      }
      if (!getSequenceIdBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 2, sequenceId_);
      }
      if (!getEventIdBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 3, eventId_);
      }
      GeneratedMessageV3.serializeStringMapTo(
          output,
          internalGetDetailProperties(),
          DetailPropertiesDefault.defaultEntry,
          4);
      GeneratedMessageV3.serializeStringMapTo(
          output,
          internalGetUtm(),
          UtmDefault.defaultEntry,
          5);
      GeneratedMessageV3.serializeStringMapTo(
          output,
          internalGetPtm(),
          PtmDefault.defaultEntry,
          6);
      GeneratedMessageV3.serializeStringMapTo(
          output,
          internalGetBusinessInfo(),
          BusinessInfoDefault.defaultEntry,
          7);
      GeneratedMessageV3.serializeStringMapTo(
          output,
          internalGetExtraProperties(),
          ExtraPropertiesDefault.defaultEntry,
          8);
      unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) {
        return size;
      }

      size = 0;
      if (!getSessionIdBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(1, sessionId_);
      }
      if (!getSequenceIdBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(2, sequenceId_);
      }
      if (!getEventIdBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(3, eventId_);
      }
      for (Map.Entry<String, String> entry
          : internalGetDetailProperties().getMap().entrySet()) {
        com.google.protobuf.MapEntry<String, String>
            detailProperties = DetailPropertiesDefault.defaultEntry.newBuilderForType()
            .setKey(entry.getKey())
            .setValue(entry.getValue())
            .build();
        size += CodedOutputStream.computeMessageSize(4, detailProperties);
      }
      for (Map.Entry<String, String> entry
          : internalGetUtm().getMap().entrySet()) {
        com.google.protobuf.MapEntry<String, String>
            utm = UtmDefault.defaultEntry.newBuilderForType()
            .setKey(entry.getKey())
            .setValue(entry.getValue())
            .build();
        size += CodedOutputStream.computeMessageSize(5, utm);
      }
      for (Map.Entry<String, String> entry
          : internalGetPtm().getMap().entrySet()) {
        com.google.protobuf.MapEntry<String, String>
            ptm = PtmDefault.defaultEntry.newBuilderForType()
            .setKey(entry.getKey())
            .setValue(entry.getValue())
            .build();
        size += CodedOutputStream.computeMessageSize(6, ptm);
      }
      for (Map.Entry<String, String> entry
          : internalGetBusinessInfo().getMap().entrySet()) {
        com.google.protobuf.MapEntry<String, String>
            businessInfo = BusinessInfoDefault.defaultEntry.newBuilderForType()
            .setKey(entry.getKey())
            .setValue(entry.getValue())
            .build();
        size += CodedOutputStream.computeMessageSize(7, businessInfo);
      }
      for (Map.Entry<String, String> entry
          : internalGetExtraProperties().getMap().entrySet()) {
        com.google.protobuf.MapEntry<String, String>
            extraProperties = ExtraPropertiesDefault.defaultEntry.newBuilderForType()
            .setKey(entry.getKey())
            .setValue(entry.getValue())
            .build();
        size += CodedOutputStream.computeMessageSize(8, extraProperties);
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
        return true;
      }
      if (!(obj instanceof TrackModel)) {
        return super.equals(obj);
      }
      TrackModel other = (TrackModel) obj;

      if (!getSessionId()
          .equals(other.getSessionId())) {
        return false;
      }
      if (!getSequenceId()
          .equals(other.getSequenceId())) {
        return false;
      }
      if (!getEventId()
          .equals(other.getEventId())) {
        return false;
      }
      if (!internalGetDetailProperties().equals(
          other.internalGetDetailProperties())) {
        return false;
      }
      if (!internalGetUtm().equals(
          other.internalGetUtm())) {
        return false;
      }
      if (!internalGetPtm().equals(
          other.internalGetPtm())) {
        return false;
      }
      if (!internalGetBusinessInfo().equals(
          other.internalGetBusinessInfo())) {
        return false;
      }
      if (!internalGetExtraProperties().equals(
          other.internalGetExtraProperties())) {
        return false;
      }
      if (!unknownFields.equals(other.unknownFields)) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + SESSIONID_FIELD_NUMBER;
      hash = (53 * hash) + getSessionId().hashCode();
      hash = (37 * hash) + SEQUENCEID_FIELD_NUMBER;
      hash = (53 * hash) + getSequenceId().hashCode();
      hash = (37 * hash) + EVENTID_FIELD_NUMBER;
      hash = (53 * hash) + getEventId().hashCode();
      if (!internalGetDetailProperties().getMap().isEmpty()) {
        hash = (37 * hash) + DETAILPROPERTIES_FIELD_NUMBER;
        hash = (53 * hash) + internalGetDetailProperties().hashCode();
      }
      if (!internalGetUtm().getMap().isEmpty()) {
        hash = (37 * hash) + UTM_FIELD_NUMBER;
        hash = (53 * hash) + internalGetUtm().hashCode();
      }
      if (!internalGetPtm().getMap().isEmpty()) {
        hash = (37 * hash) + PTM_FIELD_NUMBER;
        hash = (53 * hash) + internalGetPtm().hashCode();
      }
      if (!internalGetBusinessInfo().getMap().isEmpty()) {
        hash = (37 * hash) + BUSINESSINFO_FIELD_NUMBER;
        hash = (53 * hash) + internalGetBusinessInfo().hashCode();
      }
      if (!internalGetExtraProperties().getMap().isEmpty()) {
        hash = (37 * hash) + EXTRAPROPERTIES_FIELD_NUMBER;
        hash = (53 * hash) + internalGetExtraProperties().hashCode();
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    public static TrackModel parseFrom(
        ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static TrackModel parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static TrackModel parseFrom(
        ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static TrackModel parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static TrackModel parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static TrackModel parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static TrackModel parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }

    public static TrackModel parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static TrackModel parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }

    public static TrackModel parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static TrackModel parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }

    public static TrackModel parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public TrackModelBuilder newBuilderForType() {
      return newBuilder();
    }

    public static TrackModelBuilder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static TrackModelBuilder newBuilder(TrackModel prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeModel(prototype);
    }

    public TrackModelBuilder toBuilder() {
      return this == DEFAULT_INSTANCE
          ? new TrackModelBuilder() : new TrackModelBuilder().mergeModel(this);
    }

    protected TrackModelBuilder newBuilderForType(
        BuilderParent parent) {
      TrackModelBuilder builder = new TrackModelBuilder(parent);
      return builder;
    }

    public static TrackModel getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static Parser<TrackModel> parser() {
      return PARSER;
    }

    public Parser<TrackModel> getParserForType() {
      return PARSER;
    }

    public TrackModel getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Protobuf type {@code cytavel.track.TrackModel}
     */
    public static final class TrackModelBuilder extends
        GeneratedMessageV3.Builder<TrackModelBuilder> implements
        TrackModelOrBuilder {

      private int bitField;
      private Object sessionIdValue = "";
      private Object sequenceIdValue = "";
      private Object eventIdValue = "";
      private MapField<String, String> detailPropertiesField;
      private MapField<String, String> utmField;
      private MapField<String, String> ptmField;
      private MapField<String, String> businessInfoField;
      private MapField<String, String> extraPropertiesField;

      public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
        return trackModelDescriptor;
      }

      @SuppressWarnings({"rawtypes"})
      protected MapField internalGetMapField(
          int number) {
        switch (number) {
          case 4:
            return internalGetDetailProperties();
          case 5:
            return internalGetUtm();
          case 6:
            return internalGetPtm();
          case 7:
            return internalGetBusinessInfo();
          case 8:
            return internalGetExtraProperties();
          default:
            throw new RuntimeException(
                "Invalid map field number: " + number);
        }
      }

      @SuppressWarnings({"rawtypes"})
      protected MapField internalGetMutableMapField(
          int number) {
        switch (number) {
          case 4:
            return internalGetMutableDetailProperties();
          case 5:
            return internalGetMutableUtm();
          case 6:
            return internalGetMutablePtm();
          case 7:
            return internalGetMutableBusinessInfo();
          case 8:
            return internalGetMutableExtraProperties();
          default:
            throw new RuntimeException(
                "Invalid map field number: " + number);
        }
      }

      protected GeneratedMessageV3.FieldAccessorTable
      internalGetFieldAccessorTable() {
        return trackModelAccessorTable
            .ensureFieldAccessorsInitialized(
                TrackModel.class, TrackModelBuilder.class);
      }

      private TrackModelBuilder() {
        maybeForceBuilderInitialization();
      }

      private TrackModelBuilder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
        if (TrackModel.alwaysUseFieldBuilders) {
        }
      }

      public TrackModelBuilder clear() {
        super.clear();
        sessionIdValue = "";

        sequenceIdValue = "";

        eventIdValue = "";

        internalGetMutableDetailProperties().clear();
        internalGetMutableUtm().clear();
        internalGetMutablePtm().clear();
        internalGetMutableBusinessInfo().clear();
        internalGetMutableExtraProperties().clear();
        return this;
      }

      public com.google.protobuf.Descriptors.Descriptor
      getDescriptorForType() {
        return trackModelDescriptor;
      }

      public TrackModel getDefaultInstanceForType() {
        return TrackModel.getDefaultInstance();
      }

      public TrackModel build() {
        TrackModel result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public TrackModel buildPartial() {
        TrackModel result = new TrackModel(this);
        result.sessionId_ = sessionIdValue;
        result.sequenceId_ = sequenceIdValue;
        result.eventId_ = eventIdValue;
        result.detailProperties_ = internalGetDetailProperties();
        result.detailProperties_.makeImmutable();
        result.utm_ = internalGetUtm();
        result.utm_.makeImmutable();
        result.ptm_ = internalGetPtm();
        result.ptm_.makeImmutable();
        result.businessInfo_ = internalGetBusinessInfo();
        result.businessInfo_.makeImmutable();
        result.extraProperties_ = internalGetExtraProperties();
        result.extraProperties_.makeImmutable();
        onBuilt();
        return result;
      }

      public TrackModelBuilder clone() {
        return super.clone();
      }

      public TrackModelBuilder setField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          Object value) {
        return super.setField(field, value);
      }

      public TrackModelBuilder clearField(
          com.google.protobuf.Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }

      public TrackModelBuilder clearOneof(
          com.google.protobuf.Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }

      public TrackModelBuilder setRepeatedField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }

      public TrackModelBuilder addRepeatedField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          Object value) {
        return super.addRepeatedField(field, value);
      }

      public TrackModelBuilder mergeFrom(Message other) {
        if (other instanceof TrackModel) {
          return mergeModel((TrackModel) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public TrackModelBuilder mergeModel(TrackModel other) {
        if (other == TrackModel.getDefaultInstance()) {
          return this;
        }
        if (!other.getSessionId().isEmpty()) {
          sessionIdValue = other.sessionId_;
          onChanged();
        }
        if (!other.getSequenceId().isEmpty()) {
          sequenceIdValue = other.sequenceId_;
          onChanged();
        }
        if (!other.getEventId().isEmpty()) {
          eventIdValue = other.eventId_;
          onChanged();
        }
        internalGetMutableDetailProperties().mergeFrom(
            other.internalGetDetailProperties());
        internalGetMutableUtm().mergeFrom(
            other.internalGetUtm());
        internalGetMutablePtm().mergeFrom(
            other.internalGetPtm());
        internalGetMutableBusinessInfo().mergeFrom(
            other.internalGetBusinessInfo());
        internalGetMutableExtraProperties().mergeFrom(
            other.internalGetExtraProperties());
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      public final boolean isInitialized() {
        return true;
      }

      public TrackModelBuilder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        TrackModel parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (TrackModel) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeModel(parsedMessage);
          }
        }
        return this;
      }

      /**
       * <code>string sessionId = 1;</code>
       */
      public String getSessionId() {
        Object ref = sessionIdValue;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          sessionIdValue = s;
          return s;
        } else {
          return (String) ref;
        }
      }

      /**
       * <code>string sessionId = 1;</code>
       */
      public ByteString
      getSessionIdBytes() {
        Object ref = sessionIdValue;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8(
              (String) ref);
          sessionIdValue = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }

      /**
       * <code>string sessionId = 1;</code>
       */
      public TrackModelBuilder setSessionId(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }

        sessionIdValue = value;
        onChanged();
        return this;
      }

      /**
       * <code>string sessionId = 1;</code>
       */
      public TrackModelBuilder clearSessionId() {

        sessionIdValue = getDefaultInstance().getSessionId();
        onChanged();
        return this;
      }

      /**
       * <code>string sessionId = 1;</code>
       */
      public TrackModelBuilder setSessionIdBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        checkByteStringIsUtf8(value);

        sessionIdValue = value;
        onChanged();
        return this;
      }

      /**
       * <code>string sequenceId = 2;</code>
       */
      public String getSequenceId() {
        Object ref = sequenceIdValue;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          sequenceIdValue = s;
          return s;
        } else {
          return (String) ref;
        }
      }

      /**
       * <code>string sequenceId = 2;</code>
       */
      public ByteString
      getSequenceIdBytes() {
        Object ref = sequenceIdValue;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8(
              (String) ref);
          sequenceIdValue = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }

      /**
       * <code>string sequenceId = 2;</code>
       */
      public TrackModelBuilder setSequenceId(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }

        sequenceIdValue = value;
        onChanged();
        return this;
      }

      /**
       * <code>string sequenceId = 2;</code>
       */
      public TrackModelBuilder clearSequenceId() {

        sequenceIdValue = getDefaultInstance().getSequenceId();
        onChanged();
        return this;
      }

      /**
       * <code>string sequenceId = 2;</code>
       */
      public TrackModelBuilder setSequenceIdBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        checkByteStringIsUtf8(value);

        sequenceIdValue = value;
        onChanged();
        return this;
      }

      /**
       * <code>string eventId = 3;</code>
       */
      public String getEventId() {
        Object ref = eventIdValue;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          eventIdValue = s;
          return s;
        } else {
          return (String) ref;
        }
      }

      /**
       * <code>string eventId = 3;</code>
       */
      public ByteString
      getEventIdBytes() {
        Object ref = eventIdValue;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8(
              (String) ref);
          eventIdValue = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }

      /**
       * <code>string eventId = 3;</code>
       */
      public TrackModelBuilder setEventId(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }

        eventIdValue = value;
        onChanged();
        return this;
      }

      /**
       * <code>string eventId = 3;</code>
       */
      public TrackModelBuilder clearEventId() {

        eventIdValue = getDefaultInstance().getEventId();
        onChanged();
        return this;
      }

      /**
       * <code>string eventId = 3;</code>
       */
      public TrackModelBuilder setEventIdBytes(
          ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        checkByteStringIsUtf8(value);

        eventIdValue = value;
        onChanged();
        return this;
      }

      private MapField<String, String> internalGetDetailProperties() {
        if (detailPropertiesField == null) {
          return MapField.emptyMapField(
              DetailPropertiesDefault.defaultEntry);
        }
        return detailPropertiesField;
      }

      private MapField<String, String> internalGetMutableDetailProperties() {
        onChanged();
        if (detailPropertiesField == null) {
          detailPropertiesField = MapField.newMapField(
              DetailPropertiesDefault.defaultEntry);
        }
        if (!detailPropertiesField.isMutable()) {
          detailPropertiesField = detailPropertiesField.copy();
        }
        return detailPropertiesField;
      }

      public int getDetailPropertiesCount() {
        return internalGetDetailProperties().getMap().size();
      }

      /**
       * <code>map&lt;string, string&gt; detailProperties = 4;</code>
       */

      public boolean containsDetailProperties(
          String key) {
        if (key == null) {
          throw new NullPointerException();
        }
        return internalGetDetailProperties().getMap().containsKey(key);
      }

      /**
       * Use {@link #getDetailPropertiesMap()} instead.
       */
      @Deprecated
      public Map<String, String> getDetailProperties() {
        return getDetailPropertiesMap();
      }

      /**
       * <code>map&lt;string, string&gt; detailProperties = 4;</code>
       */

      public Map<String, String> getDetailPropertiesMap() {
        return internalGetDetailProperties().getMap();
      }

      /**
       * <code>map&lt;string, string&gt; detailProperties = 4;</code>
       */

      public String getDetailPropertiesOrDefault(
          String key,
          String defaultValue) {
        if (key == null) {
          throw new NullPointerException();
        }
        Map<String, String> map =
            internalGetDetailProperties().getMap();
        return map.containsKey(key) ? map.get(key) : defaultValue;
      }

      /**
       * <code>map&lt;string, string&gt; detailProperties = 4;</code>
       */

      public String getDetailPropertiesOrThrow(
          String key) {
        if (key == null) {
          throw new NullPointerException();
        }
        Map<String, String> map =
            internalGetDetailProperties().getMap();
        if (!map.containsKey(key)) {
          throw new IllegalArgumentException();
        }
        return map.get(key);
      }

      public TrackModelBuilder clearDetailProperties() {
        internalGetMutableDetailProperties().getMutableMap()
            .clear();
        return this;
      }

      /**
       * <code>map&lt;string, string&gt; detailProperties = 4;</code>
       */

      public TrackModelBuilder removeDetailProperties(
          String key) {
        if (key == null) {
          throw new NullPointerException();
        }
        internalGetMutableDetailProperties().getMutableMap()
            .remove(key);
        return this;
      }

      /**
       * Use alternate mutation accessors instead.
       */
      @Deprecated
      public Map<String, String> getMutableDetailProperties() {
        return internalGetMutableDetailProperties().getMutableMap();
      }

      /**
       * <code>map&lt;string, string&gt; detailProperties = 4;</code>
       */
      public TrackModelBuilder putDetailProperties(
          String key,
          String value) {
        if (key == null) {
          throw new NullPointerException();
        }
        if (value == null) {
          throw new NullPointerException();
        }

        internalGetMutableDetailProperties().getMutableMap()
            .put(key, value);
        return this;
      }

      /**
       * <code>map&lt;string, string&gt; detailProperties = 4;</code>
       */
      public TrackModelBuilder putAllDetailProperties(
          Map<String, String> values) {
        internalGetMutableDetailProperties().getMutableMap()
            .putAll(values);
        return this;
      }

      private MapField<String, String> internalGetUtm() {
        if (utmField == null) {
          return MapField.emptyMapField(
              UtmDefault.defaultEntry);
        }
        return utmField;
      }

      private MapField<String, String> internalGetMutableUtm() {
        onChanged();
        if (utmField == null) {
          utmField = MapField.newMapField(
              UtmDefault.defaultEntry);
        }
        if (!utmField.isMutable()) {
          utmField = utmField.copy();
        }
        return utmField;
      }

      public int getUtmCount() {
        return internalGetUtm().getMap().size();
      }

      /**
       * <code>map&lt;string, string&gt; utm = 5;</code>
       */

      public boolean containsUtm(
          String key) {
        if (key == null) {
          throw new NullPointerException();
        }
        return internalGetUtm().getMap().containsKey(key);
      }

      /**
       * Use {@link #getUtmMap()} instead.
       */
      @Deprecated
      public Map<String, String> getUtm() {
        return getUtmMap();
      }

      /**
       * <code>map&lt;string, string&gt; utm = 5;</code>
       */

      public Map<String, String> getUtmMap() {
        return internalGetUtm().getMap();
      }

      /**
       * <code>map&lt;string, string&gt; utm = 5;</code>
       */

      public String getUtmOrDefault(
          String key,
          String defaultValue) {
        if (key == null) {
          throw new NullPointerException();
        }
        Map<String, String> map =
            internalGetUtm().getMap();
        return map.containsKey(key) ? map.get(key) : defaultValue;
      }

      /**
       * <code>map&lt;string, string&gt; utm = 5;</code>
       */

      public String getUtmOrThrow(
          String key) {
        if (key == null) {
          throw new NullPointerException();
        }
        Map<String, String> map =
            internalGetUtm().getMap();
        if (!map.containsKey(key)) {
          throw new IllegalArgumentException();
        }
        return map.get(key);
      }

      public TrackModelBuilder clearUtm() {
        internalGetMutableUtm().getMutableMap()
            .clear();
        return this;
      }

      /**
       * <code>map&lt;string, string&gt; utm = 5;</code>
       */

      public TrackModelBuilder removeUtm(
          String key) {
        if (key == null) {
          throw new NullPointerException();
        }
        internalGetMutableUtm().getMutableMap()
            .remove(key);
        return this;
      }

      /**
       * Use alternate mutation accessors instead.
       */
      @Deprecated
      public Map<String, String> getMutableUtm() {
        return internalGetMutableUtm().getMutableMap();
      }

      /**
       * <code>map&lt;string, string&gt; utm = 5;</code>
       */
      public TrackModelBuilder putUtm(
          String key,
          String value) {
        if (key == null) {
          throw new NullPointerException();
        }
        if (value == null) {
          throw new NullPointerException();
        }

        internalGetMutableUtm().getMutableMap()
            .put(key, value);
        return this;
      }

      /**
       * <code>map&lt;string, string&gt; utm = 5;</code>
       */
      public TrackModelBuilder putAllUtm(
          Map<String, String> values) {
        internalGetMutableUtm().getMutableMap()
            .putAll(values);
        return this;
      }

      private MapField<String, String> internalGetPtm() {
        if (ptmField == null) {
          return MapField.emptyMapField(
              PtmDefault.defaultEntry);
        }
        return ptmField;
      }

      private MapField<String, String> internalGetMutablePtm() {
        onChanged();
        if (ptmField == null) {
          ptmField = MapField.newMapField(
              PtmDefault.defaultEntry);
        }
        if (!ptmField.isMutable()) {
          ptmField = ptmField.copy();
        }
        return ptmField;
      }

      public int getPtmCount() {
        return internalGetPtm().getMap().size();
      }

      /**
       * <code>map&lt;string, string&gt; ptm = 6;</code>
       */

      public boolean containsPtm(
          String key) {
        if (key == null) {
          throw new NullPointerException();
        }
        return internalGetPtm().getMap().containsKey(key);
      }

      /**
       * Use {@link #getPtmMap()} instead.
       */
      @Deprecated
      public Map<String, String> getPtm() {
        return getPtmMap();
      }

      /**
       * <code>map&lt;string, string&gt; ptm = 6;</code>
       */

      public Map<String, String> getPtmMap() {
        return internalGetPtm().getMap();
      }

      /**
       * <code>map&lt;string, string&gt; ptm = 6;</code>
       */

      public String getPtmOrDefault(
          String key,
          String defaultValue) {
        if (key == null) {
          throw new NullPointerException();
        }
        Map<String, String> map =
            internalGetPtm().getMap();
        return map.containsKey(key) ? map.get(key) : defaultValue;
      }

      /**
       * <code>map&lt;string, string&gt; ptm = 6;</code>
       */

      public String getPtmOrThrow(
          String key) {
        if (key == null) {
          throw new NullPointerException();
        }
        Map<String, String> map =
            internalGetPtm().getMap();
        if (!map.containsKey(key)) {
          throw new IllegalArgumentException();
        }
        return map.get(key);
      }

      public TrackModelBuilder clearPtm() {
        internalGetMutablePtm().getMutableMap()
            .clear();
        return this;
      }

      /**
       * <code>map&lt;string, string&gt; ptm = 6;</code>
       */

      public TrackModelBuilder removePtm(
          String key) {
        if (key == null) {
          throw new NullPointerException();
        }
        internalGetMutablePtm().getMutableMap()
            .remove(key);
        return this;
      }

      /**
       * Use alternate mutation accessors instead.
       */
      @Deprecated
      public Map<String, String> getMutablePtm() {
        return internalGetMutablePtm().getMutableMap();
      }

      /**
       * <code>map&lt;string, string&gt; ptm = 6;</code>
       */
      public TrackModelBuilder putPtm(
          String key,
          String value) {
        if (key == null) {
          throw new NullPointerException();
        }
        if (value == null) {
          throw new NullPointerException();
        }

        internalGetMutablePtm().getMutableMap()
            .put(key, value);
        return this;
      }

      /**
       * <code>map&lt;string, string&gt; ptm = 6;</code>
       */
      public TrackModelBuilder putAllPtm(
          Map<String, String> values) {
        internalGetMutablePtm().getMutableMap()
            .putAll(values);
        return this;
      }

      private MapField<String, String> internalGetBusinessInfo() {
        if (businessInfoField == null) {
          return MapField.emptyMapField(
              BusinessInfoDefault.defaultEntry);
        }
        return businessInfoField;
      }

      private MapField<String, String> internalGetMutableBusinessInfo() {
        onChanged();
        if (businessInfoField == null) {
          businessInfoField = MapField.newMapField(
              BusinessInfoDefault.defaultEntry);
        }
        if (!businessInfoField.isMutable()) {
          businessInfoField = businessInfoField.copy();
        }
        return businessInfoField;
      }

      public int getBusinessInfoCount() {
        return internalGetBusinessInfo().getMap().size();
      }

      /**
       * <code>map&lt;string, string&gt; businessInfo = 7;</code>
       */

      public boolean containsBusinessInfo(
          String key) {
        if (key == null) {
          throw new NullPointerException();
        }
        return internalGetBusinessInfo().getMap().containsKey(key);
      }

      /**
       * Use {@link #getBusinessInfoMap()} instead.
       */
      @Deprecated
      public Map<String, String> getBusinessInfo() {
        return getBusinessInfoMap();
      }

      /**
       * <code>map&lt;string, string&gt; businessInfo = 7;</code>
       */

      public Map<String, String> getBusinessInfoMap() {
        return internalGetBusinessInfo().getMap();
      }

      /**
       * <code>map&lt;string, string&gt; businessInfo = 7;</code>
       */

      public String getBusinessInfoOrDefault(
          String key,
          String defaultValue) {
        if (key == null) {
          throw new NullPointerException();
        }
        Map<String, String> map =
            internalGetBusinessInfo().getMap();
        return map.containsKey(key) ? map.get(key) : defaultValue;
      }

      /**
       * <code>map&lt;string, string&gt; businessInfo = 7;</code>
       */

      public String getBusinessInfoOrThrow(
          String key) {
        if (key == null) {
          throw new NullPointerException();
        }
        Map<String, String> map =
            internalGetBusinessInfo().getMap();
        if (!map.containsKey(key)) {
          throw new IllegalArgumentException();
        }
        return map.get(key);
      }

      public TrackModelBuilder clearBusinessInfo() {
        internalGetMutableBusinessInfo().getMutableMap()
            .clear();
        return this;
      }

      /**
       * <code>map&lt;string, string&gt; businessInfo = 7;</code>
       */

      public TrackModelBuilder removeBusinessInfo(
          String key) {
        if (key == null) {
          throw new NullPointerException();
        }
        internalGetMutableBusinessInfo().getMutableMap()
            .remove(key);
        return this;
      }

      /**
       * Use alternate mutation accessors instead.
       */
      @Deprecated
      public Map<String, String> getMutableBusinessInfo() {
        return internalGetMutableBusinessInfo().getMutableMap();
      }

      /**
       * <code>map&lt;string, string&gt; businessInfo = 7;</code>
       */
      public TrackModelBuilder putBusinessInfo(
          String key,
          String value) {
        if (key == null) {
          throw new NullPointerException();
        }
        if (value == null) {
          throw new NullPointerException();
        }

        internalGetMutableBusinessInfo().getMutableMap()
            .put(key, value);
        return this;
      }

      /**
       * <code>map&lt;string, string&gt; businessInfo = 7;</code>
       */
      public TrackModelBuilder putAllBusinessInfo(
          Map<String, String> values) {
        internalGetMutableBusinessInfo().getMutableMap()
            .putAll(values);
        return this;
      }

      private MapField<String, String> internalGetExtraProperties() {
        if (extraPropertiesField == null) {
          return MapField.emptyMapField(
              ExtraPropertiesDefault.defaultEntry);
        }
        return extraPropertiesField;
      }

      private MapField<String, String> internalGetMutableExtraProperties() {
        onChanged();
        if (extraPropertiesField == null) {
          extraPropertiesField = MapField.newMapField(
              ExtraPropertiesDefault.defaultEntry);
        }
        if (!extraPropertiesField.isMutable()) {
          extraPropertiesField = extraPropertiesField.copy();
        }
        return extraPropertiesField;
      }

      public int getExtraPropertiesCount() {
        return internalGetExtraProperties().getMap().size();
      }

      /**
       * <code>map&lt;string, string&gt; extraProperties = 8;</code>
       */

      public boolean containsExtraProperties(
          String key) {
        if (key == null) {
          throw new NullPointerException();
        }
        return internalGetExtraProperties().getMap().containsKey(key);
      }

      /**
       * Use {@link #getExtraPropertiesMap()} instead.
       */
      @Deprecated
      public Map<String, String> getExtraProperties() {
        return getExtraPropertiesMap();
      }

      /**
       * <code>map&lt;string, string&gt; extraProperties = 8;</code>
       */

      public Map<String, String> getExtraPropertiesMap() {
        return internalGetExtraProperties().getMap();
      }

      /**
       * <code>map&lt;string, string&gt; extraProperties = 8;</code>
       */

      public String getExtraPropertiesOrDefault(
          String key,
          String defaultValue) {
        if (key == null) {
          throw new NullPointerException();
        }
        Map<String, String> map =
            internalGetExtraProperties().getMap();
        return map.containsKey(key) ? map.get(key) : defaultValue;
      }

      /**
       * <code>map&lt;string, string&gt; extraProperties = 8;</code>
       */

      public String getExtraPropertiesOrThrow(
          String key) {
        if (key == null) {
          throw new NullPointerException();
        }
        Map<String, String> map =
            internalGetExtraProperties().getMap();
        if (!map.containsKey(key)) {
          throw new IllegalArgumentException();
        }
        return map.get(key);
      }

      public TrackModelBuilder clearExtraProperties() {
        internalGetMutableExtraProperties().getMutableMap()
            .clear();
        return this;
      }

      /**
       * <code>map&lt;string, string&gt; extraProperties = 8;</code>
       */

      public TrackModelBuilder removeExtraProperties(
          String key) {
        if (key == null) {
          throw new NullPointerException();
        }
        internalGetMutableExtraProperties().getMutableMap()
            .remove(key);
        return this;
      }

      /**
       * Use alternate mutation accessors instead.
       */
      @Deprecated
      public Map<String, String> getMutableExtraProperties() {
        return internalGetMutableExtraProperties().getMutableMap();
      }

      /**
       * <code>map&lt;string, string&gt; extraProperties = 8;</code>
       */
      public TrackModelBuilder putExtraProperties(
          String key,
          String value) {
        if (key == null) {
          throw new NullPointerException();
        }
        if (value == null) {
          throw new NullPointerException();
        }

        internalGetMutableExtraProperties().getMutableMap()
            .put(key, value);
        return this;
      }

      /**
       * <code>map&lt;string, string&gt; extraProperties = 8;</code>
       */
      public TrackModelBuilder putAllExtraProperties(
          Map<String, String> values) {
        internalGetMutableExtraProperties().getMutableMap()
            .putAll(values);
        return this;
      }

      public final TrackModelBuilder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      public final TrackModelBuilder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }
    }

    private static final class DetailPropertiesDefault {

      static final com.google.protobuf.MapEntry<String, String> defaultEntry =
          com.google.protobuf.MapEntry
              .newDefaultInstance(
                  detailPropertiesEntryDescriptor,
                  WireFormat.FieldType.STRING,
                  "",
                  WireFormat.FieldType.STRING,
                  "");
    }

    private static final class UtmDefault {

      static final com.google.protobuf.MapEntry<String, String> defaultEntry =
          com.google.protobuf.MapEntry
              .newDefaultInstance(
                  utmEntryDescriptor,
                  WireFormat.FieldType.STRING,
                  "",
                  WireFormat.FieldType.STRING,
                  "");
    }

    private static final class PtmDefault {

      static final com.google.protobuf.MapEntry<String, String> defaultEntry =
          com.google.protobuf.MapEntry
              .newDefaultInstance(
                  ptmEntryDescriptor,
                  WireFormat.FieldType.STRING,
                  "",
                  WireFormat.FieldType.STRING,
                  "");
    }

    private static final class BusinessInfoDefault {

      static final com.google.protobuf.MapEntry<String, String> defaultEntry =
          com.google.protobuf.MapEntry
              .newDefaultInstance(
                  businessInfoEntryDescriptor,
                  WireFormat.FieldType.STRING,
                  "",
                  WireFormat.FieldType.STRING,
                  "");
    }

    private static final class ExtraPropertiesDefault {

      static final com.google.protobuf.MapEntry<String, String> defaultEntry =
          com.google.protobuf.MapEntry
              .newDefaultInstance(
                  extraPropertiesEntryDescriptor,
                  WireFormat.FieldType.STRING,
                  "",
                  WireFormat.FieldType.STRING,
                  "");
    }
  }

  public interface TrackModelOrBuilder extends
      MessageOrBuilder {

    /**
     * <code>string sessionId = 1;</code>
     */
    String getSessionId();

    /**
     * <code>string sessionId = 1;</code>
     */
    ByteString
    getSessionIdBytes();

    /**
     * <code>string sequenceId = 2;</code>
     */
    String getSequenceId();

    /**
     * <code>string sequenceId = 2;</code>
     */
    ByteString
    getSequenceIdBytes();

    /**
     * <code>string eventId = 3;</code>
     */
    String getEventId();

    /**
     * <code>string eventId = 3;</code>
     */
    ByteString
    getEventIdBytes();

    /**
     * <code>map&lt;string, string&gt; detailProperties = 4;</code>
     */
    int getDetailPropertiesCount();

    /**
     * <code>map&lt;string, string&gt; detailProperties = 4;</code>
     */
    boolean containsDetailProperties(
        String key);

    /**
     * Use {@link #getDetailPropertiesMap()} instead.
     */
    @Deprecated
    Map<String, String>
    getDetailProperties();

    /**
     * <code>map&lt;string, string&gt; detailProperties = 4;</code>
     */
    Map<String, String>
    getDetailPropertiesMap();

    /**
     * <code>map&lt;string, string&gt; detailProperties = 4;</code>
     */
    String getDetailPropertiesOrDefault(
        String key,
        String defaultValue);

    /**
     * <code>map&lt;string, string&gt; detailProperties = 4;</code>
     */
    String getDetailPropertiesOrThrow(
        String key);

    /**
     * <code>map&lt;string, string&gt; utm = 5;</code>
     */
    int getUtmCount();

    /**
     * <code>map&lt;string, string&gt; utm = 5;</code>
     */
    boolean containsUtm(
        String key);

    /**
     * Use {@link #getUtmMap()} instead.
     */
    @Deprecated
    Map<String, String>
    getUtm();

    /**
     * <code>map&lt;string, string&gt; utm = 5;</code>
     */
    Map<String, String>
    getUtmMap();

    /**
     * <code>map&lt;string, string&gt; utm = 5;</code>
     */
    String getUtmOrDefault(
        String key,
        String defaultValue);

    /**
     * <code>map&lt;string, string&gt; utm = 5;</code>
     */
    String getUtmOrThrow(
        String key);

    /**
     * <code>map&lt;string, string&gt; ptm = 6;</code>
     */
    int getPtmCount();

    /**
     * <code>map&lt;string, string&gt; ptm = 6;</code>
     */
    boolean containsPtm(
        String key);

    /**
     * Use {@link #getPtmMap()} instead.
     */
    @Deprecated
    Map<String, String>
    getPtm();

    /**
     * <code>map&lt;string, string&gt; ptm = 6;</code>
     */
    Map<String, String>
    getPtmMap();

    /**
     * <code>map&lt;string, string&gt; ptm = 6;</code>
     */
    String getPtmOrDefault(
        String key,
        String defaultValue);

    /**
     * <code>map&lt;string, string&gt; ptm = 6;</code>
     */
    String getPtmOrThrow(
        String key);

    /**
     * <code>map&lt;string, string&gt; businessInfo = 7;</code>
     */
    int getBusinessInfoCount();

    /**
     * <code>map&lt;string, string&gt; businessInfo = 7;</code>
     */
    boolean containsBusinessInfo(
        String key);

    /**
     * Use {@link #getBusinessInfoMap()} instead.
     */
    @Deprecated
    Map<String, String>
    getBusinessInfo();

    /**
     * <code>map&lt;string, string&gt; businessInfo = 7;</code>
     */
    Map<String, String>
    getBusinessInfoMap();

    /**
     * <code>map&lt;string, string&gt; businessInfo = 7;</code>
     */
    String getBusinessInfoOrDefault(
        String key,
        String defaultValue);

    /**
     * <code>map&lt;string, string&gt; businessInfo = 7;</code>
     */
    String getBusinessInfoOrThrow(
        String key);

    /**
     * <code>map&lt;string, string&gt; extraProperties = 8;</code>
     */
    int getExtraPropertiesCount();

    /**
     * <code>map&lt;string, string&gt; extraProperties = 8;</code>
     */
    boolean containsExtraProperties(
        String key);

    /**
     * Use {@link #getExtraPropertiesMap()} instead.
     */
    @Deprecated
    Map<String, String>
    getExtraProperties();

    /**
     * <code>map&lt;string, string&gt; extraProperties = 8;</code>
     */
    Map<String, String>
    getExtraPropertiesMap();

    /**
     * <code>map&lt;string, string&gt; extraProperties = 8;</code>
     */
    String getExtraPropertiesOrDefault(
        String key,
        String defaultValue);

    /**
     * <code>map&lt;string, string&gt; extraProperties = 8;</code>
     */
    String getExtraPropertiesOrThrow(
        String key);
  }
}
