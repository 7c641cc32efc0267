/*
 * Stand-in for the maker's second entry to Firebase Remote Config (cmcm.firebase.remoteconfig.firebase):
 * reads the same local values as RemoteConfigManager.
 */
package cmcm.firebase.remoteconfig.firebase;

public class FirebaseCloudConfig {

    private static final FirebaseCloudConfig instance = new FirebaseCloudConfig();

    public static FirebaseCloudConfig getInstance() {
        return instance;
    }

    public String getString(String key) {
        return RemoteConfigManager.getInstance().getString(key);
    }
}
