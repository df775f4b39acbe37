/*
 * Checks the server's per-player aim sessions: update records a desired aim for a target under a
 * sequence number, an on/off flag and a tick, and expire drops idle sessions. instance() is shared
 * across tests, so each test uses fresh random ids.
 */
package com.example.cbcscope.network;

import static org.junit.jupiter.api.Assertions.*;

import com.example.cbcscope.control.AimAngles;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class ServerAimTrackerTest {
    final ServerAimTracker t = ServerAimTracker.instance();
    final UUID player = UUID.randomUUID();
    final UUID target = UUID.randomUUID();
    final AimAngles aim = new AimAngles(10f, 5f);

    long seq() {
        return t.session(player).orElseThrow().processedSequence();
    }

    @Test
    void updateRejectsBadIdsSequencesAndAngles() {
        assertFalse(t.update(player, target, aim, 0, true, 1));
        assertFalse(t.update(player, target, aim, -1, false, 1));
        assertFalse(t.update(null, target, aim, 1, true, 1));
        assertFalse(t.update(player, null, aim, 1, true, 1));
        assertFalse(t.update(player, target, new AimAngles(0f, Float.NaN), 1, true, 1));
        assertTrue(t.session(player).isEmpty());
    }

    @Test
    void staleSequenceRejectedOnlyForSameTarget() {
        assertTrue(t.update(player, target, new AimAngles(190f, 100f), 5, true, 1));
        // Yaw 190 is stored wrapped as -170, while elevation 100 is kept as sent.
        assertEquals(new AimAngles(-170f, 100f), t.session(player).orElseThrow().desired());
        assertFalse(t.update(player, target, aim, 5, true, 2));
        assertFalse(t.update(player, target, aim, 4, true, 2));
        assertEquals(5, seq());
        assertTrue(t.update(player, target, aim, 6, true, 2));
        UUID other = UUID.randomUUID();
        // A new target restarts sequencing, so sequence 1 is accepted and replaces the session.
        assertTrue(t.update(player, other, aim, 1, true, 3));
        assertEquals(other, t.session(player).orElseThrow().targetId());
        assertEquals(1, seq());
    }

    @Test
    void offPacketClearsOnlyItsOwnTarget() {
        // An off packet with no session still reports true.
        assertTrue(t.update(player, target, aim, 1, false, 1));
        t.update(player, target, aim, 3, true, 1);
        assertFalse(t.update(player, UUID.randomUUID(), aim, 9, false, 2));
        assertEquals(3, seq());
        // An off packet for its own target clears the session despite the lower sequence and null
        // angles.
        assertTrue(t.update(player, target, null, 1, false, 2));
        assertTrue(t.session(player).isEmpty());
    }

    @Test
    void expireDropsSessionsSilentForMoreThanTenTicks() {
        UUID later = UUID.randomUUID();
        t.update(player, target, aim, 1, true, 100);
        t.update(later, target, aim, 1, true, 105);
        // The session was last heard at tick 100: tick 110 keeps it, and tick 111, eleven ticks
        // later, drops it.
        t.expire(110);
        assertTrue(t.session(player).isPresent());
        t.expire(111);
        assertTrue(t.session(player).isEmpty());
        assertTrue(t.session(later).isPresent());
    }
}
