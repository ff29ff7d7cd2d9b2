/*
 * Static helpers used across the screens: text checks, dialogs, animation, device and network
 * queries, opening the wallet app, hashing, request signing and encryption of stored values.
 * Signing and encryption share toHex. buildSignedQueryWithKey reads the access secret from
 * Preferences. encryptValue and decryptValue are a pair keyed by valueKey, so a value reads back
 * only through decryptValue on the same device and app. The private constructor keeps the class
 * from being instantiated.
 */
package com.dornebex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.dornebex.R;
import com.dornebex.locationutils.ReverseGeocodeTask;
import com.dornebex.raffle.ActivityFinishCallback;
import com.dornebex.ui.dialog.FirstLaunchDialog;
import com.dornebex.ui.dialog.LoadingDialog;
import com.dornebex.ui.dialog.PopUpCallback;
import com.dornebex.ui.dialog.PopUpDialog;
import com.dornebex.utils.image.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers shared by the screens.
 */
public final class AppUtils
{
    private static final String tag = "AppUtils";
    /**
     * The wallet app that holds the user's rewards.
     */
    private static final String walletPackage = "com.dornebex.wallet";

    private AppUtils()
    {
    }

    public static boolean isNullOrBlank(String text)
    {
        // trim drops leading and trailing spaces, so "  " counts as blank here while isNullOrEmpty
        // treats it as text.
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNullOrEmpty(String text)
    {
        return text == null || text.length() == 0;
    }

    public static boolean isValidEmail(String email)
    {
        // null is rejected before the matcher, which would throw on it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Invite codes are letters and digits only.
     */
    public static boolean isValidReferenceCode(String code)
    {
        // Example: "AB12" passes, while "AB-12" and " " fail. The blank check runs first, so
        // matches is never called on null.
        return !isNullOrBlank(code) && code.matches("[A-Za-z0-9]+");
    }

    /**
     * A one-button message; the button only closes it.
     */
    public static void showMessage(Context context, String message)
    {
        new PopUpDialog(context, null, message, R.string.ok).show();
    }

    public static void showMessageWithListener(Context context, String message, PopUpCallback callback)
    {
        new PopUpDialog(context, callback, message, R.string.ok).show();
    }

    /**
     * Shows a loading dialog with the message and returns it; the caller dismisses it. The dialog
     * has no title.
     */
    public static LoadingDialog showLoadingDialog(Context context, String title, String message)
    {
        LoadingDialog dialog = new LoadingDialog(context, message);
        dialog.show();
        return dialog;
    }

    /**
     * A new image loader for the screen.
     */
    public static ImageLoader createImageLoader(Context context)
    {
        return new ImageLoader(context);
    }

    public static void confirmExit(Activity activity)
    {
        new PopUpDialog(activity, new ActivityFinishCallback(activity), R.string.exit_confirm_msg,
                android.R.string.yes, android.R.string.no).show();
    }

    public static void confirmSignOut(Activity activity)
    {
        new PopUpDialog(activity, new SignOutCallback(activity), R.string.sign_out_confirm_msg,
                android.R.string.yes, android.R.string.no).show();
    }

    /**
     * The first-launch popup about the wallet app.
     */
    public static void showTranslucentDialog(Context context, boolean hasWallet)
    {
        new FirstLaunchDialog(context, android.R.style.Theme_Translucent_NoTitleBar, hasWallet).show();
    }

    /**
     * Pops the view in from nothing after offsetMillis.
     */
    public static void startCheckAnimation(View view, int offsetMillis, Context context)
    {
        // Scales both axes from 0 to 1 around the view's centre (0.5 of its own size), so the view
        // grows outward from its middle.
        Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Uses the platform's medium animation time instead of a fixed number of milliseconds.
        animation.setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        // Example: offsets of 0, 100 and 200 make three views pop in one after another.
        animation.setStartOffset(offsetMillis);
        view.startAnimation(animation);
    }

    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as disconnected. A network that is still
        // connecting also returns false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAmazonDevice()
    {
        // Compares only the manufacturer string, ignoring case.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The country of the device's locale, used when no location is known.
     */
    public static String getCountryCode()
    {
        // Taken from the default locale, not from the SIM or the network, so it follows the user's
        // language settings.
        return Locale.getDefault().getCountry();
    }

    public static String getCountryName()
    {
        // Given in the language of the default locale.
        return Locale.getDefault().getDisplayCountry();
    }

    /**
     * Resolves the country, state and city of a fix into AppSession in the background.
     */
    public static void sendLocation(Context context, Location location)
    {
        new ReverseGeocodeTask(context).execute(location);
    }

    public static String getAndroidId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The telephony device id, or the Android id where the app may not read it.
     */
    public static String getDeviceId(Context context)
    {
        // Both an exception, such as a denied permission, and a blank id fall back to the Android
        // id.
        try
        {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = manager.getDeviceId();
            if (!isNullOrBlank(deviceId))
            {
                return deviceId;
            }
        }
        catch (Exception e)
        {
            Logger.logError(tag, "" + e.getMessage());
        }
        return getAndroidId(context);
    }

    /**
     * The Wi-Fi MAC address, or null when it cannot be read.
     */
    public static String getWifiMacAddress(Context context)
    {
        try
        {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null service or null connection info also ends in the catch and returns null.
            return manager.getConnectionInfo().getMacAddress();
        }
        catch (Exception e)
        {
            Logger.logError(tag, "" + e.getMessage());
            return null;
        }
    }

    /**
     * Opens the wallet app on its main screen, or its store page when it is not installed.
     */
    public static void launchMainScreen(Activity activity)
    {
        // No new-task flag is needed, because an Activity context can start activities directly.
        launchScreen(activity, 0, false);
    }

    /**
     * Opens the wallet app on the given screen, or its store page when it is not installed.
     */
    public static void launchScreen(Context context, int screen, boolean newTask)
    {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(walletPackage);
        // A null launch intent means the package is not installed or has no launcher entry, so the
        // user is sent to the store instead.
        if (intent == null)
        {
            openPlayStore(context);
            return;
        }
        intent.putExtra("screen", screen);
        // Needed when the context is not an Activity, such as an application context.
        if (newTask)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openPlayStore(Context context)
    {
        try
        {
            // The market scheme opens the store app. Where nothing handles it,
            // ActivityNotFoundException falls back to the web store page in a browser.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + walletPackage)));
        }
        catch (ActivityNotFoundException e)
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + walletPackage)));
        }
    }

