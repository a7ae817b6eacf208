package fr.torrevo.ia.zenith.horizon.app.data.repository

import com.google.firebase.firestore.FirebaseFirestore
import fr.torrevo.ia.zenith.horizon.app.data.model.PlanTier
import fr.torrevo.ia.zenith.horizon.app.data.model.SubscriptionEntitlements
import fr.torrevo.ia.zenith.horizon.app.data.model.SubscriptionFlags
import fr.torrevo.ia.zenith.horizon.app.data.model.UserProfile
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await
import java.time.LocalDate
import java.time.Period

class UserRepository(
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance(),
) {

    companion object {
        const val MIN_AGE = 13
    }

    /**
     * Enregistre l'âge. Bannit si < 13 ans.
     * @return UserProfile mis à jour (avec banned / banReason si applicable)
     */
    suspend fun saveAgeAndCheckBan(uid: String, email: String, age: Int): UserProfile {
        val isBanned = age < MIN_AGE
        val profile = UserProfile(
            uid = uid,
            email = email,
            age = age,
            banned = isBanned,
            banReason = if (isBanned) "Âge insuffisant (moins de $MIN_AGE ans)" else null,
        )
        firestore.collection("users").document(uid).set(profile).await()
        return profile
    }

    /**
     * Variante exacte : prend la date de naissance brute (jour/mois/année),
     * calcule l'âge, vérifie, sauvegarde. Bannit si < 13.
     */
    suspend fun saveBirthDateAndCheckBan(uid: String, email: String, day: Int, month: Int, year: Int): UserProfile {
        val birth = LocalDate.of(year, month, day)
        val age = Period.between(birth, LocalDate.now()).years
        val isBanned = age < MIN_AGE
        val profile = UserProfile(
            uid = uid, email = email, age = age,
            birthDay = day, birthMonth = month, birthYear = year,
            banned = isBanned,
            banReason = if (isBanned) "Âge insuffisant (moins de $MIN_AGE ans)" else null,
        )
        firestore.collection("users").document(uid).set(profile).await()
        return profile
    }

    suspend fun needsBirthDate(uid: String): Boolean {
        val p = getProfile(uid) ?: return true
        return p.birthYear == null && p.age == null
    }

    suspend fun getProfile(uid: String): UserProfile? {
        val snap = try { firestore.collection("users").document(uid).get().await() } catch (_: Exception) { return null }
        return try { snap.toObject(UserProfile::class.java) } catch (_: Exception) { null }
    }

    /** Lecture du plan (source unique 'Mia_AI_Abonnements') */
    suspend fun getPlan(uid: String): PlanTier {
        val snap = try { firestore.collection("Mia_AI_Abonnements").document(uid).get().await() }
        catch (_: Exception) { return PlanTier.FREE }
        return try {
            val f = snap.toObject(SubscriptionFlags::class.java) ?: SubscriptionFlags()
            when {
                f.pro == "yes" -> PlanTier.PRO
                f.plus == "yes" -> PlanTier.PLUS
                f.club == "yes" -> PlanTier.CLUB
                else -> PlanTier.FREE
            }
        } catch (_: Exception) { PlanTier.FREE }
    }

    /** Activation d'un plan. */
    suspend fun activatePlan(uid: String, plan: String) {
        val data = mapOf(
            "free" to "none",
            "plus" to if (plan == "plus") "yes" else "none",
            "pro" to if (plan == "pro") "yes" else "none",
            "updatedAt" to System.currentTimeMillis()
        )
        firestore.collection("Mia_AI_Abonnements").document(uid).set(data).await()
    }

    /**
     * Vérifie que l'utilisateur n'a pas dépassé sa limite quotidienne de messages.
     * Pas de limite si le plan n'en définit pas. Compteur remis à zéro chaque jour.
     */
    suspend fun canSendMessage(uid: String): Boolean {
        val plan = getPlan(uid)
        val limit = SubscriptionEntitlements.forPlan(plan).dailyMessages
        if (limit == null) return true
        val profile = getProfile(uid) ?: return true
        val today = LocalDate.now().toString()
        val used = if (profile.messagesUsageDate == today) profile.messagesUsedToday else 0
        return used < limit
    }

    /**
     * Incrémente le compteur quotidien après un message réellement envoyé avec succès.
     * Remet à zéro si la date a changé.
     */
    suspend fun recordSuccessfulMessage(uid: String) {
        val ref = firestore.collection("users").document(uid)
        firestore.runTransaction { txn ->
            val snap = txn.get(ref)
            val today = LocalDate.now().toString()
            val sameDay = snap.getString("messagesUsageDate") == today
            val current = if (sameDay) (snap.getLong("messagesUsedToday") ?: 0L) else 0L
            txn.update(ref, mapOf(
                "messagesUsedToday" to (current + 1),
                "messagesUsageDate" to today,
            ))
        }.await()
    }

    /**
     * Observe l'état ban en temps réel (Flow).
     * Émet à chaque écriture du document users/{uid}.
     */
    fun banStatus(uid: String): Flow<UserProfile?> = callbackFlow {
        val reg = firestore.collection("users").document(uid)
            .addSnapshotListener { snap, _ ->
                trySend(snap?.toObject(UserProfile::class.java))
            }
        awaitClose { reg.remove() }
    }
}
