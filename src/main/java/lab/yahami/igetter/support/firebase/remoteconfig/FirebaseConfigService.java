package lab.yahami.igetter.support.firebase.remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import lab.yahami.igetter.R;
import lab.yahami.igetter.support.firebase.remoteconfig.model.ParsedPattern;

/**
 * Serves the remote-config values that are read where they are used rather than copied into the
 * prefs: the fetch patterns of the download page.
 */
public class FirebaseConfigService {

    static final String KEY_PARSED_PATTERN = "parsed_pattern_config";

    private static FirebaseConfigService instance;

    private final FirebaseRemoteConfig mRemoteConfig;

    private FirebaseConfigService() {
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The defaults must be there even before the first fetch has run.
        mRemoteConfig.setDefaults(R.xml.firebase_remote_config_defaults);
    }

    public static synchronized FirebaseConfigService getInstance() {
        if (instance == null) {
            instance = new FirebaseConfigService();
        }
        return instance;
    }

    public ParsedPattern getParsedPatternConfig() {
        return new Gson().fromJson(mRemoteConfig.getString(KEY_PARSED_PATTERN), ParsedPattern.class);
    }
}