    public static String sha1Hex(String text)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // Hashes the UTF-8 bytes, so the digest is the same on every device; the result is
            // always 40 hex characters.
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        }
        catch (GeneralSecurityException e)
        {
            // every Java platform has SHA-1
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
        {
            // b & 0xff gives a value from 0 to 255, so byte -1 prints "ff". %02x pads to two
            // digits, so 10 prints "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * "key=value&..." with the keys in sorted order, keys and values URL-encoded. A null value is
     * sent empty.
     */
    public static String toQueryString(Map<String, String> parameters)
    {
        StringBuilder sb = new StringBuilder();
        try
        {
            // The TreeMap copy sorts the keys, so the same parameters always give the same string
            // whatever the map's order. For example, b=2 and a=null give "a=&b=2". A null key
            // throws in TreeMap.
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(parameters).entrySet())
            {
                if (sb.length() > 0)
                {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                // URLEncoder uses form encoding, so a space becomes "+".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * The HMAC-SHA1 (hex) of toQueryString(parameters) under the stored access secret of keyName
     * ("JW"). "" when no secret is stored.
     */
    public static String buildSignedQueryWithKey(Context context, Map<String, String> parameters, String keyName)
    {
        // Only keyName "JW" has a secret. Any other name gets "" and so returns "" below.
        String secret = "JW".equals(keyName) ? Preferences.getInstance(context).getAiJwAccessSecret("") : "";
        if (isNullOrBlank(secret))
        {
            return "";
        }
        try
        {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // HMAC-SHA1 yields 20 bytes, which become 40 hex characters.
            return toHex(mac.doFinal(toQueryString(parameters).getBytes(StandardCharsets.UTF_8)));
        }
        catch (GeneralSecurityException e)
        {
            // A failure is reported as "", the same as a missing secret, so callers cannot tell
            // the two apart.
            Logger.logError(tag, "" + e.getMessage());
            return "";
        }
    }

    /**
     * AES key of this app on this device.
     */
    private static SecretKeySpec valueKey(Context context)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // Mixes the package name with the Android id, so values encrypted here decrypt only
            // with the same app on the same device.
            byte[] hash = digest.digest((context.getPackageName() + getAndroidId(context)).getBytes(StandardCharsets.UTF_8));
            // SHA-1 gives 20 bytes, and the first 16 form a 128-bit AES key.
            return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encrypts a value for the preferences file: Base64 of a random IV followed by the AES/CBC
     * cipher text. Null stays null.
     */
    public static String encryptValue(String value, Context context)
    {
        if (value == null)
        {
            return null;
        }
        try
        {
            byte[] iv = new byte[16];
            // A fresh random IV on every call means encrypting the same value twice gives
            // different text.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, valueKey(context), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // copyOf puts the IV first and zero-fills the rest, which arraycopy then overwrites
            // with the cipher text. Example: a 5-byte value pads to one 16-byte block, so 32 bytes
            // are stored as 44 Base64 characters.
            byte[] stored = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
            // NO_WRAP keeps the output on one line, matching the NO_WRAP decode in decodeBase64.
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reverses encryptValue. Anything that was not made by it (the callers' defaults such as "-1",
     * "" or null) comes back unchanged.
     */
    public static String decryptValue(String stored, Context context)
    {
        if (stored == null)
        {
            return null;
        }
        try
        {
            byte[] bytes = decodeBase64(stored);
            // encryptValue output is at least one IV block plus one cipher block (16 + 16 = 32
            // bytes) and always whole blocks. Anything shorter or uneven is returned as it stands.
            if (bytes.length < 32 || bytes.length % 16 != 0)
            {
                return stored;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 bytes are the IV, and the rest is the cipher text.
            cipher.init(Cipher.DECRYPT_MODE, valueKey(context), new IvParameterSpec(bytes, 0, 16));
            return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
        }
        catch (Base64DecodeException e)
        {
            // Text that is not valid Base64 is returned unchanged.
            return stored;
        }
        catch (GeneralSecurityException e)
        {
            // A value that fails to decrypt, for example under another device's key, is also
            // returned unchanged, so callers get the stored text back.
            return stored;
        }
    }

    private static byte[] decodeBase64(String text) throws Base64DecodeException
    {
        try
        {
            // Uses the same NO_WRAP flag as encryptValue. Bad input turns the
            // IllegalArgumentException into Base64DecodeException, which decryptValue catches.
            return Base64.decode(text, Base64.NO_WRAP);
        }
        catch (IllegalArgumentException e)
        {
            throw new Base64DecodeException(e.getMessage());
        }
    }
}
