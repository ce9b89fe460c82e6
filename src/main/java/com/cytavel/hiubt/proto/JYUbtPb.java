package com.cytavel.hiubt.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.Any;
import com.google.protobuf.AnyOrBuilder;
import com.google.protobuf.AnyProto;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.Timestamp;
import com.google.protobuf.TimestampOrBuilder;
import com.google.protobuf.TimestampProto;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class JYUbtPb {
    private static Descriptors.FileDescriptor descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{"\n\tubt.proto\u001a\u001fgoogle/protobuf/timestamp.proto\u001a\u0019google/protobuf/any.proto\")\n\u000bDataRequest\u0012\u001a\n\u0004info\u0018\u0001 \u0003(\u000b2\f.LoggerModel\"\u00fa\u0001\n\u000bLoggerModel\u0012\u0011\n\tlogerType\u0018\u0001 \u0001(\t\u0012-\n\ttimestamp\u0018\u0002 \u0001(\u000b2\u001a.google.protobuf.Timestamp\u0012\r\n\u0005logid\u0018\u0003 \u0001(\t\u0012\"\n\u0004info\u0018\u0004 \u0001(\u000b2\u0014.google.protobuf.Any\u00120\n\nbaseparams\u0018\u0005 \u0003(\u000b2\u001c.LoggerModel.BaseparamsEntry\u0012\u0011\n\textraType\u0018\u0006 \u0001(\t\u001a1\n\u000fBaseparamsEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\"\u00b5\u0004\n\nTrackModel\u0012\u0011\n\tsessionId\u0018\u0001 \u0001(\t\u0012\u0012\n\nsequenceId\u0018\u0002 \u0001(\t\u0012\u000f\n\u0007eventId\u0018\u0003 \u0001(\t\u0012;\n\u0010detailProperties\u0018\u0004 \u0003(\u000b2!.TrackModel.DetailPropertiesEntry\u0012!\n\u0003utm\u0018\u0005 \u0003(\u000b2\u0014.TrackModel.UtmEntry\u0012!\n\u0003ptm\u0018\u0006 \u0003(\u000b2\u0014.TrackModel.PtmEntry\u00123\n\fbusinessInfo\u0018\u0007 \u0003(\u000b2\u001d.TrackModel.BusinessInfoEntry\u00129\n\u000fextraProperties\u0018\b \u0003(\u000b2 .TrackModel.ExtraPropertiesEntry\u001a7\n\u0015DetailPropertiesEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\u001a*\n\bUtmEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\u001a*\n\bPtmEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\u001a3\n\u0011BusinessInfoEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\u001a6\n\u0014ExtraPropertiesEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001B)\n\u0019com.hellobike.hiubt.protoB\u0007JYUbtPb\u00a2\u0002\u0002JYb\u0006proto3"}, new Descriptors.FileDescriptor[]{TimestampProto.getDescriptor(), AnyProto.getDescriptor()});
    private static final Descriptors.Descriptor internal_static_DataRequest_descriptor = getDescriptor().getMessageTypes().get(0);
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_DataRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_DataRequest_descriptor, new String[]{"Info"});
    private static final Descriptors.Descriptor internal_static_LoggerModel_descriptor = getDescriptor().getMessageTypes().get(1);
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_LoggerModel_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_LoggerModel_descriptor, new String[]{"LogerType", "Timestamp", "Logid", "Info", "Baseparams", "ExtraType"});
    private static final Descriptors.Descriptor internal_static_LoggerModel_BaseparamsEntry_descriptor = internal_static_LoggerModel_descriptor.getNestedTypes().get(0);
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_LoggerModel_BaseparamsEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_LoggerModel_BaseparamsEntry_descriptor, new String[]{"Key", "Value"});
    private static final Descriptors.Descriptor internal_static_TrackModel_descriptor = getDescriptor().getMessageTypes().get(2);
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_TrackModel_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_TrackModel_descriptor, new String[]{"SessionId", "SequenceId", "EventId", "DetailProperties", "Utm", "Ptm", "BusinessInfo", "ExtraProperties"});
    private static final Descriptors.Descriptor internal_static_TrackModel_DetailPropertiesEntry_descriptor = internal_static_TrackModel_descriptor.getNestedTypes().get(0);
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_TrackModel_DetailPropertiesEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_TrackModel_DetailPropertiesEntry_descriptor, new String[]{"Key", "Value"});
    private static final Descriptors.Descriptor internal_static_TrackModel_UtmEntry_descriptor = internal_static_TrackModel_descriptor.getNestedTypes().get(1);
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_TrackModel_UtmEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_TrackModel_UtmEntry_descriptor, new String[]{"Key", "Value"});
    private static final Descriptors.Descriptor internal_static_TrackModel_PtmEntry_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_TrackModel_PtmEntry_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_TrackModel_BusinessInfoEntry_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_TrackModel_BusinessInfoEntry_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_TrackModel_ExtraPropertiesEntry_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_TrackModel_ExtraPropertiesEntry_fieldAccessorTable;

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    static {
        internal_static_TrackModel_PtmEntry_descriptor = internal_static_TrackModel_descriptor.getNestedTypes().get(2);
        internal_static_TrackModel_PtmEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_TrackModel_PtmEntry_descriptor, new String[]{"Key", "Value"});
        internal_static_TrackModel_BusinessInfoEntry_descriptor = internal_static_TrackModel_descriptor.getNestedTypes().get(3);
        internal_static_TrackModel_BusinessInfoEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_TrackModel_BusinessInfoEntry_descriptor, new String[]{"Key", "Value"});
        internal_static_TrackModel_ExtraPropertiesEntry_descriptor = internal_static_TrackModel_descriptor.getNestedTypes().get(4);
        internal_static_TrackModel_ExtraPropertiesEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_TrackModel_ExtraPropertiesEntry_descriptor, new String[]{"Key", "Value"});
        TimestampProto.getDescriptor();
        AnyProto.getDescriptor();
    }

    private JYUbtPb() {
    }

    public static final class DataRequest extends GeneratedMessageV3 implements DataRequestOrBuilder {
        public static final int INFO_FIELD_NUMBER = 1;
        private static final long serialVersionUID = 0;
        private List<LoggerModel> info_;
        private byte memoizedIsInitialized;
        private static final DataRequest DEFAULT_INSTANCE = new DataRequest();
        private static final Parser<DataRequest> PARSER = new AbstractParser<DataRequest>() {

            @Override
            public DataRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new DataRequest(input, extensionRegistry);
            }
        };

        private DataRequest(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private DataRequest() {
            this.memoizedIsInitialized = -1;
            this.info_ = Collections.emptyList();
        }

        @Override
        protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new DataRequest();
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private DataRequest(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields2 = UnknownFieldSet.newBuilder();
            boolean done = false;
            do {
                try {
                    try {
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            if ((mutable_bitField0_ & 1) == 0) {
                                this.info_ = new ArrayList<>();
                                mutable_bitField0_ |= 1;
                            }
                            List<LoggerModel> list = this.info_;
                            list.add(input.readMessage(LoggerModel.parser(), extensionRegistry));
                        } else if (!parseUnknownField(input, unknownFields2, extensionRegistry, tag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e2) {
                        throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
                    }
                } catch (Throwable th) {
                    if ((mutable_bitField0_ & 1) != 0) {
                        this.info_ = Collections.unmodifiableList(this.info_);
                    }
                    this.unknownFields = unknownFields2.build();
                    makeExtensionsImmutable();
                    throw th;
                }
            } while (!done);
            if ((mutable_bitField0_ & 1) != 0) {
                this.info_ = Collections.unmodifiableList(this.info_);
            }
            this.unknownFields = unknownFields2.build();
            makeExtensionsImmutable();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return JYUbtPb.internal_static_DataRequest_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return JYUbtPb.internal_static_DataRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(DataRequest.class, Builder.class);
        }

        @Override
        public List<LoggerModel> getInfoList() {
            return this.info_;
        }

        @Override
        public List<? extends LoggerModelOrBuilder> getInfoOrBuilderList() {
            return this.info_;
        }

        @Override
        public int getInfoCount() {
            return this.info_.size();
        }

        @Override
        public LoggerModel getInfo(int index) {
            return this.info_.get(index);
        }

        @Override
        public LoggerModelOrBuilder getInfoOrBuilder(int index) {
            return this.info_.get(index);
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            for (int i = 0; i < this.info_.size(); i++) {
                output.writeMessage(1, this.info_.get(i));
            }
            this.unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }
            int size2 = 0;
            for (int i = 0; i < this.info_.size(); i++) {
                size2 += CodedOutputStream.computeMessageSize(1, this.info_.get(i));
            }
            int size3 = size2 + this.unknownFields.getSerializedSize();
            this.memoizedSize = size3;
            return size3;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof DataRequest)) {
                return super.equals(obj);
            }
            DataRequest other = (DataRequest) obj;
            if (!getInfoList().equals(other.getInfoList()) || !this.unknownFields.equals(other.unknownFields)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int h;
            int i = this.memoizedHashCode;
            if (i != 0) {
                return i;
            }
            int h2 = 779 + getDescriptor().hashCode();
            if (getInfoCount() > 0) {
                h = (((h2 * 37) + 1) * 53) + getInfoList().hashCode();
            } else {
                h = h2;
            }
            int h3 = (h * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = h3;
            return h3;
        }

        public static DataRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static DataRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static DataRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static DataRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static DataRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static DataRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static DataRequest parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static DataRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static DataRequest parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static DataRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static DataRequest parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static DataRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(DataRequest prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            if (this == DEFAULT_INSTANCE) {
                return new Builder();
            }
            return new Builder().mergeFrom(this);
        }

        @Override
        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        public static DataRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<DataRequest> parser() {
            return PARSER;
        }

        @Override
        public Parser<DataRequest> getParserForType() {
            return PARSER;
        }

        @Override
        public DataRequest getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements DataRequestOrBuilder {
            private int bitField0_;
            private RepeatedFieldBuilderV3<LoggerModel, LoggerModel.Builder, LoggerModelOrBuilder> infoBuilder_;
            private List<LoggerModel> info_ = Collections.emptyList();

            public static final Descriptors.Descriptor getDescriptor() {
                return JYUbtPb.internal_static_DataRequest_descriptor;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return JYUbtPb.internal_static_DataRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(DataRequest.class, Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (DataRequest.alwaysUseFieldBuilders) {
                    getInfoFieldBuilder();
                }
            }

            @Override
            public Builder clear() {
                super.clear();
                RepeatedFieldBuilderV3<LoggerModel, LoggerModel.Builder, LoggerModelOrBuilder> repeatedFieldBuilderV3 = this.infoBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    this.info_ = Collections.emptyList();
                    this.bitField0_ &= -2;
                } else {
                    repeatedFieldBuilderV3.clear();
                }
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return JYUbtPb.internal_static_DataRequest_descriptor;
            }

            @Override
            public DataRequest getDefaultInstanceForType() {
                return DataRequest.getDefaultInstance();
            }

            @Override
            public DataRequest build() {
                DataRequest result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            @Override
            public DataRequest buildPartial() {
                DataRequest result = new DataRequest(this);
                int i = this.bitField0_;
                RepeatedFieldBuilderV3<LoggerModel, LoggerModel.Builder, LoggerModelOrBuilder> repeatedFieldBuilderV3 = this.infoBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    if ((i & 1) != 0) {
                        this.info_ = Collections.unmodifiableList(this.info_);
                        this.bitField0_ &= -2;
                    }
                    result.info_ = this.info_;
                } else {
                    result.info_ = repeatedFieldBuilderV3.build();
                }
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return (Builder) super.clone();
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.setField(field, value);
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof DataRequest) {
                    return mergeFrom((DataRequest) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(DataRequest other) {
                if (other == DataRequest.getDefaultInstance()) {
                    return this;
                }
                if (this.infoBuilder_ == null) {
                    if (!other.info_.isEmpty()) {
                        if (this.info_.isEmpty()) {
                            this.info_ = other.info_;
                            this.bitField0_ &= -2;
                        } else {
                            ensureInfoIsMutable();
                            this.info_.addAll(other.info_);
                        }
                        onChanged();
                    }
                } else if (!other.info_.isEmpty()) {
                    if (this.infoBuilder_.isEmpty()) {
                        this.infoBuilder_.dispose();
                        this.infoBuilder_ = null;
                        this.info_ = other.info_;
                        this.bitField0_ &= -2;
                        this.infoBuilder_ = DataRequest.alwaysUseFieldBuilders ? getInfoFieldBuilder() : null;
                    } else {
                        this.infoBuilder_.addAllMessages(other.info_);
                    }
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                DataRequest parsedMessage = null;
                try {
                    parsedMessage = DataRequest.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (DataRequest) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private void ensureInfoIsMutable() {
                if ((this.bitField0_ & 1) == 0) {
                    this.info_ = new ArrayList<>(this.info_);
                    this.bitField0_ |= 1;
                }
            }

            @Override
            public List<LoggerModel> getInfoList() {
                RepeatedFieldBuilderV3<LoggerModel, LoggerModel.Builder, LoggerModelOrBuilder> repeatedFieldBuilderV3 = this.infoBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    return Collections.unmodifiableList(this.info_);
                }
                return repeatedFieldBuilderV3.getMessageList();
            }

            @Override
            public int getInfoCount() {
                RepeatedFieldBuilderV3<LoggerModel, LoggerModel.Builder, LoggerModelOrBuilder> repeatedFieldBuilderV3 = this.infoBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    return this.info_.size();
                }
                return repeatedFieldBuilderV3.getCount();
            }

            @Override
            public LoggerModel getInfo(int index) {
                RepeatedFieldBuilderV3<LoggerModel, LoggerModel.Builder, LoggerModelOrBuilder> repeatedFieldBuilderV3 = this.infoBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    return this.info_.get(index);
                }
                return repeatedFieldBuilderV3.getMessage(index);
            }

            public Builder setInfo(int index, LoggerModel value) {
                RepeatedFieldBuilderV3<LoggerModel, LoggerModel.Builder, LoggerModelOrBuilder> repeatedFieldBuilderV3 = this.infoBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    Objects.requireNonNull(value);
                    ensureInfoIsMutable();
                    this.info_.set(index, value);
                    onChanged();
                } else {
                    repeatedFieldBuilderV3.setMessage(index, value);
                }
                return this;
            }

            public Builder setInfo(int index, LoggerModel.Builder builderForValue) {
                RepeatedFieldBuilderV3<LoggerModel, LoggerModel.Builder, LoggerModelOrBuilder> repeatedFieldBuilderV3 = this.infoBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    ensureInfoIsMutable();
                    this.info_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    repeatedFieldBuilderV3.setMessage(index, builderForValue.build());
                }
                return this;
            }

            public Builder addInfo(LoggerModel value) {
                RepeatedFieldBuilderV3<LoggerModel, LoggerModel.Builder, LoggerModelOrBuilder> repeatedFieldBuilderV3 = this.infoBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    Objects.requireNonNull(value);
                    ensureInfoIsMutable();
                    this.info_.add(value);
                    onChanged();
                } else {
                    repeatedFieldBuilderV3.addMessage(value);
                }
                return this;
            }

            public Builder addInfo(int index, LoggerModel value) {
                RepeatedFieldBuilderV3<LoggerModel, LoggerModel.Builder, LoggerModelOrBuilder> repeatedFieldBuilderV3 = this.infoBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    Objects.requireNonNull(value);
                    ensureInfoIsMutable();
                    this.info_.add(index, value);
                    onChanged();
                } else {
                    repeatedFieldBuilderV3.addMessage(index, value);
                }
                return this;
            }

            public Builder addInfo(LoggerModel.Builder builderForValue) {
                RepeatedFieldBuilderV3<LoggerModel, LoggerModel.Builder, LoggerModelOrBuilder> repeatedFieldBuilderV3 = this.infoBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    ensureInfoIsMutable();
                    this.info_.add(builderForValue.build());
                    onChanged();
                } else {
                    repeatedFieldBuilderV3.addMessage(builderForValue.build());
                }
                return this;
            }

            public Builder addInfo(int index, LoggerModel.Builder builderForValue) {
                RepeatedFieldBuilderV3<LoggerModel, LoggerModel.Builder, LoggerModelOrBuilder> repeatedFieldBuilderV3 = this.infoBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    ensureInfoIsMutable();
                    this.info_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    repeatedFieldBuilderV3.addMessage(index, builderForValue.build());
                }
                return this;
            }

            public Builder addAllInfo(Iterable<? extends LoggerModel> values) {
                RepeatedFieldBuilderV3<LoggerModel, LoggerModel.Builder, LoggerModelOrBuilder> repeatedFieldBuilderV3 = this.infoBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    ensureInfoIsMutable();
                    AbstractMessageLite.Builder.addAll(values, this.info_);
                    onChanged();
                } else {
                    repeatedFieldBuilderV3.addAllMessages(values);
                }
                return this;
            }

            public Builder clearInfo() {
                RepeatedFieldBuilderV3<LoggerModel, LoggerModel.Builder, LoggerModelOrBuilder> repeatedFieldBuilderV3 = this.infoBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    this.info_ = Collections.emptyList();
                    this.bitField0_ &= -2;
                    onChanged();
                } else {
                    repeatedFieldBuilderV3.clear();
                }
                return this;
            }

            public Builder removeInfo(int index) {
                RepeatedFieldBuilderV3<LoggerModel, LoggerModel.Builder, LoggerModelOrBuilder> repeatedFieldBuilderV3 = this.infoBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    ensureInfoIsMutable();
                    this.info_.remove(index);
                    onChanged();
                } else {
                    repeatedFieldBuilderV3.remove(index);
                }
                return this;
            }

            public LoggerModel.Builder getInfoBuilder(int index) {
                return getInfoFieldBuilder().getBuilder(index);
            }

            @Override
            public LoggerModelOrBuilder getInfoOrBuilder(int index) {
                RepeatedFieldBuilderV3<LoggerModel, LoggerModel.Builder, LoggerModelOrBuilder> repeatedFieldBuilderV3 = this.infoBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    return this.info_.get(index);
                }
                return repeatedFieldBuilderV3.getMessageOrBuilder(index);
            }

            @Override
            public List<? extends LoggerModelOrBuilder> getInfoOrBuilderList() {
                RepeatedFieldBuilderV3<LoggerModel, LoggerModel.Builder, LoggerModelOrBuilder> repeatedFieldBuilderV3 = this.infoBuilder_;
                if (repeatedFieldBuilderV3 != null) {
                    return repeatedFieldBuilderV3.getMessageOrBuilderList();
                }
                return Collections.unmodifiableList(this.info_);
            }

            public LoggerModel.Builder addInfoBuilder() {
                return getInfoFieldBuilder().addBuilder(LoggerModel.getDefaultInstance());
            }

            public LoggerModel.Builder addInfoBuilder(int index) {
                return getInfoFieldBuilder().addBuilder(index, LoggerModel.getDefaultInstance());
            }

            public List<LoggerModel.Builder> getInfoBuilderList() {
                return getInfoFieldBuilder().getBuilderList();
            }

            private RepeatedFieldBuilderV3<LoggerModel, LoggerModel.Builder, LoggerModelOrBuilder> getInfoFieldBuilder() {
                if (this.infoBuilder_ == null) {
                    RepeatedFieldBuilderV3<LoggerModel, LoggerModel.Builder, LoggerModelOrBuilder> repeatedFieldBuilderV3 = new RepeatedFieldBuilderV3<>(this.info_, (this.bitField0_ & 1) != 0, getParentForChildren(), isClean());
                    this.infoBuilder_ = repeatedFieldBuilderV3;
                    this.info_ = null;
                }
                return this.infoBuilder_;
            }

            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.setUnknownFields(unknownFields);
            }

            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }
        }
    }

    public interface DataRequestOrBuilder extends MessageOrBuilder {
        LoggerModel getInfo(int index);

        int getInfoCount();

        List<LoggerModel> getInfoList();

        LoggerModelOrBuilder getInfoOrBuilder(int index);

        List<? extends LoggerModelOrBuilder> getInfoOrBuilderList();
    }

    public static final class LoggerModel extends GeneratedMessageV3 implements LoggerModelOrBuilder {
        public static final int BASEPARAMS_FIELD_NUMBER = 5;
        public static final int EXTRATYPE_FIELD_NUMBER = 6;
        public static final int INFO_FIELD_NUMBER = 4;
        public static final int LOGERTYPE_FIELD_NUMBER = 1;
        public static final int LOGID_FIELD_NUMBER = 3;
        public static final int TIMESTAMP_FIELD_NUMBER = 2;
        private static final long serialVersionUID = 0;
        private MapField<String, String> baseparams_;
        private volatile Object extraType_;
        private volatile Object logerType_;
        private volatile Object logid_;
        private byte memoizedIsInitialized;
        private Any info_;
        private Timestamp timestamp_;
        private static final LoggerModel DEFAULT_INSTANCE = new LoggerModel();
        private static final Parser<LoggerModel> PARSER = new AbstractParser<LoggerModel>() {

            @Override
            public LoggerModel parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new LoggerModel(input, extensionRegistry);
            }
        };

        private LoggerModel(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private LoggerModel() {
            this.memoizedIsInitialized = -1;
            this.logerType_ = "";
            this.logid_ = "";
            this.extraType_ = "";
        }

        @Override
        protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new LoggerModel();
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private LoggerModel(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            do {
                try {
                    try {
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            this.logerType_ = input.readStringRequireUtf8();
                        } else if (tag == 18) {
                            Timestamp.Builder subBuilder = this.timestamp_ != null ? this.timestamp_.toBuilder() : null;
                            Timestamp timestamp = (Timestamp) input.readMessage(Timestamp.parser(), extensionRegistry);
                            this.timestamp_ = timestamp;
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(timestamp);
                                this.timestamp_ = subBuilder.buildPartial();
                            }
                        } else if (tag == 26) {
                            this.logid_ = input.readStringRequireUtf8();
                        } else if (tag == 34) {
                            Any.Builder subBuilder2 = this.info_ != null ? this.info_.toBuilder() : null;
                            Any any = (Any) input.readMessage(Any.parser(), extensionRegistry);
                            this.info_ = any;
                            if (subBuilder2 != null) {
                                subBuilder2.mergeFrom(any);
                                this.info_ = subBuilder2.buildPartial();
                            }
                        } else if (tag == 42) {
                            if ((mutable_bitField0_ & 1) == 0) {
                                this.baseparams_ = MapField.newMapField(BaseparamsDefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 1;
                            }
                            MapEntry<String, String> baseparams = input.readMessage(BaseparamsDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
                            this.baseparams_.getMutableMap().put(baseparams.getKey(), baseparams.getValue());
                        } else if (tag != 50) {
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                        } else {
                            this.extraType_ = input.readStringRequireUtf8();
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e2) {
                        throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
                    }
                } catch (Throwable th) {
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw th;
                }
            } while (!done);
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return JYUbtPb.internal_static_LoggerModel_descriptor;
        }

        @Override
        protected MapField internalGetMapField(int number) {
            if (number == 5) {
                return internalGetBaseparams();
            }
            throw new RuntimeException("Invalid map field number: " + number);
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return JYUbtPb.internal_static_LoggerModel_fieldAccessorTable.ensureFieldAccessorsInitialized(LoggerModel.class, Builder.class);
        }

        @Override
        public String getLogerType() {
            Object ref = this.logerType_;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.logerType_ = s;
            return s;
        }

        @Override
        public ByteString getLogerTypeBytes() {
            Object ref = this.logerType_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.logerType_ = b;
            return b;
        }

        @Override
        public boolean hasTimestamp() {
            return this.timestamp_ != null;
        }

        @Override
        public Timestamp getTimestamp() {
            Timestamp timestamp = this.timestamp_;
            return timestamp == null ? Timestamp.getDefaultInstance() : timestamp;
        }

        @Override
        public TimestampOrBuilder getTimestampOrBuilder() {
            return getTimestamp();
        }

        @Override
        public String getLogid() {
            Object ref = this.logid_;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.logid_ = s;
            return s;
        }

        @Override
        public ByteString getLogidBytes() {
            Object ref = this.logid_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.logid_ = b;
            return b;
        }

        @Override
        public boolean hasInfo() {
            return this.info_ != null;
        }

        @Override
        public Any getInfo() {
            Any any = this.info_;
            return any == null ? Any.getDefaultInstance() : any;
        }

        @Override
        public AnyOrBuilder getInfoOrBuilder() {
            return getInfo();
        }

        private MapField<String, String> internalGetBaseparams() {
            MapField<String, String> mapField = this.baseparams_;
            return mapField == null ? MapField.emptyMapField(BaseparamsDefaultEntryHolder.defaultEntry) : mapField;
        }

        @Override
        public int getBaseparamsCount() {
            return internalGetBaseparams().getMap().size();
        }

        @Override
        public boolean containsBaseparams(String key) {
            Objects.requireNonNull(key);
            return internalGetBaseparams().getMap().containsKey(key);
        }

        @Override
        @Deprecated
        public Map<String, String> getBaseparams() {
            return getBaseparamsMap();
        }

        @Override
        public Map<String, String> getBaseparamsMap() {
            return internalGetBaseparams().getMap();
        }

        @Override
        public String getBaseparamsOrDefault(String key, String defaultValue) {
            Objects.requireNonNull(key);
            Map<String, String> map = internalGetBaseparams().getMap();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        @Override
        public String getBaseparamsOrThrow(String key) {
            Objects.requireNonNull(key);
            Map<String, String> map = internalGetBaseparams().getMap();
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new IllegalArgumentException();
        }

        @Override
        public String getExtraType() {
            Object ref = this.extraType_;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.extraType_ = s;
            return s;
        }

        @Override
        public ByteString getExtraTypeBytes() {
            Object ref = this.extraType_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.extraType_ = b;
            return b;
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!getLogerTypeBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.logerType_);
            }
            if (this.timestamp_ != null) {
                output.writeMessage(2, getTimestamp());
            }
            if (!getLogidBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, this.logid_);
            }
            if (this.info_ != null) {
                output.writeMessage(4, getInfo());
            }
            GeneratedMessageV3.serializeStringMapTo(output, internalGetBaseparams(), BaseparamsDefaultEntryHolder.defaultEntry, 5);
            if (!getExtraTypeBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 6, this.extraType_);
            }
            this.unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size2 = this.memoizedSize;
            if (size2 != -1) {
                return size2;
            }
            int size3 = 0;
            if (!getLogerTypeBytes().isEmpty()) {
                size3 = 0 + GeneratedMessageV3.computeStringSize(1, this.logerType_);
            }
            if (this.timestamp_ != null) {
                size3 += CodedOutputStream.computeMessageSize(2, getTimestamp());
            }
            if (!getLogidBytes().isEmpty()) {
                size3 += GeneratedMessageV3.computeStringSize(3, this.logid_);
            }
            if (this.info_ != null) {
                size3 += CodedOutputStream.computeMessageSize(4, getInfo());
            }
            for (Map.Entry<String, String> entry : internalGetBaseparams().getMap().entrySet()) {
                size3 += CodedOutputStream.computeMessageSize(5, BaseparamsDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(entry.getKey()).setValue(entry.getValue()).build());
            }
            if (!getExtraTypeBytes().isEmpty()) {
                size3 += GeneratedMessageV3.computeStringSize(6, this.extraType_);
            }
            int size = size3 + this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof LoggerModel)) {
                return super.equals(obj);
            }
            LoggerModel other = (LoggerModel) obj;
            if (!getLogerType().equals(other.getLogerType()) || hasTimestamp() != other.hasTimestamp()) {
                return false;
            }
            if ((hasTimestamp() && !getTimestamp().equals(other.getTimestamp())) || !getLogid().equals(other.getLogid()) || hasInfo() != other.hasInfo()) {
                return false;
            }
            if ((hasInfo() && !getInfo().equals(other.getInfo())) || !internalGetBaseparams().equals(other.internalGetBaseparams()) || !getExtraType().equals(other.getExtraType()) || !this.unknownFields.equals(other.unknownFields)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int hash;
            int i = this.memoizedHashCode;
            if (i != 0) {
                return i;
            }
            int hash2 = 779 + getDescriptor().hashCode();
            int hash3 = (((hash2 * 37) + 1) * 53) + getLogerType().hashCode();
            if (hasTimestamp()) {
                hash3 = (((hash3 * 37) + 2) * 53) + getTimestamp().hashCode();
            }
            int hash4 = (((hash3 * 37) + 3) * 53) + getLogid().hashCode();
            if (hasInfo()) {
                hash4 = (((hash4 * 37) + 4) * 53) + getInfo().hashCode();
            }
            if (!internalGetBaseparams().getMap().isEmpty()) {
                hash = (((hash4 * 37) + 5) * 53) + internalGetBaseparams().hashCode();
            } else {
                hash = hash4;
            }
            int hash5 = (((hash * 37) + 6) * 53) + getExtraType().hashCode();
            int hash6 = (hash5 * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = hash6;
            return hash6;
        }

        public static LoggerModel parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static LoggerModel parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static LoggerModel parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static LoggerModel parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static LoggerModel parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static LoggerModel parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static LoggerModel parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static LoggerModel parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static LoggerModel parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static LoggerModel parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static LoggerModel parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static LoggerModel parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(LoggerModel prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            if (this == DEFAULT_INSTANCE) {
                return new Builder();
            }
            return new Builder().mergeFrom(this);
        }

        @Override
        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        public static LoggerModel getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<LoggerModel> parser() {
            return PARSER;
        }

        @Override
        public Parser<LoggerModel> getParserForType() {
            return PARSER;
        }

        @Override
        public LoggerModel getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements LoggerModelOrBuilder {
            private MapField<String, String> baseparams_;
            private int bitField0_;
            private SingleFieldBuilderV3<Any, Any.Builder, AnyOrBuilder> infoBuilder_;
            private Any info_;
            private Object logerType_ = "";
            private Object logid_ = "";
            private Object extraType_ = "";
            private SingleFieldBuilderV3<Timestamp, Timestamp.Builder, TimestampOrBuilder> timestampBuilder_;
            private Timestamp timestamp_;

            public static final Descriptors.Descriptor getDescriptor() {
                return JYUbtPb.internal_static_LoggerModel_descriptor;
            }

            @Override
            protected MapField internalGetMapField(int number) {
                if (number == 5) {
                    return internalGetBaseparams();
                }
                throw new RuntimeException("Invalid map field number: " + number);
            }

            @Override
            protected MapField internalGetMutableMapField(int number) {
                if (number == 5) {
                    return internalGetMutableBaseparams();
                }
                throw new RuntimeException("Invalid map field number: " + number);
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return JYUbtPb.internal_static_LoggerModel_fieldAccessorTable.ensureFieldAccessorsInitialized(LoggerModel.class, Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (LoggerModel.alwaysUseFieldBuilders) {
                }
            }

            @Override
            public Builder clear() {
                super.clear();
                this.logerType_ = "";
                if (this.timestampBuilder_ == null) {
                    this.timestamp_ = null;
                } else {
                    this.timestamp_ = null;
                    this.timestampBuilder_ = null;
                }
                this.logid_ = "";
                if (this.infoBuilder_ == null) {
                    this.info_ = null;
                } else {
                    this.info_ = null;
                    this.infoBuilder_ = null;
                }
                internalGetMutableBaseparams().clear();
                this.extraType_ = "";
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return JYUbtPb.internal_static_LoggerModel_descriptor;
            }

            @Override
            public LoggerModel getDefaultInstanceForType() {
                return LoggerModel.getDefaultInstance();
            }

            @Override
            public LoggerModel build() {
                LoggerModel result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            @Override
            public LoggerModel buildPartial() {
                LoggerModel result = new LoggerModel(this);
                result.logerType_ = this.logerType_;
                SingleFieldBuilderV3<Timestamp, Timestamp.Builder, TimestampOrBuilder> singleFieldBuilderV3 = this.timestampBuilder_;
                if (singleFieldBuilderV3 == null) {
                    result.timestamp_ = this.timestamp_;
                } else {
                    result.timestamp_ = singleFieldBuilderV3.build();
                }
                result.logid_ = this.logid_;
                SingleFieldBuilderV3<Any, Any.Builder, AnyOrBuilder> singleFieldBuilderV32 = this.infoBuilder_;
                if (singleFieldBuilderV32 == null) {
                    result.info_ = this.info_;
                } else {
                    result.info_ = singleFieldBuilderV32.build();
                }
                result.baseparams_ = internalGetBaseparams();
                result.baseparams_.makeImmutable();
                result.extraType_ = this.extraType_;
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return (Builder) super.clone();
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.setField(field, value);
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof LoggerModel) {
                    return mergeFrom((LoggerModel) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(LoggerModel other) {
                if (other == LoggerModel.getDefaultInstance()) {
                    return this;
                }
                if (!other.getLogerType().isEmpty()) {
                    this.logerType_ = other.logerType_;
                    onChanged();
                }
                if (other.hasTimestamp()) {
                    mergeTimestamp(other.getTimestamp());
                }
                if (!other.getLogid().isEmpty()) {
                    this.logid_ = other.logid_;
                    onChanged();
                }
                if (other.hasInfo()) {
                    mergeInfo(other.getInfo());
                }
                internalGetMutableBaseparams().mergeFrom(other.internalGetBaseparams());
                if (!other.getExtraType().isEmpty()) {
                    this.extraType_ = other.extraType_;
                    onChanged();
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                LoggerModel parsedMessage = null;
                try {
                    parsedMessage = LoggerModel.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (LoggerModel) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public String getLogerType() {
                Object ref = this.logerType_;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String s = ((ByteString) ref).toStringUtf8();
                this.logerType_ = s;
                return s;
            }

            @Override
            public ByteString getLogerTypeBytes() {
                Object ref = this.logerType_;
                if (!(ref instanceof String)) {
                    return (ByteString) ref;
                }
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.logerType_ = b;
                return b;
            }

            public Builder setLogerType(String value) {
                Objects.requireNonNull(value);
                this.logerType_ = value;
                onChanged();
                return this;
            }

            public Builder clearLogerType() {
                this.logerType_ = LoggerModel.getDefaultInstance().getLogerType();
                onChanged();
                return this;
            }

            public Builder setLogerTypeBytes(ByteString value) {
                Objects.requireNonNull(value);
                LoggerModel.checkByteStringIsUtf8(value);
                this.logerType_ = value;
                onChanged();
                return this;
            }

            @Override
            public boolean hasTimestamp() {
                return (this.timestampBuilder_ == null && this.timestamp_ == null) ? false : true;
            }

            @Override
            public Timestamp getTimestamp() {
                SingleFieldBuilderV3<Timestamp, Timestamp.Builder, TimestampOrBuilder> singleFieldBuilderV3 = this.timestampBuilder_;
                if (singleFieldBuilderV3 == null) {
                    Timestamp timestamp = this.timestamp_;
                    return timestamp == null ? Timestamp.getDefaultInstance() : timestamp;
                }
                return singleFieldBuilderV3.getMessage();
            }

            public Builder setTimestamp(Timestamp value) {
                SingleFieldBuilderV3<Timestamp, Timestamp.Builder, TimestampOrBuilder> singleFieldBuilderV3 = this.timestampBuilder_;
                if (singleFieldBuilderV3 == null) {
                    Objects.requireNonNull(value);
                    this.timestamp_ = value;
                    onChanged();
                } else {
                    singleFieldBuilderV3.setMessage(value);
                }
                return this;
            }

            public Builder setTimestamp(Timestamp.Builder builderForValue) {
                SingleFieldBuilderV3<Timestamp, Timestamp.Builder, TimestampOrBuilder> singleFieldBuilderV3 = this.timestampBuilder_;
                if (singleFieldBuilderV3 == null) {
                    this.timestamp_ = builderForValue.build();
                    onChanged();
                } else {
                    singleFieldBuilderV3.setMessage(builderForValue.build());
                }
                return this;
            }

            public Builder mergeTimestamp(Timestamp value) {
                SingleFieldBuilderV3<Timestamp, Timestamp.Builder, TimestampOrBuilder> singleFieldBuilderV3 = this.timestampBuilder_;
                if (singleFieldBuilderV3 == null) {
                    Timestamp timestamp = this.timestamp_;
                    if (timestamp != null) {
                        this.timestamp_ = Timestamp.newBuilder(timestamp).mergeFrom(value).buildPartial();
                    } else {
                        this.timestamp_ = value;
                    }
                    onChanged();
                } else {
                    singleFieldBuilderV3.mergeFrom(value);
                }
                return this;
            }

            public Builder clearTimestamp() {
                if (this.timestampBuilder_ == null) {
                    this.timestamp_ = null;
                    onChanged();
                } else {
                    this.timestamp_ = null;
                    this.timestampBuilder_ = null;
                }
                return this;
            }

            public Timestamp.Builder getTimestampBuilder() {
                onChanged();
                return (Timestamp.Builder) getTimestampFieldBuilder().getBuilder();
            }

            @Override
            public TimestampOrBuilder getTimestampOrBuilder() {
                SingleFieldBuilderV3<Timestamp, Timestamp.Builder, TimestampOrBuilder> singleFieldBuilderV3 = this.timestampBuilder_;
                if (singleFieldBuilderV3 != null) {
                    return singleFieldBuilderV3.getMessageOrBuilder();
                }
                Timestamp timestamp = this.timestamp_;
                return timestamp == null ? Timestamp.getDefaultInstance() : timestamp;
            }

            private SingleFieldBuilderV3<Timestamp, Timestamp.Builder, TimestampOrBuilder> getTimestampFieldBuilder() {
                if (this.timestampBuilder_ == null) {
                    this.timestampBuilder_ = new SingleFieldBuilderV3<>(getTimestamp(), getParentForChildren(), isClean());
                    this.timestamp_ = null;
                }
                return this.timestampBuilder_;
            }

            @Override
            public String getLogid() {
                Object ref = this.logid_;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String s = ((ByteString) ref).toStringUtf8();
                this.logid_ = s;
                return s;
            }

            @Override
            public ByteString getLogidBytes() {
                Object ref = this.logid_;
                if (!(ref instanceof String)) {
                    return (ByteString) ref;
                }
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.logid_ = b;
                return b;
            }

            public Builder setLogid(String value) {
                Objects.requireNonNull(value);
                this.logid_ = value;
                onChanged();
                return this;
            }

            public Builder clearLogid() {
                this.logid_ = LoggerModel.getDefaultInstance().getLogid();
                onChanged();
                return this;
            }

            public Builder setLogidBytes(ByteString value) {
                Objects.requireNonNull(value);
                LoggerModel.checkByteStringIsUtf8(value);
                this.logid_ = value;
                onChanged();
                return this;
            }

            @Override
            public boolean hasInfo() {
                return (this.infoBuilder_ == null && this.info_ == null) ? false : true;
            }

            @Override
            public Any getInfo() {
                SingleFieldBuilderV3<Any, Any.Builder, AnyOrBuilder> singleFieldBuilderV3 = this.infoBuilder_;
                if (singleFieldBuilderV3 == null) {
                    Any any = this.info_;
                    return any == null ? Any.getDefaultInstance() : any;
                }
                return singleFieldBuilderV3.getMessage();
            }

            public Builder setInfo(Any value) {
                SingleFieldBuilderV3<Any, Any.Builder, AnyOrBuilder> singleFieldBuilderV3 = this.infoBuilder_;
                if (singleFieldBuilderV3 == null) {
                    Objects.requireNonNull(value);
                    this.info_ = value;
                    onChanged();
                } else {
                    singleFieldBuilderV3.setMessage(value);
                }
                return this;
            }

            public Builder setInfo(Any.Builder builderForValue) {
                SingleFieldBuilderV3<Any, Any.Builder, AnyOrBuilder> singleFieldBuilderV3 = this.infoBuilder_;
                if (singleFieldBuilderV3 == null) {
                    this.info_ = builderForValue.build();
                    onChanged();
                } else {
                    singleFieldBuilderV3.setMessage(builderForValue.build());
                }
                return this;
            }

            public Builder mergeInfo(Any value) {
                SingleFieldBuilderV3<Any, Any.Builder, AnyOrBuilder> singleFieldBuilderV3 = this.infoBuilder_;
                if (singleFieldBuilderV3 == null) {
                    Any any = this.info_;
                    if (any != null) {
                        this.info_ = Any.newBuilder(any).mergeFrom(value).buildPartial();
                    } else {
                        this.info_ = value;
                    }
                    onChanged();
                } else {
                    singleFieldBuilderV3.mergeFrom(value);
                }
                return this;
            }

            public Builder clearInfo() {
                if (this.infoBuilder_ == null) {
                    this.info_ = null;
                    onChanged();
                } else {
                    this.info_ = null;
                    this.infoBuilder_ = null;
                }
                return this;
            }

            public Any.Builder getInfoBuilder() {
                onChanged();
                return (Any.Builder) getInfoFieldBuilder().getBuilder();
            }

            @Override
            public AnyOrBuilder getInfoOrBuilder() {
                SingleFieldBuilderV3<Any, Any.Builder, AnyOrBuilder> singleFieldBuilderV3 = this.infoBuilder_;
                if (singleFieldBuilderV3 != null) {
                    return singleFieldBuilderV3.getMessageOrBuilder();
                }
                Any any = this.info_;
                return any == null ? Any.getDefaultInstance() : any;
            }

            private SingleFieldBuilderV3<Any, Any.Builder, AnyOrBuilder> getInfoFieldBuilder() {
                if (this.infoBuilder_ == null) {
                    this.infoBuilder_ = new SingleFieldBuilderV3<>(getInfo(), getParentForChildren(), isClean());
                    this.info_ = null;
                }
                return this.infoBuilder_;
            }

            private MapField<String, String> internalGetBaseparams() {
                MapField<String, String> mapField = this.baseparams_;
                return mapField == null ? MapField.emptyMapField(BaseparamsDefaultEntryHolder.defaultEntry) : mapField;
            }

            private MapField<String, String> internalGetMutableBaseparams() {
                onChanged();
                if (this.baseparams_ == null) {
                    this.baseparams_ = MapField.newMapField(BaseparamsDefaultEntryHolder.defaultEntry);
                }
                if (!this.baseparams_.isMutable()) {
                    this.baseparams_ = this.baseparams_.copy();
                }
                return this.baseparams_;
            }

            @Override
            public int getBaseparamsCount() {
                return internalGetBaseparams().getMap().size();
            }

            @Override
            public boolean containsBaseparams(String key) {
                Objects.requireNonNull(key);
                return internalGetBaseparams().getMap().containsKey(key);
            }

            @Override
            @Deprecated
            public Map<String, String> getBaseparams() {
                return getBaseparamsMap();
            }

            @Override
            public Map<String, String> getBaseparamsMap() {
                return internalGetBaseparams().getMap();
            }

            @Override
            public String getBaseparamsOrDefault(String key, String defaultValue) {
                Objects.requireNonNull(key);
                Map<String, String> map = internalGetBaseparams().getMap();
                return map.containsKey(key) ? map.get(key) : defaultValue;
            }

            @Override
            public String getBaseparamsOrThrow(String key) {
                Objects.requireNonNull(key);
                Map<String, String> map = internalGetBaseparams().getMap();
                if (map.containsKey(key)) {
                    return map.get(key);
                }
                throw new IllegalArgumentException();
            }

            public Builder clearBaseparams() {
                internalGetMutableBaseparams().getMutableMap().clear();
                return this;
            }

            public Builder removeBaseparams(String key) {
                Objects.requireNonNull(key);
                internalGetMutableBaseparams().getMutableMap().remove(key);
                return this;
            }

            @Deprecated
            public Map<String, String> getMutableBaseparams() {
                return internalGetMutableBaseparams().getMutableMap();
            }

            public Builder putBaseparams(String key, String value) {
                Objects.requireNonNull(key);
                Objects.requireNonNull(value);
                internalGetMutableBaseparams().getMutableMap().put(key, value);
                return this;
            }

            public Builder putAllBaseparams(Map<String, String> values) {
                internalGetMutableBaseparams().getMutableMap().putAll(values);
                return this;
            }

            @Override
            public String getExtraType() {
                Object ref = this.extraType_;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String s = ((ByteString) ref).toStringUtf8();
                this.extraType_ = s;
                return s;
            }

            @Override
            public ByteString getExtraTypeBytes() {
                Object ref = this.extraType_;
                if (!(ref instanceof String)) {
                    return (ByteString) ref;
                }
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.extraType_ = b;
                return b;
            }

            public Builder setExtraType(String value) {
                Objects.requireNonNull(value);
                this.extraType_ = value;
                onChanged();
                return this;
            }

            public Builder clearExtraType() {
                this.extraType_ = LoggerModel.getDefaultInstance().getExtraType();
                onChanged();
                return this;
            }

            public Builder setExtraTypeBytes(ByteString value) {
                Objects.requireNonNull(value);
                LoggerModel.checkByteStringIsUtf8(value);
                this.extraType_ = value;
                onChanged();
                return this;
            }

            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.setUnknownFields(unknownFields);
            }

            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }
        }

        private static final class BaseparamsDefaultEntryHolder {
            static final MapEntry<String, String> defaultEntry = MapEntry.newDefaultInstance(JYUbtPb.internal_static_LoggerModel_BaseparamsEntry_descriptor, WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");

            private BaseparamsDefaultEntryHolder() {
            }
        }
    }

    public interface LoggerModelOrBuilder extends MessageOrBuilder {
        boolean containsBaseparams(String key);

        @Deprecated
        Map<String, String> getBaseparams();

        int getBaseparamsCount();

        Map<String, String> getBaseparamsMap();

        String getBaseparamsOrDefault(String key, String defaultValue);

        String getBaseparamsOrThrow(String key);

        String getExtraType();

        ByteString getExtraTypeBytes();

        Any getInfo();

        AnyOrBuilder getInfoOrBuilder();

        String getLogerType();

        ByteString getLogerTypeBytes();

        String getLogid();

        ByteString getLogidBytes();

        Timestamp getTimestamp();

        TimestampOrBuilder getTimestampOrBuilder();

        boolean hasInfo();

        boolean hasTimestamp();
    }

    public static final class TrackModel extends GeneratedMessageV3 implements TrackModelOrBuilder {
        public static final int BUSINESSINFO_FIELD_NUMBER = 7;
        public static final int DETAILPROPERTIES_FIELD_NUMBER = 4;
        public static final int EVENTID_FIELD_NUMBER = 3;
        public static final int EXTRAPROPERTIES_FIELD_NUMBER = 8;
        public static final int PTM_FIELD_NUMBER = 6;
        public static final int SEQUENCEID_FIELD_NUMBER = 2;
        public static final int SESSIONID_FIELD_NUMBER = 1;
        public static final int UTM_FIELD_NUMBER = 5;
        private static final long serialVersionUID = 0;
        private MapField<String, String> businessInfo_;
        private MapField<String, String> detailProperties_;
        private volatile Object eventId_;
        private MapField<String, String> extraProperties_;
        private byte memoizedIsInitialized;
        private MapField<String, String> ptm_;
        private volatile Object sequenceId_;
        private volatile Object sessionId_;
        private MapField<String, String> utm_;
        private static final TrackModel DEFAULT_INSTANCE = new TrackModel();
        private static final Parser<TrackModel> PARSER = new AbstractParser<TrackModel>() {

            @Override
            public TrackModel parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new TrackModel(input, extensionRegistry);
            }
        };

        private TrackModel(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private TrackModel() {
            this.memoizedIsInitialized = -1;
            this.sessionId_ = "";
            this.sequenceId_ = "";
            this.eventId_ = "";
        }

        @Override
        protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new TrackModel();
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private TrackModel(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            do {
                try {
                    try {
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            this.sessionId_ = input.readStringRequireUtf8();
                        } else if (tag == 18) {
                            this.sequenceId_ = input.readStringRequireUtf8();
                        } else if (tag == 26) {
                            this.eventId_ = input.readStringRequireUtf8();
                        } else if (tag != 34) {
                            if (tag != 42) {
                                if (tag != 50) {
                                    if (tag != 58) {
                                        if (tag != 66) {
                                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                                done = true;
                                            }
                                        } else {
                                            if ((mutable_bitField0_ & 16) == 0) {
                                                this.extraProperties_ = MapField.newMapField(ExtraPropertiesDefaultEntryHolder.defaultEntry);
                                                mutable_bitField0_ |= 16;
                                            }
                                            MapEntry<String, String> extraProperties = input.readMessage(ExtraPropertiesDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
                                            this.extraProperties_.getMutableMap().put(extraProperties.getKey(), extraProperties.getValue());
                                        }
                                    } else {
                                        if ((mutable_bitField0_ & 8) == 0) {
                                            this.businessInfo_ = MapField.newMapField(BusinessInfoDefaultEntryHolder.defaultEntry);
                                            mutable_bitField0_ |= 8;
                                        }
                                        MapEntry<String, String> businessInfo = input.readMessage(BusinessInfoDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
                                        this.businessInfo_.getMutableMap().put(businessInfo.getKey(), businessInfo.getValue());
                                    }
                                } else {
                                    if ((mutable_bitField0_ & 4) == 0) {
                                        this.ptm_ = MapField.newMapField(PtmDefaultEntryHolder.defaultEntry);
                                        mutable_bitField0_ |= 4;
                                    }
                                    MapEntry<String, String> ptm = input.readMessage(PtmDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
                                    this.ptm_.getMutableMap().put(ptm.getKey(), ptm.getValue());
                                }
                            } else {
                                if ((mutable_bitField0_ & 2) == 0) {
                                    this.utm_ = MapField.newMapField(UtmDefaultEntryHolder.defaultEntry);
                                    mutable_bitField0_ |= 2;
                                }
                                MapEntry<String, String> utm = input.readMessage(UtmDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
                                this.utm_.getMutableMap().put(utm.getKey(), utm.getValue());
                            }
                        } else {
                            if ((mutable_bitField0_ & 1) == 0) {
                                this.detailProperties_ = MapField.newMapField(DetailPropertiesDefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 1;
                            }
                            MapEntry<String, String> detailProperties = input.readMessage(DetailPropertiesDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
                            this.detailProperties_.getMutableMap().put(detailProperties.getKey(), detailProperties.getValue());
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e2) {
                        throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
                    }
                } catch (Throwable th) {
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw th;
                }
            } while (!done);
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return JYUbtPb.internal_static_TrackModel_descriptor;
        }

        @Override
        protected MapField internalGetMapField(int number) {
            if (number == 4) {
                return internalGetDetailProperties();
            }
            if (number == 5) {
                return internalGetUtm();
            }
            if (number == 6) {
                return internalGetPtm();
            }
            if (number == 7) {
                return internalGetBusinessInfo();
            }
            if (number == 8) {
                return internalGetExtraProperties();
            }
            throw new RuntimeException("Invalid map field number: " + number);
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return JYUbtPb.internal_static_TrackModel_fieldAccessorTable.ensureFieldAccessorsInitialized(TrackModel.class, Builder.class);
        }

        @Override
        public String getSessionId() {
            Object ref = this.sessionId_;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.sessionId_ = s;
            return s;
        }

        @Override
        public ByteString getSessionIdBytes() {
            Object ref = this.sessionId_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.sessionId_ = b;
            return b;
        }

        @Override
        public String getSequenceId() {
            Object ref = this.sequenceId_;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.sequenceId_ = s;
            return s;
        }

        @Override
        public ByteString getSequenceIdBytes() {
            Object ref = this.sequenceId_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.sequenceId_ = b;
            return b;
        }

        @Override
        public String getEventId() {
            Object ref = this.eventId_;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.eventId_ = s;
            return s;
        }

        @Override
        public ByteString getEventIdBytes() {
            Object ref = this.eventId_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.eventId_ = b;
            return b;
        }

        private MapField<String, String> internalGetDetailProperties() {
            MapField<String, String> mapField = this.detailProperties_;
            return mapField == null ? MapField.emptyMapField(DetailPropertiesDefaultEntryHolder.defaultEntry) : mapField;
        }

        @Override
        public int getDetailPropertiesCount() {
            return internalGetDetailProperties().getMap().size();
        }

        @Override
        public boolean containsDetailProperties(String key) {
            Objects.requireNonNull(key);
            return internalGetDetailProperties().getMap().containsKey(key);
        }

        @Override
        @Deprecated
        public Map<String, String> getDetailProperties() {
            return getDetailPropertiesMap();
        }

        @Override
        public Map<String, String> getDetailPropertiesMap() {
            return internalGetDetailProperties().getMap();
        }

        @Override
        public String getDetailPropertiesOrDefault(String key, String defaultValue) {
            Objects.requireNonNull(key);
            Map<String, String> map = internalGetDetailProperties().getMap();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        @Override
        public String getDetailPropertiesOrThrow(String key) {
            Objects.requireNonNull(key);
            Map<String, String> map = internalGetDetailProperties().getMap();
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new IllegalArgumentException();
        }

        private MapField<String, String> internalGetUtm() {
            MapField<String, String> mapField = this.utm_;
            return mapField == null ? MapField.emptyMapField(UtmDefaultEntryHolder.defaultEntry) : mapField;
        }

        @Override
        public int getUtmCount() {
            return internalGetUtm().getMap().size();
        }

        @Override
        public boolean containsUtm(String key) {
            Objects.requireNonNull(key);
            return internalGetUtm().getMap().containsKey(key);
        }

        @Override
        @Deprecated
        public Map<String, String> getUtm() {
            return getUtmMap();
        }

        @Override
        public Map<String, String> getUtmMap() {
            return internalGetUtm().getMap();
        }

        @Override
        public String getUtmOrDefault(String key, String defaultValue) {
            Objects.requireNonNull(key);
            Map<String, String> map = internalGetUtm().getMap();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        @Override
        public String getUtmOrThrow(String key) {
            Objects.requireNonNull(key);
            Map<String, String> map = internalGetUtm().getMap();
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new IllegalArgumentException();
        }

        private MapField<String, String> internalGetPtm() {
            MapField<String, String> mapField = this.ptm_;
            return mapField == null ? MapField.emptyMapField(PtmDefaultEntryHolder.defaultEntry) : mapField;
        }

        @Override
        public int getPtmCount() {
            return internalGetPtm().getMap().size();
        }

        @Override
        public boolean containsPtm(String key) {
            Objects.requireNonNull(key);
            return internalGetPtm().getMap().containsKey(key);
        }

        @Override
        @Deprecated
        public Map<String, String> getPtm() {
            return getPtmMap();
        }

        @Override
        public Map<String, String> getPtmMap() {
            return internalGetPtm().getMap();
        }

        @Override
        public String getPtmOrDefault(String key, String defaultValue) {
            Objects.requireNonNull(key);
            Map<String, String> map = internalGetPtm().getMap();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        @Override
        public String getPtmOrThrow(String key) {
            Objects.requireNonNull(key);
            Map<String, String> map = internalGetPtm().getMap();
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new IllegalArgumentException();
        }

        private MapField<String, String> internalGetBusinessInfo() {
            MapField<String, String> mapField = this.businessInfo_;
            return mapField == null ? MapField.emptyMapField(BusinessInfoDefaultEntryHolder.defaultEntry) : mapField;
        }

        @Override
        public int getBusinessInfoCount() {
            return internalGetBusinessInfo().getMap().size();
        }

        @Override
        public boolean containsBusinessInfo(String key) {
            Objects.requireNonNull(key);
            return internalGetBusinessInfo().getMap().containsKey(key);
        }

        @Override
        @Deprecated
        public Map<String, String> getBusinessInfo() {
            return getBusinessInfoMap();
        }

        @Override
        public Map<String, String> getBusinessInfoMap() {
            return internalGetBusinessInfo().getMap();
        }

        @Override
        public String getBusinessInfoOrDefault(String key, String defaultValue) {
            Objects.requireNonNull(key);
            Map<String, String> map = internalGetBusinessInfo().getMap();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        @Override
        public String getBusinessInfoOrThrow(String key) {
            Objects.requireNonNull(key);
            Map<String, String> map = internalGetBusinessInfo().getMap();
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new IllegalArgumentException();
        }

        private MapField<String, String> internalGetExtraProperties() {
            MapField<String, String> mapField = this.extraProperties_;
            return mapField == null ? MapField.emptyMapField(ExtraPropertiesDefaultEntryHolder.defaultEntry) : mapField;
        }

        @Override
        public int getExtraPropertiesCount() {
            return internalGetExtraProperties().getMap().size();
        }

        @Override
        public boolean containsExtraProperties(String key) {
            Objects.requireNonNull(key);
            return internalGetExtraProperties().getMap().containsKey(key);
        }

        @Override
        @Deprecated
        public Map<String, String> getExtraProperties() {
            return getExtraPropertiesMap();
        }

        @Override
        public Map<String, String> getExtraPropertiesMap() {
            return internalGetExtraProperties().getMap();
        }

        @Override
        public String getExtraPropertiesOrDefault(String key, String defaultValue) {
            Objects.requireNonNull(key);
            Map<String, String> map = internalGetExtraProperties().getMap();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        @Override
        public String getExtraPropertiesOrThrow(String key) {
            Objects.requireNonNull(key);
            Map<String, String> map = internalGetExtraProperties().getMap();
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new IllegalArgumentException();
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!getSessionIdBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.sessionId_);
            }
            if (!getSequenceIdBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, this.sequenceId_);
            }
            if (!getEventIdBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, this.eventId_);
            }
            GeneratedMessageV3.serializeStringMapTo(output, internalGetDetailProperties(), DetailPropertiesDefaultEntryHolder.defaultEntry, 4);
            GeneratedMessageV3.serializeStringMapTo(output, internalGetUtm(), UtmDefaultEntryHolder.defaultEntry, 5);
            GeneratedMessageV3.serializeStringMapTo(output, internalGetPtm(), PtmDefaultEntryHolder.defaultEntry, 6);
            GeneratedMessageV3.serializeStringMapTo(output, internalGetBusinessInfo(), BusinessInfoDefaultEntryHolder.defaultEntry, 7);
            GeneratedMessageV3.serializeStringMapTo(output, internalGetExtraProperties(), ExtraPropertiesDefaultEntryHolder.defaultEntry, 8);
            this.unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size2 = this.memoizedSize;
            if (size2 != -1) {
                return size2;
            }
            int size3 = 0;
            if (!getSessionIdBytes().isEmpty()) {
                size3 = 0 + GeneratedMessageV3.computeStringSize(1, this.sessionId_);
            }
            if (!getSequenceIdBytes().isEmpty()) {
                size3 += GeneratedMessageV3.computeStringSize(2, this.sequenceId_);
            }
            if (!getEventIdBytes().isEmpty()) {
                size3 += GeneratedMessageV3.computeStringSize(3, this.eventId_);
            }
            for (Map.Entry<String, String> entry : internalGetDetailProperties().getMap().entrySet()) {
                size3 += CodedOutputStream.computeMessageSize(4, DetailPropertiesDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(entry.getKey()).setValue(entry.getValue()).build());
            }
            for (Map.Entry<String, String> entry2 : internalGetUtm().getMap().entrySet()) {
                size3 += CodedOutputStream.computeMessageSize(5, UtmDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(entry2.getKey()).setValue(entry2.getValue()).build());
            }
            for (Map.Entry<String, String> entry3 : internalGetPtm().getMap().entrySet()) {
                size3 += CodedOutputStream.computeMessageSize(6, PtmDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(entry3.getKey()).setValue(entry3.getValue()).build());
            }
            for (Map.Entry<String, String> entry4 : internalGetBusinessInfo().getMap().entrySet()) {
                size3 += CodedOutputStream.computeMessageSize(7, BusinessInfoDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(entry4.getKey()).setValue(entry4.getValue()).build());
            }
            for (Map.Entry<String, String> entry5 : internalGetExtraProperties().getMap().entrySet()) {
                size3 += CodedOutputStream.computeMessageSize(8, ExtraPropertiesDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(entry5.getKey()).setValue(entry5.getValue()).build());
            }
            int size = size3 + this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof TrackModel)) {
                return super.equals(obj);
            }
            TrackModel other = (TrackModel) obj;
            if (!getSessionId().equals(other.getSessionId()) || !getSequenceId().equals(other.getSequenceId()) || !getEventId().equals(other.getEventId()) || !internalGetDetailProperties().equals(other.internalGetDetailProperties()) || !internalGetUtm().equals(other.internalGetUtm()) || !internalGetPtm().equals(other.internalGetPtm()) || !internalGetBusinessInfo().equals(other.internalGetBusinessInfo()) || !internalGetExtraProperties().equals(other.internalGetExtraProperties()) || !this.unknownFields.equals(other.unknownFields)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int hash;
            int i = this.memoizedHashCode;
            if (i != 0) {
                return i;
            }
            int hash2 = 779 + getDescriptor().hashCode();
            int hash3 = (((((((((hash2 * 37) + 1) * 53) + getSessionId().hashCode()) * 37) + 2) * 53) + getSequenceId().hashCode()) * 37) + 3;
            int hash4 = (hash3 * 53) + getEventId().hashCode();
            if (!internalGetDetailProperties().getMap().isEmpty()) {
                hash4 = (((hash4 * 37) + 4) * 53) + internalGetDetailProperties().hashCode();
            }
            if (!internalGetUtm().getMap().isEmpty()) {
                hash4 = (((hash4 * 37) + 5) * 53) + internalGetUtm().hashCode();
            }
            if (!internalGetPtm().getMap().isEmpty()) {
                hash4 = (((hash4 * 37) + 6) * 53) + internalGetPtm().hashCode();
            }
            if (!internalGetBusinessInfo().getMap().isEmpty()) {
                hash4 = (((hash4 * 37) + 7) * 53) + internalGetBusinessInfo().hashCode();
            }
            if (!internalGetExtraProperties().getMap().isEmpty()) {
                hash = (((hash4 * 37) + 8) * 53) + internalGetExtraProperties().hashCode();
            } else {
                hash = hash4;
            }
            int hash5 = (hash * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = hash5;
            return hash5;
        }

        public static TrackModel parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TrackModel parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TrackModel parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TrackModel parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TrackModel parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TrackModel parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TrackModel parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static TrackModel parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static TrackModel parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static TrackModel parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static TrackModel parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static TrackModel parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(TrackModel prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            if (this == DEFAULT_INSTANCE) {
                return new Builder();
            }
            return new Builder().mergeFrom(this);
        }

        @Override
        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        public static TrackModel getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<TrackModel> parser() {
            return PARSER;
        }

        @Override
        public Parser<TrackModel> getParserForType() {
            return PARSER;
        }

        @Override
        public TrackModel getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements TrackModelOrBuilder {
            private MapField<String, String> businessInfo_;
            private int bitField0_;
            private MapField<String, String> detailProperties_;
            private Object eventId_ = "";
            private MapField<String, String> extraProperties_;
            private MapField<String, String> ptm_;
            private Object sequenceId_ = "";
            private Object sessionId_ = "";
            private MapField<String, String> utm_;

            public static final Descriptors.Descriptor getDescriptor() {
                return JYUbtPb.internal_static_TrackModel_descriptor;
            }

            @Override
            protected MapField internalGetMapField(int number) {
                if (number == 4) {
                    return internalGetDetailProperties();
                }
                if (number == 5) {
                    return internalGetUtm();
                }
                if (number == 6) {
                    return internalGetPtm();
                }
                if (number == 7) {
                    return internalGetBusinessInfo();
                }
                if (number == 8) {
                    return internalGetExtraProperties();
                }
                throw new RuntimeException("Invalid map field number: " + number);
            }

            @Override
            protected MapField internalGetMutableMapField(int number) {
                if (number == 4) {
                    return internalGetMutableDetailProperties();
                }
                if (number == 5) {
                    return internalGetMutableUtm();
                }
                if (number == 6) {
                    return internalGetMutablePtm();
                }
                if (number == 7) {
                    return internalGetMutableBusinessInfo();
                }
                if (number == 8) {
                    return internalGetMutableExtraProperties();
                }
                throw new RuntimeException("Invalid map field number: " + number);
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return JYUbtPb.internal_static_TrackModel_fieldAccessorTable.ensureFieldAccessorsInitialized(TrackModel.class, Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (TrackModel.alwaysUseFieldBuilders) {
                }
            }

            @Override
            public Builder clear() {
                super.clear();
                this.sessionId_ = "";
                this.sequenceId_ = "";
                this.eventId_ = "";
                internalGetMutableDetailProperties().clear();
                internalGetMutableUtm().clear();
                internalGetMutablePtm().clear();
                internalGetMutableBusinessInfo().clear();
                internalGetMutableExtraProperties().clear();
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return JYUbtPb.internal_static_TrackModel_descriptor;
            }

            @Override
            public TrackModel getDefaultInstanceForType() {
                return TrackModel.getDefaultInstance();
            }

            @Override
            public TrackModel build() {
                TrackModel result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            @Override
            public TrackModel buildPartial() {
                TrackModel result = new TrackModel(this);
                result.sessionId_ = this.sessionId_;
                result.sequenceId_ = this.sequenceId_;
                result.eventId_ = this.eventId_;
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

            @Override
            public Builder clone() {
                return (Builder) super.clone();
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.setField(field, value);
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof TrackModel) {
                    return mergeFrom((TrackModel) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(TrackModel other) {
                if (other == TrackModel.getDefaultInstance()) {
                    return this;
                }
                if (!other.getSessionId().isEmpty()) {
                    this.sessionId_ = other.sessionId_;
                    onChanged();
                }
                if (!other.getSequenceId().isEmpty()) {
                    this.sequenceId_ = other.sequenceId_;
                    onChanged();
                }
                if (!other.getEventId().isEmpty()) {
                    this.eventId_ = other.eventId_;
                    onChanged();
                }
                internalGetMutableDetailProperties().mergeFrom(other.internalGetDetailProperties());
                internalGetMutableUtm().mergeFrom(other.internalGetUtm());
                internalGetMutablePtm().mergeFrom(other.internalGetPtm());
                internalGetMutableBusinessInfo().mergeFrom(other.internalGetBusinessInfo());
                internalGetMutableExtraProperties().mergeFrom(other.internalGetExtraProperties());
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                TrackModel parsedMessage = null;
                try {
                    parsedMessage = TrackModel.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (TrackModel) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public String getSessionId() {
                Object ref = this.sessionId_;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String s = ((ByteString) ref).toStringUtf8();
                this.sessionId_ = s;
                return s;
            }

            @Override
            public ByteString getSessionIdBytes() {
                Object ref = this.sessionId_;
                if (!(ref instanceof String)) {
                    return (ByteString) ref;
                }
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.sessionId_ = b;
                return b;
            }

            public Builder setSessionId(String value) {
                Objects.requireNonNull(value);
                this.sessionId_ = value;
                onChanged();
                return this;
            }

            public Builder clearSessionId() {
                this.sessionId_ = TrackModel.getDefaultInstance().getSessionId();
                onChanged();
                return this;
            }

            public Builder setSessionIdBytes(ByteString value) {
                Objects.requireNonNull(value);
                TrackModel.checkByteStringIsUtf8(value);
                this.sessionId_ = value;
                onChanged();
                return this;
            }

            @Override
            public String getSequenceId() {
                Object ref = this.sequenceId_;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String s = ((ByteString) ref).toStringUtf8();
                this.sequenceId_ = s;
                return s;
            }

            @Override
            public ByteString getSequenceIdBytes() {
                Object ref = this.sequenceId_;
                if (!(ref instanceof String)) {
                    return (ByteString) ref;
                }
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.sequenceId_ = b;
                return b;
            }

            public Builder setSequenceId(String value) {
                Objects.requireNonNull(value);
                this.sequenceId_ = value;
                onChanged();
                return this;
            }

            public Builder clearSequenceId() {
                this.sequenceId_ = TrackModel.getDefaultInstance().getSequenceId();
                onChanged();
                return this;
            }

            public Builder setSequenceIdBytes(ByteString value) {
                Objects.requireNonNull(value);
                TrackModel.checkByteStringIsUtf8(value);
                this.sequenceId_ = value;
                onChanged();
                return this;
            }

            @Override
            public String getEventId() {
                Object ref = this.eventId_;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String s = ((ByteString) ref).toStringUtf8();
                this.eventId_ = s;
                return s;
            }

            @Override
            public ByteString getEventIdBytes() {
                Object ref = this.eventId_;
                if (!(ref instanceof String)) {
                    return (ByteString) ref;
                }
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.eventId_ = b;
                return b;
            }

            public Builder setEventId(String value) {
                Objects.requireNonNull(value);
                this.eventId_ = value;
                onChanged();
                return this;
            }

            public Builder clearEventId() {
                this.eventId_ = TrackModel.getDefaultInstance().getEventId();
                onChanged();
                return this;
            }

            public Builder setEventIdBytes(ByteString value) {
                Objects.requireNonNull(value);
                TrackModel.checkByteStringIsUtf8(value);
                this.eventId_ = value;
                onChanged();
                return this;
            }

            private MapField<String, String> internalGetDetailProperties() {
                MapField<String, String> mapField = this.detailProperties_;
                return mapField == null ? MapField.emptyMapField(DetailPropertiesDefaultEntryHolder.defaultEntry) : mapField;
            }

            private MapField<String, String> internalGetMutableDetailProperties() {
                onChanged();
                if (this.detailProperties_ == null) {
                    this.detailProperties_ = MapField.newMapField(DetailPropertiesDefaultEntryHolder.defaultEntry);
                }
                if (!this.detailProperties_.isMutable()) {
                    this.detailProperties_ = this.detailProperties_.copy();
                }
                return this.detailProperties_;
            }

            @Override
            public int getDetailPropertiesCount() {
                return internalGetDetailProperties().getMap().size();
            }

            @Override
            public boolean containsDetailProperties(String key) {
                Objects.requireNonNull(key);
                return internalGetDetailProperties().getMap().containsKey(key);
            }

            @Override
            @Deprecated
            public Map<String, String> getDetailProperties() {
                return getDetailPropertiesMap();
            }

            @Override
            public Map<String, String> getDetailPropertiesMap() {
                return internalGetDetailProperties().getMap();
            }

            @Override
            public String getDetailPropertiesOrDefault(String key, String defaultValue) {
                Objects.requireNonNull(key);
                Map<String, String> map = internalGetDetailProperties().getMap();
                return map.containsKey(key) ? map.get(key) : defaultValue;
            }

            @Override
            public String getDetailPropertiesOrThrow(String key) {
                Objects.requireNonNull(key);
                Map<String, String> map = internalGetDetailProperties().getMap();
                if (map.containsKey(key)) {
                    return map.get(key);
                }
                throw new IllegalArgumentException();
            }

            public Builder clearDetailProperties() {
                internalGetMutableDetailProperties().getMutableMap().clear();
                return this;
            }

            public Builder removeDetailProperties(String key) {
                Objects.requireNonNull(key);
                internalGetMutableDetailProperties().getMutableMap().remove(key);
                return this;
            }

            @Deprecated
            public Map<String, String> getMutableDetailProperties() {
                return internalGetMutableDetailProperties().getMutableMap();
            }

            public Builder putDetailProperties(String key, String value) {
                Objects.requireNonNull(key);
                Objects.requireNonNull(value);
                internalGetMutableDetailProperties().getMutableMap().put(key, value);
                return this;
            }

            public Builder putAllDetailProperties(Map<String, String> values) {
                internalGetMutableDetailProperties().getMutableMap().putAll(values);
                return this;
            }

            private MapField<String, String> internalGetUtm() {
                MapField<String, String> mapField = this.utm_;
                return mapField == null ? MapField.emptyMapField(UtmDefaultEntryHolder.defaultEntry) : mapField;
            }

            private MapField<String, String> internalGetMutableUtm() {
                onChanged();
                if (this.utm_ == null) {
                    this.utm_ = MapField.newMapField(UtmDefaultEntryHolder.defaultEntry);
                }
                if (!this.utm_.isMutable()) {
                    this.utm_ = this.utm_.copy();
                }
                return this.utm_;
            }

            @Override
            public int getUtmCount() {
                return internalGetUtm().getMap().size();
            }

            @Override
            public boolean containsUtm(String key) {
                Objects.requireNonNull(key);
                return internalGetUtm().getMap().containsKey(key);
            }

            @Override
            @Deprecated
            public Map<String, String> getUtm() {
                return getUtmMap();
            }

            @Override
            public Map<String, String> getUtmMap() {
                return internalGetUtm().getMap();
            }

            @Override
            public String getUtmOrDefault(String key, String defaultValue) {
                Objects.requireNonNull(key);
                Map<String, String> map = internalGetUtm().getMap();
                return map.containsKey(key) ? map.get(key) : defaultValue;
            }

            @Override
            public String getUtmOrThrow(String key) {
                Objects.requireNonNull(key);
                Map<String, String> map = internalGetUtm().getMap();
                if (map.containsKey(key)) {
                    return map.get(key);
                }
                throw new IllegalArgumentException();
            }

            public Builder clearUtm() {
                internalGetMutableUtm().getMutableMap().clear();
                return this;
            }

            public Builder removeUtm(String key) {
                Objects.requireNonNull(key);
                internalGetMutableUtm().getMutableMap().remove(key);
                return this;
            }

            @Deprecated
            public Map<String, String> getMutableUtm() {
                return internalGetMutableUtm().getMutableMap();
            }

            public Builder putUtm(String key, String value) {
                Objects.requireNonNull(key);
                Objects.requireNonNull(value);
                internalGetMutableUtm().getMutableMap().put(key, value);
                return this;
            }

            public Builder putAllUtm(Map<String, String> values) {
                internalGetMutableUtm().getMutableMap().putAll(values);
                return this;
            }

            private MapField<String, String> internalGetPtm() {
                MapField<String, String> mapField = this.ptm_;
                return mapField == null ? MapField.emptyMapField(PtmDefaultEntryHolder.defaultEntry) : mapField;
            }

            private MapField<String, String> internalGetMutablePtm() {
                onChanged();
                if (this.ptm_ == null) {
                    this.ptm_ = MapField.newMapField(PtmDefaultEntryHolder.defaultEntry);
                }
                if (!this.ptm_.isMutable()) {
                    this.ptm_ = this.ptm_.copy();
                }
                return this.ptm_;
            }

            @Override
            public int getPtmCount() {
                return internalGetPtm().getMap().size();
            }

            @Override
            public boolean containsPtm(String key) {
                Objects.requireNonNull(key);
                return internalGetPtm().getMap().containsKey(key);
            }

            @Override
            @Deprecated
            public Map<String, String> getPtm() {
                return getPtmMap();
            }

            @Override
            public Map<String, String> getPtmMap() {
                return internalGetPtm().getMap();
            }

            @Override
            public String getPtmOrDefault(String key, String defaultValue) {
                Objects.requireNonNull(key);
                Map<String, String> map = internalGetPtm().getMap();
                return map.containsKey(key) ? map.get(key) : defaultValue;
            }

            @Override
            public String getPtmOrThrow(String key) {
                Objects.requireNonNull(key);
                Map<String, String> map = internalGetPtm().getMap();
                if (map.containsKey(key)) {
                    return map.get(key);
                }
                throw new IllegalArgumentException();
            }

            public Builder clearPtm() {
                internalGetMutablePtm().getMutableMap().clear();
                return this;
            }

            public Builder removePtm(String key) {
                Objects.requireNonNull(key);
                internalGetMutablePtm().getMutableMap().remove(key);
                return this;
            }

            @Deprecated
            public Map<String, String> getMutablePtm() {
                return internalGetMutablePtm().getMutableMap();
            }

            public Builder putPtm(String key, String value) {
                Objects.requireNonNull(key);
                Objects.requireNonNull(value);
                internalGetMutablePtm().getMutableMap().put(key, value);
                return this;
            }

            public Builder putAllPtm(Map<String, String> values) {
                internalGetMutablePtm().getMutableMap().putAll(values);
                return this;
            }

            private MapField<String, String> internalGetBusinessInfo() {
                MapField<String, String> mapField = this.businessInfo_;
                return mapField == null ? MapField.emptyMapField(BusinessInfoDefaultEntryHolder.defaultEntry) : mapField;
            }

            private MapField<String, String> internalGetMutableBusinessInfo() {
                onChanged();
                if (this.businessInfo_ == null) {
                    this.businessInfo_ = MapField.newMapField(BusinessInfoDefaultEntryHolder.defaultEntry);
                }
                if (!this.businessInfo_.isMutable()) {
                    this.businessInfo_ = this.businessInfo_.copy();
                }
                return this.businessInfo_;
            }

            @Override
            public int getBusinessInfoCount() {
                return internalGetBusinessInfo().getMap().size();
            }

            @Override
            public boolean containsBusinessInfo(String key) {
                Objects.requireNonNull(key);
                return internalGetBusinessInfo().getMap().containsKey(key);
            }

            @Override
            @Deprecated
            public Map<String, String> getBusinessInfo() {
                return getBusinessInfoMap();
            }

            @Override
            public Map<String, String> getBusinessInfoMap() {
                return internalGetBusinessInfo().getMap();
            }

            @Override
            public String getBusinessInfoOrDefault(String key, String defaultValue) {
                Objects.requireNonNull(key);
                Map<String, String> map = internalGetBusinessInfo().getMap();
                return map.containsKey(key) ? map.get(key) : defaultValue;
            }

            @Override
            public String getBusinessInfoOrThrow(String key) {
                Objects.requireNonNull(key);
                Map<String, String> map = internalGetBusinessInfo().getMap();
                if (map.containsKey(key)) {
                    return map.get(key);
                }
                throw new IllegalArgumentException();
            }

            public Builder clearBusinessInfo() {
                internalGetMutableBusinessInfo().getMutableMap().clear();
                return this;
            }

            public Builder removeBusinessInfo(String key) {
                Objects.requireNonNull(key);
                internalGetMutableBusinessInfo().getMutableMap().remove(key);
                return this;
            }

            @Deprecated
            public Map<String, String> getMutableBusinessInfo() {
                return internalGetMutableBusinessInfo().getMutableMap();
            }

            public Builder putBusinessInfo(String key, String value) {
                Objects.requireNonNull(key);
                Objects.requireNonNull(value);
                internalGetMutableBusinessInfo().getMutableMap().put(key, value);
                return this;
            }

            public Builder putAllBusinessInfo(Map<String, String> values) {
                internalGetMutableBusinessInfo().getMutableMap().putAll(values);
                return this;
            }

            private MapField<String, String> internalGetExtraProperties() {
                MapField<String, String> mapField = this.extraProperties_;
                return mapField == null ? MapField.emptyMapField(ExtraPropertiesDefaultEntryHolder.defaultEntry) : mapField;
            }

            private MapField<String, String> internalGetMutableExtraProperties() {
                onChanged();
                if (this.extraProperties_ == null) {
                    this.extraProperties_ = MapField.newMapField(ExtraPropertiesDefaultEntryHolder.defaultEntry);
                }
                if (!this.extraProperties_.isMutable()) {
                    this.extraProperties_ = this.extraProperties_.copy();
                }
                return this.extraProperties_;
            }

            @Override
            public int getExtraPropertiesCount() {
                return internalGetExtraProperties().getMap().size();
            }

            @Override
            public boolean containsExtraProperties(String key) {
                Objects.requireNonNull(key);
                return internalGetExtraProperties().getMap().containsKey(key);
            }

            @Override
            @Deprecated
            public Map<String, String> getExtraProperties() {
                return getExtraPropertiesMap();
            }

            @Override
            public Map<String, String> getExtraPropertiesMap() {
                return internalGetExtraProperties().getMap();
            }

            @Override
            public String getExtraPropertiesOrDefault(String key, String defaultValue) {
                Objects.requireNonNull(key);
                Map<String, String> map = internalGetExtraProperties().getMap();
                return map.containsKey(key) ? map.get(key) : defaultValue;
            }

            @Override
            public String getExtraPropertiesOrThrow(String key) {
                Objects.requireNonNull(key);
                Map<String, String> map = internalGetExtraProperties().getMap();
                if (map.containsKey(key)) {
                    return map.get(key);
                }
                throw new IllegalArgumentException();
            }

            public Builder clearExtraProperties() {
                internalGetMutableExtraProperties().getMutableMap().clear();
                return this;
            }

            public Builder removeExtraProperties(String key) {
                Objects.requireNonNull(key);
                internalGetMutableExtraProperties().getMutableMap().remove(key);
                return this;
            }

            @Deprecated
            public Map<String, String> getMutableExtraProperties() {
                return internalGetMutableExtraProperties().getMutableMap();
            }

            public Builder putExtraProperties(String key, String value) {
                Objects.requireNonNull(key);
                Objects.requireNonNull(value);
                internalGetMutableExtraProperties().getMutableMap().put(key, value);
                return this;
            }

            public Builder putAllExtraProperties(Map<String, String> values) {
                internalGetMutableExtraProperties().getMutableMap().putAll(values);
                return this;
            }

            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.setUnknownFields(unknownFields);
            }

            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }
        }

        private static final class ExtraPropertiesDefaultEntryHolder {
            static final MapEntry<String, String> defaultEntry = MapEntry.newDefaultInstance(JYUbtPb.internal_static_TrackModel_ExtraPropertiesEntry_descriptor, WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");

            private ExtraPropertiesDefaultEntryHolder() {
            }
        }

        private static final class BusinessInfoDefaultEntryHolder {
            static final MapEntry<String, String> defaultEntry = MapEntry.newDefaultInstance(JYUbtPb.internal_static_TrackModel_BusinessInfoEntry_descriptor, WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");

            private BusinessInfoDefaultEntryHolder() {
            }
        }

        private static final class PtmDefaultEntryHolder {
            static final MapEntry<String, String> defaultEntry = MapEntry.newDefaultInstance(JYUbtPb.internal_static_TrackModel_PtmEntry_descriptor, WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");

            private PtmDefaultEntryHolder() {
            }
        }

        private static final class UtmDefaultEntryHolder {
            static final MapEntry<String, String> defaultEntry = MapEntry.newDefaultInstance(JYUbtPb.internal_static_TrackModel_UtmEntry_descriptor, WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");

            private UtmDefaultEntryHolder() {
            }
        }

        private static final class DetailPropertiesDefaultEntryHolder {
            static final MapEntry<String, String> defaultEntry = MapEntry.newDefaultInstance(JYUbtPb.internal_static_TrackModel_DetailPropertiesEntry_descriptor, WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");

            private DetailPropertiesDefaultEntryHolder() {
            }
        }
    }

    public interface TrackModelOrBuilder extends MessageOrBuilder {
        boolean containsBusinessInfo(String key);

        boolean containsDetailProperties(String key);

        boolean containsExtraProperties(String key);

        boolean containsPtm(String key);

        boolean containsUtm(String key);

        @Deprecated
        Map<String, String> getBusinessInfo();

        int getBusinessInfoCount();

        Map<String, String> getBusinessInfoMap();

        String getBusinessInfoOrDefault(String key, String defaultValue);

        String getBusinessInfoOrThrow(String key);

        @Deprecated
        Map<String, String> getDetailProperties();

        int getDetailPropertiesCount();

        Map<String, String> getDetailPropertiesMap();

        String getDetailPropertiesOrDefault(String key, String defaultValue);

        String getDetailPropertiesOrThrow(String key);

        String getEventId();

        ByteString getEventIdBytes();

        @Deprecated
        Map<String, String> getExtraProperties();

        int getExtraPropertiesCount();

        Map<String, String> getExtraPropertiesMap();

        String getExtraPropertiesOrDefault(String key, String defaultValue);

        String getExtraPropertiesOrThrow(String key);

        @Deprecated
        Map<String, String> getPtm();

        int getPtmCount();

        Map<String, String> getPtmMap();

        String getPtmOrDefault(String key, String defaultValue);

        String getPtmOrThrow(String key);

        String getSequenceId();

        ByteString getSequenceIdBytes();

        String getSessionId();

        ByteString getSessionIdBytes();

        @Deprecated
        Map<String, String> getUtm();

        int getUtmCount();

        Map<String, String> getUtmMap();

        String getUtmOrDefault(String key, String defaultValue);

        String getUtmOrThrow(String key);
    }
}
