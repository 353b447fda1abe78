/*
 * Keeps two channel values in volatile statics that start empty and are overwritten by init from
 * the host's meta-data.
 */
package sdk.facade;

import com.beldano.sdk.util.Kits;

/**
 * The channel this package is published on, read from the host's meta-data (AW_CHANNEL_ID,
 * AW_CHANNEL_TYPE); empty when the host declares none.
 */
public class ChannelInfo {

    public static volatile String realChannelId = "";

    public static volatile String channelType = "";

    /**
     * Needs AwSDK.mApplication.
     */
    public static void init() {
        // Both fields take whatever getAppMetaData returns for their key.
        realChannelId = Kits.Package.getAppMetaData("AW_CHANNEL_ID");
        channelType = Kits.Package.getAppMetaData("AW_CHANNEL_TYPE");
    }
}
