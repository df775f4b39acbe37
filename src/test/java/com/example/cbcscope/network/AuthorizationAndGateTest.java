/*
 * Checks the per-owner, per-tick gate, and the rule that a scope binding authorizes only its own
 * entity id in its anchor's dimension.
 */
package com.example.cbcscope.network;

import static org.junit.jupiter.api.Assertions.*;

import com.example.cbcscope.target.ScopeBinding;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class AuthorizationAndGateTest {
    @Test
    void gateAllowsOncePerOwnerAndTick() {
        PerTickGate<Object> gate = new PerTickGate<>();
        Object a = new Object(), b = new Object();
        // A null owner never passes.
        assertFalse(gate.tryAcquire(null, 5));
        assertTrue(gate.tryAcquire(a, 5));
        assertFalse(gate.tryAcquire(a, 5));
        assertTrue(gate.tryAcquire(b, 5));
        // An earlier tick 4 passes, and then 5 passes again, so each owner is checked only against
        // its most recent tick.
        assertTrue(gate.tryAcquire(a, 4));
        assertTrue(gate.tryAcquire(a, 5));
    }

    @Test
    void matchesNeedsAssembledBindingSameEntityAndDimension() {
        UUID id = UUID.randomUUID();
        GlobalPos anchor = GlobalPos.of(Level.OVERWORLD, new BlockPos(1, 2, 3));
        ScopeBinding bound = new ScopeBinding(anchor, id, BlockPos.ZERO);
        assertTrue(RemoteControlAuthorization.matches(bound, id, Level.OVERWORLD));
        assertFalse(RemoteControlAuthorization.matches(bound, UUID.randomUUID(), Level.OVERWORLD));
        assertFalse(RemoteControlAuthorization.matches(bound, id, Level.NETHER));
        assertFalse(RemoteControlAuthorization.matches(bound, null, Level.OVERWORLD));
        assertFalse(RemoteControlAuthorization.matches(null, id, Level.OVERWORLD));
        // A binding without an entity id never matches.
        assertFalse(RemoteControlAuthorization.matches(new ScopeBinding(anchor, null, BlockPos.ZERO), id, Level.OVERWORLD));
    }
}
