/*
 * Holds the fixed Bluetooth GATT identifiers, a service, a write and a read characteristic and a
 * descriptor, plus a protocol version number.
 */
package com.welsalor.freeontour.routeserver.model;

import java.util.UUID;

public class Protocol {
    public static final UUID SERVICE_UID = UUID.fromString("5f4042e1-78cc-4a75-82d3-4d01282ed143");
    /**
     * The service and both characteristic UUIDs differ only in their last digit.
     */
    public static final UUID WRITE_CHARACTERISTIC_UID = UUID.fromString("5f4042e1-78cc-4a75-82d3-4d01282ed144");
    public static final UUID READ_CHARACTERISTIC_UID =  UUID.fromString("5f4042e1-78cc-4a75-82d3-4d01282ed145");
    /**
     * The standard Bluetooth Client Characteristic Configuration Descriptor UUID (0x2902 on the
     * Bluetooth base UUID).
     */
    public static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final int PROTOCOL_VERSION  = 0x2;
}
