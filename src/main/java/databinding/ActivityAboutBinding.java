package databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The About screen's views, looked up by AboutActivity.
 */
public final class ActivityAboutBinding {
    /**
     * Each field is set once from the constructor argument of the same name.
     */
    public final LinearLayout root;
    public final LinearLayout developerPage;
    public final LinearLayout donate;
    public final LinearLayout followUsLayout;
    public final LinearLayout licenses;
    public final LinearLayout privacyPolicy;
    public final LinearLayout rateOnGooglePlay;
    public final LinearLayout reportBugs;
    public final TextView tvRemoveAds;
    public final TextView tvRemoveAdsDes;
    public final TextView versionTv;

    /**
     * Takes views already found, so nothing is looked up here. All arguments must be passed in the
     * order declared.
     */
    public ActivityAboutBinding(LinearLayout root, LinearLayout developerPage, LinearLayout donate,
            LinearLayout followUsLayout, LinearLayout licenses, LinearLayout privacyPolicy,
            LinearLayout rateOnGooglePlay, LinearLayout reportBugs, TextView tvRemoveAds,
            TextView tvRemoveAdsDes, TextView versionTv) {
        this.root = root;
        this.developerPage = developerPage;
        this.donate = donate;
        this.followUsLayout = followUsLayout;
        this.licenses = licenses;
        this.privacyPolicy = privacyPolicy;
        this.rateOnGooglePlay = rateOnGooglePlay;
        this.reportBugs = reportBugs;
        this.tvRemoveAds = tvRemoveAds;
        this.tvRemoveAdsDes = tvRemoveAdsDes;
        this.versionTv = versionTv;
    }
}
