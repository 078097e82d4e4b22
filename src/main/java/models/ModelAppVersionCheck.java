/*
 * Android version code and a boxed enforce-update flag that may be null.
 */
package models;

public class ModelAppVersionCheck {

    public class VersionInfo {
        public int versionCode;
        public Boolean enforceUpdate;
    }
    public VersionInfo Android;
}
