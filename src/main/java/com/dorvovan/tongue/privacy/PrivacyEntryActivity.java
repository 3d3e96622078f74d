/*
 * Holds back app startup until the user agrees to the privacy terms, then hands off to the Unity
 * activity. onCreate checks for consent already on record, and that check also carries over an
 * earlier "OK" flag from Unity's PlayerPrefs files. With consent on record it launches the target
 * activity at once. Otherwise it builds a dark card layout in code with the message, two document
 * links and Quit/Agree buttons. Agree writes the flag and current version to the preferences file
 * that isPrivacyAgreed reads, then launches. The language of text and links follows the default
 * locale, and the link set is chosen from the package name.
 */
package com.dorvovan.tongue.privacy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

public class PrivacyEntryActivity extends Activity {
    /**
     * Raising this number makes every stored consent with a lower version fail the check in
     * isPrivacyAgreed, so the consent screen shows again.
     */
    public static final int PRIVACY_VERSION = 1;
    public static final String PREFS_NAME = "privacy_consent";
    public static final String KEY_PRIVACY_AGREED = "privacy_agreed";
    public static final String KEY_PRIVACY_VERSION = "privacy_version";

    /**
     * Manifest meta-data key naming the activity to start after consent; getUnityTargetActivity
     * reads it and falls back to DEFAULT_TARGET_ACTIVITY.
     */
    private static final String META_TARGET_ACTIVITY = "unityPrivacyTargetActivity";
    private static final String DEFAULT_TARGET_ACTIVITY = "com.unity3d.player.UnityPlayerActivity";

    private static final String FG_PRIVACY_CN = "https://docs-a.example/fg_privacy_cn.html";
    private static final String FG_PRIVACY_EN = "https://docs-a.example/fg_privacy_en.html";
    private static final String FG_PROTOCOL_CN = "https://docs-a.example/fg_protocol_cn.html";
    private static final String FG_PROTOCOL_EN = "https://docs-a.example/fg_protocol_en.html";

    private static final String KLG_PRIVACY_CN = "https://docs-a.example/klg_privacy.html";
    private static final String KLG_PRIVACY_EN = "https://docs-b.example/pages/hang-drum-user-privacy-policy";
    private static final String KLG_PROTOCOL_CN = "https://docs-a.example/klg_protocol.html";
    private static final String KLG_PROTOCOL_EN = "https://docs-b.example/pages/user-agreement-for-hang-drum-app";

