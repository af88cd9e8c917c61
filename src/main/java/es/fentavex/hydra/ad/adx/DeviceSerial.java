package es.fentavex.hydra.ad.adx;

import android.os.Build;

/**
 * Singleton giving access to the device serial number.
 */
class DeviceSerial {

    /**
     * Private constructor to enforce singleton
     */
    private DeviceSerial() {
    }

    /**
     * Returns the instance of object
     *
     * @return DeviceSerial object
     */
    public static DeviceSerial getInstance() {
        // INSTANCE is built when DeviceSerialHolder is first loaded, which happens on the first
        // getInstance call.
        return DeviceSerialHolder.INSTANCE;
    }

    /**
     * Gets the device serial number
     *
     * @return Device serial number
     */
    public static String getDeviceSerial() {
        // Static, so it can be called without going through getInstance.
        return Build.SERIAL;
    }

    /**
     * DeviceSerialHolder
     */
    private static class DeviceSerialHolder {
        private static final DeviceSerial INSTANCE = new DeviceSerial();

    }
}
