/*
 * Builds the headers that identify this device to the server, and the user-init body, from the
 * user_info preferences and the application's advertising id. The device id is created on the
 * first request and stored, so later calls and later launches send the same value.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.jalmetro.call.app.AppApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The headers every server request carries (they identify the device, on which the server keys
 * its state) and the body of the user-init request.
 */
public class HeaderManager {

    private static final HeaderManager INSTANCE = new HeaderManager();

    public static HeaderManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two first callers cannot each generate and store a different random id.
     */
    public synchronized Map<String, String> getObtainHeader() {
        PreferenceUtils preferences = PreferenceUtils.getInstance("user_info");
        String deviceId = preferences.getString("device_id", "");
        // An empty stored value counts as missing, so a new UUID is generated and persisted.
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            preferences.put("device_id", deviceId);
        }
        Map<String, String> header = new HashMap<>();
        header.put("Device-Id", deviceId);
        header.put("Advertising-Id", AppApplication.Companion.getAdvertisingId());
        header.put("App-Version", "1.12");
        header.put("Package-Name", AppContextHolder.getContext().getPackageName());
        return header;
    }

    public JsonObject getInitUserBody() {
        JsonObject body = new JsonObject();
        body.addProperty("advertising_id", AppApplication.Companion.getAdvertisingId());
        body.addProperty("invite_code", PreferenceUtils.getInstance("user_info").getString("invite_code", ""));
        return body;
    }
}
