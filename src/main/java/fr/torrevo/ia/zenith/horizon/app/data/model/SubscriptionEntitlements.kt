/*
 * Maps each PlanTier to fixed usage limits, where null means no limit.
 */
package fr.torrevo.ia.zenith.horizon.app.data.model

data class SubscriptionEntitlements(
    val dailyMessages:       Int?,   // null = illimité
    val historyDays:         Int?,   // null = illimité
    val apiRequestsPerMonth: Int?    // null = illimité
) {
    companion object {
        /**
         * The when has no else branch, so a new PlanTier value will not compile until it is mapped
         * here.
         */
        fun forPlan(plan: PlanTier) = when (plan) {
            // FREE is the only tier with a zero quota: 0 API requests per month, unlike null,
            // which lifts the cap.
            PlanTier.FREE -> SubscriptionEntitlements(10, 7,    0)
            PlanTier.PLUS -> SubscriptionEntitlements(null, null, 10_000)
            PlanTier.PRO  -> SubscriptionEntitlements(null, null, null)
            PlanTier.CLUB -> SubscriptionEntitlements(null, null, null)
        }
    }
}
