/*
 * Plain mutable holder for three strings, order, channelID and extension, which the constructor
 * sets together and the getters and setters read or replace one at a time; nothing is checked, so
 * any of them may be null.
 */
package com.sollaza.sdk.verify;

public class UBack {
    private String order;
    private String channelID;
    private String extension;

    public UBack(String order, String channelID, String extension) {
        this.order = order;
        this.channelID = channelID;
        this.extension = extension;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

}
