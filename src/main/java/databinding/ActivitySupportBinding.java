package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.japp.jaltarel.R;

/**
 * The Support screen's views, looked up in the inflated activity_support layout.
 */
public final class ActivitySupportBinding {
    public final View root;
    public final Button btnBilling;
    public final View lottieCelebration;
    public final TextView tvSubscriptionTitle;
    public final TextView tvYearly;
    public final TextView tvWeekly;
    public final TextView tvYearlyValueOff;
    public final TextView tvMonthly;
    public final TextView tvLifetime;

    /**
     * root must be the inflated activity_support layout.
     */
    public ActivitySupportBinding(View root) {
        this.root = root;
        // findViewById gives null for an id missing from the layout. A view whose type differs
        // from its field throws ClassCastException on assignment.
        btnBilling = root.findViewById(R.id.btn_billing);
        lottieCelebration = root.findViewById(R.id.lottie_celebration);
        tvSubscriptionTitle = root.findViewById(R.id.tv_subscription_title);
        tvYearly = root.findViewById(R.id.tv_yearly);
        tvWeekly = root.findViewById(R.id.tv_weekly);
        tvYearlyValueOff = root.findViewById(R.id.tv_yearly_value_off);
        tvMonthly = root.findViewById(R.id.tv_monthly);
        tvLifetime = root.findViewById(R.id.tv_lifetime);
    }
}
