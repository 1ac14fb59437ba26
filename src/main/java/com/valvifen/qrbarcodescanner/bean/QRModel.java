/*
 * A plain serializable record of one code: every text field starts as "" so unread kinds show
 * empty rather than null, qr_date starts at 0 and selected at false. QrHistoryFragment puts an
 * instance into a Bundle through Serializable to open the detail screen, and toggles selected to
 * mark rows for its delete. Nothing here checks which fields belong to which kind, and each setter
 * stores whatever it is given, null included.
 */
package com.valvifen.qrbarcodescanner.bean;

import java.io.Serializable;

/**
 * One scanned code, as a history row and as the detail screen's argument. Each kind fills only its
 * own fields; the other texts stay "".
 */
public class QRModel implements Serializable {

    /**
     * QrHistoryFragment's delete hands this value to DBHelper.deleteRecord to name the row to
     * remove, so there it serves as the row's key.
     */
    private String qr_content = "";
    private String qr_raw_value = "";
    private String name = "";
    private String address = "";
    private String addressInfo = "";
    private String body = "";
    private String subject = "";
    private String number = "";
    private String mesg = "";
    private String ssid = "";
    private String pwd = "";
    private String enc = "";
    private String title = "";
    private String url = "";
    /**
     * lat and lang are kept as text, so any number parsing is left to whoever reads them.
     */
    private String lat = "";
    private String lang = "";
    private String qr_format = "";
    /**
     * Stays 0 until setQr_date is called; the setter accepts any long.
     */
    private long qr_date;
    /**
     * Flipped by a long press in the history list and read by that list's delete action, which
     * removes every row where it is true.
     */
    private boolean selected;

    public String getQr_content() {
        return qr_content;
    }

    public void setQr_content(String qr_content) {
        this.qr_content = qr_content;
    }

    public String getQr_raw_value() {
        return qr_raw_value;
    }

    public void setQr_raw_value(String qr_raw_value) {
        this.qr_raw_value = qr_raw_value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(String addressInfo) {
        this.addressInfo = addressInfo;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMesg() {
        return mesg;
    }

    public void setMesg(String mesg) {
        this.mesg = mesg;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getEnc() {
        return enc;
    }

    public void setEnc(String enc) {
        this.enc = enc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getQr_format() {
        return qr_format;
    }

    public void setQr_format(String qr_format) {
        this.qr_format = qr_format;
    }

    public long getQr_date() {
        return qr_date;
    }

    public void setQr_date(long qr_date) {
        this.qr_date = qr_date;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
