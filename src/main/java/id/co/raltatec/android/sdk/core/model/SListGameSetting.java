/*
 * Wraps SGameSetting entries under the "game_settings" JSON key, so that a list of settings
 * serializes as one object.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SListGameSetting {
    @SerializedName("game_settings")
    private List<SGameSetting> mGameSettings;

    public SListGameSetting(List<SGameSetting> aGameSettings) {
        mGameSettings = aGameSettings;
    }

    /**
     * Builds a one-element mutable ArrayList, so a single setting serializes as a list of size
     * one. A null argument yields a list holding null.
     */
    public SListGameSetting(SGameSetting aGameSetting) {
        List<SGameSetting> list = new ArrayList<>();
        list.add(aGameSetting);
        this.mGameSettings = list;
    }

    public List<SGameSetting> getGameSettings() {
        return mGameSettings;
    }

    public void setGameSettings(List<SGameSetting> aGameSettings) {
        mGameSettings = aGameSettings;
    }
}
