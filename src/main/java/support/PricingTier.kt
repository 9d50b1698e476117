package support

/**
 * The plans of the Support screen; ANNUAL_MONTHLY is the yearly plan's price per month, and
 * ONE_TIME_STRIKETHROUGH the one-time price shown crossed out.
 */
enum class PricingTier {
    /**
     * SupportActivity selects texts only for ONE_TIME, MONTHLY and ANNUAL.
     */
    ONE_TIME,
    ANNUAL_MONTHLY,
    MONTHLY,
    ANNUAL,
    ONE_TIME_STRIKETHROUGH
}
