package helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Gives this installation a stable device id: derived from ANDROID_ID (random when there is
 * none) and kept in its own preferences file, so logging out doesn't change it.
 */
public class DeviceUuidFactory {
    private UUID uuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        // A stored id always wins, so the value stays fixed once written.
        if (id != null) {
            uuid = UUID.fromString(id);
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // nameUUIDFromBytes is deterministic, so the same ANDROID_ID rebuilds the same UUID if
            // the file is cleared. The random fallback lasts only while the file is kept.
            uuid = androidId != null ? UUID.nameUUIDFromBytes(androidId.getBytes()) : UUID.randomUUID();
            prefs.edit().putString("device_id", uuid.toString()).apply();
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