    private static final String KPOP_PRIVACY_CN = "http://docs-c.example/KPOPTongueDrum/privacy_cn.html";
    private static final String KPOP_PRIVACY_EN = "http://docs-c.example/KPOPTongueDrum/privacy_en.html";
    private static final String KPOP_PROTOCOL_CN = "http://docs-c.example/KPOPTongueDrum/protocol_cn.html";
    private static final String KPOP_PROTOCOL_EN = "http://docs-c.example/KPOPTongueDrum/protocol_en.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Consent already on record skips the UI entirely; the return keeps setContentView from
        // running after launchUnity has already finished this activity.
        if (isPrivacyAgreed()) {
            launchUnity();
            return;
        }
        setContentView(createPrivacyView());
    }

    private boolean isPrivacyAgreed() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Both the flag and a version of at least PRIVACY_VERSION are needed; a missing version
        // reads as 0, which fails while PRIVACY_VERSION is 1.
        if (prefs.getBoolean(KEY_PRIVACY_AGREED, false)
                && prefs.getInt(KEY_PRIVACY_VERSION, 0) >= PRIVACY_VERSION) {
            return true;
        }
        // Legacy consent is copied into the new keys, so later launches pass the first check
        // without reading the PlayerPrefs files.
        if (isLegacyUnityPrivacyAgreed()) {
            prefs.edit()
                .putBoolean(KEY_PRIVACY_AGREED, true)
                .putInt(KEY_PRIVACY_VERSION, PRIVACY_VERSION)
                .apply();
            return true;
        }
        return false;
    }

    // Consent previously saved by the Unity side in its PlayerPrefs files
    private boolean isLegacyUnityPrivacyAgreed() {
        String pkg = getPackageName();
        SharedPreferences unityV2 = getSharedPreferences(pkg + ".v2.playerprefs", MODE_PRIVATE);
        // The v2 file is checked first, then the file named by the bare package name; either one
        // holding "OK" under Privacy counts, and a missing key reads as empty, which never equals
        // "OK".
        if ("OK".equals(unityV2.getString("Privacy", ""))) {
            return true;
        }
        SharedPreferences legacy = getSharedPreferences(pkg, MODE_PRIVATE);
        return "OK".equals(legacy.getString("Privacy", ""));
    }

    private LinearLayout createPrivacyView() {
        boolean zh = isChinese();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(dp(24), dp(24), dp(24), dp(24));
        root.setBackgroundColor(Color.rgb(34, 34, 34));
        root.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(22), dp(22), dp(22), dp(18));
        card.setBackgroundColor(Color.rgb(53, 53, 53));
        root.addView(card, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

        TextView title = new TextView(this);
        title.setText(zh ? "欢迎使用 " + getAppName() : "Welcome to use " + getAppName());
        title.setTextColor(Color.WHITE);
        title.setTextSize(22);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 0, 0, dp(14));
        card.addView(title, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView message = new TextView(this);
        message.setText(zh
            ? chineseMessage()
            : englishMessage());
        message.setTextColor(Color.rgb(240, 226, 226));
        message.setTextSize(15);
        message.setLineSpacing(dp(2), 1.0f);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(message);
        // Height 0 with weight 1 gives the scrolling message whatever height is left after the
        // title, links and buttons, so a long text scrolls instead of pushing the buttons off
        // screen.
        card.addView(scroll, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            0,
            1.0f));

        LinearLayout links = new LinearLayout(this);
        links.setGravity(Gravity.CENTER);
        links.setPadding(0, dp(14), 0, dp(10));
        card.addView(links, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView privacyLink = createLink(zh ? "<隐私政策>" : "<Privacy>");
        // The link uses the same zh value as the text, so the opened page matches the language
        // shown.
        privacyLink.setOnClickListener(v -> openUrl(getPrivacyUrl(zh)));
        links.addView(privacyLink);

        TextView tosLink = createLink(zh ? "<用户协议>" : "<TOS>");
        tosLink.setOnClickListener(v -> openUrl(getProtocolUrl(zh)));
        links.addView(tosLink);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        card.addView(buttons, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));

        Button quit = new Button(this);
        quit.setText(zh ? "退出" : "Quit");
        // Quit stores nothing, so the consent screen appears again on the next launch.
        quit.setOnClickListener(v -> finish());
        buttons.addView(quit, new LinearLayout.LayoutParams(dp(128), dp(48)));

        Button agree = new Button(this);
        agree.setText(zh ? "同意" : "Agree");
        agree.setOnClickListener(v -> {
            // Writes the same keys and version that isPrivacyAgreed checks; apply commits in the
            // background, so launchUnity runs without waiting on disk.
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                .putBoolean(KEY_PRIVACY_AGREED, true)
                .putInt(KEY_PRIVACY_VERSION, PRIVACY_VERSION)
                .apply();
            launchUnity();
        });
        LinearLayout.LayoutParams agreeParams = new LinearLayout.LayoutParams(dp(128), dp(48));
        agreeParams.leftMargin = dp(18);
        buttons.addView(agree, agreeParams);

        return root;
    }

    private TextView createLink(String text) {
        TextView link = new TextView(this);
        link.setText(text);
        link.setTextColor(Color.rgb(0, 120, 245));
        link.setTextSize(17);
        link.setGravity(Gravity.CENTER);
        link.setPadding(dp(12), 0, dp(12), 0);
        link.getPaint().setFakeBoldText(true);
        return link;
    }

    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private String getPrivacyUrl(boolean zh) {
        // Lowercasing lets the substring tests match any capitalization of the package name, e.g.
        // com.minevo.Fingersonic passes the first test; the first match wins, and any other
        // package falls through to the last pair.
        String pkg = getPackageName().toLowerCase(Locale.ROOT);
        if (pkg.contains("fingersonic")) {
            return zh ? FG_PRIVACY_CN : FG_PRIVACY_EN;
        }
        if (pkg.contains("konglinggu")) {
            return zh ? KLG_PRIVACY_CN : KLG_PRIVACY_EN;
        }
        return zh ? KPOP_PRIVACY_CN : KPOP_PRIVACY_EN;
    }

    private String getProtocolUrl(boolean zh) {
        // Uses the same package tests in the same order as getPrivacyUrl, but returns the
        // agreement pages.
        String pkg = getPackageName().toLowerCase(Locale.ROOT);
        if (pkg.contains("fingersonic")) {
            return zh ? FG_PROTOCOL_CN : FG_PROTOCOL_EN;
        }
        if (pkg.contains("konglinggu")) {
            return zh ? KLG_PROTOCOL_CN : KLG_PROTOCOL_EN;
        }
        return zh ? KPOP_PROTOCOL_CN : KPOP_PROTOCOL_EN;
    }

    private void launchUnity() {
        Intent intent = new Intent();
        intent.setClassName(this, getUnityTargetActivity());
        // CLEAR_TOP with SINGLE_TOP reuses an existing target instance in this task instead of
        // stacking a new one; finish then removes the consent screen so Back does not return to
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private String getUnityTargetActivity() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                getPackageName(), PackageManager.GET_META_DATA);
            // A missing bundle, a missing key, a blank or whitespace-only value, or a lookup
            // failure all fall back to DEFAULT_TARGET_ACTIVITY.
            if (appInfo.metaData != null) {
                String target = appInfo.metaData.getString(META_TARGET_ACTIVITY);
                if (target != null && target.trim().length() > 0) {
                    return target;
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return DEFAULT_TARGET_ACTIVITY;
    }

    private String getAppName() {
        return String.valueOf(getApplicationInfo().loadLabel(getPackageManager()));
    }

    private boolean isChinese() {
        String lang = Locale.getDefault().getLanguage();
        // The check looks only at the language code, so a zh locale in any region gets the Chinese
        // text and every other language gets English.
        return lang != null && lang.toLowerCase(Locale.ROOT).contains("zh");
    }

    private int dp(int value) {
        // Converts density-independent units to pixels, rounding to the nearest whole pixel: at
        // density 2.0, dp(24) gives 48; at 1.5, dp(22) gives 33.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private String chineseMessage() {
        // The text says nothing requests permissions or starts Unity before consent; in this
        // activity the target is started only from launchUnity, which is reached only after stored
        // or fresh consent.
        return "感谢您使用并信任我们的软件。\n\n"
            + "为了连接和使用附近的蓝牙设备硬件，本应用需要在您同意后申请蓝牙权限。根据 Android 系统要求，扫描和发现附近蓝牙设备时可能需要授予位置权限。\n\n"
            + "我们仅将上述权限用于搜索和连接附近的蓝牙设备，不会在您同意前读取设备信息、请求系统权限或启动 Unity 主程序。\n\n"
            + "请在继续使用前阅读《隐私政策》和《用户协议》。点击“同意”即表示您同意上述权限用于蓝牙设备连接相关功能。";
    }

    private String englishMessage() {
        return "Thank you for using and trusting our application.\n\n"
            + "To discover and connect nearby Bluetooth-enabled Tongue Drum devices, this app will request Bluetooth permissions after you agree. "
            + "Under Android system requirements, Bluetooth scanning may require Location permission.\n\n"
            + "We use these permissions only for discovering and connecting nearby Bluetooth devices. Before your consent, we will not read device information, request system permissions, or start the Unity main program.\n\n"
            + "Please review our Privacy Policy and Terms of Service before continuing. By tapping \"Agree\", you consent to the use of these permissions for Bluetooth connectivity features.";
    }
}
