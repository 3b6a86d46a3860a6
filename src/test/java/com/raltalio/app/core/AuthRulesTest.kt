/*
 * Exercises AuthRepository's PIN rules against the owner from openShop: changePin's format and
 * current-PIN checks, the lock after five wrong PINs in a row whether they come through signIn or
 * changePin, and how a right PIN clears the count.
 */
package com.raltalio.app.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** PIN policy and the lock-out after five consecutive wrong PINs (AuthRepository). */
@RunWith(RobolectricTestRunner::class)
class AuthRulesTest {

    @Test
    fun changePinKeepsThePolicyAndNeedsTheCurrentPin() = test {
        val shop = openShop()
        val auth = shop.app.auth
        // Too short, too long and not all digits; the setup form labels the PIN as 6-8 digits.
        for (bad in listOf("12345", "123456789", "12a456")) {
            assertTrue(bad, auth.changePin(shop.owner.id, OWNER_PIN, bad).isFailure)
        }
        assertEquals(
            "Current PIN is incorrect",
            auth.changePin(shop.owner.id, "999999", "11223344").exceptionOrNull()?.message,
        )
        auth.changePin(shop.owner.id, OWNER_PIN, "11223344").getOrThrow()
        // After the change only the new PIN signs in.
        assertTrue(auth.signIn(shop.owner.id, OWNER_PIN).isFailure)
        assertTrue(auth.signIn(shop.owner.id, "11223344").isSuccess)
    }

    @Test
    fun fiveWrongPinsLockTheAccountEvenAgainstTheRightPin() = test {
        val shop = openShop()
        val auth = shop.app.auth
        repeat(4) {
            assertEquals("Incorrect PIN", auth.signIn(shop.owner.id, "000000").exceptionOrNull()?.message)
        }
        // The fifth consecutive miss already answers with the lock message instead of Incorrect
        // PIN.
        val fifth = auth.signIn(shop.owner.id, "000000").exceptionOrNull()?.message.orEmpty()
        assertTrue(fifth, fifth.startsWith("Too many wrong PINs"))
        val right = auth.signIn(shop.owner.id, OWNER_PIN).exceptionOrNull()?.message.orEmpty()
        assertTrue(right, right.startsWith("Too many wrong PINs"))
        // The lock holds for unlocking the app too.
        assertTrue(auth.unlock(OWNER_PIN).isFailure)
    }

    @Test
    fun wrongCurrentPinsWhenChangingThePinCountTowardTheLock() = test {
        val shop = openShop()
        val auth = shop.app.auth
        // These five failures come from changePin alone, so its wrong current PINs feed the same
        // counter as sign-in.
        repeat(5) { assertTrue(auth.changePin(shop.owner.id, "000000", "11223344").isFailure) }
        val change = auth.changePin(shop.owner.id, OWNER_PIN, "11223344").exceptionOrNull()?.message.orEmpty()
        assertTrue(change, change.startsWith("Too many wrong PINs"))
        assertTrue(auth.signIn(shop.owner.id, OWNER_PIN).isFailure)
    }

    @Test
    fun aRightPinResetsTheCount() = test {
        val shop = openShop()
        val auth = shop.app.auth
        repeat(4) { auth.signIn(shop.owner.id, "000000") }
        auth.signIn(shop.owner.id, OWNER_PIN).getOrThrow()
        // The count restarted at the right PIN, so these are misses one to four again; without the
        // reset the first of them would be the fifth and lock the account.
        repeat(4) {
            assertEquals("Incorrect PIN", auth.signIn(shop.owner.id, "000000").exceptionOrNull()?.message)
        }
        assertTrue(auth.signIn(shop.owner.id, OWNER_PIN).isSuccess)
    }
}
