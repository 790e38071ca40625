/*
 * Builds an ad request that marks the emulator and a fixed set of device IDs as test devices, then
 * starts loading it into the given view, so those devices get test ads rather than live ones.
 */
package com.cyrinia.feedbinreader.tools;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdViewUtils {

    public static void init(AdView adView) {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR) //emulator
                .addTestDevice("EA94517233DBF93CC2A601A208AEE76D")
                .addTestDevice("95D6A473C840B3F9FE401FD628044790")
                .addTestDevice("C3A6ECA23E359C6BA9A70B0BCC791C13")
                .addTestDevice("D33F0AD62A3CD4929A3983DC43A73059")
                .addTestDevice("D7B487A8BA916E487B43233CB17AB73B")
                .addTestDevice("7791E2CD38EA73E297F20D2FAD45B8BA")
                .addTestDevice("2923224ADFEAC3C3CDF8E06684CCD328")
                .build();
        adView.loadAd(adRequest);
    }
}
