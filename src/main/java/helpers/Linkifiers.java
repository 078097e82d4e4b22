/*
 * Turns strings into tappable links in a TextView and routes each tap to another app through an
 * intent chosen by link type. createSpannableText and createSpannableTextWithTitle wrap text in a
 * CustomSpan tagged with a UrlType and install LinkMovementMethod so that taps reach the span's
 * onClick. onClick builds an email, dial, WhatsApp, web or map intent, and for every type except
 * phone it checks that some activity can handle the intent before starting it. addLinks separately
 * applies Linkify with a caller-supplied regex and scheme.
 */
package helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Linkifiers {

    /**
     * The stored URL string is the raw text the user sees, so onClick trims it and turns it into a
     * type-specific intent.
     */
    public static class CustomSpan extends URLSpan {
        /**
         * Selects which branch of onClick runs.
         */
        UrlType urlType;
        /**
         * Used both to query the package manager and to start the chosen activity.
         */
        Context context;

        public CustomSpan(Context context, String url, UrlType urlType) {
            super(url);

            this.urlType = urlType;
            this.context = context;
        }

        /**
         * The superclass first applies the default link look, and the two calls after it then
         * override the underline and the color.
         */
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#0b7bc0")); // set custom color for span
        }

        @Override
        public void onClick(View view) {

            // This is the string given to the constructor, either the raw text or the title.
            String url = getURL();
            Log.d("TEAMGRAM", "Linkifiers CustomSpan onClick - url:" + url + " - urlType:" + urlType);

            if (urlType.equals(UrlType.EMAIL)) {
                String email=url.trim();
                // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in
                // one.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain")
                        .putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
                // resolveActivity returns null when no installed app accepts the intent, and then
                // the tap is only logged.
                if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(emailIntent);
                } else {
                    Log.w("TEAMGRAM", "Linkifiers CustomSpan onClick - isIntentSafe:False - url:" + email + " - urlType:" + urlType);
                }
            }
            else if (urlType.equals(UrlType.PHONE)) {
                startDialActivity(context, url);
            }
            else if (urlType.equals(UrlType.WHATSAPP)) {
                String phoneOrMailAddress=url.trim();
                Intent intentWhatsApp = new Intent(Intent.ACTION_VIEW);
                StringBuilder sb = new StringBuilder("http://api.whatsapp.com/send?phone=");
                sb.append(phoneOrMailAddress);
                sb.append("&text=");
                intentWhatsApp.setData(Uri.parse(sb.toString()));
                PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intentWhatsApp, 0);
                boolean isIntentSafe = activities.size() > 0;
                if (isIntentSafe) {
                    context.startActivity(intentWhatsApp);
                } else {
                    // No app can open the WhatsApp link, fall back to the dialer
                    Log.w("TEAMGRAM", "Linkifiers CustomSpan onClick - isIntentSafe:False - url:" + phoneOrMailAddress + " - urlType:" + urlType);
                    startDialActivity(context, phoneOrMailAddress);
                }
            }
            else if (urlType.equals(UrlType.WEB)) {
                String webAddress=url.trim();
                Intent intentWeb = new Intent(Intent.ACTION_VIEW);
                if (!webAddress.startsWith("http://") && !webAddress.startsWith("https://")) {
                    webAddress="http://"+webAddress;
                    intentWeb.setData(Uri.parse(webAddress));
                }
                else {
                    intentWeb.setData(Uri.parse(webAddress));
                }

                PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intentWeb, 0);
                boolean isIntentSafe = activities.size() > 0;
                if (isIntentSafe) {
                    context.startActivity(intentWeb);
                } else {
                    Log.w("TEAMGRAM", "Linkifiers CustomSpan onClick - isIntentSafe:False - url:" + webAddress + " - urlType:" + urlType);
                }
            }
            else if (urlType.equals(UrlType.ADDRESS)) {
                String address=url.trim();
                // The 0,0 coordinates with a q parameter make map apps search for the text; for
                // example "Main St 1" becomes "geo:0,0?q=Main St 1".
                String strMapAddress = "geo:0,0?q="+address;
                Intent intentMaps = new Intent(Intent.ACTION_VIEW);
                intentMaps.setData(Uri.parse(strMapAddress));

                PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intentMaps, 0);
                boolean isIntentSafe = activities.size() > 0;
                if (isIntentSafe) {
                    context.startActivity(intentMaps);
                } else {
                    Log.w("TEAMGRAM", "Linkifiers CustomSpan onClick - isIntentSafe:False - url:" + strMapAddress + " - urlType:" + urlType);
                }
            }
        }
    }

    public static void createSpannableText(final Context context, String rawtext, TextView textView, UrlType urlType) {
        // On null or empty text the method returns before touching the TextView, so its previous
        // text stays.
        if (rawtext==null) return;
        if (rawtext.isEmpty()) return;
        textView.setLinksClickable(true);
        // Without this movement method, taps on the span would not call onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        String urlTitleStr = rawtext;
        SpannableStringBuilder str = new SpannableStringBuilder(urlTitleStr);
        // The start offset works out to 0, so the span covers the whole text and its URL equals
        // the displayed text.
        str.setSpan(new Linkifiers.CustomSpan(context, rawtext, urlType), str.length() - rawtext.length(), str.length(), 0);

        textView.setText(str, TextView.BufferType.SPANNABLE);
    }

    public static void createSpannableTextWithTitle(final Context context, String rawtext, String title, TextView textView, UrlType urlType) {
        // Only the title is checked, because only the title becomes the link.
        if (title==null) return;
        if (title.isEmpty()) return;
        textView.setLinksClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        String urlTitleStr = rawtext;
        SpannableStringBuilder str = new SpannableStringBuilder(urlTitleStr);
        str.append(title);
        str.setSpan(new Linkifiers.CustomSpan(context, title, urlType), str.length() - title.length(), str.length(), 0);

        textView.setText(str, TextView.BufferType.SPANNABLE);
    }


    /**
     * Shared by the PHONE case and the WhatsApp fallback; for example "123" becomes the URI
     * "tel:123".
     */
    private static void startDialActivity(Context context, String phoneNumberStr) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumberStr));
        context.startActivity(intent);
    }

    public static void addLinks(TextView textView, String pattern, String scheme) {
        Pattern pattern1 = Pattern.compile(pattern);

        // Accepts every regex match, so each match becomes a link.
        Linkify.MatchFilter matchFilter = new Linkify.MatchFilter() {
            public final boolean acceptMatch(CharSequence s, int start, int end) {
                return true;
            }
        };

        Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher matcher, String url) {
                // Returning an empty string means the link URL Linkify builds carries no text from
                // the match.
                return "";
            }
        };
        Linkify.addLinks(textView, pattern1, scheme, matchFilter, transformFilter);
    }

    /**
     * Each constant maps to one branch of CustomSpan.onClick.
     */
    public enum UrlType {EMAIL, PHONE, WEB, ADDRESS, WHATSAPP};
}
