/*
 * Sends the user to the store listing of the package named by donate_package_name, through the
 * store's own scheme and falling back to the web address.
 */
package fr.braratec.dotswatchface.tracking;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import fr.braratec.dotswatchface.R;

/**
 * Opens the store page of the donate version. Nothing is bought or recorded here.
 */
public final class DonateHelper {

    public static void startDonation(final Activity activity) {

        final String donatePackage = activity.getString(R.string.donate_package_name);

        try {
            // The store app's market: scheme first, its web page when nothing handles it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + donatePackage)));

        } catch (final ActivityNotFoundException anfe) {
            // Reached only when the first start throws ActivityNotFoundException; if nothing
            // handles the web address either, this call's exception leaves the method.
            activity.startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + donatePackage)));
        }
    }
}
