package com.BelreVik;

import android.content.res.Configuration;

import com.unity3d.player.UnityPlayer;

import java.text.NumberFormat;
import java.util.Locale;

public class PurchasingExtensions {

    /**
     * When null, GetLocale falls back to the device configuration locale.
     */
    private static Locale m_CustomLocale;

    // region Extern Functions

    private static void SetLocale(Locale locale) {
        m_CustomLocale = locale;
    }

    /**
     * Checks which country the device is in by using GetLocale()
     * @return Two-Letter ISO 3166-1 country code as String or null
     */
    private static String GetCountryCode() {
        // Returns null only when no locale can be found; the country may be an empty string when
        // the locale has no region.
        Locale locale = GetLocale();
        return locale != null ? locale.getCountry() : null;
    }

    /**
     * Uses NumberFormat class for formatting price, and returns it as a currency string
     * @param price Price you want to format into a currency string
     * @return Price as a Currency String formatted using Locale, or null
     */
    private static String FormatCurrencyString(double price) {
        String formattedValue = null;

        final Locale locale = GetLocale();
        if (locale != null) {

            // The currency symbol and decimal places follow the locale's country, not the store's
            // currency, so 1.5 gives "$1.50" for en_US.
            final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(locale);
            if (currencyFormat != null) {
                formattedValue = currencyFormat.format(price);
            }
        }

        return formattedValue;
    }

    // endregion

    /**
     * Returns custom Locale if set, otherwise returns Device Locale
     * */
    private static Locale GetLocale() {
        if (m_CustomLocale != null) {
            return m_CustomLocale;
        }

        // Needs UnityPlayer.currentActivity to be set; a null activity throws here instead of
        // returning null.
        final Configuration config = UnityPlayer.currentActivity.getApplicationContext().getResources().getConfiguration();
        return config != null ? config.locale : null;
    }
}
