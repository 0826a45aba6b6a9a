/**
 * Holds one scanned network's six fields as strings, in the order the scan output lists them: MAC
 * address, SSID, channel, RSSI, link quality and BSS type. Setters fill it one field at a time,
 * and output prints all six on one line separated by spaces, showing "null" for any field not yet
 * set.
 */
public class BSSDataUnit {
    String macadd, ssid, channel, rssi, linkquality, bsstype;

    public String getMacadd() {
        return macadd;
    }

    public String getSsid() {
        return ssid;
    }

    public String getChannel() {
        return channel;
    }

    public String getRssi() {
        return rssi;
    }

    public String getLinkquality() {
        return linkquality;
    }

    public String getBsstype() {
        return bsstype;
    }

    public void setMacadd(String macadd) {
        this.macadd = macadd;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public void setLinkquality(String linkquality) {
        this.linkquality = linkquality;
    }

    public void setBsstype(String bsstype) {
        this.bsstype = bsstype;
    }

    public void output() {
        System.out.println(macadd + " " + ssid + " " + channel + " " + rssi + " " + linkquality + " " + bsstype);
    }

}
