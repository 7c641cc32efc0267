/*
 * Supplies the reporting library's configuration and the public fields attached to events. The
 * getters return fixed constants. getData builds a fresh map of device, app and time fields on
 * each call, and getPublicData serialises that map with ReportUtils and logs it. ReportManager
 * uses one instance both as the library config and as the shared-parameter source for ReportBase.
 */
package flashlight.enlight.report.config;

import android.content.Context;
import android.os.Build;

import app.AppGlobals;
import info.commonutils.DeviceInfo;
import info.commonutils.NetUtils;
import info.commonutils.log.Logger;
import app.report.ReportConfig;
import flashlight.enlight.report.core.ReportDataProvider;
import flashlight.enlight.report.core.ReportUtils;
import flashlight.enlight.util.ChannelUtils;

import java.util.HashMap;
import java.util.Map;

public class PublicConfig implements ReportConfig, ReportDataProvider {
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getMaxSize() {
        return 223;
    }

    @Override
    public int getTimeout() {
        return 1;
    }

    @Override
    public String getAppKey() {
        return "enlight_public";
    }

    @Override
    public int getClientType() {
        return 1;
    }

    @Override
    public int getProtocolVersion() {
        return 1;
    }

    @Override
    public String getPublicTableName() {
        // The public fields of getData go to the table named by the app key.
        return getAppKey();
    }

    @Override
    public String getServerUrl() {
        return "https://collector.example/c/";
    }

    @Override
    public String getAlternateServerUrl() {
        return "http://203.0.113.10/c/";
    }

    @Override
    public String getPublicData() {
        // getData builds a new map here, so the logged string holds values from this call,
        // including its own event_time.
        Map<String, String> map = getData();
        String dataPublic = ReportUtils.mapToString(map);
        Logger.log("flash:InfocConfig", "dataPublic:" + dataPublic);
        return dataPublic;
    }

    @Override
    public Map<String, String> getData() {
        // Every device lookup below uses the application-wide context from AppGlobals.
        Context context = AppGlobals.Companion.getApplication();
        Map<String, String> map = new HashMap<>();
        map.put("xaid", DeviceInfo.getAndroidId(context));
        map.put("ver", "10041093");
        map.put("channel", ChannelUtils.getChannelId());
        map.put("child_channel", ChannelUtils.getSubChannelId());
        map.put("mcc", DeviceInfo.getMcc(context));
        map.put("mnc", DeviceInfo.getMnc(context));
        map.put("lang", NetUtils.getDeviceLanguage(context));
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("osver", DeviceInfo.getOsVersion());
        // Install time is converted from milliseconds to whole seconds; for example, 1500000 ms
        // becomes 1500.
        map.put("installtime", String.valueOf(DeviceInfo.getInstallTimeWithOffset(context) / 1000L));
        map.put("adid", "");
        map.put("pkg_name", context.getPackageName());
        // The local wall-clock time in seconds.
        map.put("event_time", String.valueOf(NetUtils.getLocalTimeMillis() / 1000L));
        // The SDK level is sent as a decimal string, like every other value in the map.
        map.put("api_level", String.valueOf(Build.VERSION.SDK_INT));
        return map;
    }
}
