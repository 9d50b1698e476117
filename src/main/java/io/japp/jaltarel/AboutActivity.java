/*
 * Builds the about screen by inflating the layout, checking that each expected view exists and
 * packing the clickable rows into a binding. One onClick routes their taps to the licenses screen,
 * the support screen, an email chooser or external links. Before reading any flag, onCreate stores
 * the default shared preferences in PrefManager. If either of two stored flags is set, the donate
 * row is relabelled and its listener is replaced.
 */
package io.japp.jaltarel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import io.japp.jaltarel.support.SupportActivity;

import androidx.preference.PreferenceManager;
import androidx.viewbinding.ViewBindings;

import links.UrlOpener;

import databinding.ActivityAboutBinding;

import listeners.ClickAction;

import prefs.PrefManager;

public final class AboutActivity extends AppCompatActivity  implements View.OnClickListener {

    /**
     * Set once in onCreate; getBinding returns it, so it stays null until onCreate has run.
     */
    public ActivityAboutBinding binding;

	public static final int DEFAULT_FLAG = 0;


	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Context context = this;

		// Assigns the shared preferences holder before any read below, since the pro check goes
		// through PrefManager.getPreferences().
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        PrefManager.mPref = sp;


		View root = getLayoutInflater().inflate(R.layout.activity_about, null, false);
		// Each lookup throws with the resource name when the layout lacks that id, so a missing
		// view fails here rather than at first use; lookups whose result is discarded serve only
		// as this check.
		LinearLayout developerPage = (LinearLayout) requireView(root, R.id.developer_page);
		LinearLayout donate = (LinearLayout) requireView(root, R.id.donate);
		requireView(root, R.id.feedback_description);
		LinearLayout followUsLayout = (LinearLayout) requireView(root, R.id.follow_us_layout);
		requireView(root, R.id.icon_donate);
		requireView(root, R.id.icon_email);
		requireView(root, R.id.icon_licenses);
		requireView(root, R.id.icon_privacy_policy);
		requireView(root, R.id.icon_rate);
		requireView(root, R.id.items_container);
		LinearLayout licenses = (LinearLayout) requireView(root, R.id.licenses);
		requireView(root, R.id.materialToolbar);
		LinearLayout privacyPolicy = (LinearLayout) requireView(root, R.id.privacy_policy);
		LinearLayout rateOnGooglePlay = (LinearLayout) requireView(root, R.id.rate_on_google_play);
		LinearLayout reportBugs = (LinearLayout) requireView(root, R.id.report_bugs);
		TextView tvRemoveAds = (TextView) requireView(root, R.id.tv_remove_ads);
		TextView tvRemoveAdsDes = (TextView) requireView(root, R.id.tv_remove_ads_des);
		requireView(root, R.id.version);
		TextView versionTv = (TextView) requireView(root, R.id.version_tv);

		// The inflated root is cast to LinearLayout for the binding, so the layout's top-level
		// element must be a LinearLayout or this cast throws.
		this.binding = new ActivityAboutBinding((LinearLayout) root, developerPage, donate, followUsLayout,
				licenses, privacyPolicy, rateOnGooglePlay, reportBugs, tvRemoveAds, tvRemoveAdsDes, versionTv);

        setContentView(getBinding().root);

        // Runs after setContentView because findViewById searches the content view that was just
        // set.
        final Toolbar toolbar = findViewById(R.id.materialToolbar);
        getDelegate().setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

		// All seven rows share this activity as listener, and onClick tells them apart by
		// comparing against the binding fields.
		getBinding().donate.setOnClickListener(this);
		getBinding().rateOnGooglePlay.setOnClickListener(this);
		getBinding().reportBugs.setOnClickListener(this);
		getBinding().licenses.setOnClickListener(this);
		getBinding().privacyPolicy.setOnClickListener(this);
		getBinding().developerPage.setOnClickListener(this);
		getBinding().followUsLayout.setOnClickListener(this);

		// Either flag counts as pro; each defaults to false when the key is absent.
		boolean isPro =
			PrefManager.getPreferences().getBoolean("fdaslfjAalfjlgLJ$#Ojflskafjal", false) ||
			PrefManager.getPreferences().getBoolean("klaejrledj&(34398HSFkejsfl324h", false);
		if (isPro) {
			getBinding().tvRemoveAds.setText(getString(R.string.jaltarel_pro_version));
			getBinding().tvRemoveAdsDes.setText(getString(R.string.upgraded));

			// Only the second flag swaps the description and gives donate a ClickAction in place
			// of this activity. With only the first flag set, donate loses its listener, so
			// tapping it does nothing.
			if (PrefManager.getPreferences().getBoolean("klaejrledj&(34398HSFkejsfl324h", false)) {
				getBinding().tvRemoveAdsDes.setText(getString(R.string.you_can_cancel_your_subs));
				getBinding().donate.setOnClickListener(new ClickAction(4, this));
			} else {
				getBinding().donate.setOnClickListener(null);
			}
		}

		getBinding().versionTv.setText("1.1.4");
	}


	@Override
	public void onClick(View v) {
		// Matches by reference, so only the exact views wired in onCreate take a branch; any other
		// view is ignored.
		if (v == getBinding().licenses) {
			startActivity(new Intent(this, OssLicensesMenuActivity.class));
		} else if (v == getBinding().donate) {
			startActivity(new Intent(this, SupportActivity.class));
		} else if (v == getBinding().rateOnGooglePlay) {
			UrlOpener.open(this, "https://play.google.com/store/apps/details?id=io.japp.jaltarel");
		} else if (v == getBinding().reportBugs) {
			// SENDTO with a mailto URI limits the chooser to email apps; the address is also put
			// in the extras, and the subject is set.
			Intent emailIntent = new Intent("android.intent.action.SENDTO");
			emailIntent.setData(Uri.parse("mailto:support@app-support.example"));
			emailIntent.putExtra("android.intent.extra.EMAIL", "support@app-support.example");
			emailIntent.putExtra("android.intent.extra.SUBJECT", "JaltaRel");
			startActivity(Intent.createChooser(emailIntent, "E-Mail"));
		} else if (v == getBinding().privacyPolicy) {
			UrlOpener.open(this, "https://docs.google.com/document/d/PRIVACY_POLICY_DOCUMENT_ID/edit?usp=sharing");
		} else if (v == getBinding().developerPage) {
			UrlOpener.open(this, "https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
		} else if (v == getBinding().followUsLayout) {
			UrlOpener.open(this, "https://www.instagram.com/sample.profile/");
		}
	}


	@Override
    public final boolean onSupportNavigateUp() {
        // Closes this activity instead of navigating to a parent; returning true marks the up
        // event as handled.
        finish();
        return true;
    }


	public final ActivityAboutBinding getBinding() {
		return this.binding;
	}

	// Looks up a view of the inflated layout and fails with its resource name when it is absent.
	private static View requireView(View root, int id) {
		// Searches the descendants of root for the id and returns null when none matches, which
		// the next check turns into an exception.
		View child = ViewBindings.findChildViewById(root, id);
		if (child == null) {
			String resourceName = root.getResources().getResourceName(id);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		return child;
	}
}
