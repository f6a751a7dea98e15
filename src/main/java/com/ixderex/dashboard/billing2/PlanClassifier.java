/*
 * Sorts a plan class name into one of four PlanType values by exact, case-sensitive string
 * comparison, through the single INSTANCE. The six meter names give METERED, the unlimited name
 * FLEX_LEGACY and the pay-per-use name FLEX_METERED. Every other name, including an empty string,
 * gives LEGACY.
 */
package com.ixderex.dashboard.billing2;

import kotlin.jvm.internal.Intrinsics;


/**
 * Maps plans to categories based on their class name.
 */
public final class PlanClassifier {
    private final static String unlimitedPlanClassName = "Unlimited15Plan";
    private final static String payPerUsePlanClassName = "TingNg::PayPerUsePlan";

    private final static String meter15PlanClassName = "TingNg::Meter15Plan";
    private final static String meter25PlanClassName = "TingNg::Meter25Plan";
    private final static String meter35PlanClassName = "TingNg::Meter35Plan";
    private final static String meter45PlanClassName = "TingNg::Meter45Plan";
    private final static String meter55PlanClassName = "TingNg::Meter55Plan";
    private final static String meter60PlanClassName = "TingNg::Meter60Plan";

    /**
     * The private constructor leaves INSTANCE as the only instance, and classify holds no state.
     */
    public static final PlanClassifier INSTANCE = new PlanClassifier();

    private PlanClassifier() {}

    /**
     * Category of a plan.
     */
    public enum PlanType {
        LEGACY, METERED, FLEX_LEGACY, FLEX_METERED
    }

    /**
     * The ternary checks the meter names first, then the unlimited name, then pay-per-use; a name
     * matching none falls through to LEGACY, so an unknown plan is never rejected.
     */
    public final PlanType classify(final String className) {
        Intrinsics.checkNotNullParameter(className, "className");
        return Intrinsics.areEqual(className, meter15PlanClassName) || Intrinsics.areEqual(className, meter25PlanClassName)
                || Intrinsics.areEqual(className, meter35PlanClassName) || Intrinsics.areEqual(className, meter45PlanClassName)
                || Intrinsics.areEqual(className, meter55PlanClassName) || Intrinsics.areEqual(className, meter60PlanClassName) ? PlanType.METERED
                : Intrinsics.areEqual(className, unlimitedPlanClassName) ? PlanType.FLEX_LEGACY
                : Intrinsics.areEqual(className, payPerUsePlanClassName) ? PlanType.FLEX_METERED
                : PlanType.LEGACY;

    }
}
