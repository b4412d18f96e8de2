package com.melbenia.degusta.android.model;

/**
 * What to share on a social network: the network name and the texts of the shared photo.
 */
public class ShareModel {
    String network;
    InfoShare infoShare;
    int type;

    public static final int USER_IMAGE = 1;

    public ShareModel(String network, InfoShare infoShare, int type) {
        this.network = network;
        this.infoShare = infoShare;
        this.type = type;
    }

    public String getNetwork() {
        return network;
    }

    public InfoShare getInfoShare() {
        return infoShare;
    }
}
