/*
 * Holds a parsed controller root response: version and time attributes, an optional startup
 * element, and lists of device and scene details. The two lookups scan the device details list in
 * order. Through them, Room reaches the central device's state variables and per-room details by
 * id.
 */
package pl.telverex.fibargroup.data;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the parser skip unmapped parts of the root element; every mapped member is
 * optional.
 */
@Root(name = "root", strict = false)
public class RootDetails {
    @Attribute(name = "DataVersion", required = false)
    private String dataversion;
    @Attribute(name = "UserData_DataVersion", required = false)
    private String userDataDataVersion;
    /**
     * Numeric attributes such as this and loadTime stay 0 when absent from the response.
     */
    @Attribute(name = "TimeStamp", required = false)
    private long timeStamp;
    @Attribute(name = "LocalTime", required = false)
    private String localTime;
    @Attribute(name = "ZWaveStatus", required = false)
    private int zWaveStatus;
    @Element(required = false)
    private Startup startup;
    @Attribute(name = "LoadTime", required = false)
    private long loadTime;
    /**
     * Starts as an empty list, so the lookups below return null on an empty list.
     */
    @ElementList(required = false)
    private List<DeviceDetails> devices = new ArrayList<DeviceDetails>();
    @ElementList(required = false)
    private List<SceneDetails> scenes = new ArrayList<SceneDetails>();

    public int getzWaveStatus() {
        return zWaveStatus;
    }

    public void setzWaveStatus(int zWaveStatus) {
        this.zWaveStatus = zWaveStatus;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public String getDataversion() {
        return dataversion;
    }

    public void setDataversion(String dataversion) {
        this.dataversion = dataversion;
    }

    public String getUserDataDataVersion() {
        return userDataDataVersion;
    }

    public void setUserDataDataVersion(String userDataDataVersion) {
        this.userDataDataVersion = userDataDataVersion;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getLocalTime() {
        return localTime;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public Startup getStartup() {
        return startup;
    }

    public void setStartup(Startup startup) {
        this.startup = startup;
    }

    public List<DeviceDetails> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceDetails> devices) {
        this.devices = devices;
    }

    public List<SceneDetails> getScenes() {
        return scenes;
    }

    public void setScenes(List<SceneDetails> scenes) {
        this.scenes = scenes;
    }

    /**
     * Treats the first device details entry with id 1 as the central device. Room.getRoomIconName
     * reads room icon variables from it and falls back to the default icon when this returns null.
     */
    public DeviceDetails getCentralDevice() {
        for (DeviceDetails d : devices) {
            if (d.getId() == 1)
                return d;
        }
        return null;
    }

    /**
     * Linear scan returning the first entry whose id matches, or null if none.
     * Room.getHouseStreetNumber passes a room id here.
     */
    public DeviceDetails getDeviceDetialsById(long id) {
        for (DeviceDetails d : devices) {
            if (d.getId() == id)
                return d;
        }
        return null;
    }
}
