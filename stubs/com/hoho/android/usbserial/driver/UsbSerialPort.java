// Stand-in for usb-serial-for-android's port (not served by the registries here): bulk transfers
// over the endpoints of a CDC data interface, through Android's UsbDeviceConnection.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

public class UsbSerialPort {

    private final UsbInterface dataInterface;
    private UsbDeviceConnection connection;
    private UsbEndpoint readEndpoint;
    private UsbEndpoint writeEndpoint;

    UsbSerialPort(UsbInterface dataInterface) {
        this.dataInterface = dataInterface;
    }

    /**
     * This stub has no check for a port that is already open, unlike the library's port, which
     * throws when open is called twice.
     */
    public void open(UsbDeviceConnection connection) throws IOException {
        if (!connection.claimInterface(dataInterface, true)) {
            throw new IOException("could not claim the data interface");
        }
        for (int i = 0; i < dataInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = dataInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    readEndpoint = endpoint;
                } else {
                    writeEndpoint = endpoint;
                }
            }
        }
        this.connection = connection;
    }

    public void close() throws IOException {
        if (connection == null) {
            throw new IOException("not open");
        }
        connection.releaseInterface(dataInterface);
        connection.close();
        connection = null;
    }

    public boolean isOpen() {
        return connection != null;
    }

    public UsbEndpoint getReadEndpoint() {
        return readEndpoint;
    }

    public UsbEndpoint getWriteEndpoint() {
        return writeEndpoint;
    }

    public void write(byte[] data, int timeoutMs) throws IOException {
        // This stub makes one bulk transfer of the whole array, where the library writes in chunks
        // of the endpoint's packet size.
        if (connection == null || connection.bulkTransfer(writeEndpoint, data, data.length, timeoutMs) < 0) {
            throw new IOException("write failed");
        }
    }

    /**
     * Returns the bytes read, 0 when none came within the timeout.
     */
    public int read(byte[] buffer, int timeoutMs) throws IOException {
        if (connection == null) {
            throw new IOException("not open");
        }
        return Math.max(0, connection.bulkTransfer(readEndpoint, buffer, buffer.length, timeoutMs));
    }
}
