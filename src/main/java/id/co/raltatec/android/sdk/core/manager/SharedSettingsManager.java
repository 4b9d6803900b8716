/*
 * Keeps two lists on external storage, one of shared accounts and one of per-product game
 * settings, each in its own JSON file under a folder named after the platform. getInstance must be
 * called first because it binds the context and folder that every load and save uses. Each save
 * reads the whole list, replaces the entry with a matching key, appends the new one, then
 * serialises it with Gson, encrypts it and writes the file back. Loads reverse those steps;
 * encrypt appends random filler characters that decrypt cuts off before deciphering.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SGameSetting;
import id.co.raltatec.android.sdk.core.model.SListAccount;
import id.co.raltatec.android.sdk.core.model.SListGameSetting;

import java.io.ByteArrayOutputStream;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SharedSettingsManager {

    private static final String KTag = "SharedSettings";
    /**
     * Lazily created single instance; getInstance sets it back to null when initialisation throws,
     * so the next call builds a fresh one.
     */
    private static SharedSettingsManager mInstance;

    private SharedSettingsManager() {
    }

    /**
     * Returns null for a null context and never touches the instance then; otherwise it re-runs
     * initL on every call so a newer context replaces the stored one, and returns null if that
     * throws.
     */
    public static SharedSettingsManager getInstance(Context aContext) {
        if (aContext != null) {
            if (mInstance == null) {
                mInstance = new SharedSettingsManager();
            }

            try {
                mInstance.initL(aContext);
            } catch (Exception ex) {
                NLog.e(KTag, "Failed to initialize shared settings manager.", ex);
                mInstance = null;
            }

            return mInstance;
        }

        return null;
    }

    private void initL(Context aContext) {
        if (aContext != null) {
            // Only a different context re-reads the platform and folder name; passing the same
            // context again is a no-op.
            if (aContext != mContext) {
                mContext = aContext;
                mPlatform = ManifestData.getPlatform(mContext);
                // If the platform name were Foo, files would go under the folder Foo_SDK.
                mBaseFolder = String.format("%s_%s", SdkUtils.getPlatformName(mContext), "SDK");
            }
        } else {
            NLog.d(KTag, "Null context passed to preference manager.");
            throw new NullPointerException("Context is not ready.");
        }
    }

    /**
     * Builds an AES/CBC/PKCS5Padding cipher for either direction; the key's UTF-8 bytes must be
     * 16, 24 or 32 long for AES, otherwise init throws and the caller returns null.
     */
    private Cipher genCipher(int aEncryptMode, String aEncryptionKey) throws Exception {
        // A fixed 16-byte IV is used for every call, so decrypt can rebuild the same cipher
        // without anything stored beside the text.
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(new byte[16]);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec key
                = new SecretKeySpec(aEncryptionKey.getBytes("UTF-8"), "AES");

        cipher.init(aEncryptMode, key, ivSpec);

        return cipher;
    }

    /**
     * Returns Base64 of the cipher text followed by 16 filler bytes, or null when any step throws,
     * since errors are only logged.
     */
    private String encrypt(String aPlainText, String aEncryptionKey) {
        String output = null;

        try {
            Cipher cipher = genCipher(Cipher.ENCRYPT_MODE, aEncryptionKey);

            byte[] encryptedText = cipher.doFinal(aPlainText.getBytes("UTF-8"));

            // Random padding is appended after the cipher text and stripped again on decrypt
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(encryptedText);
            out.write(genRandomPadding().getBytes("UTF-8"));

            // For a 20-byte plaintext, PKCS5 pads the cipher text to 32 bytes and the filler adds
            // 16, so 48 bytes are Base64-encoded; DEFAULT also inserts line breaks, which decode
            // accepts.
            output = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        } catch (Exception ex) {
            NLog.d(KTag, "Failed to encrypt string: " + ex.toString());
        }

        return output;
    }

    /**
     * Inverse of encrypt; returns null on bad Base64, a wrong key or input too short to hold the
     * filler.
     */
    private String decrypt(String aEncryptedText, String aEncryptionKey) {
        String output = null;

        try {
            byte[] encryptedText = Base64.decode(aEncryptedText.getBytes("UTF-8"), Base64.DEFAULT);

            // Drops the last mMaxAddSecurityLen bytes; every filler character is ASCII, so the 16
            // characters from genRandomPadding are exactly 16 bytes and the 48 bytes in the
            // encrypt example shrink back to 32.
            encryptedText = Arrays.copyOfRange(encryptedText, 0, encryptedText.length - mMaxAddSecurityLen);
            Cipher cipher = genCipher(Cipher.DECRYPT_MODE, aEncryptionKey);
            output = new String(cipher.doFinal(encryptedText), "UTF-8");
        } catch (Exception ex) {
            NLog.d(KTag, "Failed to decrypt string: " + ex.toString());
        }

        return output;
    }

    private Context mContext;
    private SupportedPlatforms.Platform mPlatform;
    private final String mGameSettingsFilename = "game_settings.json";
    private final String mSharedAccountFilename = "shared_acc.json";
    private String mBaseFolder;

    private final String mKey = "REPLACE_WITH_KEY";
    /**
     * Alphabet for the filler: 26 upper case, 26 lower case, 10 digits and 24 symbols, 86
     * characters in all.
     */
    private static final char[] mCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789@#$%^&*()_-=+<>,.:;|{}[]".toCharArray();
    /**
     * Shared by genRandomPadding and decrypt; changing it makes files written with the old length
     * undecryptable.
     */
    private final int mMaxAddSecurityLen = 16;

    /**
     * Accounts whose login source equals the excluded literal are silently not stored; all others
     * replace any stored account with the same username.
     */
    public void saveSharedAccount(SAccount account) {
        if (account.getLoginSource() == null || !account.getLoginSource().equals("line")) {
            // Loaded unsorted so the file keeps insertion order; the updated account always ends
            // up last.
            List<SAccount> accounts = loadSharedAccount(false);

            if (accounts != null) {
                for (SAccount acc : accounts) {
                    if (acc.getUsername().equals(account.getUsername())) { // replace only if the same username is found
                        // Removing and then breaking at once leaves the for-each loop before its
                        // iterator can detect the change.
                        accounts.remove(acc);
                        break;
                    }
                }
            } else {
                accounts = new ArrayList<>();
            }
            accounts.add(account);

            String json ="";
            try{
                Gson gson = new Gson();
                json = gson.toJson(new SListAccount(accounts));
            } catch (JsonSyntaxException ex) {
                NLog.d(KTag, "Failed to Create json from List Account");
                return;
            }

            try {
                // Encryption and write failures are swallowed here, so the caller cannot tell
                // whether the file changed.
                json = encrypt(json, mKey);
                NLog.d(KTag, "Write file to: " + mBaseFolder + "/" + mSharedAccountFilename);
                NFileUtils.SaveToExternalStorage(mBaseFolder, mSharedAccountFilename, json, false);
                NLog.d(KTag, "Success Write file to: " + mBaseFolder + "/" + mSharedAccountFilename);

            }
            catch(Exception ex)
            {

            }
        }
    }

    /**
     * Returns without writing when no list could be loaded; when the username is absent the
     * unchanged list is still encrypted and rewritten.
     */
    public void removeSharedAccount(SAccount account)
    {
        NLog.d(KTag, "removeSharedAccount(): username: " + account.getUsername());
        List<SAccount> accounts = loadSharedAccount(false);

        if (accounts != null) {
            for (SAccount acc : accounts) {
                if (acc.getUsername().equals(account.getUsername())) { // remove only if the same username is found
                    accounts.remove(acc);
                    break;
                }
            }
        }
        else
            return;


        String json ="";

        try{
            Gson gson = new Gson();
            json = gson.toJson(new SListAccount(accounts));
        } catch (JsonSyntaxException ex) {
            NLog.d(KTag, "Failed to Create json from List Account");
            return;
        }

        try {
            json = encrypt(json, mKey);
            NLog.d(KTag, "Write file to: " + mBaseFolder + "/" + mSharedAccountFilename);
            NFileUtils.SaveToExternalStorage(mBaseFolder, mSharedAccountFilename, json, false);
            NLog.d(KTag, "Success Write file to: " + mBaseFolder + "/" + mSharedAccountFilename);

        }
        catch(Exception ex)
        {

        }
    }

    /**
     * Linear search of a freshly loaded list; returns the first username match or null.
     */
    public SAccount getAccountFromUsername(String aUsername)
    {
        List<SAccount> accounts = loadSharedAccount(false);
        if (accounts != null) {
            for (SAccount acc : accounts) {
                if (acc.getUsername().equals(aUsername)) {
                   return acc;
                }
            }
        }

        return null;
    }

    /**
     * Reads, decrypts and parses the account file; returns null when there is nothing to read or
     * nothing could be parsed, otherwise the parsed list, sorted newest first when aDescending is
     * true.
     */
    public List<SAccount> loadSharedAccount(boolean aDescending) {

        NLog.d(KTag, "Read file from: " + mBaseFolder + "/" + mSharedAccountFilename);
        String json = NFileUtils.LoadFromExternalStorage(mBaseFolder, mSharedAccountFilename);

        SListAccount listAccount = null;
        Gson gson = new Gson();
        if (json != "") {
            // If decrypt fails it yields null, Gson parses a null string to null, and the method
            // falls through to the No Account yet branch.
            json = decrypt(json, mKey);
            try {
                listAccount = gson.fromJson(json, SListAccount.class);
            } catch (JsonSyntaxException e) {
                NLog.d(KTag, "Failed to Read json for List Account");
                return null;
            }
        }

        if (listAccount == null) {
            NLog.d(KTag, "No Account yet");
            return null;
        } else {
            if (aDescending) {
                // Newest timestamp first
                Collections.sort(listAccount.getAccounts(), new Comparator<SAccount>() {
                    @Override
                    public int compare(SAccount x, SAccount y) {
                        return Long.compare(y.getTimestamp(), x.getTimestamp());
                    }
                });
            }

            NLog.d(KTag, "Success Read file from: " + mBaseFolder + "/" + mSharedAccountFilename);

            return listAccount.getAccounts();
        }
    }

    /**
     * Same read, replace, append, encrypt and write cycle as saveSharedAccount, keyed by product
     * id instead of username.
     */
    public void saveGameSetting(SGameSetting aGameSetting) {
        List<SGameSetting> gameSettings = loadGameSettings();

        if (gameSettings != null) {
            for (SGameSetting setting : gameSettings) {
                if (setting.getProductId().equals(aGameSetting.getProductId())) { // replace only if the same product id is found
                    gameSettings.remove(setting);
                    break;
                }
            }
        } else {
            gameSettings = new ArrayList<>();
        }
        gameSettings.add(aGameSetting);

        String json ="";
        try{
            Gson gson = new Gson();
            json = gson.toJson(new SListGameSetting(gameSettings));
        } catch (JsonSyntaxException ex) {
            NLog.d(KTag, "Failed to Create json from List Account");
            return;
        }

        try {
            json = encrypt(json, mKey);
            NLog.d(KTag, "Write file to: " + mBaseFolder + "/" + mGameSettingsFilename);
            NFileUtils.SaveToExternalStorage(mBaseFolder, mGameSettingsFilename, json, false);
            NLog.d(KTag, "Success Write file to: " + mBaseFolder + "/" + mGameSettingsFilename);

        }
        catch(Exception ex)
        {

        }
    }

    /**
     * Unlike saveGameSetting, this lookup compares ids null-safely, so a null id matches a setting
     * stored with a null id.
     */
    public SGameSetting getGameSettingFromProductId(Long aProductId)
    {
        List<SGameSetting> gameSettings = loadGameSettings();
        if (gameSettings != null) {
            for (SGameSetting setting : gameSettings) {
                Long productId = setting.getProductId();
                if (productId == null ? aProductId == null : productId.equals(aProductId)) {
                    return setting;
                }
            }
        }

        return null;
    }


    /**
     * Mirrors loadSharedAccount for the settings file, without any sorting.
     */
    public List<SGameSetting> loadGameSettings() {
        NLog.d(KTag, "Read file from: " + mBaseFolder + "/" + mGameSettingsFilename);
        String json = NFileUtils.LoadFromExternalStorage(mBaseFolder, mGameSettingsFilename);

        SListGameSetting listSettings = null;
        Gson gson = new Gson();
        if (json != "") {
            json = decrypt(json, mKey);
            try {
                listSettings = gson.fromJson(json, SListGameSetting.class);
            } catch (JsonSyntaxException e) {
                NLog.d(KTag, "Failed to Read json for List Account");
                return null;
            }
        }

        if (listSettings == null) {
            NLog.d(KTag, "No Account yet");
            return null;
        } else {
            NLog.d(KTag, "Success Read file from: " + mBaseFolder + "/" + mGameSettingsFilename);

            return listSettings.getGameSettings();
        }
    }

    /**
     * Builds mMaxAddSecurityLen characters from a Random seeded with the current time in
     * milliseconds; the filler only lengthens the output and carries no data.
     */
    private String genRandomPadding() {
        Random rand = new Random(System.currentTimeMillis());

        StringBuilder sb = new StringBuilder();
        final int c = mCharacters.length;
        for (int i = 0; i < mMaxAddSecurityLen; i++) {
            int r = Math.abs(rand.nextInt());
            // Each draw maps a non-negative int onto the alphabet by remainder: a draw of 100
            // gives index 100 % 86 = 14.
            char ch = mCharacters[r % c];
            sb.append(ch);
        }

        return sb.toString();
    }
}
